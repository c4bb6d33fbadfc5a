// Stand-in for Sable's entry point: HELPER finds the sub-level holding a position or carrying an entity, and collision callbacks are registered here once for every block.
package dev.ryanhcode.sable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();
    private static final List<BlockSubLevelCollisionCallback> COLLISION_CALLBACKS = new CopyOnWriteArrayList<>();

    private Sable() {}

    /** The stand-in's one registration call: the callback is told of every block contact of every sub-level. */
    public static void registerBlockCollisionCallback(BlockSubLevelCollisionCallback callback) {
        if (!COLLISION_CALLBACKS.contains(callback)) COLLISION_CALLBACKS.add(callback);
    }

    public static List<BlockSubLevelCollisionCallback> collisionCallbacks() {
        return COLLISION_CALLBACKS;
    }

    public static final class Helper {
        private Helper() {}

        /** The sub-level whose plot holds the storage position, or null for a plain world position. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            return SubLevelContainer.get(level).getContaining(new ChunkPos(pos));
        }

        public SubLevel getContaining(Level level, double x, double z) {
            return SubLevelContainer.get(level).getContaining(new ChunkPos(Mth.floor(x) >> 4, Mth.floor(z) >> 4));
        }

        /** The sub-level with a block right under the entity's feet, or null. */
        public SubLevel getTrackingSubLevel(Entity entity) {
            Vector3d feet = new Vector3d(entity.getX(), entity.getY() - 0.05, entity.getZ());
            for (SubLevel sub : SubLevelContainer.get(entity.level()).getAllSubLevels()) {
                Vector3d local = sub.logicalPose().transformPositionInverse(feet, new Vector3d());
                if (sub.getPlot().getBoundingBox() == null || !sub.getPlot().getBoundingBox().contains(local)) continue;
                BlockPos pos = BlockPos.containing(local.x, local.y, local.z);
                if (!sub.getPlot().getEmbeddedLevelAccessor().getBlockState(pos).isAir()) return sub;
            }
            return null;
        }
    }
}
