/*
 * Boots the game once into a temporary directory and checks the public API against the live game.
 * The enabled flag follows the /sable-dv on and off commands, and evaluateImpact and canBreak
 * agree with BreakResolver. The two destroy methods refuse null or unloaded input, remove
 * breakable blocks in the world and in an assembled sub-level, leave bedrock in place and drop no
 * items. All steps share one static game and run in the order written, so later steps see the
 * blocks earlier steps removed.
 */
package com.zenririx.sabledestructive.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.impact.Bodies;
import com.zenririx.sabledestructive.impact.BreakResolver;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD17: the public API answers as its comments say, in the running game. */
class SableDestructiveApiTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
    }

    @Test
    void apiFollowsTheCommandsEvaluatesAndDestroysWithoutDrops() {
        ServerLevel level = game.server.overworld();
        game.runCommand("/sable-dv off");
        assertFalse(SableDestructiveApi.isEnabled());
        game.runCommand("/sable-dv on");
        assertTrue(SableDestructiveApi.isEnabled());

        BlockState stone = Blocks.STONE.defaultBlockState();
        // The API result must equal BreakResolver's for the same arguments; 17 and 2700 are the
        // break speed and mass that BlockToughness gives stone.
        assertEquals(BreakResolver.evaluate(stone, 17, 2700, 225), SableDestructiveApi.evaluateImpact(stone, 17, 2700, 225));
        assertTrue(SableDestructiveApi.canBreak(stone, 17, 2700, 225));
        assertFalse(SableDestructiveApi.canBreak(stone, 17, 2700, 9), "3 m/s breaks nothing");

        BlockPos pos = new BlockPos(8, 70, 8);
        level.setBlockAndUpdate(pos, stone);
        assertFalse(SableDestructiveApi.destroyWorldBlock(null, pos));
        assertFalse(SableDestructiveApi.destroyWorldBlock(level, null));
        // At y 400 the position counts as not loaded, so the call returns false and changes
        // nothing.
        assertFalse(SableDestructiveApi.destroyWorldBlock(level, new BlockPos(8, 400, 8)), "above the build height: not loaded");
        // Only the loaded stone placed above is removed, and it turns to air.
        assertTrue(SableDestructiveApi.destroyWorldBlock(level, pos));
        assertTrue(level.getBlockState(pos).isAir());

        // A plank and a bedrock block assembled into a sub-level; plot positions keep the offset from the bounds' corner.
        Bodies.fill(level, Blocks.OAK_PLANKS, 40, 120, 0, 1, 1, 1);
        Bodies.fill(level, Blocks.BEDROCK, 41, 120, 0, 1, 1, 1);
        // Assembles the 2×1×1 box starting at (40, 120, 0), which holds the plank and the bedrock,
        // into one sub-level.
        ServerSubLevel sub = Bodies.assemble(level, 40, 120, 0, 2, 1, 1);
        // Blocks are read through the plot's embedded accessor, because after assembly they no
        // longer sit at their old world positions.
        EmbeddedPlotLevelAccessor plot = sub.getPlot().getEmbeddedLevelAccessor();
        BlockPos plank = Bodies.plotPos(sub, 0, 120, 0), bedrock = Bodies.plotPos(sub, 1, 120, 0);
        assertSame(Blocks.OAK_PLANKS, plot.getBlockState(plank).getBlock());
        // Each of the four calls passes one null argument and must return false.
        assertFalse(SableDestructiveApi.destroySubLevelBlock(null, sub, plot, plank));
        assertFalse(SableDestructiveApi.destroySubLevelBlock(level, null, plot, plank));
        assertFalse(SableDestructiveApi.destroySubLevelBlock(level, sub, null, plank));
        assertFalse(SableDestructiveApi.destroySubLevelBlock(level, sub, plot, null));
        assertTrue(plot.getBlockState(plank).is(Blocks.OAK_PLANKS), "the false cases touch nothing");
        assertTrue(SableDestructiveApi.destroySubLevelBlock(level, sub, plot, plank));
        assertTrue(plot.getBlockState(plank).isAir());
        // A second call on the now-empty position returns false, so true is reported only when a
        // block is actually removed.
        assertFalse(SableDestructiveApi.destroySubLevelBlock(level, sub, plot, plank), "already air");
        assertFalse(SableDestructiveApi.destroySubLevelBlock(level, sub, plot, bedrock), "bedrock survives");
        assertSame(Blocks.BEDROCK, plot.getBlockState(bedrock).getBlock());
        // The box from (0, 60, 0) to (50, 130, 10) covers both the world block at (8, 70, 8) and
        // the area around (40..41, 120, 0), so an empty result means neither destroy path spawned
        // item drops.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(0, 60, 0, 50, 130, 10)).isEmpty(), "no drops");
    }
}
