// Stand-in for Registrate's BlockBuilder: collects a block's properties, tags, item and callbacks, then registers it.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockBuilder<T extends Block, P> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private Supplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private UnaryOperator<BlockBehaviour.Properties> properties = UnaryOperator.identity();
    private final List<TagKey<Block>> tags = new ArrayList<>();
    private final List<Consumer<? super T>> onRegister = new ArrayList<>();
    private ItemBuilder<BlockItem, BlockBuilder<T, P>> item;

    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.factory = factory;
    }

    public BlockBuilder<T, P> initialProperties(Supplier<? extends Block> block) {
        this.initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(UnaryOperator<BlockBehaviour.Properties> func) {
        UnaryOperator<BlockBehaviour.Properties> before = properties;
        this.properties = p -> func.apply(before.apply(p));
        return this;
    }

    public <R> R transform(NonNullFunction<BlockBuilder<T, P>, R> func) { return func.apply(this); }

    /** Chunk render layers are not drawn by this host; the layer is accepted as the game takes it. */
    public BlockBuilder<T, P> addLayer(Supplier<Supplier<RenderType>> layer) { return this; }

    @SafeVarargs
    public final BlockBuilder<T, P> tag(TagKey<Block>... tags) {
        this.tags.addAll(List.of(tags));
        return this;
    }

    public BlockBuilder<T, P> onRegister(Consumer<? super T> callback) {
        onRegister.add(callback);
        return this;
    }

    /** Data generation does not run in this host; the blockstate JSON ships with the mod. */
    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<?, ?> generator) { return this; }

    public ItemBuilder<BlockItem, BlockBuilder<T, P>> item() {
        item = new ItemBuilder<>(this);
        return item;
    }

    @SuppressWarnings("unchecked")
    public BlockEntry<T> register() {
        BlockEntry<T> entry = new BlockEntry<>(name);
        owner.onRegistry(Registries.BLOCK, () -> {
            T block = factory.apply(properties.apply(initialProperties.get()));
            Registry.register(BuiltInRegistries.BLOCK, owner.id(name), block);
            entry.bind(block);
            // Tags are bound to the block at registration here, whereas Registrate only writes
            // them as generated tag data that the game loads from data packs.
            for (TagKey<Block> tag : tags) tag.bind(block);
            for (Consumer<? super T> c : onRegister) c.accept(block);
        });
        if (item != null) {
            // The item always gets default Item.Properties here, since the item builder holds no
            // properties to pass on.
            owner.onRegistry(Registries.ITEM, () -> Registry.register(BuiltInRegistries.ITEM, owner.id(name),
                    (Item) new BlockItem(entry.get(), new Item.Properties())));
        }
        return entry;
    }
}
