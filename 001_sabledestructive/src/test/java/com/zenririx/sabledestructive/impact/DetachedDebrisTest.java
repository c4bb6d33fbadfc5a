/*
 * Drives detached debris through real game ticks. Debris is registered with DetachRegistry, and
 * the tests check several rules: it cannot be broken during its grace period, it is removed at the
 * end of its lifetime unless it rolled persistent, the active count is capped by removing the
 * oldest, and a cooldown, a per-second limit or the cap makes broken blocks vanish instead of
 * detaching. All tests share one booted game and overworld, so each one builds at its own x range
 * to keep bodies apart. ImpactConfig fields and the registry are static, so both are reset after
 * every test.
 */
package com.zenririx.sabledestructive.impact;

import static com.zenririx.sabledestructive.impact.Bodies.alwaysDetach;
import static com.zenririx.sabledestructive.impact.Bodies.assemble;
import static com.zenririx.sabledestructive.impact.Bodies.blocks;
import static com.zenririx.sabledestructive.impact.Bodies.count;
import static com.zenririx.sabledestructive.impact.Bodies.drop;
import static com.zenririx.sabledestructive.impact.Bodies.fill;
import static com.zenririx.sabledestructive.impact.Bodies.newSubLevels;
import static com.zenririx.sabledestructive.impact.Bodies.onFloor;
import static com.zenririx.sabledestructive.impact.Bodies.push;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD11: detached debris (grace, lifetime, cap) and the limits that turn a detach into a vanish. */
class DetachedDebrisTest {
    @TempDir
    static Path dir;
    static Main game;
    static ServerLevel level;
    /** Ticks after a drop until its deferred detaches are drained. */
    static final int DRAINED = 14;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
        level = game.server.overworld();
    }

    @AfterEach
    void reset() {
        // Without this, a limit set by one test, such as the one-minute cooldown, would carry into
        // the next.
        ImpactConfig.resetToDefaults();
        DetachRegistry.clear();
    }

    /** A one-block sub-level resting on an obsidian floor at x, registered as debris. */
    private static ServerSubLevel debris(int x) {
        // One obsidian block at y 60 under the single plank at y 61, so the debris body sits on a
        // floor block.
        fill(level, Blocks.OBSIDIAN, x, 60, 0, 1, 1, 1);
        ServerSubLevel sub = assemble(level, Blocks.OAK_PLANKS, x, 61, 0, 1, 1, 1);
        DetachRegistry.register(level, sub);
        return sub;
    }

    @Test
    void debrisIsImmuneForItsGraceAndDespawnsAfterItsLifetimeUnlessPersistent() {
        // With a grace of 5 and a lifetime of 20, six ticks end the plain debris's grace, and
        // twenty more pass its lifetime.
        ImpactConfig.detachGraceTicks = 5;
        ImpactConfig.detachMaxLifetimeTicks = 20;
        ImpactConfig.detachPersistChance = 0.0;
        ServerSubLevel plain = debris(0);
        // The chance is changed between the two registrations, and plain stays non-persistent, so
        // persistence is fixed when debris registers: 0.0 gives plain, 1.0 gives persistent.
        ImpactConfig.detachPersistChance = 1.0;
        ServerSubLevel persistent = debris(4);

        assertTrue(DetachRegistry.isBreakImmune(plain));
        game.tick(6);
        assertFalse(DetachRegistry.isBreakImmune(plain), "grace over");
        assertTrue(DetachRegistry.isBreakImmune(persistent), "persistent debris gets 30 more ticks");

        game.tick(20);
        assertTrue(plain.isRemoved());
        assertEquals(0, blocks(plain), "its blocks go with it");
        assertFalse(Bodies.subLevels(level).contains(plain));
        assertFalse(persistent.isRemoved());
        // After the plain debris is removed, only the persistent one is left in the registry.
        assertEquals(1, DetachRegistry.size());
    }

    @Test
    void activeDebrisIsCappedOldestFirst() {
        ImpactConfig.detachPersistChance = 0.0;
        ImpactConfig.maxActiveDetachedSubLevels = 3; // floored to 8
        List<ServerSubLevel> all = new ArrayList<>();
        // Nine debris against a floored cap of 8, spaced two blocks apart in x. Registering the
        // ninth removes the first, the oldest, and leaves the other eight.
        for (int i = 0; i < 9; i++) all.add(debris(100 + 2 * i));
        assertEquals(8, DetachRegistry.size());
        assertTrue(all.get(0).isRemoved());
        assertTrue(all.subList(1, 9).stream().noneMatch(SubLevel::isRemoved));
    }

    @Test
    void immuneDebrisTakesNoDamageAndDetachLimitsTurnDetachesIntoVanishes() {
        // A 3x3 plank body on a stone floor, registered as debris, so its grace is still running
        // when it is pushed down at 10 m/s.
        ServerSubLevel immune = onFloor(level, 200, Blocks.STONE, Blocks.OAK_PLANKS);
        DetachRegistry.register(level, immune);
        push(level, immune, -10.0);
        game.tick(4);
        // All nine blocks of the immune body survive the impact, while every stone under its
        // footprint is broken.
        assertEquals(9, blocks(immune));
        assertEquals(0, count(level, Blocks.STONE, 200, 60, 0, 3, 3), "the world floor still breaks");

        // Everything would detach, but the debris count is at its cap of 8: the broken blocks vanish instead.
        alwaysDetach();
        ImpactConfig.detachPersistChance = 1.0;
        ImpactConfig.maxActiveDetachedSubLevels = 3; // floored to 8
        // Seven more debris plus the immune body from the first half make eight, which is the
        // floored cap.
        for (int i = 0; i < 7; i++) debris(300 + 2 * i);
        assertEquals(8, DetachRegistry.size());
        List<SubLevel> before = Bodies.subLevels(level);
        // Blocks still leave the body, but no new sub-level appears, because the cap is already
        // reached.
        ServerSubLevel body = drop(game, 240, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, 4);
        assertTrue(blocks(body) < 9);
        assertTrue(newSubLevels(level, before, body).isEmpty());
    }

    @Test
    void withinTheCooldownOrOverThePerSecondLimitBrokenBlocksVanishInsteadOfDetaching() throws InterruptedException {
        alwaysDetach();
        List<SubLevel> before = Bodies.subLevels(level);
        // With no cooldown and no limit, the first drop produces at least one detached sub-level.
        // That also starts the cooldown clock for the next drop.
        ServerSubLevel body = drop(game, 400, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, DRAINED);
        assertFalse(newSubLevels(level, before, body).isEmpty(), "a detach just happened");

        // A one-minute cooldown right after the first detach means the second drop only loses
        // blocks by vanishing.
        ImpactConfig.detachCooldownMs = 60_000L;
        before = Bodies.subLevels(level);
        body = drop(game, 440, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, DRAINED);
        assertTrue(blocks(body) < 9);
        assertTrue(newSubLevels(level, before, body).isEmpty(), "within a minute of it nothing detaches");

        // Past the one-second window, one detach a second is allowed: one block detaches, the rest vanish.
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1;
        // Sleeping a little over a second moves earlier detaches out of the one-second window
        // before the per-second limit is tried.
        Thread.sleep(1100);
        before = Bodies.subLevels(level);
        body = drop(game, 480, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, DRAINED);
        assertEquals(1, newSubLevels(level, before, body).size());
        // One block leaves as a new sub-level and at least one more vanishes, so fewer than eight
        // stay in the body.
        assertTrue(blocks(body) < 8);
    }
}
