/*
 * Keeps a per-tick count of effect spawns shared by server-side emitters, bounded by a fixed cap.
 * beginTick clears the count once each time game time moves on. tryTake reserves all or part of a
 * request against what is left, so callers must spend only what it grants. playersNearby is a
 * separate distance check that emitters use before spending any budget.
 */
package com.zenririx.sabledestructive.fx;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class FxBudget {
    /**
     * Spawns granted in the current tick; only tryTake raises it, and beginTick or reset clear it.
     */
    private static final AtomicInteger USED = new AtomicInteger();
    /**
     * Game time of the last clear; starting at MIN_VALUE makes the first beginTick call clear the
     * count.
     */
    private static volatile long lastTick = Long.MIN_VALUE;

    // Hard cap on per-tick FX spawns, shared by all server-side emitters.
    private static final int HARD_CAP = 480;

    private FxBudget() {}

    /**
     * Calls repeated with the same game time do nothing, so several emitters can each call this
     * every tick.
     */
    public static void beginTick(long gameTime) {
        if (gameTime != lastTick) {
            lastTick = gameTime;
            USED.set(0);
        }
    }

    public static int remaining() {
        return Math.max(0, HARD_CAP - USED.get());
    }

    /**
     * Grants min(want, left), so a request can be partly filled: with 470 used, a request of 16
     * gets 10 and leaves none. If another thread changes the count between the read and the set,
     * the loop retries.
     */
    public static int tryTake(int want) {
        if (want <= 0) return 0;
        while (true) {
            int cur = USED.get();
            int left = HARD_CAP - cur;
            if (left <= 0) return 0;
            int grant = Math.min(want, left);
            if (USED.compareAndSet(cur, cur + grant)) return grant;
        }
    }

    public static boolean hasRoom() {
        return USED.get() < HARD_CAP;
    }

    public static void reset() {
        USED.set(0);
        lastTick = Long.MIN_VALUE;
    }

    // Shared "is any non-spectator player within range?" gate.
    public static boolean playersNearby(ServerLevel level, double x, double y, double z, double range) {
        if (level == null) return false;
        try {
            // Squared distances are compared, so no square root is needed per player.
            double rangeSq = range * range;
            for (ServerPlayer p : level.players()) {
                if (p == null || p.isSpectator()) continue;
                if (p.distanceToSqr(x, y, z) <= rangeSq) return true;
            }
            return false;
        } catch (Throwable t) {
            // If detection fails for any reason, be permissive.
            return true;
        }
    }
}
