/*
 * Spoils the mod's session state before the game boots, then checks that server start reset it,
 * that an unload event for a level empties the breaks queued in it, and that stopping the game
 * empties the queue and resets the guard and budget again. spoil records errors and draws on the
 * FX budget. queue offers one break per x from from to from + count − 1, at y 70 with the block
 * below at y 69, and asserts each offer is accepted.
 */
package com.zenririx.sabledestructive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.fx.FxBudget;
import com.zenririx.sabledestructive.impact.BreakQueue;
import com.zenririx.sabledestructive.impact.CrashGuard;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server start and stop clear the mod's session state; a level unloading drops that level's queue. */
class LifecycleTest {
    @TempDir
    static Path dir;
    static Main game;

    static void spoil() {
        // i runs from 0 to 60 inclusive, so 61 errors are recorded.
        for (int i = 0; i <= 60; i++) CrashGuard.recordError(new RuntimeException("spoil"));
        // Takes 400 from the budget; remaining is expected back at the full 480 only after a
        // reset.
        FxBudget.tryTake(400);
    }

    static void queue(ServerLevel level, int from, int count) {
        for (int i = from; i < from + count; i++) {
            assertTrue(BreakQueue.offer(level, new BlockPos(i, 70, 0), new BlockPos(i, 69, 0),
                    0, -1, 0, 1, 25, 1, 100, i + 0.5, 70, 0.5));
        }
    }

    @BeforeAll
    static void boot() {
        // Must run before boot, so the first assertions in the test can pass only if server start
        // reset this state.
        spoil(); // left over from an earlier session in the same JVM
        game = TestGame.boot(dir);
    }

    @Test
    void startClearsUnloadDropsTheLevelsQueueAndStopClearsAll() {
        assertFalse(CrashGuard.isEmergencyDisabled(), "server start re-arms the crash guard");
        assertEquals(480, FxBudget.remaining(), "server start resets the FX budget");

        ServerLevel level = game.server.overworld();
        queue(level, 0, 3);
        assertEquals(3, BreakQueue.pendingCount());
        // The unload event is posted by hand on the NeoForge bus; all 3 pending breaks for this
        // level must be gone afterwards.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertEquals(0, BreakQueue.pendingCount());

        // This batch uses x 10 and 11, and with spoil repeated, game.stop has both a queue and
        // spoiled state to clear.
        queue(level, 10, 2);
        spoil();
        game.stop();
        assertEquals(0, BreakQueue.pendingCount());
        assertFalse(CrashGuard.isEmergencyDisabled());
        assertEquals(480, FxBudget.remaining());
    }
}
