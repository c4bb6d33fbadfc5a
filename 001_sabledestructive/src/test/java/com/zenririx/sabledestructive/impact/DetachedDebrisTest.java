package com.zenririx.sabledestructive.impact;

import static com.zenririx.sabledestructive.impact.Bodies.assemble;
import static com.zenririx.sabledestructive.impact.Bodies.blocks;
import static com.zenririx.sabledestructive.impact.Bodies.count;
import static com.zenririx.sabledestructive.impact.Bodies.fill;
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

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
        level = game.server.overworld();
    }

    @AfterEach
    void reset() {
        ImpactConfig.resetToDefaults();
        DetachRegistry.clear();
    }

    /** A one-block sub-level resting on an obsidian floor at x, registered as debris. */
    private static ServerSubLevel debris(int x) {
        fill(level, Blocks.OBSIDIAN, x, 60, 0, 1, 1, 1);
        ServerSubLevel sub = assemble(level, Blocks.OAK_PLANKS, x, 61, 0, 1, 1, 1);
        DetachRegistry.register(level, sub);
        return sub;
    }

    @Test
    void debrisIsImmuneForItsGraceAndDespawnsAfterItsLifetimeUnlessPersistent() {
        ImpactConfig.detachGraceTicks = 5;
        ImpactConfig.detachMaxLifetimeTicks = 20;
        ImpactConfig.detachPersistChance = 0.0;
        ServerSubLevel plain = debris(0);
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
        assertEquals(1, DetachRegistry.size());
    }

    @Test
    void activeDebrisIsCappedOldestFirst() {
        ImpactConfig.detachPersistChance = 0.0;
        ImpactConfig.maxActiveDetachedSubLevels = 3; // floored to 8
        List<ServerSubLevel> all = new ArrayList<>();
        for (int i = 0; i < 9; i++) all.add(debris(100 + 2 * i));
        assertEquals(8, DetachRegistry.size());
        assertTrue(all.get(0).isRemoved());
        assertTrue(all.subList(1, 9).stream().noneMatch(SubLevel::isRemoved));
    }

    @Test
    void immuneDebrisTakesNoDamageAndDetachLimitsTurnDetachesIntoVanishes() {
        fill(level, Blocks.STONE, 199, 60, -1, 5, 1, 5);
        ServerSubLevel immune = assemble(level, Blocks.OAK_PLANKS, 200, 61, 0, 3, 1, 3);
        DetachRegistry.register(level, immune);
        push(level, immune, -10.0);
        game.tick(4);
        assertEquals(9, blocks(immune));
        assertEquals(0, count(level, Blocks.STONE, 200, 60, 0, 3, 3), "the world floor still breaks");

        // Everything would detach, but the debris count is at its cap of 8: the broken blocks vanish instead.
        ImpactConfig.chanceDetach = 1.0;
        ImpactConfig.pulverizeEnergyRatio = 1.0e9;
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1000;
        ImpactConfig.detachPersistChance = 1.0;
        ImpactConfig.maxActiveDetachedSubLevels = 3; // floored to 8
        for (int i = 0; i < 7; i++) debris(300 + 2 * i);
        assertEquals(8, DetachRegistry.size());
        List<SubLevel> before = Bodies.subLevels(level);
        fill(level, Blocks.STONE, 239, 60, -1, 5, 1, 5);
        ServerSubLevel body = assemble(level, Blocks.OAK_PLANKS, 240, 61, 0, 3, 1, 3);
        push(level, body, -10.0);
        game.tick(4);
        assertTrue(blocks(body) < 9);
        assertTrue(Bodies.subLevels(level).stream().allMatch(s -> before.contains(s) || s == body));
    }

    /** Sub-levels made since before, other than the body. */
    private static List<SubLevel> newDebris(List<SubLevel> before, ServerSubLevel body) {
        return Bodies.subLevels(level).stream().filter(s -> !before.contains(s) && s != body).toList();
    }

    /** A 3x1x3 plank body dropped at 10 m/s on stone at x, ticked until its deferred detaches are drained. */
    private static ServerSubLevel drop(int x) {
        fill(level, Blocks.STONE, x - 1, 60, -1, 5, 1, 5);
        ServerSubLevel body = assemble(level, Blocks.OAK_PLANKS, x, 61, 0, 3, 1, 3);
        push(level, body, -10.0);
        game.tick(14);
        return body;
    }

    @Test
    void withinTheCooldownOrOverThePerSecondLimitBrokenBlocksVanishInsteadOfDetaching() throws InterruptedException {
        ImpactConfig.chanceDetach = 1.0;
        ImpactConfig.pulverizeEnergyRatio = 1.0e9;
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1000;
        List<SubLevel> before = Bodies.subLevels(level);
        ServerSubLevel body = drop(400);
        assertFalse(newDebris(before, body).isEmpty(), "a detach just happened");

        ImpactConfig.detachCooldownMs = 60_000L;
        before = Bodies.subLevels(level);
        body = drop(440);
        assertTrue(blocks(body) < 9);
        assertTrue(newDebris(before, body).isEmpty(), "within a minute of it nothing detaches");

        // Past the one-second window, one detach a second is allowed: one block detaches, the rest vanish.
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1;
        Thread.sleep(1100);
        before = Bodies.subLevels(level);
        body = drop(480);
        assertEquals(1, newDebris(before, body).size());
        assertTrue(blocks(body) < 8);
    }
}
