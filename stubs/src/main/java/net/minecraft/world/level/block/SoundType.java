// Stand-in for Minecraft's SoundType: the sounds a block makes.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(1f, 1f, SoundEvents.STONE_BREAK, SoundEvents.STONE_PLACE);
    public static final SoundType WOOD = new SoundType(1f, 1f, SoundEvents.WOOD_BREAK, SoundEvents.WOOD_PLACE);
    public static final SoundType GRAVEL = new SoundType(1f, 1f, SoundEvents.GRAVEL_BREAK, SoundEvents.GRAVEL_PLACE);
    public static final SoundType GRASS = new SoundType(1f, 1f, SoundEvents.GRASS_BREAK, SoundEvents.GRASS_PLACE);
    public static final SoundType SAND = new SoundType(1f, 1f, SoundEvents.SAND_BREAK, SoundEvents.SAND_PLACE);
    public static final SoundType WOOL = new SoundType(1f, 1f, SoundEvents.WOOL_BREAK, SoundEvents.WOOL_PLACE);
    public static final SoundType GLASS = new SoundType(1f, 1f, SoundEvents.GLASS_BREAK, SoundEvents.GLASS_PLACE);
    public static final SoundType METAL = new SoundType(1f, 1.5f, SoundEvents.METAL_BREAK, SoundEvents.METAL_PLACE);
    public static final SoundType EMPTY = new SoundType(0f, 1f, SoundEvents.STONE_BREAK, SoundEvents.STONE_PLACE);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
