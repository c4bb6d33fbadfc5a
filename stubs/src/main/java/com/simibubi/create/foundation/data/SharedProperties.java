// Stand-in for Create's SharedProperties: the vanilla blocks whose properties Create's blocks start from.
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class SharedProperties {
    private SharedProperties() {}

    public static Block stone() { return Blocks.ANDESITE; }
}
