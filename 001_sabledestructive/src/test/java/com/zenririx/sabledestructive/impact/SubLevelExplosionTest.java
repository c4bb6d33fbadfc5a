/*
 * Checks how explosions break blocks inside a sub-level's plot, using one game booted into a
 * temporary directory and shared by every test. Each test builds a body by filling world blocks
 * and assembling them, sets ImpactConfig fields, calls level.explode and then counts what is left
 * with blocks and present. The bodies sit at different x positions (0, 40 and 80) so they never
 * touch in the shared world. reset restores the config and empties DetachRegistry after each test
 * so no setting carries over.
 */
package com.zenririx.sabledestructive.impact;

import static com.zenririx.sabledestructive.impact.Bodies.assemble;
import static com.zenririx.sabledestructive.impact.Bodies.blocks;
import static com.zenririx.sabledestructive.impact.Bodies.fill;
import static com.zenririx.sabledestructive.impact.Bodies.newSubLevels;
import static com.zenririx.sabledestructive.impact.Bodies.plotPos;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD12: an explosion near a sub-level breaks its plot blocks within reach, nearest first, capped; each vanishes (containers spill) or detaches. */
class SubLevelExplosionTest {
    @TempDir
    static Path dir;
    static Main game;
    static ServerLevel level;
    /**
     * Compared by identity with assertSame, so only the stacks put in the chest here can match a
     * spilled item.
     */
    static final Item GEM = new Item(new Item.Properties());

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
        level = game.server.overworld();
    }

    @AfterEach
    void reset() {
        // Tests change static config fields; without this reset a later test would run with an
        // earlier one's caps and chances.
        ImpactConfig.resetToDefaults();
        DetachRegistry.clear();
    }

    /** A 5x1x5 plank platform high in the air with its corner at x0, 150, 0, and a chest holding 5 gems in its centre. */
    private static ServerSubLevel platform(int x0) {
        fill(level, Blocks.OAK_PLANKS, x0, 150, 0, 5, 1, 5);
        BlockPos centre = new BlockPos(x0 + 2, 150, 2);
        // The chest replaces the centre plank, so the body still has 25 blocks, the count the
        // first assertion expects.
        level.setBlockAndUpdate(centre, Blocks.CHEST.defaultBlockState());
        ((ChestBlockEntity) level.getBlockEntity(centre)).setItem(0, new ItemStack(GEM, 5));
        return assemble(level, x0, 150, 0, 5, 1, 5);
    }

    /**
     * The y is fixed at 150, so this only reads the single layer that these platforms and rows
     * have.
     */
    private static boolean present(ServerSubLevel sub, int worldX, int worldZ) {
        // The platform was assembled in place, so a world block maps to the plot block at the same offset from the bounds' corner.
        return !sub.getPlot().getEmbeddedLevelAccessor().getBlockState(plotPos(sub, worldX, 150, worldZ)).isAir();
    }

    @Test
    void breaksNearestPlotBlocksFirstUpToTheCapAndNothingOutOfReach() {
        ImpactConfig.chanceDetach = 0.0;
        ServerSubLevel sub = platform(0);
        // The blast centre is 28 blocks from the platform's centre at z 2.5; with power 3 that is
        // beyond 6, so nothing breaks.
        level.explode(null, 2.5, 150.5, 30.5, 3.0f, Level.ExplosionInteraction.TNT);
        assertEquals(25, blocks(sub), "28 blocks away is beyond twice the radius");

        // With a cap of one, only the nearest block breaks: the chest, whose centre at 2.5, 150.5,
        // 2.5 is exactly where the blast is.
        ImpactConfig.maxExplosionBreaks = 1;
        level.explode(null, 2.5, 150.5, 2.5, 3.0f, Level.ExplosionInteraction.TNT);
        assertEquals(24, blocks(sub));
        assertFalse(present(sub, 2, 2), "the centre block went first");
        List<ItemEntity> spilled = level.getEntitiesOfClass(ItemEntity.class, new AABB(1, 149, 1, 4, 152, 4));
        assertEquals(1, spilled.size(), "the chest spills where it stood in the world, and drops nothing else");
        assertSame(GEM, spilled.get(0).getItem().getItem());
        assertEquals(5, spilled.get(0).getItem().getCount());

        // Cap four: the next nearest are the four blocks one step from the centre; the diagonals,
        // about 1.41 away, stay, which present(sub, 1, 1) checks.
        ImpactConfig.maxExplosionBreaks = 4;
        level.explode(null, 2.5, 150.5, 2.5, 3.0f, Level.ExplosionInteraction.TNT);
        assertEquals(20, blocks(sub));
        for (int[] n : new int[][] {{1, 2}, {3, 2}, {2, 1}, {2, 3}}) assertFalse(present(sub, n[0], n[1]));
        assertTrue(present(sub, 1, 1));
    }

    @Test
    void energyFallsOffWithDistanceSoFarBlocksWithinReachHold() {
        // Stone needs an equivalent speed^2 of about 38. Power 2.5 inside the body gives 2 * 2.5^2 * 65 / 3 / (1 + d^2):
        // 54 two blocks out, 27 three blocks out, though the reach is 5.
        ImpactConfig.chanceDetach = 0.0;
        // Nine stones from x 80 to 88; the blast at 84.5 sits in the middle block, index 4, so
        // index dx is |dx - 4| blocks away.
        fill(level, Blocks.STONE, 80, 150, 0, 9, 1, 1);
        ServerSubLevel row = assemble(level, 80, 150, 0, 9, 1, 1);
        level.explode(null, 84.5, 150.5, 0.5, 2.5f, Level.ExplosionInteraction.TNT);
        assertEquals(4, blocks(row));
        // Indices 2 to 6 break (energy 54 or more) and 0, 1, 7 and 8 hold (27 or less), leaving
        // the 4 blocks asserted above.
        for (int dx = 0; dx < 9; dx++) assertEquals(Math.abs(dx - 4) > 2, present(row, dx, 0), "block " + dx);
    }

    @Test
    void brokenBlocksDetachWhenTheRollSaysSo() {
        ImpactConfig.chanceDetach = 1.0;
        // No cooldown and a high per-second limit, so all three broken blocks can detach from the
        // same blast.
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1000;
        ImpactConfig.maxExplosionBreaks = 3;
        // Snapshot of the existing sub-levels, so newSubLevels can tell the debris apart from
        // bodies built earlier.
        List<SubLevel> before = Bodies.subLevels(level);
        ServerSubLevel sub = platform(40);
        level.explode(null, 42.5, 150.5, 2.5, 3.0f, Level.ExplosionInteraction.TNT);
        game.tick(2);
        List<SubLevel> debris = newSubLevels(level, before, sub);
        // Three breaks, each detached into its own sub-level and registered, leave 25 - 3 = 22
        // blocks in the platform.
        assertEquals(3, debris.size());
        assertEquals(22, blocks(sub));
        assertEquals(3, DetachRegistry.size());
    }
}
