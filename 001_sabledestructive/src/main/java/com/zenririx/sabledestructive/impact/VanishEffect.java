package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.fx.FxBudget;
import com.zenririx.sabledestructive.fx.ServerImpactFx;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * "Block vanished" effect: plays the block's own break sound plus impact FX spawned via
 * {@link ServerImpactFx} when {@link FxBudget} has room — no item drop.
 */
public final class VanishEffect {

    /** Effects already played this server tick; reset whenever a new tick stamp is observed. */
    private static final AtomicInteger EFFECTS_THIS_TICK = new AtomicInteger();
    /**
     * Ticks are compared against this stamp both here and in playInternal, so the per-tick count
     * resets even when no tick hook ran first.
     */
    private static volatile long lastTickStamp = 0L;

    /** Simple recent-position ring for spatial dedupe so dense mass breaks do not stack FX. */
    private static final int RECENT_RING_SIZE = 48;
    /**
     * Each slot pairs a packed block position with the game time it was written. RECENT_TICK holds
     * the matching times.
     */
    private static final long[] RECENT_POS = new long[RECENT_RING_SIZE]; // BlockPos.asLong()
    private static final long[] RECENT_TICK = new long[RECENT_RING_SIZE];
    private static int recentWriteIdx = 0;

    private VanishEffect() {}

    /** Rolls the {@link FxBudget} window forward and resets the per-tick count when the tick advances. */
    public static void onServerTick(long gameTime) {
        FxBudget.beginTick(gameTime);
        if (gameTime != lastTickStamp) {
            lastTickStamp = gameTime;
            EFFECTS_THIS_TICK.set(0);
        }
    }

    public static void play(ServerLevel level, BlockPos pos, BlockState state) {
        play(level, pos, state, ImpactConfig.minBreakSpeed);
    }

    /** Plays vanish FX for a block position at a given impact speed. */
    public static void play(ServerLevel level, BlockPos pos, BlockState state, double impactSpeed) {
        if (level == null || pos == null || state == null || !ImpactConfig.effects) return;
        // The world-space path is tried first. If the position is not in a sub-level or the
        // transform fails, dust plays at the raw position instead.
        if (ImpactConfig.collisionDustWorldSpace && playSubLevelCollisionInWorld(level, pos, state, impactSpeed)) {
            return;
        }
        playAt(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, pos, state, impactSpeed);
    }

    /** Converts sub-level storage-space block positions to world-space dust when possible. */
    private static boolean playSubLevelCollisionInWorld(ServerLevel level, BlockPos storagePos,
                                                        BlockState state, double impactSpeed) {
        try {
            // Here pos is treated as a storage-space position owned by a sub-level.
            SubLevel raw = Sable.HELPER.getContaining(level, storagePos);
            if (!(raw instanceof ServerSubLevel sub) || sub.isRemoved() || sub.getPlot() == null) return false;
            BlockPos localPos = toLocal(sub, storagePos);
            Pose3d pose = sub.logicalPose();
            Vector3d worldD = pose.transformPosition(
                    new Vector3d(localPos.getX() + 0.5, localPos.getY() + 0.5, localPos.getZ() + 0.5),
                    new Vector3d());
            Vec3 world = new Vec3(worldD.x, worldD.y, worldD.z);
            // Dedupe uses the world block containing the transformed point, not the storage
            // position.
            playAt(level, world.x, world.y, world.z, BlockPos.containing(world), state, impactSpeed);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * This is the inverse of the handler's plot-to-storage mapping: only the chunk is remapped,
     * and the in-chunk offset and Y are kept.
     */
    private static BlockPos toLocal(ServerSubLevel sub, BlockPos storagePos) {
        ChunkPos localChunk = sub.getPlot().toLocal(new ChunkPos(storagePos));
        return new BlockPos(
                (localChunk.x << 4) + Math.floorMod(storagePos.getX(), 16),
                storagePos.getY(),
                (localChunk.z << 4) + Math.floorMod(storagePos.getZ(), 16));
    }

    /** Plays vanish FX at an explicit world position. */
    public static void playAt(ServerLevel level, double x, double y, double z,
                              BlockState state, double impactSpeed) {
        playAt(level, x, y, z, BlockPos.containing(x, y, z), state, impactSpeed);
    }

    private static void playAt(ServerLevel level, double x, double y, double z,
                               BlockPos dedupPos, BlockState state, double impactSpeed) {
        if (level == null || state == null || !ImpactConfig.effects) return;
        try {
            playInternal(level, x, y, z, dedupPos, state, impactSpeed);
        } catch (Throwable t) {
            SableDestructive.LOGGER.debug("[SD] vanish effect failed: {}", t.toString());
            // Never let VFX/audio failures break block-break dispatch in impact callbacks.
            playSoundAt(level, x, y, z, state, true);
        }
    }

    private static void playInternal(ServerLevel level, double x, double y, double z,
                                     BlockPos dedupPos, BlockState state, double impactSpeed) {
        long gameTime = level.getGameTime();
        FxBudget.beginTick(gameTime);
        if (gameTime != lastTickStamp) {
            lastTickStamp = gameTime;
            EFFECTS_THIS_TICK.set(0);
        }
        // Per-tick cap on vanish effects; above it only a muted sound plays.
        if (EFFECTS_THIS_TICK.incrementAndGet() > ImpactConfig.vanishMaxEffectsPerTick) {
            playSoundAt(level, x, y, z, state, true); // sound only: still reads as block-removal, cheaply
            return;
        }

        // Spatial dedupe: a hail of adjacent mass breaks should not stack overlapping bursts
        // in the same spot. Sound is still played, quieter when a recent effect is nearby.
        boolean nearby = isNearbyRecent(gameTime, dedupPos);

        // Record this position.
        RECENT_POS[recentWriteIdx] = dedupPos.asLong();
        RECENT_TICK[recentWriteIdx] = gameTime;
        recentWriteIdx = (recentWriteIdx + 1) % RECENT_RING_SIZE;

        // Particle FX depend on FxBudget, but the sound below always plays.
        if (FxBudget.hasRoom()) {
            UUID subId = ServerImpactFx.resolveSubId(level, dedupPos);
            ServerImpactFx.spawnAtPlot(level, subId, x, y, z, impactSpeed, nearby);
        }

        playSoundAt(level, x, y, z, state, nearby);
    }

    private static boolean isNearbyRecent(long gameTime, BlockPos pos) {
        for (int i = 0; i < RECENT_RING_SIZE; i++) {
            // Only entries written within vanishDedupTicks count. Distance is squared whole-block
            // distance compared with vanishDedupRadiusSq.
            if (gameTime - RECENT_TICK[i] <= ImpactConfig.vanishDedupTicks) {
                long other = RECENT_POS[i];
                int dx = BlockPos.getX(other) - pos.getX();
                int dy = BlockPos.getY(other) - pos.getY();
                int dz = BlockPos.getZ(other) - pos.getZ();
                if (dx * dx + dy * dy + dz * dz <= ImpactConfig.vanishDedupRadiusSq) return true;
            }
        }
        return false;
    }

    private static void playSoundAt(ServerLevel level, double x, double y, double z, BlockState state, boolean muted) {
        try {
            SoundType st = state.getSoundType();
            if (st == null) return;
            SoundEvent breakSound = st.getBreakSound();
            if (breakSound == null) return;
            // A sound-type volume of 1.0 gives 1.0, or 0.35 when muted, before the config
            // multiplier. Pitch varies by up to ±10%.
            float vol = ((st.getVolume() + 1.0F) / 2.0F) * (muted ? 0.35F : 1.0F);
            vol *= (float) ImpactConfig.vanishVolumeMultiplier;
            float pitch = st.getPitch() * (0.9F + level.getRandom().nextFloat() * 0.2F);
            level.playSound(null, x, y, z, breakSound, SoundSource.BLOCKS, vol, pitch);
        } catch (Throwable ignored) {
            // Never let an audio failure abort a block removal path.
        }
    }

    /** Clears effect and recent-position state. */
    public static void reset() {
        // This also clears FxBudget, so both limiters start empty together.
        EFFECTS_THIS_TICK.set(0);
        lastTickStamp = 0L;
        for (int i = 0; i < RECENT_RING_SIZE; i++) {
            RECENT_POS[i] = 0L;
            RECENT_TICK[i] = 0L;
        }
        recentWriteIdx = 0;
        FxBudget.reset();
    }
}
