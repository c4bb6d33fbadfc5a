// Stand-in for Sable's SubLevelPhysicsSystem: one per server level, stepped once per server tick: gravity, then each body moves by its velocity axis by axis, stopping at blocks it would enter and reporting each contact to the collision callbacks.
package dev.ryanhcode.sable.sublevel.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    /** Blocks per second squared. */
    public static final double GRAVITY = 9.81;
    /** Seconds per step (one server tick). */
    public static final double STEP = 1.0 / 20.0;
    /** Longest move checked at once, so a fast body cannot pass through a block. */
    private static final double MAX_SUB_MOVE = 0.5;

    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    private static volatile SubLevelPhysicsSystem stepping;

    private final ServerLevel level;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    private SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
    }

    public static synchronized SubLevelPhysicsSystem get(ServerLevel level) {
        return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new);
    }

    /** The system whose step is running, or null outside a step. */
    public static SubLevelPhysicsSystem getCurrentlySteppingSystem() { return stepping; }

    public ServerLevel getLevel() { return level; }
    public PhysicsPipeline getPipeline() { return pipeline; }

    /** A block of a sub-level, by its storage position. */
    private record Occupant(ServerSubLevel body, BlockPos storagePos) {}

    /** The step, run by the level tick. Empty bodies and bodies fallen far below the world are removed afterwards. */
    public void tick() {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        List<ServerSubLevel> gone = new ArrayList<>();
        stepping = this;
        try {
            Map<ServerSubLevel, List<BlockPos>> bodies = new LinkedHashMap<>();
            Map<BlockPos, Occupant> occupied = new HashMap<>();
            for (SubLevel s : container.getAllSubLevels()) {
                ServerSubLevel body = (ServerSubLevel) s;
                List<BlockPos> blocks = body.getPlot().blockPositions();
                if (blocks.isEmpty() || body.logicalPose().position().y < level.getMinBuildHeight() - 64) {
                    gone.add(body);
                    continue;
                }
                bodies.put(body, blocks);
                for (BlockPos local : blocks) occupied.put(worldCell(body, local), new Occupant(body, body.getPlot().toGlobal(local)));
            }
            bodies.forEach((body, blocks) -> move(body, blocks, occupied));
        } finally {
            stepping = null;
        }
        for (ServerSubLevel body : gone) container.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        container.syncToClient();
    }

    private static BlockPos worldCell(ServerSubLevel body, BlockPos local) {
        Vector3d c = body.logicalPose().transformPosition(new Vector3d(local.getX() + 0.5, local.getY() + 0.5, local.getZ() + 0.5), new Vector3d());
        return BlockPos.containing(c.x, c.y, c.z);
    }

    private void move(ServerSubLevel body, List<BlockPos> blocks, Map<BlockPos, Occupant> occupied) {
        Pose3d pose = body.logicalPose();
        Vector3d v = body.linearVelocity();
        Vector3d w = body.angularVelocity();
        v.y -= GRAVITY * STEP;
        double turn = w.length() * STEP;
        if (turn > 0) pose.orientation().premul(new Quaterniond().rotateAxis(turn, w.x / w.length(), w.y / w.length(), w.z / w.length()));

        boolean moved = false;
        for (int axis : new int[] {1, 0, 2}) {
            double d = v.get(axis) * STEP;
            if (d == 0) continue;
            int parts = (int) Math.ceil(Math.abs(d) / MAX_SUB_MOVE);
            double done = 0;
            for (int i = 0; i < parts; i++) {
                double next = done + d / parts;
                Double stop = contacts(body, blocks, axis, next, occupied);
                if (stop == null) {
                    done = next;
                    continue;
                }
                // Stop flush against the nearest block entered, never going back past where the body was.
                done = d < 0 ? Math.min(done, Math.max(next, stop)) : Math.max(done, Math.min(next, stop));
                v.setComponent(axis, 0);
                w.zero();
                break;
            }
            if (done != 0) {
                pose.position().setComponent(axis, pose.position().get(axis) + done);
                moved = true;
            }
        }
        body.setResting(!moved);
    }

    /**
     * Checks the body moved by disp along the axis: each block whose leading face enters a new cell that holds a solid
     * world block or another body's block is a contact, reported to every callback. Returns the move that brings the
     * body flush with the nearest such block, or null when there is none.
     */
    private Double contacts(ServerSubLevel body, List<BlockPos> blocks, int axis, double disp, Map<BlockPos, Occupant> occupied) {
        double sign = Math.signum(disp);
        Double stop = null;
        for (BlockPos local : blocks) {
            Vector3d c = body.logicalPose().transformPosition(new Vector3d(local.getX() + 0.5, local.getY() + 0.5, local.getZ() + 0.5), new Vector3d());
            double face = c.get(axis) + sign * 0.5;
            int before = sign > 0 ? Mth.ceil(face) - 1 : Mth.floor(face);
            int after = sign > 0 ? Mth.ceil(face + disp) - 1 : Mth.floor(face + disp);
            if (after == before) continue;
            int[] cell = {Mth.floor(c.x), Mth.floor(c.y), Mth.floor(c.z)};
            cell[axis] = after;
            BlockPos other = new BlockPos(cell[0], cell[1], cell[2]);
            Occupant occupant = occupied.get(other);
            if (occupant != null && occupant.body == body) continue;
            if (occupant == null && !isSolid(other)) continue;

            double plane = sign > 0 ? after : after + 1;
            double allowed = plane - face;
            stop = stop == null ? allowed : (sign > 0 ? Math.min(stop, allowed) : Math.max(stop, allowed));
            if (body.isAsleep()) continue;

            Vector3d point = new Vector3d(c).setComponent(axis, plane);
            double closing = Math.abs(body.linearVelocity().get(axis) - (occupant == null ? 0 : occupant.body.linearVelocity().get(axis)));
            BlockPos self = body.getPlot().toGlobal(local);
            // On the body's side the point is the middle of the block's leading face, in its storage space.
            Vector3d lead = body.logicalPose().orientation().transformInverse(new Vector3d().setComponent(axis, sign * 0.5));
            Vector3d selfPoint = new Vector3d(self.getX() + 0.5, self.getY() + 0.5, self.getZ() + 0.5).add(lead);
            BlockPos otherPos = occupant == null ? other : occupant.storagePos;
            Vector3d otherPoint = occupant == null ? new Vector3d(point) : toStorage(occupant.body, point);
            for (BlockSubLevelCollisionCallback callback : Sable.collisionCallbacks()) {
                callback.sable$onCollision(otherPos, self, otherPoint, closing);
                callback.sable$onCollision(self, otherPos, selfPoint, closing);
            }
        }
        return stop;
    }

    private boolean isSolid(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && !state.getCollisionShape(level, pos).isEmpty();
    }

    /** A world point in the body's storage space. */
    private static Vector3d toStorage(ServerSubLevel body, Vector3d world) {
        Vector3d local = body.logicalPose().transformPositionInverse(world, new Vector3d());
        return body.getPlot().toGlobal(local, local);
    }
}
