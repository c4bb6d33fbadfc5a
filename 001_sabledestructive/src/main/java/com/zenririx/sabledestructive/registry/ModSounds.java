/*
 * Declares a DeferredRegister for sound events and three holders, each made through the register
 * helper from a short name. The helper turns the name into a sabledestructive id and registers a
 * variable-range event for it, whose hearing range grows with the volume given at play time.
 */
package com.zenririx.sabledestructive.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom sound events, all registered as variable-range events via
 * {@link SoundEvent#createVariableRangeEvent}.
 */
public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "sabledestructive");

    public static final DeferredHolder<SoundEvent, SoundEvent> SHOCKWAVE_BOOM =
            register("shockwave_boom");

    public static final DeferredHolder<SoundEvent, SoundEvent> SHOCKWAVE_RUMBLE =
            register("shockwave_rumble");

    public static final DeferredHolder<SoundEvent, SoundEvent> CRATER_CRACK =
            register("crater_crack");

    private ModSounds() {}

    /**
     * The name serves as both the registry path and the sound id, so the matching sounds.json key
     * must use the same string.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("sabledestructive", name);
        // The id is built now and captured, but the event itself is created only when registration
        // calls the supplier.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }
}
