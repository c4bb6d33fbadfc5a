// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods and block sound types name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent SAND_BREAK = event("block.sand.break");
    public static final SoundEvent SAND_PLACE = event("block.sand.place");
    public static final SoundEvent WOOL_BREAK = event("block.wool.break");
    public static final SoundEvent WOOL_PLACE = event("block.wool.place");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(event("entity.generic.explode"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(event("ui.button.click"));

    private SoundEvents() {}

    /**
     * Never registered, so the sound registry's getKey gives null for these, unlike Minecraft's
     * registered vanilla sounds.
     */
    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
