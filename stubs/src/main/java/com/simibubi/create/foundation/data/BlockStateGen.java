// Stand-in for Create's BlockStateGen: blockstate generators, used only by data generation, which this host does not run (the blockstate JSON ships with the mod).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.util.nullness.NonNullBiConsumer;

public final class BlockStateGen {
    private BlockStateGen() {}

    /** A directional block's model turned to each FACING, written by data generation. */
    public static NonNullBiConsumer<Object, Object> directionalBlockProvider(boolean customItem) {
        return (ctx, provider) -> {};
    }
}
