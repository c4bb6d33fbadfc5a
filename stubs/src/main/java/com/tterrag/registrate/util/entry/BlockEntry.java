// Stand-in for Registrate's BlockEntry: the registered block, once registration has run.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * Lacks Registrate's helpers such as getDefaultState and has.
 */
public class BlockEntry<T extends Block> implements Supplier<T> {
    private final String name;
    T value;

    public BlockEntry(String name) {
        this.name = name;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Block " + name + " is not registered yet");
        return value;
    }

    public void bind(T value) { this.value = value; }
}
