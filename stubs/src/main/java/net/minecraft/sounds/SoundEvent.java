// Stand-in for Minecraft's SoundEvent: a sound id with its range.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;

    private SoundEvent(ResourceLocation location, float fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, -1f); }

    public ResourceLocation getLocation() { return location; }

    /** A variable-range sound is heard farther the louder it plays. */

    @Override public String toString() { return "SoundEvent{" + location + "}"; }
}
