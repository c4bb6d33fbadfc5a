/*
 * Checks the break verdict for a single contact and the outcome roll for a breaking block by
 * calling BreakResolver's static entry points directly, with no scenery in the world. The game is
 * booted once for the class, and the hit helper squares a speed before handing it on. The outcome
 * test changes the shared ImpactConfig.chanceDetach and restores it in a finally block, so later
 * tests in the same run see the value it had before.
 */
package com.zenririx.sabledestructive.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;

import java.nio.file.Path;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The break verdict for one contact, and the outcome rolled for a breaking block. */
class BreakResolverTest {
    @TempDir
    static Path dir;

    /**
     * Booted once for the whole class so blocks, block states and config exist before the first
     * evaluate call.
     */
    @BeforeAll
    static void boot() {
        TestGame.boot(dir);
    }

    /**
     * Takes a speed in m/s and passes its square, so hit(stone, 17, 2700, 15) evaluates with 225.
     */
    static BreakResolver.Verdict hit(BlockState defender, double attackerHardness, double attackerMass, double speed) {
        return BreakResolver.evaluate(defender, attackerHardness, attackerMass, speed * speed);
    }

    @Test
    void noVerdictForAirBadSpeedsAndUnbreakables() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        assertSame(BreakResolver.Verdict.NONE, hit(Blocks.AIR.defaultBlockState(), 17, 2700, 30));
        assertSame(BreakResolver.Verdict.NONE, hit(null, 17, 2700, 30));
        // A NaN or a negative value can never come out of squaring, so these two cases call
        // evaluate directly. Both must give NONE, not a break.
        assertSame(BreakResolver.Verdict.NONE, BreakResolver.evaluate(stone, 17, 2700, Double.NaN));
        assertSame(BreakResolver.Verdict.NONE, BreakResolver.evaluate(stone, 17, 2700, -1));
        assertSame(BreakResolver.Verdict.NONE, hit(Blocks.BEDROCK.defaultBlockState(), 100, 1e6, 100));
    }

    @Test
    void fastContactsBreakSlowOnesDoNot() {
        BreakResolver.Verdict fast = hit(Blocks.STONE.defaultBlockState(), 17, 2700, 15);
        assertTrue(fast.breaks());
        assertEquals(MaterialClass.STONE, fast.material());
        assertTrue(fast.remainingEnergy() > 0);
        // Stone struck at 3 m/s by the same 17-hardness, 2700 kg attacker neither breaks nor
        // damages the attacker.
        BreakResolver.Verdict slow = hit(Blocks.STONE.defaultBlockState(), 17, 2700, 3);
        assertFalse(slow.breaks());
        assertFalse(slow.damagesAttacker());
    }

    @Test
    void aSoftAttackerIsDamagedWhenTheDefenderHolds() {
        // A light (150 kg), soft (hardness 3) attacker against obsidian at 12 m/s: the defender
        // holds, the attacker takes the damage, and no energy is left over.
        BreakResolver.Verdict v = hit(Blocks.OBSIDIAN.defaultBlockState(), 3, 150, 12);
        assertFalse(v.breaks());
        assertTrue(v.damagesAttacker());
        assertEquals(0.0, v.remainingEnergy());
    }

    @Test
    void snowIsHitHarderThanItsSpeed() {
        // 3 m/s is under the 8 m/s floor, but snow counts it four times over.
        assertTrue(hit(Blocks.SNOW_BLOCK.defaultBlockState(), 17, 2700, 3).breaks());
        // Wool at the same 3 m/s holds, so the boost belongs to snow alone, and ice does not count
        // as fragile snow.
        assertFalse(hit(Blocks.WHITE_WOOL.defaultBlockState(), 17, 2700, 3).breaks());
        assertFalse(BlockToughness.isFragileSnow(Blocks.ICE.defaultBlockState()));
    }

    @Test
    void outcomeRolls() {
        double chance = ImpactConfig.chanceDetach;
        try {
            // Seeded with 1 so the draws repeat from run to run. At chances of 1.0 and 0.0 the
            // expected outcome does not depend on the draw.
            RandomSource random = RandomSource.create(1);
            ImpactConfig.chanceDetach = 1.0;
            assertEquals(Outcome.DETACH, BreakResolver.rollOutcome(random));
            // Above the detach-safe ceiling the block always vanishes.
            double over = ImpactConfig.detachSafeSpeedCeiling + 1;
            // over * over is the squared speed one m/s above the ceiling. VANISH is expected here
            // even though chanceDetach is still 1.0.
            assertEquals(Outcome.VANISH, BreakResolver.rollOutcomePhysical(Blocks.STONE.defaultBlockState(), 2700, 17, over * over, random));
            ImpactConfig.chanceDetach = 0.0;
            assertEquals(Outcome.VANISH, BreakResolver.rollOutcome(random));
        } finally {
            ImpactConfig.chanceDetach = chance;
        }
    }
}
