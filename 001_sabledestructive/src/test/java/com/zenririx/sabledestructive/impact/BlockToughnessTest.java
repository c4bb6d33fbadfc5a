package com.zenririx.sabledestructive.impact;

import static net.minecraft.world.level.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.impact.BlockToughness.Entry;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mass and break speed per block (BlockToughness) and the material bands read from them (MaterialClass). */
class BlockToughnessTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void boot() {
        TestGame.boot(dir);
    }

    static Entry of(Block block) {
        return BlockToughness.resolve(block.defaultBlockState());
    }

    static Block modded(String path, Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("testmod", path), new Block(properties));
    }

    @Test
    void tiersAreTriedInOrderAndRebalanced() {
        // Override table; every tier is rebalanced: 20 -> 17, 28 -> 17 (never below stone), 200 -> 100, 12 and below stay.
        assertEquals(new Entry(2700, 17), of(STONE));
        assertEquals(new Entry(2900, 17), of(DEEPSLATE));
        // Ahead of the nether base stone tag, which would give every member plain stone values.
        assertEquals(new Entry(1500, BlockToughness.V_CLAY), of(NETHERRACK));
        assertEquals(2800, of(BLACKSTONE).massKg());
        assertEquals(new Entry(5000, 100), of(REINFORCED_DEEPSLATE));
        // Tags: the wooden slab tag is read before the generic slab tag.
        assertEquals(new Entry(350, BlockToughness.V_WOOD * 0.8), of(OAK_SLAB));
        assertEquals(1350, of(STONE_SLAB).massKg());
        assertEquals(new Entry(150, BlockToughness.V_CLOTH), of(WHITE_WOOL));
        // Vanilla registry path.
        assertEquals(new Entry(350, BlockToughness.V_WOOD), of(CHEST));
        assertEquals(new Entry(5, BlockToughness.V_PAPER), of(TORCH));
        // Vanilla block properties: a ladder (hardness 0.4, no listed map colour) gets 1500 kg and the 2 m/s floor.
        assertEquals(new Entry(1500, BlockToughness.V_EARTH), of(LADDER));
    }

    @Test
    void unbreakableBlocks() {
        for (Block b : List.of(BEDROCK, BARRIER, COMMAND_BLOCK, END_PORTAL_FRAME, modded("unmineable", Properties.of().strength(-1f, 3600000f)))) {
            assertEquals(Double.POSITIVE_INFINITY, of(b).breakSpeedMs(), b.toString());
            assertTrue(ImpactBlockGate.isUnbreakableByImpact(b.defaultBlockState()));
        }
        assertEquals(1.0e6, of(END_PORTAL_FRAME).massKg());
        assertFalse(ImpactBlockGate.isUnbreakableByImpact(OBSIDIAN.defaultBlockState()));
    }

    @Test
    void moddedBlocksAreClampedUntilATagClaimsThem() {
        // Derived 7870 kg (metal) is outside 80..1500 and becomes 400; 0.6*5 + 1.5*sqrt(6) is capped to 3.
        Block plate = modded("heavy_plate", Properties.of().mapColor(MapColor.METAL).strength(5f, 6f));
        assertEquals(new Entry(400, BlockToughness.MODDED_MAX_BREAK_SPEED), of(plate));
        // The entry is cached per block until the cache is dropped; then the tag tier wins, unclamped.
        BlockTags.LOGS.bind(plate);
        assertEquals(new Entry(400, BlockToughness.MODDED_MAX_BREAK_SPEED), of(plate));
        BlockToughness.invalidateCache();
        assertEquals(new Entry(750, BlockToughness.V_WOOD), of(plate));
    }

    @Test
    void materialBands() {
        Map<MaterialClass, List<Block>> bands = Map.of(
                MaterialClass.SOFT, List.of(AIR, WATER, WHITE_WOOL, TORCH),
                MaterialClass.GRANULAR, List.of(SAND, DIRT, OCHRE_FROGLIGHT),
                MaterialClass.BRITTLE, List.of(ICE, SNOW_BLOCK, AMETHYST_CLUSTER, CALCITE),
                MaterialClass.WOOD, List.of(OAK_PLANKS, PACKED_MUD),
                MaterialClass.STONE, List.of(STONE, DEEPSLATE, LAPIS_BLOCK, DIAMOND_BLOCK, GOLD_BLOCK),
                MaterialClass.METAL_SOFT, List.of(IRON_BLOCK, COPPER_GRATE),
                MaterialClass.METAL, List.of(OBSIDIAN),
                MaterialClass.ULTRA, List.of(BEDROCK, NETHERITE_BLOCK, REINFORCED_DEEPSLATE));
        bands.forEach((band, blocks) -> blocks.forEach(b -> assertEquals(band, MaterialClass.from(of(b)), b.toString())));
        // Heavy and fast: below 29 m/s soft metal, from 29 metal; no entry is ULTRA.
        assertEquals(MaterialClass.METAL_SOFT, MaterialClass.from(new Entry(7000, 25)));
        assertEquals(MaterialClass.METAL, MaterialClass.from(new Entry(7000, 30)));
        assertEquals(MaterialClass.ULTRA, MaterialClass.from(null));
    }
}
