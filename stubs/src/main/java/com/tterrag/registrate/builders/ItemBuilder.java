// Stand-in for Registrate's ItemBuilder: a block's item; build() goes back to the block's builder.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.item.Item;

public class ItemBuilder<I extends Item, P> {
    private final P parent;

    public ItemBuilder(P parent) {
        this.parent = parent;
    }

    public <R> R transform(NonNullFunction<ItemBuilder<I, P>, R> func) { return func.apply(this); }

    public P build() { return parent; }
}
