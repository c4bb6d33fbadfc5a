// Stand-in for Minecraft's BlockTags: block tags bound to the vanilla members the mods' logic needs (among the blocks the host has).
package net.minecraft.tags;

import static net.minecraft.world.level.block.Blocks.*;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    /**
     * Empty in this stub; Minecraft's axe-mineable tag lists many wooden blocks.
     */
    public static final TagKey<Block> MINEABLE_WITH_AXE = create("mineable/axe");
    /**
     * Only stone and andesite here; Minecraft's tag holds far more.
     */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe").bind(STONE, ANDESITE);
    public static final TagKey<Block> DIRT = create("dirt").bind(Blocks.DIRT, GRASS_BLOCK, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT, MUD, MUDDY_MANGROVE_ROOTS, MOSS_BLOCK);
    public static final TagKey<Block> WOOL = create("wool").bind(WHITE_WOOL);
    public static final TagKey<Block> WOOL_CARPETS = create("wool_carpets").bind(WHITE_CARPET);
    public static final TagKey<Block> LEAVES = create("leaves").bind(OAK_LEAVES, CHERRY_LEAVES, MANGROVE_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES);
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers").bind(DANDELION, POPPY, TORCHFLOWER);
    public static final TagKey<Block> TALL_FLOWERS = create("tall_flowers").bind(SUNFLOWER, PITCHER_PLANT);
    public static final TagKey<Block> FLOWERS = create("flowers").include(SMALL_FLOWERS, TALL_FLOWERS).bind(FLOWERING_AZALEA_LEAVES, FLOWERING_AZALEA, MANGROVE_PROPAGULE, CHERRY_LEAVES, PINK_PETALS, SPORE_BLOSSOM);
    public static final TagKey<Block> SAPLINGS = create("saplings").bind(OAK_SAPLING, CHERRY_SAPLING, AZALEA, FLOWERING_AZALEA, MANGROVE_PROPAGULE);
    public static final TagKey<Block> LOGS_THAT_BURN = create("logs_that_burn").bind(OAK_LOG, CHERRY_LOG, CHERRY_WOOD, STRIPPED_CHERRY_LOG,
            STRIPPED_CHERRY_WOOD, MANGROVE_LOG, MANGROVE_WOOD, STRIPPED_MANGROVE_LOG, STRIPPED_MANGROVE_WOOD);
    /**
     * Minecraft's logs tag also includes crimson and warped stems, absent here.
     */
    public static final TagKey<Block> LOGS = create("logs").include(LOGS_THAT_BURN);
    public static final TagKey<Block> PLANKS = create("planks").bind(OAK_PLANKS, CHERRY_PLANKS, MANGROVE_PLANKS, BAMBOO_PLANKS);
    public static final TagKey<Block> WOODEN_SLABS = create("wooden_slabs").bind(OAK_SLAB);
    public static final TagKey<Block> WOODEN_STAIRS = create("wooden_stairs").bind(OAK_STAIRS);
    public static final TagKey<Block> WOODEN_DOORS = create("wooden_doors").bind(OAK_DOOR);
    public static final TagKey<Block> WOODEN_TRAPDOORS = create("wooden_trapdoors").bind(OAK_TRAPDOOR);
    public static final TagKey<Block> WOODEN_FENCES = create("wooden_fences").bind(OAK_FENCE);
    public static final TagKey<Block> FENCE_GATES = create("fence_gates").bind(OAK_FENCE_GATE);
    public static final TagKey<Block> WOODEN_BUTTONS = create("wooden_buttons").bind(OAK_BUTTON);
    public static final TagKey<Block> WOODEN_PRESSURE_PLATES = create("wooden_pressure_plates").bind(OAK_PRESSURE_PLATE);
    public static final TagKey<Block> STAIRS = create("stairs").bind(OAK_STAIRS, STONE_STAIRS, MUD_BRICK_STAIRS);
    public static final TagKey<Block> SLABS = create("slabs").bind(OAK_SLAB, STONE_SLAB, MUD_BRICK_SLAB);
    public static final TagKey<Block> WALLS = create("walls").bind(COBBLESTONE_WALL, MUD_BRICK_WALL);
    public static final TagKey<Block> STONE_BRICKS = create("stone_bricks").bind(Blocks.STONE_BRICKS);
    public static final TagKey<Block> ICE = create("ice").bind(Blocks.ICE, PACKED_ICE, BLUE_ICE, FROSTED_ICE);
    public static final TagKey<Block> SAND = create("sand").bind(Blocks.SAND, RED_SAND, SUSPICIOUS_SAND);
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld").bind(STONE, GRANITE, DIORITE, ANDESITE, TUFF, DEEPSLATE);
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether").bind(NETHERRACK, BASALT, BLACKSTONE);
    public static final TagKey<Block> CORAL_BLOCKS = create("coral_blocks").bind(TUBE_CORAL_BLOCK);
    public static final TagKey<Block> CORAL_PLANTS = create("coral_plants").bind(TUBE_CORAL);
    public static final TagKey<Block> CORALS = create("corals").bind(TUBE_CORAL);
    public static final TagKey<Block> ANVIL = create("anvil").bind(Blocks.ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL);
    public static final TagKey<Block> BEDS = create("beds").bind(RED_BED);
    public static final TagKey<Block> BEACON_BASE_BLOCKS = create("beacon_base_blocks").bind(IRON_BLOCK, GOLD_BLOCK, EMERALD_BLOCK, DIAMOND_BLOCK, NETHERITE_BLOCK);
    public static final TagKey<Block> ALL_SIGNS = create("all_signs").bind(OAK_SIGN);
    public static final TagKey<Block> BANNERS = create("banners").bind(WHITE_BANNER);
    public static final TagKey<Block> CROPS = create("crops").bind(TORCHFLOWER_CROP, PITCHER_CROP);
    /**
     * Binds nothing here, unlike Minecraft, where this tag lists every candle.
     */
    public static final TagKey<Block> CANDLES = create("candles");
    /**
     * Binds nothing here, unlike Minecraft, where it lists each candle cake.
     */
    public static final TagKey<Block> CANDLE_CAKES = create("candle_cakes");
    /**
     * Binds nothing here, unlike Minecraft, which lists grass, leaves and similar plants.
     */
    public static final TagKey<Block> REPLACEABLE_BY_TREES = create("replaceable_by_trees");

    private BlockTags() {}

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
