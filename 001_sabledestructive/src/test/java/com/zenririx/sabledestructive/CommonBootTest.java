/*
 * Boots the game once for the class in a JUnit temp directory, then one test checks what the mod's
 * common start leaves behind: registry entries in the mod's namespace, a loaded config, the
 * CrashGuard handler, the callback handed to Sable, and a break queue that one tick drains.
 */
package com.zenririx.sabledestructive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.config.DestructiveConfig;
import com.zenririx.sabledestructive.impact.BreakQueue;
import com.zenririx.sabledestructive.impact.UniversalImpactCallback;

import java.nio.file.Path;

import dev.ryanhcode.sable.Sable;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD1: what the common entry point sets up when the game starts. */
class CommonBootTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
    }

    /**
     * Counts only ids whose namespace equals the mod id, so other entries in the registry never
     * change the result; an empty set gives 0.
     */
    static long registered(Iterable<ResourceLocation> ids) {
        long n = 0;
        for (ResourceLocation id : ids) if (id.getNamespace().equals(SableDestructive.MODID)) n++;
        return n;
    }

    @Test
    void commonBootRegistersContentConfigGuardHandlersAndTheImpactCallback() {
        // Adding or removing a particle type or sound event changes these expected counts of 9 and
        // 3.
        assertEquals(9, registered(BuiltInRegistries.PARTICLE_TYPE.keySet()));
        assertEquals(3, registered(BuiltInRegistries.SOUND_EVENT.keySet()));
        assertTrue(DestructiveConfig.SPEC.isLoaded());
        // Matched by class name only: the default uncaught handler's class name must contain
        // CrashGuard.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().contains("CrashGuard"));
        assertTrue(Sable.collisionCallbacks().contains(UniversalImpactCallback.INSTANCE), "callback handed to Sable");

        // BreakQueue's tick handler is on the game bus: a queued break is worked off on the next tick.
        BlockPos pos = new BlockPos(0, 70, 0);
        // offer must return true for a break to be queued, and after one tick nothing may still be
        // pending.
        assertTrue(BreakQueue.offer(game.server.overworld(), pos, pos.below(), 0, -1, 0, 1, 25, 1, 100, 0.5, 70, 0.5));
        game.tick();
        assertEquals(0, BreakQueue.pendingCount());
    }
}
