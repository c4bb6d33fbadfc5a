// Stand-in for Registrate's BlockEntityEntry: the registered block entity type, once registration has run.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only get() exists here; Registrate's entry also offers helpers such as create(pos, state).
 */
public class BlockEntityEntry<T extends BlockEntity> implements Supplier<BlockEntityType<T>> {
    private final String name;
    private BlockEntityType<T> value;

    public BlockEntityEntry(String name) {
        this.name = name;
    }

    @Override
    public BlockEntityType<T> get() {
        if (value == null) throw new NullPointerException("Block entity type " + name + " is not registered yet");
        return value;
    }

    public void bind(BlockEntityType<T> value) { this.value = value; }
}
