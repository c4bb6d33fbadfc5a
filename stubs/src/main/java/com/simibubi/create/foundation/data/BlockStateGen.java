// Stand-in for Create's BlockStateGen: blockstate generators, used only by data generation (the blockstate JSON ships with the mod).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;

import net.minecraft.world.level.block.Block;

public final class BlockStateGen {
    private BlockStateGen() {}

    /** A directional block's model turned to each FACING; datagen does not run in this host. */
    public static <T extends Block> NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> directionalBlockProvider(boolean customItem) {
        return (ctx, provider) -> provider.directionalBlock(ctx.getName());
    }
}
