// Stand-in for Sable's SubLevelAssemblyHelper: moves blocks of the level (or of one sub-level's plot) into a new sub-level's plot, posed so they stay where they were; container contents move along.
package dev.ryanhcode.sable.api;

import java.util.LinkedHashSet;
import java.util.Set;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {}

    /**
     * Moves the blocks (positions in the level; all in the world, or all in one sub-level's plot, as the anchor is)
     * into a new plot sized to cover bounds, and returns the new sub-level. Blocks that are air, outside bounds
     * or not owned like the anchor stay. The pose turns about the blocks' centre of mass.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Iterable<BlockPos> blocks, BoundingBox3ic bounds) {
        if (level.getBlockState(anchor).isAir()) throw new IllegalArgumentException("anchor is air: " + anchor);
        SubLevel parent = Sable.HELPER.getContaining(level, anchor);
        Set<BlockPos> moving = new LinkedHashSet<>();
        for (BlockPos pos : blocks) {
            boolean inside = pos.getX() >= bounds.minX() && pos.getX() <= bounds.maxX() && pos.getY() >= bounds.minY()
                    && pos.getY() <= bounds.maxY() && pos.getZ() >= bounds.minZ() && pos.getZ() <= bounds.maxZ();
            if (inside && !level.getBlockState(pos).isAir() && Sable.HELPER.getContaining(level, pos) == parent) moving.add(pos);
        }

        if (moving.isEmpty()) throw new IllegalArgumentException("no blocks to assemble at " + anchor);
        // Local x/z = position minus the first covered chunk's corner, so local chunk (0, 0) is that chunk and offsets and y are kept.
        int chunkMinX = bounds.minX() >> 4, chunkMinZ = bounds.minZ() >> 4;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        ServerLevelPlot plot = container.allocatePlot((bounds.maxX() >> 4) - chunkMinX + 1, (bounds.maxZ() >> 4) - chunkMinZ + 1);
        int shiftX = chunkMinX << 4, shiftZ = chunkMinZ << 4;

        Vector3d centre = new Vector3d();
        for (BlockPos pos : moving) {
            BlockState state = level.getBlockState(pos);
            BlockPos local = new BlockPos(pos.getX() - shiftX, pos.getY(), pos.getZ() - shiftZ);
            BlockEntity from = level.getBlockEntity(pos);
            plot.getEmbeddedLevelAccessor().setBlock(local, state, Block.UPDATE_CLIENTS);
            // A container's items move with it into the block entity the plot made.
            if (from instanceof Container items && plot.getEmbeddedLevelAccessor().getBlockEntity(local) instanceof Container to) {
                for (int i = 0; i < items.getContainerSize(); i++) to.setItem(i, items.getItem(i));
                items.clearContent();
            }
            level.removeBlock(pos, false);
            centre.add(local.getX() + 0.5, local.getY() + 0.5, local.getZ() + 0.5);
        }
        centre.div(moving.size());

        // The new local point p sat at level position p + shift; in the world that is where the parent's pose put it.
        ServerSubLevel sub = container.addSubLevel(plot);
        Pose3d pose = sub.logicalPose();
        pose.rotationPoint().set(centre);
        Vector3d before = new Vector3d(centre).add(shiftX, 0, shiftZ);
        if (parent != null) {
            parent.logicalPose().transformPosition(parent.getPlot().toLocal(before, before), before);
            pose.orientation().set(parent.logicalPose().orientation());
        }
        pose.position().set(before);
        container.syncToClient();
        return sub;
    }
}
