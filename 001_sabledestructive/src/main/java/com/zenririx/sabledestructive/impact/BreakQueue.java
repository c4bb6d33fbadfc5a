/*
 * Buffers break-candidate contacts from collision code and processes them on the server thread, a
 * bounded number per tick. offer sanitizes a contact and then queues it. It drops the contact if
 * it repeats one already seen this tick, if the per-tick offer limit is used up, or if the queue
 * is at capacity. onServerTick advances the per-tick state and runs the vanish, detach-registry
 * and pending-detach ticks. It then hands queued entries to
 * UniversalImpactCallback.processQueueEntry. clear and clearForLevel discard queued entries
 * together with pending detach candidates.
 */
package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Drains a bounded number of break-candidate contacts per server tick, decoupling collision
 * physics from block/parent mutation work.
 */
public final class BreakQueue {

    /**
     * SIZE mirrors the queue length so capacity checks and pendingCount avoid
     * ConcurrentLinkedQueue.size(), which walks the whole queue; every path that adds or removes
     * an entry adjusts it.
     */
    private static final ConcurrentLinkedQueue<Entry> QUEUE = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger SIZE = new AtomicInteger();

    public static final AtomicLong TOTAL_OFFERED = new AtomicLong();
    public static final AtomicLong TOTAL_DROPPED_FULL = new AtomicLong();
    public static final AtomicLong TOTAL_DROPPED_DEDUP = new AtomicLong();
    public static final AtomicLong TOTAL_PROCESSED = new AtomicLong();

    /**
     * The size must stay a power of two so DEDUP_MASK turns a hash into an index from 0 to 8191.
     */
    private static final int DEDUP_RING_SIZE = 8192;
    private static final int DEDUP_MASK = DEDUP_RING_SIZE - 1;
    private static final long[] DEDUP_RING = new long[DEDUP_RING_SIZE];
    /**
     * Bumped every tick and on clear; it is folded into each stored marker, so markers from
     * earlier epochs stop matching without wiping the ring.
     */
    private static volatile int dedupEpoch = 1;

    private static final AtomicInteger STEP_OFFER_COUNT = new AtomicInteger();
    private static final int MAX_OFFERS_PER_STEP = 1024;

    public record Entry(
            ServerLevel level,
            long packedPos,
            long otherPackedPos,
            boolean hasOtherPos,
            double tx,
            double ty,
            double tz,
            double normal,
            double sq,
            double attackerHardness,
            double attackerMass,
            double worldFxX,
            double worldFxY,
            double worldFxZ
    ) {}

    private BreakQueue() {}

    /**
     * Hashes the contact pair plus the dimension into one of 8192 slots. It rejects the offer only
     * when that slot holds exactly the same 64-bit marker from the current epoch, and otherwise
     * overwrites the slot. Two contacts sharing a slot evict each other, so a repeat can slip
     * through after an eviction.
     */
    private static boolean shouldOffer(ServerLevel level, long packed, long otherPacked) {
        long dimensionSalt = level.dimension().location().hashCode() * 0x9E3779B97F4A7C15L;
        long contactKey = packed ^ Long.rotateLeft(otherPacked, 23) ^ dimensionSalt;
        int idx = (int) ((contactKey * 0x9E3779B97F4A7C15L) >>> 32) & DEDUP_MASK;
        long old = DEDUP_RING[idx];
        // The epoch sits in the top 16 bits, so the marker changes every tick and the same contact
        // offered on the next tick is accepted again.
        long epochTag = ((long) dedupEpoch) << 48;
        long marker = contactKey ^ epochTag;
        if (old == marker) {
            TOTAL_DROPPED_DEDUP.incrementAndGet();
            return false;
        }
        DEDUP_RING[idx] = marker;
        return true;
    }

    /** Primary enqueue. Returns false if shed. */
    public static boolean offer(ServerLevel level,
                                BlockPos pos, BlockPos otherPos,
                                double tx, double ty, double tz,
                                double normal, double sq,
                                double attackerHardness,
                                double attackerMass,
                                double worldFxX, double worldFxY, double worldFxZ) {
        if (level == null || pos == null) return false;
        // Very early bail: level.getServer() may be invalid while the level is being unloaded
        try {
            if (level.getServer() == null) return false;
        } catch (Throwable t) {
            return false;
        }
        // Counted before any validation, so offers later rejected as duplicates or for bad values
        // still use up this tick's 1024 slots.
        if (STEP_OFFER_COUNT.incrementAndGet() > MAX_OFFERS_PER_STEP) {
            TOTAL_DROPPED_FULL.incrementAndGet();
            return false;
        }

        // Sanitize inputs immediately (NaN/Inf can crash downstream code)
        if (Double.isNaN(tx) || Double.isInfinite(tx)) tx = 0;
        if (Double.isNaN(ty) || Double.isInfinite(ty)) ty = 0;
        if (Double.isNaN(tz) || Double.isInfinite(tz)) tz = 0;
        // Unlike tx, ty and tz, which are zeroed above, a non-finite normal or a negative or
        // non-finite sq discards the contact.
        if (Double.isNaN(normal) || Double.isInfinite(normal)) return false;
        if (Double.isNaN(sq) || sq < 0 || Double.isInfinite(sq)) return false;
        if (Double.isNaN(worldFxX) || Double.isInfinite(worldFxX)
                || Double.isNaN(worldFxY) || Double.isInfinite(worldFxY)
                || Double.isNaN(worldFxZ) || Double.isInfinite(worldFxZ)) {
            // A non-finite world position falls back to the block centre, e.g. pos (4, 70, -2)
            // gives (4.5, 70.5, -1.5).
            worldFxX = pos.getX() + 0.5;
            worldFxY = pos.getY() + 0.5;
            worldFxZ = pos.getZ() + 0.5;
        }
        long packed = pos.asLong();
        // Long.MIN_VALUE stands in for a missing other position in the dedup key; hasOtherPos
        // records the absence explicitly in the entry.
        long otherPacked = otherPos == null ? Long.MIN_VALUE : otherPos.asLong();
        if (!shouldOffer(level, packed, otherPacked)) return false;

        // Capacity is never below 64, whatever the config holds.
        int cap = Math.max(64, ImpactConfig.breakQueueCapacity);
        if (SIZE.get() >= cap) {
            TOTAL_DROPPED_FULL.incrementAndGet();
            return false;
        }
        // The get() above is only a cheap pre-check that concurrent offers can both pass. The
        // increment is therefore re-checked and undone when it overshoots, keeping SIZE at most
        // cap.
        int after = SIZE.incrementAndGet();
        if (after > cap) {
            SIZE.decrementAndGet();
            TOTAL_DROPPED_FULL.incrementAndGet();
            return false;
        }

        Entry e = new Entry(
                level,
                packed,
                otherPacked,
                otherPos != null,
                tx, ty, tz,
                normal, sq,
                attackerHardness,
                attackerMass,
                worldFxX, worldFxY, worldFxZ);
        if (!QUEUE.offer(e)) {
            SIZE.decrementAndGet();
            TOTAL_DROPPED_FULL.incrementAndGet();
            return false;
        }
        TOTAL_OFFERED.incrementAndGet();
        return true;
    }

    public static int pendingCount() {
        return SIZE.get();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        try {
            // Advancing the epoch first invalidates every dedup marker from the previous tick, and
            // resetting the counter reopens the per-tick offer limit.
            dedupEpoch++;
            STEP_OFFER_COUNT.set(0);

            try {
                var srv = event.getServer();
                if (srv != null) {
                    long gt = srv.overworld() != null ? srv.overworld().getGameTime() : 0L;
                    VanishEffect.onServerTick(gt);
                }
            } catch (Throwable ignored) {}

            DetachRegistry.tick();

            // Drain any pending detach candidates.
            UniversalImpactCallback.drainPendingDetaches();

            // At least one entry is drained per tick even if the configured budget is zero or
            // negative.
            int budget = Math.max(1, ImpactConfig.breaksPerServerTick);
            int drained = 0;
            while (drained < budget) {
                Entry e = QUEUE.poll();
                if (e == null) break;
                // SIZE drops as soon as an entry leaves the queue, before processing, so an entry
                // that fails still frees its slot.
                SIZE.decrementAndGet();
                processSafe(e);
                drained++;
            }
            if (drained > 0) TOTAL_PROCESSED.addAndGet(drained);
        } catch (Throwable t) {
            SableDestructive.LOGGER.error("[Sable: Destructive] break-queue drain failed (continuing)", t);
        }
    }

    /**
     * Re-checks level liveness then handles one entry; swallows throwables.
     */
    private static void processSafe(Entry e) {
        try {
            if (e.level == null) return;
            MinecraftServer server = e.level.getServer();
            if (server == null || !server.isRunning()) return;
            UniversalImpactCallback.processQueueEntry(e);
        } catch (Throwable t) {
            // Stale/unloaded level etc — one bad entry must not stop the queue
            SableDestructive.LOGGER.debug("[Sable: Destructive] queue entry skipped: {}", t.toString());
        }
    }

    public static void clear() {
        QUEUE.clear();
        SIZE.set(0);
        STEP_OFFER_COUNT.set(0);
        dedupEpoch++;
        // Zeroing the ring together with the epoch bump means no earlier marker can match a later
        // offer.
        for (int i = 0; i < DEDUP_RING_SIZE; i++) DEDUP_RING[i] = 0L;
        // Also drop any queued detach candidates
        UniversalImpactCallback.clearPendingDetaches();
    }

    /**
     * Drop queued contacts and any global detach candidates for a single unloading level.
     */
    public static void clearForLevel(ServerLevel target) {
        if (target == null) return;
        // A one-element array lets the removeIf lambda count removals, because captured locals
        // must be effectively final.
        final int[] removed = {0};
        QUEUE.removeIf(e -> {
            // Levels are compared by identity, so only entries holding this exact ServerLevel
            // instance are removed.
            if (e.level() == target) {
                removed[0]++;
                return true;
            }
            return false;
        });
        if (removed[0] > 0) {
            SIZE.addAndGet(-removed[0]);
            SableDestructive.LOGGER.info(
                    "[Sable: Destructive] dropped {} queued contacts for unloading level {}",
                    removed[0], target.dimension().location());
        }
        UniversalImpactCallback.clearPendingDetachesForLevel(target);
    }
}
