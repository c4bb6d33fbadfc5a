/*
 * Declares a DeferredRegister for particle types in the sabledestructive namespace and nine
 * SimpleParticleType holders added to it while the class initializes. Each is built with the
 * override-limiter flag set to true, so these particles skip the client's usual distance cutoff
 * when spawned. The holders resolve only after PARTICLES is attached to the mod event bus and
 * registration runs.
 */
package com.zenririx.sabledestructive.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom particle types for impact destruction FX. All are registered with
 * force-render enabled.
 */
public final class ModParticles {

    /**
     * Touching PARTICLES initializes the class, which runs every register call below first, so all
     * nine entries exist before the register is attached.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "sabledestructive");

    /**
     * The name becomes sabledestructive:destruction, which the client's particle provider and the
     * particle JSON must both use.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DESTRUCTION =
            PARTICLES.register("destruction", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST =
            PARTICLES.register("dust", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHOCKWAVE =
            PARTICLES.register("shockwave", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPARK =
            PARTICLES.register("spark", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLASH =
            PARTICLES.register("flash", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GRIT =
            PARTICLES.register("grit", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PLUME =
            PARTICLES.register("plume", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PRESSURE =
            PARTICLES.register("pressure", () -> new SimpleParticleType(true));

    /**
     * Order here does not affect ids; each type's id is its namespace plus the given name.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RUBBLE =
            PARTICLES.register("rubble", () -> new SimpleParticleType(true));

    /**
     * Not instantiable; the class only holds the static register and its holders.
     */
    private ModParticles() {}
}
