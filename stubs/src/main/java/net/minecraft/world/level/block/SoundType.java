// Stand-in for Minecraft's SoundType: the sounds a block makes (its break and place sounds, volume and pitch).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Unlike the game's SoundType, which also carries step, hit and fall sounds, this stub holds only
 * break and place sounds.
 */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType SAND = new SoundType(1f, 1f, SoundEvents.SAND_BREAK, SoundEvents.SAND_PLACE);
    public static final SoundType WOOL = new SoundType(1f, 1f, SoundEvents.WOOL_BREAK, SoundEvents.WOOL_PLACE);
    public static final SoundType GLASS = of("glass");
    public static final SoundType METAL = of(1f, 1.5f, "metal");
    /**
     * The game's EMPTY uses its empty sound event for every sound, while this stub reuses the
     * stone break and place sounds.
     */
    public static final SoundType EMPTY = new SoundType(0f, 1f, STONE.getBreakSound(), STONE.getPlaceSound());
    public static final SoundType ANVIL = of(0.3f, 1f, "anvil");
    public static final SoundType LADDER = of("ladder");
    public static final SoundType CROP = of("crop");
    public static final SoundType VINE = of("vine");
    public static final SoundType WET_GRASS = of("wet_grass");
    public static final SoundType CORAL_BLOCK = of("coral_block");
    public static final SoundType SWEET_BERRY_BUSH = of("sweet_berry_bush");
    public static final SoundType SNOW = of("snow");
    public static final SoundType POWDER_SNOW = of("powder_snow");
    public static final SoundType ROOTS = of("roots");
    public static final SoundType NETHER_SPROUTS = of("nether_sprouts");
    public static final SoundType WEEPING_VINES = of("weeping_vines");
    public static final SoundType NETHERITE_BLOCK = of("netherite_block");
    public static final SoundType ANCIENT_DEBRIS = of("ancient_debris");
    public static final SoundType CHAIN = of("chain");
    public static final SoundType AMETHYST = of("amethyst_block");
    public static final SoundType AMETHYST_CLUSTER = of("amethyst_cluster");
    public static final SoundType SMALL_AMETHYST_BUD = of("small_amethyst_bud");
    public static final SoundType MEDIUM_AMETHYST_BUD = of("medium_amethyst_bud");
    public static final SoundType LARGE_AMETHYST_BUD = of("large_amethyst_bud");
    public static final SoundType TUFF = of("tuff");
    public static final SoundType TUFF_BRICKS = of("tuff_bricks");
    public static final SoundType POLISHED_TUFF = of("polished_tuff");
    public static final SoundType CALCITE = of("calcite");
    public static final SoundType DRIPSTONE_BLOCK = of("dripstone_block");
    public static final SoundType POINTED_DRIPSTONE = of("pointed_dripstone");
    public static final SoundType COPPER = of("copper");
    public static final SoundType COPPER_BULB = of("copper_bulb");
    public static final SoundType COPPER_GRATE = of("copper_grate");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType AZALEA = of("azalea");
    public static final SoundType FLOWERING_AZALEA = of("flowering_azalea");
    public static final SoundType AZALEA_LEAVES = of("azalea_leaves");
    public static final SoundType SPORE_BLOSSOM = of("spore_blossom");
    public static final SoundType MOSS_CARPET = of("moss_carpet");
    public static final SoundType MOSS = of("moss");
    public static final SoundType NETHERRACK = of("netherrack");
    public static final SoundType BASALT = of("basalt");
    public static final SoundType PINK_PETALS = of("pink_petals");
    public static final SoundType BIG_DRIPLEAF = of("big_dripleaf");
    public static final SoundType SMALL_DRIPLEAF = of("small_dripleaf");
    public static final SoundType ROOTED_DIRT = of("rooted_dirt");
    public static final SoundType HANGING_ROOTS = of("hanging_roots");
    public static final SoundType GLOW_LICHEN = of("glow_lichen");
    public static final SoundType SCULK_SENSOR = of("sculk_sensor");
    public static final SoundType SCULK_CATALYST = of("sculk_catalyst");
    public static final SoundType SCULK = of("sculk");
    public static final SoundType SCULK_VEIN = of("sculk_vein");
    public static final SoundType SCULK_SHRIEKER = of("sculk_shrieker");
    public static final SoundType FROGLIGHT = of("froglight");
    public static final SoundType FROGSPAWN = of("frogspawn");
    public static final SoundType MANGROVE_ROOTS = of("mangrove_roots");
    public static final SoundType MUDDY_MANGROVE_ROOTS = of("muddy_mangrove_roots");
    public static final SoundType MUD = of("mud");
    public static final SoundType MUD_BRICKS = of("mud_bricks");
    public static final SoundType PACKED_MUD = of("packed_mud");
    public static final SoundType BAMBOO_WOOD = of("bamboo_wood");
    public static final SoundType CHERRY_WOOD = of("cherry_wood");
    public static final SoundType CHERRY_SAPLING = of("cherry_sapling");
    public static final SoundType CHERRY_LEAVES = of("cherry_leaves");
    public static final SoundType DECORATED_POT = of("decorated_pot");
    public static final SoundType SUSPICIOUS_SAND = of("suspicious_sand");
    public static final SoundType SUSPICIOUS_GRAVEL = of("suspicious_gravel");
    public static final SoundType TRIAL_SPAWNER = of("trial_spawner");
    public static final SoundType VAULT = of("vault");
    public static final SoundType HEAVY_CORE = of("heavy_core");
    public static final SoundType COBWEB = of("cobweb");
    public static final SoundType LILY_PAD = new SoundType(1f, 1f, event("big_dripleaf.break"), event("lily_pad.place"));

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

    /** A sound type whose sounds are the vanilla block.<name>.break / .place events. */
    private static SoundType of(float volume, float pitch, String name) {
        return new SoundType(volume, pitch, event(name + ".break"), event(name + ".place"));
    }

    private static SoundType of(String name) { return of(1f, 1f, name); }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + path));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
