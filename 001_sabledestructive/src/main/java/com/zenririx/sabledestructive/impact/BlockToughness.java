/*
 * Gives every block state a mass in kilograms and a break speed, and caches the result per block.
 * A call to resolve returns a fixed entry for null or air, then checks the cache, and on a miss
 * runs classify. That tries the override table, then block tags, then registry-path rules for
 * blocks in the "minecraft" namespace, and finally derives values from hardness, explosion
 * resistance and map colour. Derived values for other namespaces are forced into a narrow range.
 * The static initializer fills the override table once before any lookup, every fresh result
 * passes through rebalanceOrdinary before it is cached, and invalidateCache empties only the
 * cache.
 */
package com.zenririx.sabledestructive.impact;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * Mass and break-speed data per block.
 *
 * <p>Entries come from an explicit override table, block tags, vanilla registry paths and finally
 * block properties; modded blocks are clamped to light, weak defaults. Resolutions are cached per
 * {@link Block}.
 */
public final class BlockToughness {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private BlockToughness() {}

    /* ---- Break-speed tiers ---- */

    /** Paper-light, trivially broken placed blocks. */
    public static final double V_PAPER = 1.0;
    /** Leaves, saplings, coral plants. */
    public static final double V_LEAF = 1.5;
    /** Dirt, farmland, sand, gravel. */
    public static final double V_EARTH = 2.0;
    /** Wool tier of light hardness. */
    public static final double V_CLOTH = 3.0;
    /** Soft blocks: glass, sponge, moss, snow. */
    public static final double V_SOFT = 4.0;
    /** Clay, ice, sandstone, netherrack. */
    public static final double V_CLAY = 6.0;
    /** Planks, logs, wooden workstations. */
    public static final double V_WOOD = 12.0;
    /** Stone, cobblestone and most stone-like blocks. */
    public static final double V_STONE = 20.0;
    /** Deepslate, blackstone, diamond ore. */
    public static final double V_HARD_STONE = 28.0;
    /** Gold, copper and copper bulbs. */
    public static final double V_METAL_SOFT = 34.0;
    /** Iron blocks, hoppers, copper grates. */
    public static final double V_METAL = 42.0;
    /** Diamond and emerald blocks, conduits. */
    public static final double V_GEM = 52.0;
    /** Obsidian and respawn anchors. */
    public static final double V_OBSIDIAN = 70.0;
    /** Netherite alloy and ancient debris. */
    public static final double V_NETHERITE = 100.0;
    /** Reinforced deepslate, trial spawners, vaults. */
    public static final double V_REINFORCED = 200.0;
    /** Truly indestructible (bedrock, barrier, command block). */
    public static final double V_IMMUTABLE = Double.POSITIVE_INFINITY;
    /** Fallback mass for modded blocks whose derived mass is out of range. */
    public static final double UNKNOWN_BLOCK_MASS = 400.0;
    /** Minimum break speed for modded blocks. */
    public static final double UNKNOWN_BLOCK_BREAK_SPEED = 1.0;

    /** Mass range and break-speed cap accepted for modded blocks. */
    public static final double MODDED_MIN_MASS = 80.0;
    /**
     * A mass outside MODDED_MIN_MASS..MODDED_MAX_MASS is replaced by UNKNOWN_BLOCK_MASS, not moved
     * to the nearer bound, so a derived 2700 becomes 400 rather than 1500.
     */
    public static final double MODDED_MAX_MASS = 1500.0;
    /**
     * Break speeds, unlike masses, are clamped into 1..3. Because rebalanceOrdinary only changes
     * speeds above V_SOFT, these capped values reach callers unchanged.
     */
    public static final double MODDED_MAX_BREAK_SPEED = 3.0;

    /**
     * Keyed by Block, so every state of a block shares one entry. The private put overloads are
     * its only writers and run from the static initializer; a later put for the same block
     * replaces the earlier one.
     */
    private static final Map<Block, Entry> OVERRIDES = new HashMap<>(256);
    /**
     * Also keyed by Block, so whichever state of a block is resolved first decides the entry for
     * all its states. Two threads that miss together both compute a result, and the last put
     * stays.
     */
    private static final Map<Block, Entry> CACHE = new ConcurrentHashMap<>(4096);

    static {
        // Running in the static initializer means the table is complete before resolve or classify
        // can read it.
        registerOverrides();
    }

    /**
     * The body is empty. Calling any static method forces class initialization, which runs the
     * static block and fills the override table at a chosen moment.
     */
    public static void bootstrap() {
    }

    /**
     * An infinite breakSpeedMs marks a block that cannot be broken. Both applyModdedDefaults and
     * rebalanceOrdinary return such entries unchanged.
     */
    public record Entry(double massKg, double breakSpeedMs) {
        /**
         * Shared by the override table and the registry-path rules. The end portal frame override
         * uses its own entry with a mass of 1e6 instead.
         */
        public static final Entry UNBREAKABLE = new Entry(1.0e9, Double.POSITIVE_INFINITY);
        /**
         * Returned for null and air states. The air override entries hold this same instance.
         */
        public static final Entry AIR_LIKE = new Entry(0.0, 0.0);
    }

    /**
     * Every cached entry has passed through rebalanceOrdinary, override entries included.
     * Obsidian's 70 is stored as 35, V_NETHERITE's 100 as 50 and V_REINFORCED's 200 as 100, so
     * callers never see the raw tier constants above V_WOOD + 2.
     */
    public static Entry resolve(BlockState state) {
        // This early return comes before the cache, so null and air states are never cached.
        if (state == null || state.isAir()) return Entry.AIR_LIKE;
        Block block = state.getBlock();
        Entry cached = CACHE.get(block);
        if (cached != null) return cached;
        // classify never returns null. Its last step always builds an entry, so the
        // ConcurrentHashMap put, which rejects null values, is never handed one.
        Entry computed = rebalanceOrdinary(classify(state));
        CACHE.put(block, computed);
        return computed;
    }

    /** Scales down high break speeds and keeps the result within 4..100. */
    private static Entry rebalanceOrdinary(Entry e) {
        // Only finite speeds above V_SOFT are touched, so unbreakable, air-like and soft entries
        // pass through unchanged. Above V_STONE the speed halves but stays at least the 17 of
        // plain stone, above 14 up to 20 it drops by 15 percent, and at or below 14 it stays: 28
        // becomes 17, 42 becomes 21, 20 becomes 17, 12 stays 12. No harder tier ends below stone.
        if (e == null || !Double.isFinite(e.breakSpeedMs()) || e.breakSpeedMs() <= V_SOFT) return e;
        double bs = e.breakSpeedMs();
        // V_STONE * 0.85 is 17, so every speed above 20 and up to 34 lands on exactly 17.
        // V_METAL_SOFT at 34 gives max(17, 17) = 17, V_GEM at 52 gives 26, and V_OBSIDIAN at 70
        // gives 35.
        if (bs > V_STONE) bs = Math.max(V_STONE * 0.85, bs * 0.5);
        else if (bs > V_WOOD + 2.0) bs *= 0.85;
        // Scaled results never fall below about 12, so the V_SOFT floor does not bind on this
        // path. The V_NETHERITE cap binds only for inputs above 200; V_REINFORCED at exactly 200
        // halves to 100.
        return new Entry(e.massKg(), Math.max(V_SOFT, Math.min(V_NETHERITE, bs)));
    }

    /**
     * The value comes from the cached, rebalanced entry. A null state yields 0 through AIR_LIKE.
     */
    public static double getBreakSpeed(BlockState state) {
        return resolve(state).breakSpeedMs();
    }

    /**
     * Same path as getBreakSpeed, so a null or air state yields a mass of 0.
     */
    public static double getMassKg(BlockState state) {
        return resolve(state).massKg();
    }

    /**
     * Tests block identity directly, without the cache or any entry values. A null state gives
     * false.
     */
    public static boolean isFragileSnow(BlockState state) {
        return state != null && (state.is(Blocks.SNOW) || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.SNOW_BLOCK));
    }

    /**
     * Only cached results are dropped, and the override table stays. Tag membership is read during
     * classification, so a cached entry reflects the tags as they were when that block was first
     * resolved.
     */
    public static void invalidateCache() {
        CACHE.clear();
    }

    /**
     * The first tier that yields an entry wins, and the namespace clamp applies only to the last
     * tier.
     */
    private static Entry classify(BlockState state) {
        Block block = state.getBlock();

        // Overrides come first, so a listed block ignores its tags and path rules. The moss block
        // override, for example, beats the dirt tag.
        Entry explicit = OVERRIDES.get(block);
        if (explicit != null) return explicit;

        // Tag matches return before the namespace test, so a block from another namespace that
        // carries one of these tags gets the tag entry without applyModdedDefaults. A log from any
        // namespace in the LOGS tag gets 750 kg and 12.
        Entry byTag = classifyByTag(state);
        if (byTag != null) return byTag;

        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Only the exact namespace "minecraft" counts as vanilla. A null key counts as not vanilla
        // and skips the path rules.
        boolean vanilla = id != null && "minecraft".equals(id.getNamespace());

        Entry byId = (id != null && vanilla) ? classifyByRegistryPath(id.getPath(), state) : null;
        if (byId != null) return byId;

        // Reached by vanilla blocks that no path rule matched, which keep the derived entry as it
        // is, and by every untagged block from another namespace.
        Entry derived = classifyByVanillaProperties(state);
        if (!vanilla) derived = applyModdedDefaults(derived);
        return derived;
    }

    /**
     * Worked example for a derived stone-like block with hardness 1.5 and resistance 6: mass 2700
     * exceeds 1500 and becomes 400, and speed 0.9 + 1.5 * sqrt(6) ≈ 4.57 is capped to 3. The final
     * entry is 400 kg at 3, which rebalanceOrdinary leaves alone.
     */
    private static Entry applyModdedDefaults(Entry derived) {
        double mass = derived.massKg();
        double breakSpeed = derived.breakSpeedMs();
        // Keeps UNBREAKABLE, which classifyByVanillaProperties returns for negative hardness or
        // huge resistance, so it is not capped to 3.
        if (Double.isInfinite(breakSpeed)) return derived;

        // The negated comparison also catches NaN, zero and negative masses, which a plain mass <=
        // 0 test would let NaN past.
        if (!(mass > 0.0)) mass = UNKNOWN_BLOCK_MASS;
        if (mass < MODDED_MIN_MASS) mass = UNKNOWN_BLOCK_MASS;
        if (mass > MODDED_MAX_MASS) mass = UNKNOWN_BLOCK_MASS;

        // Same negated test as for mass, so a NaN or zero speed becomes the 1.0 minimum.
        if (!(breakSpeed > 0.0)) breakSpeed = UNKNOWN_BLOCK_BREAK_SPEED;
        if (breakSpeed < UNKNOWN_BLOCK_BREAK_SPEED) breakSpeed = UNKNOWN_BLOCK_BREAK_SPEED;
        if (breakSpeed > MODDED_MAX_BREAK_SPEED) breakSpeed = MODDED_MAX_BREAK_SPEED;

        return new Entry(mass, breakSpeed);
    }

    /* ---- Classification tiers ---- */

    private static Entry e(double m, double s) {
        return new Entry(m, s);
    }

    /**
     * The first matching tag wins, so specific tags are checked before broad ones. A block in both
     * WOODEN_STAIRS and STAIRS gets 525 kg at 12 rather than 2000 kg at 20. Likewise WOODEN_SLABS
     * comes before SLABS.
     */
    private static Entry classifyByTag(BlockState s) {
        if (s.is(BlockTags.WOOL) || s.is(BlockTags.WOOL_CARPETS)) return e(150.0, V_CLOTH);
        if (s.is(BlockTags.LEAVES)) return e(50.0, V_LEAF);
        if (s.is(BlockTags.FLOWERS) || s.is(BlockTags.SMALL_FLOWERS) || s.is(BlockTags.TALL_FLOWERS))
            return e(5.0, V_PAPER);
        if (s.is(BlockTags.SAPLINGS)) return e(10.0, V_LEAF);
        if (s.is(BlockTags.LOGS) || s.is(BlockTags.LOGS_THAT_BURN)) return e(750.0, V_WOOD);
        if (s.is(BlockTags.PLANKS)) return e(700.0, V_WOOD);
        // V_WOOD * 0.8 is 9.6, which stays 9.6 after rebalancing because it is at or below 14.
        if (s.is(BlockTags.WOODEN_SLABS)) return e(350.0, V_WOOD * 0.8);
        if (s.is(BlockTags.WOODEN_STAIRS)) return e(525.0, V_WOOD);
        if (s.is(BlockTags.WOODEN_DOORS) || s.is(BlockTags.WOODEN_TRAPDOORS)) return e(400.0, V_WOOD * 0.9);
        if (s.is(BlockTags.WOODEN_FENCES) || s.is(BlockTags.FENCE_GATES)) return e(250.0, V_WOOD * 0.8);
        // V_SOFT is 4, which is not above V_SOFT, so rebalanceOrdinary leaves it unchanged.
        if (s.is(BlockTags.WOODEN_BUTTONS) || s.is(BlockTags.WOODEN_PRESSURE_PLATES)) return e(50.0, V_SOFT);
        // After rebalancing, 20 becomes 17 for stairs and walls, and the slab's 18 becomes 15.3.
        if (s.is(BlockTags.STAIRS)) return e(2000.0, V_STONE);
        if (s.is(BlockTags.SLABS)) return e(1350.0, V_STONE * 0.9);
        if (s.is(BlockTags.WALLS)) return e(2000.0, V_STONE);
        if (s.is(BlockTags.STONE_BRICKS)) return e(2500.0, V_STONE);
        if (s.is(BlockTags.ICE)) return e(920.0, V_CLAY);
        if (s.is(BlockTags.SAND)) return e(1600.0, V_EARTH);
        if (s.is(BlockTags.DIRT)) return e(1500.0, V_EARTH);
        // Stone, andesite, diorite, granite, deepslate, tuff, netherrack, basalt and blackstone
        // have overrides, so they never reach this check.
        if (s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.BASE_STONE_NETHER)) return e(2700.0, V_STONE);
        if (s.is(BlockTags.CORAL_BLOCKS)) return e(1500.0, V_CLAY);
        if (s.is(BlockTags.CORAL_PLANTS) || s.is(BlockTags.CORALS)) return e(30.0, V_LEAF);
        // 47 is rebalanced to 23.5, and the beacon-base 42 below becomes 21.
        if (s.is(BlockTags.ANVIL)) return e(4000.0, 47.0);
        if (s.is(BlockTags.BEDS)) return e(80.0, V_CLOTH);
        if (s.is(BlockTags.BEACON_BASE_BLOCKS)) return e(7870.0, V_METAL);
        if (s.is(BlockTags.ALL_SIGNS)) return e(40.0, V_CLOTH);
        if (s.is(BlockTags.BANNERS)) return e(20.0, V_CLOTH);
        return null;
    }

    /**
     * Checks run top to bottom and the first match wins. The ore substrings come before the
     * deepslate prefix, so deepslate ores keep ore values. The polished_ prefix catches polished
     * basalt and blackstone before their own checks further down. Copper doors, trapdoors, bulbs
     * and grates come before the copper variants, which send every other waxed block to the copper
     * block entry.
     */
    private static Entry classifyByRegistryPath(String p, BlockState s) {
        // Matching is by plain string tests on the registry path only. For example,
        // "red_stained_glass" ends with "stained_glass", so it takes the 2500 kg, V_SOFT entry.
        if (p.endsWith("_concrete_powder")) return e(1900.0, V_EARTH);
        if (p.endsWith("_concrete")) return e(2400.0, V_STONE);
        if (p.endsWith("_glazed_terracotta")) return e(1750.0, V_STONE);
        if (p.endsWith("_terracotta") || p.equals("terracotta")) return e(1750.0, V_STONE);
        if (p.endsWith("_glass_pane")) return e(50.0, V_CLOTH);
        if (p.endsWith("stained_glass")) return e(2500.0, V_SOFT);
        if (p.endsWith("_glass")) return e(2500.0, V_SOFT);
        if (p.equals("tinted_glass")) return e(2500.0, V_SOFT);
        // contains() also matches the deepslate forms, so "deepslate_diamond_ore" gets 2900 kg at
        // 28, which caches as 17.
        if (p.contains("diamond_ore")) return e(2900.0, V_HARD_STONE);
        // Both 26 here and the 24 for iron ore rebalance to 17.
        if (p.contains("emerald_ore")) return e(2800.0, 26.0);
        if (p.contains("gold_ore")) return e(3500.0, V_STONE);
        if (p.contains("iron_ore")) return e(3200.0, 24.0);
        if (p.contains("copper_ore")) return e(3000.0, V_STONE);
        if (p.contains("redstone_ore")) return e(2800.0, V_STONE);
        if (p.contains("lapis_ore")) return e(2800.0, V_STONE);
        if (p.contains("coal_ore")) return e(2200.0, V_STONE);
        if (p.equals("nether_quartz_ore") || p.equals("nether_gold_ore")) return e(2400.0, V_STONE);
        if (p.equals("ancient_debris")) return e(8500.0, V_NETHERITE);
        if (p.equals("iron_block") || p.equals("raw_iron_block")) return e(7870.0, V_METAL);
        if (p.equals("gold_block") || p.equals("raw_gold_block")) return e(19320.0, V_METAL_SOFT);
        // endsWith also catches weathered, oxidized and waxed doors, so
        // "waxed_oxidized_copper_door" gets 600 kg at 29, which caches as 17.
        if (p.endsWith("copper_door")) return e(600.0, 29.0);
        if (p.endsWith("copper_trapdoor")) return e(350.0, 29.0);
        // contains() covers weathered, oxidized and waxed bulbs and grates too. These checks must
        // stay above the copper-variant rule, whose "waxed_" prefix would otherwise claim waxed
        // bulbs and grates.
        if (p.contains("copper_bulb")) return e(8000.0, V_METAL_SOFT);
        if (p.contains("copper_grate")) return e(7000.0, V_METAL);
        // All other copper variants share one entry.
        if (p.equals("copper_block") || p.equals("raw_copper_block")
                || p.startsWith("weathered_copper") || p.startsWith("exposed_copper")
                || p.startsWith("oxidized_copper") || p.startsWith("waxed_")) return e(8960.0, V_METAL_SOFT);
        if (p.equals("diamond_block")) return e(3520.0, V_GEM);
        if (p.equals("emerald_block")) return e(2760.0, V_GEM);
        if (p.equals("netherite_block")) return e(19000.0, V_NETHERITE);
        if (p.equals("lapis_block")) return e(2400.0, V_STONE);
        if (p.equals("redstone_block")) return e(2500.0, V_STONE);
        // 37 rebalances to 18.5, and chain's 32 on the next line to 17.
        if (p.equals("iron_bars")) return e(800.0, 37.0);
        if (p.equals("chain")) return e(150.0, 32.0);
        if (p.equals("iron_door") || p.equals("iron_trapdoor")) return e(600.0, 37.0);
        // The prefix covers deepslate bricks, tiles and their shapes, and the suffix covers
        // cobbled and polished deepslate. Reinforced deepslate gets 5000 kg at 200 from the
        // override table before any path rule runs.
        if (p.startsWith("deepslate") || p.endsWith("_deepslate")) return e(2900.0, V_HARD_STONE);
        if (p.equals("reinforced_deepslate")) return e(5000.0, V_REINFORCED);
        if (p.startsWith("cobblestone") || p.equals("mossy_cobblestone") || p.endsWith("_cobblestone"))
            return e(2600.0, V_STONE);
        if (p.startsWith("mossy_stone_bricks") || p.equals("cracked_stone_bricks") || p.equals("chiseled_stone_bricks"))
            return e(2500.0, V_STONE);
        // smooth_sandstone must match here, before the broad "sandstone" contains-check further
        // down, to keep the stone entry.
        if (p.equals("smooth_stone") || p.equals("smooth_sandstone") || p.equals("smooth_quartz")
                || p.equals("smooth_basalt")) return e(2700.0, V_STONE);
        if (p.equals("andesite") || p.equals("diorite") || p.equals("granite") || p.startsWith("polished_"))
            return e(2700.0, V_STONE);
        if (p.equals("stone")) return e(2700.0, V_STONE);
        // 8 is at or below 14, so calcite and amethyst keep their speed after rebalancing.
        if (p.equals("calcite")) return e(2710.0, 8.0);
        // V_STONE * 0.9 is 18, which rebalances to 15.3.
        if (p.equals("dripstone_block") || p.equals("pointed_dripstone")) return e(2700.0, V_STONE * 0.9);
        if (p.equals("tuff") || p.startsWith("tuff_")) return e(2400.0, V_STONE);
        if (p.equals("obsidian") || p.equals("crying_obsidian")) return e(2700.0, V_OBSIDIAN);
        if (p.contains("sandstone")) return e(2300.0, V_CLAY);
        if (p.contains("prismarine")) return e(2600.0, V_STONE);
        if (p.contains("purpur")) return e(2500.0, V_STONE);
        // 33 rebalances to 17, the same as plain stone.
        if (p.contains("end_stone")) return e(2800.0, 33.0);
        if (p.equals("netherrack")) return e(1500.0, V_CLAY);
        if (p.contains("nether_bricks")) return e(2200.0, V_STONE);
        if (p.equals("nether_wart_block") || p.equals("warped_wart_block")) return e(200.0, V_CLOTH);
        if (p.equals("soul_sand") || p.equals("soul_soil")) return e(1600.0, V_EARTH);
        if (p.equals("magma_block")) return e(2500.0, V_CLAY);
        // 5 is above V_SOFT but not above 14, so rebalanceOrdinary returns it unchanged.
        if (p.equals("glowstone")) return e(800.0, 5.0);
        if (p.equals("sea_lantern")) return e(900.0, V_CLAY);
        if (p.equals("shroomlight")) return e(150.0, V_SOFT);
        if (p.equals("basalt") || p.equals("polished_basalt")) return e(3000.0, V_STONE);
        if (p.equals("blackstone") || p.startsWith("blackstone_") || p.startsWith("polished_blackstone")
                || p.startsWith("gilded_blackstone") || p.startsWith("chiseled_polished_blackstone"))
            return e(2800.0, V_HARD_STONE);
        if (p.endsWith("_mushroom_block") || p.equals("mushroom_stem")) return e(150.0, V_SOFT);
        if (p.equals("hay_block")) return e(120.0, V_CLOTH);
        if (p.equals("moss_block") || p.equals("moss_carpet")) return e(100.0, V_SOFT);
        if (p.equals("sponge") || p.equals("wet_sponge")) return e(120.0, V_SOFT);
        if (p.equals("honey_block")) return e(1400.0, V_SOFT);
        if (p.equals("slime_block")) return e(950.0, V_SOFT);
        if (p.equals("honeycomb_block")) return e(800.0, V_SOFT);
        if (p.equals("bee_nest") || p.equals("beehive")) return e(300.0, V_WOOD);
        if (p.endsWith("_bookshelf") || p.equals("bookshelf") || p.endsWith("_chiseled_bookshelf"))
            return e(800.0, V_WOOD);
        if (p.equals("crafting_table") || p.equals("cartography_table") || p.equals("fletching_table")
                || p.equals("smithing_table")) return e(500.0, V_WOOD);
        if (p.equals("composter") || p.equals("loom") || p.equals("lectern") || p.equals("barrel"))
            return e(400.0, V_WOOD);
        if (p.equals("chest") || p.equals("trapped_chest") || p.equals("ender_chest")) return e(350.0, V_WOOD);
        if (p.equals("furnace") || p.equals("blast_furnace") || p.equals("smoker")) return e(2700.0, V_STONE);
        if (p.equals("grindstone") || p.equals("stonecutter")) return e(2700.0, V_STONE);
        // 60 rebalances to 30, and the cauldron's 37 further down to 18.5.
        if (p.equals("enchanting_table")) return e(2700.0, 60.0);
        if (p.equals("brewing_stand")) return e(800.0, 32.0);
        if (p.equals("cauldron") || p.endsWith("_cauldron")) return e(2500.0, 37.0);
        if (p.equals("respawn_anchor")) return e(2700.0, V_OBSIDIAN);
        if (p.equals("lodestone")) return e(3500.0, V_METAL);
        if (p.endsWith("_candle") || p.equals("candle")) return e(20.0, V_PAPER);
        if (p.endsWith("_candle_cake") || p.equals("candle_cake")) return e(80.0, V_SOFT);
        if (p.equals("torch") || p.equals("wall_torch") || p.equals("soul_torch") || p.equals("soul_wall_torch")
                || p.equals("redstone_torch") || p.equals("redstone_wall_torch")) return e(5.0, V_PAPER);
        if (p.equals("end_rod") || p.equals("lightning_rod")) return e(30.0, V_SOFT);
        if (p.equals("observer") || p.equals("dispenser") || p.equals("dropper") || p.equals("hopper")
                || p.equals("piston") || p.equals("sticky_piston") || p.equals("piston_head") || p.equals("moving_piston"))
            return e(2500.0, V_STONE);
        if (p.equals("tnt") || p.equals("target")) return e(1600.0, V_CLOTH);
        // V_SOFT * 0.25 is exactly 1.0, the slowest speed any path rule gives apart from V_PAPER.
        if (p.equals("lever") || p.equals("repeater") || p.equals("comparator") || p.equals("tripwire")
                || p.equals("tripwire_hook")) return e(10.0, V_SOFT * 0.25);
        // Wooden plates and buttons already matched their tags, so these suffix rules catch the
        // remaining kinds, such as stone ones.
        if (p.endsWith("_pressure_plate")) return e(50.0, V_SOFT);
        if (p.endsWith("_button")) return e(10.0, V_PAPER);
        if (p.equals("rail") || p.equals("powered_rail") || p.equals("detector_rail")
                || p.equals("activator_rail")) return e(40.0, V_SOFT);
        if (p.endsWith("_froglight")) return e(900.0, V_CLOTH);
        // contains() matches any path with "amethyst" in it, including clusters and buds not
        // listed in the override table.
        if (p.contains("amethyst")) return e(2700.0, 8.0);
        if (p.equals("budding_amethyst")) return e(2800.0, V_STONE * 1.5);
        if (p.endsWith("_sapling") || p.endsWith("_fungus")) return e(10.0, V_LEAF);
        if (p.equals("grass") || p.equals("short_grass") || p.equals("tall_grass") || p.equals("fern")
                || p.equals("large_fern") || p.equals("dead_bush") || p.equals("seagrass")
                || p.equals("tall_seagrass") || p.equals("vine") || p.equals("glow_lichen")
                || p.equals("sculk_vein") || p.endsWith("_vines") || p.endsWith("_vines_plant")
                || p.equals("hanging_roots") || p.equals("nether_sprouts") || p.equals("warped_roots")
                || p.equals("crimson_roots")) return e(5.0, V_PAPER);
        if (p.equals("wheat") || p.equals("carrots") || p.equals("potatoes") || p.equals("beetroots")
                || p.equals("pumpkin_stem") || p.equals("melon_stem") || p.equals("attached_pumpkin_stem")
                || p.equals("attached_melon_stem") || p.equals("sugar_cane") || p.equals("kelp")
                || p.equals("kelp_plant") || p.equals("bamboo") || p.equals("bamboo_sapling")) return e(10.0, V_PAPER);
        if (p.equals("lily_pad") || p.equals("pink_petals")) return e(5.0, V_PAPER);
        if (p.equals("cobweb")) return e(10.0, V_SOFT);
        // Every sculk block listed in the override table is resolved there first, so this prefix
        // rule handles only those not listed.
        if (p.startsWith("sculk")) return e(1500.0, V_STONE);
        if (p.equals("dragon_egg")) return e(3500.0, 57.0);
        if (p.equals("conduit")) return e(2500.0, V_GEM);
        if (p.equals("bell")) return e(8000.0, V_METAL);
        // End portal frames and portals resolve earlier through the override table, where the
        // frame has its own entry.
        if (p.equals("end_portal_frame") || p.equals("end_portal")) return Entry.UNBREAKABLE;
        if (p.equals("bedrock") || p.equals("barrier") || p.equals("command_block")
                || p.equals("chain_command_block") || p.equals("repeating_command_block")
                || p.equals("structure_block") || p.equals("structure_void") || p.equals("jigsaw")
                || p.equals("light") || p.equals("end_gateway") || p.equals("nether_portal"))
            return Entry.UNBREAKABLE;
        // Null sends classify on to property derivation.
        return null;
    }

    /**
     * Speed is 0.6 × hardness + 1.5 × √resistance, clamped to 2..80. For hardness 3 and resistance
     * 9: 1.8 + 4.5 = 6.3, which stays 6.3. For hardness 50 and resistance 1200: 30 + 51.96 is
     * capped to 80, which rebalances to 40.
     */
    private static Entry classifyByVanillaProperties(BlockState s) {
        float hardness = s.getBlock().defaultDestroyTime();
        float explosionResistance = s.getBlock().getExplosionResistance();
        // A negative hardness, or a resistance of at least 3e6, returns UNBREAKABLE before any
        // mass lookup.
        if (hardness < 0.0F || explosionResistance >= 3.0e6F) return Entry.UNBREAKABLE;
        // No level or position is passed. The map-colour density is used directly as the mass in
        // kilograms.
        double mass = estimateMassFromMapColor(s.getMapColor(null, null));
        double breakSpeed = hardness * 0.6 + Math.sqrt(Math.max(0.0, explosionResistance)) * 1.5;
        // The V_EARTH floor makes a zero-hardness, zero-resistance block come out at 2, not 0.
        if (breakSpeed < V_EARTH) breakSpeed = V_EARTH;
        // V_NETHERITE * 0.8 is 80. rebalanceOrdinary later halves that to 40.
        if (breakSpeed > V_NETHERITE * 0.8) breakSpeed = V_NETHERITE * 0.8;
        return new Entry(mass, breakSpeed);
    }

    /** Nominal densities in kg/m³ by map colour. */
    private static double estimateMassFromMapColor(MapColor c) {
        if (c == null) return 1500.0;
        int id = c.id;
        // For blocks from other namespaces, applyModdedDefaults replaces any result outside
        // 80..1500 with 400. That covers metal 7870, gold 19320 and plant 50.
        if (id == MapColor.METAL.id) return 7870.0;
        if (id == MapColor.GOLD.id) return 19320.0;
        if (id == MapColor.DIAMOND.id) return 3520.0;
        if (id == MapColor.EMERALD.id) return 2760.0;
        if (id == MapColor.LAPIS.id) return 2400.0;
        if (id == MapColor.STONE.id) return 2700.0;
        if (id == MapColor.DEEPSLATE.id) return 2900.0;
        if (id == MapColor.DIRT.id) return 1500.0;
        if (id == MapColor.SAND.id) return 1600.0;
        if (id == MapColor.CLAY.id) return 1750.0;
        if (id == MapColor.SNOW.id) return 400.0;
        if (id == MapColor.ICE.id) return 920.0;
        if (id == MapColor.WATER.id) return 1000.0;
        if (id == MapColor.FIRE.id) return 50.0;
        if (id == MapColor.WOOD.id) return 700.0;
        if (id == MapColor.PODZOL.id) return 1500.0;
        if (id == MapColor.PLANT.id) return 50.0;
        if (id == MapColor.GRASS.id) return 1500.0;
        if (id == MapColor.WOOL.id) return 150.0;
        if (id == MapColor.NETHER.id) return 1500.0;
        return 1500.0;
    }

    /* ---- Explicit override table (vanilla only) ---- */

    private static void registerOverrides() {
        // These entries are the same AIR_LIKE instance returned for air states.
        put(Blocks.AIR, Entry.AIR_LIKE);
        put(Blocks.CAVE_AIR, Entry.AIR_LIKE);
        put(Blocks.VOID_AIR, Entry.AIR_LIKE);

        // Fluids and fire get a speed of 0. Override entries skip applyModdedDefaults, and 0 is at
        // or below V_SOFT, so they stay at 0.
        put(Blocks.WATER, 1000.0, 0.0);
        put(Blocks.LAVA, 3100.0, 0.0);
        put(Blocks.BUBBLE_COLUMN, 0.0, 0.0);
        put(Blocks.FIRE, 0.0, 0.0);
        put(Blocks.SOUL_FIRE, 0.0, 0.0);

        put(Blocks.BEDROCK, Entry.UNBREAKABLE);
        put(Blocks.BARRIER, Entry.UNBREAKABLE);
        put(Blocks.COMMAND_BLOCK, Entry.UNBREAKABLE);
        put(Blocks.CHAIN_COMMAND_BLOCK, Entry.UNBREAKABLE);
        put(Blocks.REPEATING_COMMAND_BLOCK, Entry.UNBREAKABLE);
        put(Blocks.STRUCTURE_BLOCK, Entry.UNBREAKABLE);
        put(Blocks.STRUCTURE_VOID, Entry.UNBREAKABLE);
        put(Blocks.JIGSAW, Entry.UNBREAKABLE);
        put(Blocks.END_PORTAL, Entry.UNBREAKABLE);
        // The only unbreakable entry with its own mass, 1e6 kg instead of UNBREAKABLE's 1e9.
        put(Blocks.END_PORTAL_FRAME, new Entry(1.0e6, Double.POSITIVE_INFINITY));
        put(Blocks.END_GATEWAY, Entry.UNBREAKABLE);
        put(Blocks.NETHER_PORTAL, Entry.UNBREAKABLE);
        put(Blocks.LIGHT, Entry.UNBREAKABLE);

        // 200 rebalances to 100. Trial spawners and vaults below get the same result.
        put(Blocks.REINFORCED_DEEPSLATE, 5000.0, V_REINFORCED);
        put(Blocks.OBSIDIAN, 2700.0, V_OBSIDIAN);
        put(Blocks.CRYING_OBSIDIAN, 2700.0, V_OBSIDIAN);
        put(Blocks.RESPAWN_ANCHOR, 2700.0, V_OBSIDIAN);
        put(Blocks.ANCIENT_DEBRIS, 8500.0, V_NETHERITE);
        put(Blocks.NETHERITE_BLOCK, 19000.0, V_NETHERITE);
        // The three anvils differ here, while the ANVIL tag would give all of them 4000 kg at 47.
        // The chipped anvil's 42 caches as 21 and the damaged anvil's 37 as 18.5.
        put(Blocks.ANVIL, 4000.0, 47.0);
        put(Blocks.CHIPPED_ANVIL, 3600.0, V_METAL);
        put(Blocks.DAMAGED_ANVIL, 3200.0, 37.0);

        put(Blocks.IRON_BLOCK, 7870.0, V_METAL);
        put(Blocks.RAW_IRON_BLOCK, 7870.0, 40.0);
        put(Blocks.GOLD_BLOCK, 19320.0, V_METAL_SOFT);
        put(Blocks.RAW_GOLD_BLOCK, 19320.0, 32.0);
        put(Blocks.COPPER_BLOCK, 8960.0, V_METAL_SOFT);
        put(Blocks.RAW_COPPER_BLOCK, 8960.0, 32.0);
        put(Blocks.DIAMOND_BLOCK, 3520.0, V_GEM);
        put(Blocks.EMERALD_BLOCK, 2760.0, V_GEM);
        put(Blocks.LAPIS_BLOCK, 2400.0, 22.0);
        put(Blocks.REDSTONE_BLOCK, 2500.0, V_STONE);
        put(Blocks.COAL_BLOCK, 1400.0, V_STONE * 0.9);
        put(Blocks.IRON_BARS, 800.0, 37.0);
        put(Blocks.CHAIN, 150.0, 32.0);

        put(Blocks.STONE, 2700.0, V_STONE);
        put(Blocks.COBBLESTONE, 2600.0, V_STONE);
        put(Blocks.MOSSY_COBBLESTONE, 2600.0, V_STONE);
        put(Blocks.ANDESITE, 2700.0, V_STONE);
        put(Blocks.DIORITE, 2700.0, V_STONE);
        put(Blocks.GRANITE, 2700.0, V_STONE);
        put(Blocks.DEEPSLATE, 2900.0, V_HARD_STONE);
        put(Blocks.COBBLED_DEEPSLATE, 2900.0, V_HARD_STONE);
        put(Blocks.BRICKS, 1900.0, V_STONE);
        // V_EARTH * 4 is 8 and V_EARTH * 3 is 6. Both are at or below 14, so rebalancing leaves
        // them as written.
        put(Blocks.MUD_BRICKS, 1700.0, V_EARTH * 4.0);
        put(Blocks.PACKED_MUD, 1700.0, V_EARTH * 3.0);

        put(Blocks.MUD, 1500.0, V_EARTH);
        put(Blocks.CLAY, 1750.0, V_CLAY);
        put(Blocks.DIRT, 1500.0, V_EARTH);
        put(Blocks.COARSE_DIRT, 1500.0, V_EARTH);
        put(Blocks.ROOTED_DIRT, 1500.0, V_EARTH);
        put(Blocks.GRASS_BLOCK, 1500.0, V_EARTH);
        put(Blocks.MYCELIUM, 1500.0, V_EARTH);
        put(Blocks.PODZOL, 1500.0, V_EARTH);
        put(Blocks.FARMLAND, 1500.0, V_EARTH);
        put(Blocks.DIRT_PATH, 1500.0, V_EARTH);
        put(Blocks.SAND, 1600.0, V_EARTH);
        put(Blocks.RED_SAND, 1600.0, V_EARTH);
        put(Blocks.GRAVEL, 1700.0, V_EARTH);
        put(Blocks.SUSPICIOUS_GRAVEL, 1700.0, V_EARTH);
        put(Blocks.SUSPICIOUS_SAND, 1600.0, V_EARTH);
        put(Blocks.ICE, 920.0, V_CLAY);
        // V_CLAY * 1.5 is 9, which stays 9. Blue ice's 20 rebalances to 17.
        put(Blocks.PACKED_ICE, 920.0, V_CLAY * 1.5);
        put(Blocks.BLUE_ICE, 920.0, V_STONE);
        put(Blocks.FROSTED_ICE, 800.0, V_SOFT);
        put(Blocks.SNOW_BLOCK, 400.0, V_SOFT);
        // Plain snow is the only snow form at V_PAPER, while the powder snow and snow block
        // entries above and below use higher tiers.
        put(Blocks.SNOW, 100.0, V_PAPER);
        put(Blocks.POWDER_SNOW, 250.0, V_CLOTH);

        put(Blocks.MELON, 700.0, V_CLOTH);
        put(Blocks.PUMPKIN, 600.0, V_CLOTH);
        put(Blocks.CARVED_PUMPKIN, 600.0, V_CLOTH);
        put(Blocks.JACK_O_LANTERN, 600.0, V_CLOTH);
        put(Blocks.HAY_BLOCK, 120.0, V_CLOTH);
        put(Blocks.CAKE, 80.0, V_PAPER);
        put(Blocks.DRIED_KELP_BLOCK, 300.0, V_CLOTH);
        put(Blocks.COBWEB, 10.0, V_SOFT);

        put(Blocks.PISTON, 2500.0, V_STONE);
        put(Blocks.STICKY_PISTON, 2500.0, V_STONE);
        put(Blocks.PISTON_HEAD, 1500.0, V_STONE);
        put(Blocks.MOVING_PISTON, 1500.0, V_STONE);
        put(Blocks.HOPPER, 3000.0, V_METAL);
        put(Blocks.DISPENSER, 2500.0, V_STONE);
        put(Blocks.DROPPER, 2500.0, V_STONE);
        put(Blocks.OBSERVER, 2500.0, V_STONE);
        put(Blocks.DRAGON_EGG, 3500.0, 57.0);
        put(Blocks.BEACON, 2700.0, 60.0);
        put(Blocks.CONDUIT, 2500.0, V_GEM);

        put(Blocks.CHERRY_PLANKS, 700.0, V_WOOD);
        put(Blocks.CHERRY_LOG, 750.0, V_WOOD);
        put(Blocks.CHERRY_WOOD, 750.0, V_WOOD);
        put(Blocks.STRIPPED_CHERRY_LOG, 720.0, V_WOOD);
        put(Blocks.STRIPPED_CHERRY_WOOD, 720.0, V_WOOD);
        put(Blocks.CHERRY_LEAVES, 50.0, V_LEAF);
        put(Blocks.CHERRY_SAPLING, 10.0, V_LEAF);
        put(Blocks.MANGROVE_PLANKS, 700.0, V_WOOD);
        put(Blocks.MANGROVE_LOG, 750.0, V_WOOD);
        put(Blocks.MANGROVE_WOOD, 750.0, V_WOOD);
        put(Blocks.STRIPPED_MANGROVE_LOG, 720.0, V_WOOD);
        put(Blocks.STRIPPED_MANGROVE_WOOD, 720.0, V_WOOD);
        put(Blocks.MANGROVE_LEAVES, 50.0, V_LEAF);
        put(Blocks.MANGROVE_PROPAGULE, 10.0, V_LEAF);
        // 11 is at or below 14, so mangrove roots and the bamboo blocks keep it after rebalancing.
        put(Blocks.MANGROVE_ROOTS, 600.0, 11.0);
        put(Blocks.MUDDY_MANGROVE_ROOTS, 1100.0, V_WOOD);
        put(Blocks.BAMBOO_PLANKS, 600.0, 11.0);
        put(Blocks.BAMBOO_MOSAIC, 600.0, 11.0);
        put(Blocks.BAMBOO_BLOCK, 400.0, 11.0);
        put(Blocks.STRIPPED_BAMBOO_BLOCK, 380.0, 11.0);

        put(Blocks.AZALEA, 30.0, V_LEAF);
        put(Blocks.FLOWERING_AZALEA, 30.0, V_LEAF);
        put(Blocks.AZALEA_LEAVES, 50.0, V_LEAF);
        put(Blocks.FLOWERING_AZALEA_LEAVES, 50.0, V_LEAF);
        put(Blocks.SPORE_BLOSSOM, 5.0, V_PAPER);
        put(Blocks.HANGING_ROOTS, 5.0, V_PAPER);
        put(Blocks.SMALL_DRIPLEAF, 5.0, V_PAPER);
        put(Blocks.BIG_DRIPLEAF, 8.0, V_PAPER);
        put(Blocks.BIG_DRIPLEAF_STEM, 5.0, V_PAPER);
        put(Blocks.TORCHFLOWER, 2.0, V_PAPER);
        put(Blocks.TORCHFLOWER_CROP, 2.0, V_PAPER);
        put(Blocks.PITCHER_PLANT, 5.0, V_PAPER);
        put(Blocks.PITCHER_CROP, 5.0, V_PAPER);
        // V_SOFT * 1.5 is 6.
        put(Blocks.SNIFFER_EGG, 80.0, V_SOFT * 1.5);

        put(Blocks.SCULK, 1500.0, V_STONE);
        // V_STONE * 1.1 is 22, which rebalances to max(17, 11) = 17. The sensors' V_STONE * 0.8 is
        // 16 and becomes 13.6.
        put(Blocks.SCULK_CATALYST, 1800.0, V_STONE * 1.1);
        put(Blocks.SCULK_SHRIEKER, 1800.0, V_STONE * 1.1);
        put(Blocks.SCULK_SENSOR, 600.0, V_STONE * 0.8);
        put(Blocks.CALIBRATED_SCULK_SENSOR, 700.0, V_STONE * 0.8);
        put(Blocks.SCULK_VEIN, 50.0, V_PAPER);

        put(Blocks.CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.EXPOSED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.WEATHERED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.OXIDIZED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.WAXED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.WAXED_EXPOSED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.WAXED_WEATHERED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.WAXED_OXIDIZED_CHISELED_COPPER, 8960.0, V_METAL_SOFT);
        put(Blocks.COPPER_GRATE, 7000.0, V_METAL);
        put(Blocks.EXPOSED_COPPER_GRATE, 7000.0, V_METAL);
        put(Blocks.WEATHERED_COPPER_GRATE, 7000.0, V_METAL);
        put(Blocks.OXIDIZED_COPPER_GRATE, 7000.0, V_METAL);
        put(Blocks.COPPER_BULB, 8000.0, V_METAL_SOFT);
        put(Blocks.EXPOSED_COPPER_BULB, 8000.0, V_METAL_SOFT);
        put(Blocks.WEATHERED_COPPER_BULB, 8000.0, V_METAL_SOFT);
        put(Blocks.OXIDIZED_COPPER_BULB, 8000.0, V_METAL_SOFT);
        put(Blocks.COPPER_DOOR, 600.0, 29.0);
        put(Blocks.COPPER_TRAPDOOR, 350.0, 29.0);

        put(Blocks.TRIAL_SPAWNER, 5000.0, V_REINFORCED);
        put(Blocks.VAULT, 5000.0, V_REINFORCED);
        // 100 rebalances to 50.
        put(Blocks.HEAVY_CORE, 9000.0, V_NETHERITE);
        put(Blocks.CRAFTER, 1500.0, V_STONE);

        put(Blocks.CHISELED_TUFF, 2400.0, V_STONE);
        put(Blocks.CHISELED_TUFF_BRICKS, 2400.0, V_STONE);
        put(Blocks.POLISHED_TUFF, 2400.0, V_STONE);
        put(Blocks.TUFF_BRICKS, 2400.0, V_STONE);
        put(Blocks.DECORATED_POT, 200.0, V_SOFT);
        put(Blocks.OCHRE_FROGLIGHT, 900.0, V_CLOTH);
        put(Blocks.VERDANT_FROGLIGHT, 900.0, V_CLOTH);
        put(Blocks.PEARLESCENT_FROGLIGHT, 900.0, V_CLOTH);
        put(Blocks.FROGSPAWN, 50.0, V_PAPER);

        put(Blocks.MUD_BRICK_STAIRS, 1700.0, V_EARTH * 3.0);
        put(Blocks.MUD_BRICK_SLAB, 1700.0, V_EARTH * 3.0);
        put(Blocks.MUD_BRICK_WALL, 1700.0, V_EARTH * 3.0);
        put(Blocks.AMETHYST_BLOCK, 2700.0, 8.0);
        put(Blocks.AMETHYST_CLUSTER, 2700.0, V_CLAY);
        put(Blocks.SMALL_AMETHYST_BUD, 2700.0, V_CLAY);
        put(Blocks.MEDIUM_AMETHYST_BUD, 2700.0, V_CLAY);
        put(Blocks.LARGE_AMETHYST_BUD, 2700.0, V_CLAY);
        // V_STONE * 1.5 is 30, which rebalances to max(17, 15) = 17.
        put(Blocks.BUDDING_AMETHYST, 2800.0, V_STONE * 1.5);
        put(Blocks.LIGHTNING_ROD, 30.0, V_SOFT);
        put(Blocks.POINTED_DRIPSTONE, 2700.0, V_STONE * 0.9);
        put(Blocks.DRIPSTONE_BLOCK, 2700.0, V_STONE);
        put(Blocks.CALCITE, 2710.0, 8.0);
        put(Blocks.TUFF, 2400.0, V_STONE);
        // The dirt and nether base stone tags would otherwise give these the earth or stone entry.
        put(Blocks.MOSS_BLOCK, 100.0, V_SOFT);
        put(Blocks.NETHERRACK, 1500.0, V_CLAY);
        put(Blocks.BASALT, 3000.0, V_STONE);
        put(Blocks.BLACKSTONE, 2800.0, V_HARD_STONE);
    }

    /**
     * Both overloads write straight into the override table. A later put for the same block
     * replaces the earlier entry.
     */
    private static void put(Block b, double mass, double speed) {
        OVERRIDES.put(b, new Entry(mass, speed));
    }

    private static void put(Block b, Entry entry) {
        OVERRIDES.put(b, entry);
    }
}
