package com.zenririx.sabledestructive.impact;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.joml.Vector3d;

/** Test scenery: blocks placed in the level, assembled into a sub-level through Sable, set moving. */
public final class Bodies {
    private Bodies() {}

    /** Fills a box of blocks (sx by sy by sz from x0, y0, z0). */
    public static List<BlockPos> fill(ServerLevel level, Block block, int x0, int y0, int z0, int sx, int sy, int sz) {
        List<BlockPos> placed = new ArrayList<>();
        for (int x = x0; x < x0 + sx; x++)
            for (int y = y0; y < y0 + sy; y++)
                for (int z = z0; z < z0 + sz; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    level.setBlockAndUpdate(pos, block.defaultBlockState());
                    placed.add(pos);
                }
        return placed;
    }

    /** Places a box of blocks and assembles it into a new sub-level. */
    public static ServerSubLevel assemble(ServerLevel level, Block block, int x0, int y0, int z0, int sx, int sy, int sz) {
        fill(level, block, x0, y0, z0, sx, sy, sz);
        return assemble(level, x0, y0, z0, sx, sy, sz);
    }

    /** Assembles the blocks already in the box into a new sub-level. */
    public static ServerSubLevel assemble(ServerLevel level, int x0, int y0, int z0, int sx, int sy, int sz) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = x0; x < x0 + sx; x++)
            for (int y = y0; y < y0 + sy; y++)
                for (int z = z0; z < z0 + sz; z++) blocks.add(new BlockPos(x, y, z));
        return SubLevelAssemblyHelper.assembleBlocks(level, blocks.get(0), blocks,
                new BoundingBox3i(x0, y0, z0, x0 + sx, y0 + sy, z0 + sz));
    }

    /** A 5x5 floor at y 60 from x0 - 1, z -1, and a 3x1x3 body resting on it from x0, 61, 0. */
    public static ServerSubLevel onFloor(ServerLevel level, int x0, Block floor, Block body) {
        fill(level, floor, x0 - 1, 60, -1, 5, 1, 5);
        return assemble(level, body, x0, 61, 0, 3, 1, 3);
    }

    /** The {@link #onFloor} scene in the overworld, the body pushed down at speed, then the game ticked. */
    public static ServerSubLevel drop(Main game, int x0, Block floor, Block body, double speed, int ticks) {
        ServerLevel level = game.server.overworld();
        ServerSubLevel sub = onFloor(level, x0, floor, body);
        push(level, sub, -speed);
        game.tick(ticks);
        return sub;
    }

    /** Adds a vertical velocity (blocks per second) to the body. */
    public static void push(ServerLevel level, ServerSubLevel sub, double vy) {
        SubLevelPhysicsSystem.get(level).getPipeline().addLinearAndAngularVelocity(sub, new Vector3d(0, vy, 0), new Vector3d());
    }

    /** How many blocks of the layer at y (sx by sz from x0, z0) are the given block. */
    public static int count(ServerLevel level, Block block, int x0, int y, int z0, int sx, int sz) {
        int n = 0;
        for (int x = x0; x < x0 + sx; x++)
            for (int z = z0; z < z0 + sz; z++)
                if (level.getBlockState(new BlockPos(x, y, z)).is(block)) n++;
        return n;
    }

    /** Blocks left in the body. */
    public static int blocks(ServerSubLevel sub) {
        return sub.getPlot().blockPositions().size();
    }

    public static List<SubLevel> subLevels(ServerLevel level) {
        return new ArrayList<>(SubLevelContainer.getContainer(level).getAllSubLevels());
    }

    /** Sub-levels made since before, other than the body. */
    public static List<SubLevel> newSubLevels(ServerLevel level, List<SubLevel> before, ServerSubLevel body) {
        return subLevels(level).stream().filter(s -> !before.contains(s) && s != body).toList();
    }

    /**
     * The plot position at height y, dx and dz from the corner of the body's plot bounds. A body assembled in place
     * keeps its blocks' offsets from the corner of its world bounds.
     */
    public static BlockPos plotPos(ServerSubLevel sub, int dx, int y, int dz) {
        return new BlockPos(sub.getPlot().getBoundingBox().minX() + dx, y, sub.getPlot().getBoundingBox().minZ() + dz);
    }

    /** Every break detaches when the roll may: no pulverizing, no cooldown or rate limit in the way. */
    public static void alwaysDetach() {
        ImpactConfig.chanceDetach = 1.0;
        ImpactConfig.pulverizeEnergyRatio = 1.0e9;
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1000;
    }
}
