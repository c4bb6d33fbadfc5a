// Stand-in for Create's ModelGen: an item builder transform for an item whose model ships as a custom file.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.item.Item;

public final class ModelGen {
    private ModelGen() {}

    public static <I extends Item, P> NonNullFunction<ItemBuilder<I, P>, P> customItemModel() {
        return ItemBuilder::build;
    }
}
