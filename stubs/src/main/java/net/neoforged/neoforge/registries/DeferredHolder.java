// Stand-in for NeoForge's DeferredHolder: a registry entry bound once its register has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    /**
     * Set by DeferredRegister directly; NeoForge's holder instead looks the value up in the
     * registry.
     */
    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + registryKey.location() + " / " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }
    public boolean isBound() { return value != null; }
}
