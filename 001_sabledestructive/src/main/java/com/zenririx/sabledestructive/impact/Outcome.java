package com.zenririx.sabledestructive.impact;

/**
 * Possible outcomes of a collision for a block.
 */
public enum Outcome {
    /**
     * The three outcomes a collision can produce for a single block.
     */
    VANILLA_DROP,
    VANISH,
    DETACH
}
