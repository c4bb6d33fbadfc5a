// Stand-in for Registrate's AbstractRegistrate: builders whose entries are registered when each registry's RegisterEvent runs on the mod bus.
package com.tterrag.registrate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {
    private final String modid;
    private final Map<ResourceKey<?>, List<Runnable>> registrations = new LinkedHashMap<>();
    private final List<Runnable> clientSetup = new ArrayList<>();

    protected AbstractRegistrate(String modid) {
        this.modid = modid;
    }

    public ResourceLocation id(String name) { return ResourceLocation.fromNamespaceAndPath(modid, name); }

    @SuppressWarnings("unchecked")
    protected S self() { return (S) this; }

    /**
     * Only registry and client-setup callbacks are hooked here; Registrate also hooks its data
     * generation listener.
     */
    public S registerEventListeners(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> registrations.getOrDefault(event.getRegistryKey(), List.of()).forEach(Runnable::run));
        if (FMLEnvironment.dist.isClient()) {
            bus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> clientSetup.forEach(Runnable::run)));
        }
        return self();
    }

    /** Runs the callback when the registry's RegisterEvent fires. */
    public void onRegistry(ResourceKey<? extends Registry<?>> key, Runnable callback) {
        registrations.computeIfAbsent(key, k -> new ArrayList<>()).add(callback);
    }

    /** Runs the callback during client setup. */
    public void onClientSetup(Runnable callback) { clientSetup.add(callback); }

    public <T extends Block> BlockBuilder<T, S> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, self(), name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, self(), name, factory);
    }
}
