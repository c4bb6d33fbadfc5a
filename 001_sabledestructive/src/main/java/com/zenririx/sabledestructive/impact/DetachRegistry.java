package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

/**
 * Tracks every {@link ServerSubLevel} we have detached so that we
 * can (a) cull the oldest sub-levels when the cap is exceeded, (b)
 * despawn any that have been alive too long, and expose a
 * <b>break-immunity</b> grace period ({@link #isBreakImmune}) so that a
 * freshly-spawned detached sub-level is not immediately fragmented.
 *
 * <p>The registry stores {@link WeakReference}s to the {@link ServerSubLevel}
 * instances themselves, so entries whose sub-level was collected are
 * simply dropped.</p>
 *
 * <p><b>Persist moves (gameplay):</b> A small fraction of registered chunks is
 * marked {@code persist}: same grace / anti-fragment behavior, with a longer
 * grace window. When the cap is exceeded eviction picks non-persist entries
 * first, and persist entries are never despawned for exceeding their
 * lifetime, so surviving slabs can linger and fall like real loose debris.</p>
 */
public final class DetachRegistry {

    private DetachRegistry() {}

    private record Entry(
        WeakReference<ServerSubLevel> ref,
        WeakReference<ServerLevel> levelRef,
        long spawnedAtTick,
        boolean persist
    ) {}

    /**
     * Oldest entry at the head. register only appends, so iteration order is registration order.
     */
    private static final Deque<Entry> ACTIVE = new ArrayDeque<>();

    /**
     * UUID → expiry tick. While {@code tickCounter <= GRACE_UNTIL_TICK.get(uuid)}
     * the sub-level is immune to being broken/fragmented. Drained lazily by
     * {@link #tick} and {@link #isBreakImmune}.
     */
    private static final Map<UUID, Long> GRACE_UNTIL_TICK = new ConcurrentHashMap<>();

    /** Current server-tick counter, advanced by {@link #tick}. */
    private static long tickCounter = 0L;

    /** Register a newly-detached sub-level. Auto-culls oldest if cap exceeded. */
    public static void register(ServerLevel level, ServerSubLevel sub) {
        if (sub == null) return;
        try {
            if (sub.isRemoved()) return;
        } catch (Throwable t) {
            return;
        }

        // A failed random roll leaves persist false.
        boolean persist = false;
        try {
            persist = level != null
                && level.getRandom().nextDouble() < ImpactConfig.detachPersistChance;
        } catch (Throwable ignored) {
        }

        // Floor of 8: a configured cap of 3 still allows 8 entries.
        int cap = Math.max(8, ImpactConfig.maxActiveDetachedSubLevels);
        // Culls before adding so the size stays within cap after the append. The loop ends early
        // if there is nothing left to poll.
        while (ACTIVE.size() >= cap) {
            Entry victim = pollCullCandidate();
            if (victim == null) break;
            despawn(victim);
        }

        ACTIVE.addLast(new Entry(
            new WeakReference<>(sub),
            new WeakReference<>(level),
            tickCounter,
            persist));

        // Stamp the break-immunity grace window so this chunk is not
        // fragmented while it is settling.
        try {
            UUID id = sub.getUniqueId();
            if (id != null) {
                // Floor of 5 ticks. Persist entries get 30 more, so a configured 20 becomes 50.
                long grace = Math.max(5L, ImpactConfig.detachGraceTicks);
                if (persist) {
                    grace = Math.max(grace, grace + 30L);
                }
                // Immunity lasts through tick tickCounter + grace inclusive, matching the <= check
                // in isBreakImmune.
                GRACE_UNTIL_TICK.put(id, tickCounter + grace);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Pick an eviction victim: prefer the oldest non-persist slab; if every
     * active entry is persist-flagged, drop the oldest of those instead.
     */
    private static @org.jetbrains.annotations.Nullable Entry pollCullCandidate() {
        Entry firstPersist = null;
        Iterator<Entry> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // Scanning from the head, the first non-persist entry found is the oldest one.
            if (!e.persist) {
                it.remove();
                return e;
            }
            if (firstPersist == null) firstPersist = e;
        }
        if (firstPersist != null) {
            ACTIVE.remove(firstPersist);
            return firstPersist;
        }
        // Reached only when ACTIVE is empty, so this yields null and ends the cull loop in
        // register.
        return ACTIVE.pollFirst();
    }

    /**
     * True if the sub-level is still inside its break-immunity grace
     * window and must not be fragmented/destroyed right now.
     */
    public static boolean isBreakImmune(@org.jetbrains.annotations.Nullable SubLevel sub) {
        if (sub == null) return false;
        try {
            UUID id = sub.getUniqueId();
            if (id == null) return false;
            Long until = GRACE_UNTIL_TICK.get(id);
            if (until == null) return false;
            if (tickCounter <= until) return true;
            // Lazily expire the entry.
            GRACE_UNTIL_TICK.remove(id, until);
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Advances the tick counter, expires grace entries and despawns
     *  non-persist sub-levels older than the max lifetime. */
    public static void tick() {
        long maxLife = Math.max(20L, ImpactConfig.detachMaxLifetimeTicks);
        // The counter advances first. With maxLife 600 at counter 1000, the cutoff is 400 and
        // entries spawned before tick 400 despawn. Lifetime floor is 20 ticks.
        long cutoff = ++tickCounter - maxLife;

        // Drain expired grace entries cheaply.
        GRACE_UNTIL_TICK.entrySet().removeIf(e -> e.getValue() == null || tickCounter > e.getValue());

        Iterator<Entry> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            ServerSubLevel sub = e.ref.get();
            if (sub == null) {
                it.remove();
                continue;
            }
            try {
                // Removed elsewhere: forget the entry and its grace stamp without despawning
                // again.
                if (sub.isRemoved()) {
                    it.remove();
                    try {
                        UUID id = sub.getUniqueId();
                        if (id != null) GRACE_UNTIL_TICK.remove(id);
                    } catch (Throwable ignored) {
                    }
                    continue;
                }
            } catch (Throwable ignore) {
                // If isRemoved throws, the entry is forgotten without a despawn attempt.
                it.remove();
                continue;
            }
            // Persist entries skip only the lifetime check. They still leave ACTIVE once collected
            // or removed.
            if (e.persist) {
                continue;
            }
            if (e.spawnedAtTick < cutoff) {
                // Removed through the iterator first, since despawn does not touch ACTIVE.
                it.remove();
                despawn(e);
            }
        }
    }

    /**
     * Despawn a sub-level: destroy its plot blocks, then try Sable's remover
     * via SubLevelContainer, falling back to marking the sub-level removed.
     */
    private static void despawn(Entry e) {
        ServerSubLevel sub = null;
        ServerLevel lvl = null;
        try {
            sub = e.ref.get();
            lvl = e.levelRef.get();
            // If either the sub-level or its level was collected, nothing can be despawned.
            if (sub == null || lvl == null) return;
            // Clear any lingering grace entry so the map can't grow
            // unbounded across thousands of despawned sub-levels.
            try {
                // Cleared before the isRemoved check so an already-removed sub-level still leaves
                // no grace stamp.
                UUID id = sub.getUniqueId();
                if (id != null) GRACE_UNTIL_TICK.remove(id);
            } catch (Throwable ignored) {
            }
            if (sub.isRemoved()) return;

            // Drop plot blocks before unregistering the sub-level.
            try {
                // A failure here is logged and removal still proceeds.
                sub.getPlot().destroyAllBlocks();
            } catch (Throwable t) {
                SableDestructive.LOGGER.debug("[SD] despawn destroyAllBlocks: {}", t.toString());
            }

            // 1) Preferred: Sable's container remover.
            try {
                if (!sub.isRemoved()) {
                    ServerSubLevelContainer container = SubLevelContainer.getContainer(lvl);
                    if (container != null) {
                        container.removeSubLevel(sub, SubLevelRemovalReason.REMOVED);
                        // Returning skips the markRemoved fallback once the container handled
                        // removal.
                        return;
                    }
                }
            } catch (Throwable t) {
                SableDestructive.LOGGER.debug("[SD] despawn removeSubLevel: {}", t.toString());
            }

            // 2) Whether there was no container or removeSubLevel threw,
            // make sure the handle never stays half-dead.
            try {
                if (!sub.isRemoved()) sub.markRemoved();
            } catch (Throwable ignore) {
            }
        } catch (Throwable t) {
            SableDestructive.LOGGER.debug("[Sable: Destructive] sub-level despawn failed: {}", t.toString());
        }
    }

    /** Drops all entries and resets the tick counter. */
    public static void clear() {
        ACTIVE.clear();
        GRACE_UNTIL_TICK.clear();
        // Grace deadlines are relative to this counter, so both are reset together.
        tickCounter = 0L;
    }

    /**
     * Drop every registry entry that belongs to {@code target}, along with
     * their grace entries.
     */
    public static void clearForLevel(ServerLevel target) {
        Iterator<Entry> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            ServerLevel lvl = e.levelRef.get();
            // If the level ref has been GC'd we still clear the entry.
            if (lvl == null || lvl == target) {
                it.remove();
                ServerSubLevel sub = e.ref.get();
                if (sub != null) {
                    try {
                        UUID id = sub.getUniqueId();
                        if (id != null) GRACE_UNTIL_TICK.remove(id);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    public static int size() {
        return ACTIVE.size();
    }
}
