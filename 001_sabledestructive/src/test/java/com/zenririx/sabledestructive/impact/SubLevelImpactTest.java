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
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD10: a sub-level hitting blocks, with the mod's callback deciding what breaks. */
class SubLevelImpactTest {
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

    /** A 5x5 floor at y 60 from x0 - 1, and a 3x1x3 body resting on it, pushed down at speed. */
    private static ServerSubLevel hit(int x0, Block floor, Block body, double speed) {
        fill(level, floor, x0 - 1, 60, -1, 5, 1, 5);
        ServerSubLevel sub = assemble(level, body, x0, 61, 0, 3, 1, 3);
        push(level, sub, -speed);
        game.tick(4);
        return sub;
    }

    @Test
    void fastHitBreaksWhatTheVerdictBreaksWithoutDropsSlowContactNothing() {
        ServerSubLevel slow = hit(0, Blocks.STONE, Blocks.OAK_PLANKS, 3.0);
        assertEquals(9, count(level, Blocks.STONE, 0, 60, 0, 3, 3));
        assertEquals(9, blocks(slow));

        int sounds = level.playedSounds.size();
        ServerSubLevel fast = hit(40, Blocks.STONE, Blocks.OAK_PLANKS, 10.0);
        assertEquals(0, count(level, Blocks.STONE, 40, 60, 0, 3, 3), "the floor under the body breaks");
        assertEquals(25 - 9, count(level, Blocks.STONE, 39, 60, -1, 5, 5), "the floor around it stays");
        assertTrue(blocks(fast) < 9, "the body's own blocks break too");
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(30, 50, -10, 50, 70, 10)).isEmpty(), "vanished blocks drop nothing");
        assertTrue(level.playedSounds.size() > sounds, "break sounds are played");

        ServerSubLevel iron = hit(80, Blocks.OBSIDIAN, Blocks.IRON_BLOCK, 10.0);
        assertEquals(9, count(level, Blocks.OBSIDIAN, 80, 60, 0, 3, 3), "obsidian holds");
        assertEquals(9, blocks(iron), "and so does the iron body");
    }

    @Test
    void brokenBodyBlocksDetachIntoNewSubLevelsButAttackerDamageVanishes() {
        // Detach whenever the roll may: no pulverizing, no cooldown or rate limit in the way.
        ImpactConfig.chanceDetach = 1.0;
        ImpactConfig.pulverizeEnergyRatio = 1.0e9;
        ImpactConfig.detachCooldownMs = 0L;
        ImpactConfig.maxDetachesPerSecond = 1000;
        List<SubLevel> before = Bodies.subLevels(level);
        ServerSubLevel body = hit(120, Blocks.STONE, Blocks.OAK_PLANKS, 10.0);
        List<SubLevel> debris = Bodies.subLevels(level).stream().filter(s -> !before.contains(s) && s != body).toList();
        assertFalse(debris.isEmpty());
        for (SubLevel d : debris) {
            assertEquals(1, blocks((ServerSubLevel) d), "clusterDetach is off: one block each");
            assertTrue(DetachRegistry.isBreakImmune(d));
        }
        assertEquals(debris.size(), DetachRegistry.size());
        assertTrue(blocks(body) <= 9 - debris.size());

        // Against obsidian that holds, the body's blocks break as the damaged attacker: they vanish, nothing detaches.
        List<SubLevel> before2 = Bodies.subLevels(level);
        ServerSubLevel attacker = hit(140, Blocks.OBSIDIAN, Blocks.OAK_PLANKS, 10.0);
        assertEquals(9, count(level, Blocks.OBSIDIAN, 140, 60, 0, 3, 3));
        assertEquals(0, blocks(attacker));
        assertTrue(Bodies.subLevels(level).stream().allMatch(before2::contains));
    }

    @Test
    void penetrationBreaksTheBlocksBehindOnlyWhenEnabled() {
        fill(level, Blocks.DIRT, 159, 58, -1, 5, 2, 5);
        hit(160, Blocks.DIRT, Blocks.IRON_BLOCK, 30.0);
        assertEquals(0, count(level, Blocks.DIRT, 160, 60, 0, 3, 3));
        assertEquals(9, count(level, Blocks.DIRT, 160, 59, 0, 3, 3));

        ImpactConfig.penetrationEnabled = true;
        fill(level, Blocks.DIRT, 199, 58, -1, 5, 2, 5);
        hit(200, Blocks.DIRT, Blocks.IRON_BLOCK, 30.0);
        assertEquals(0, count(level, Blocks.DIRT, 200, 59, 0, 3, 3));
    }

    @Test
    void worldBlocksSparedWhenOnlySubLevelBlocksAreAffectedAndEverythingWhenOff() {
        ImpactConfig.affectOnlySubLevelBlocks = true;
        ServerSubLevel body = hit(240, Blocks.STONE, Blocks.OAK_PLANKS, 10.0);
        assertEquals(9, count(level, Blocks.STONE, 240, 60, 0, 3, 3));
        assertTrue(blocks(body) < 9);

        ImpactConfig.resetToDefaults();
        ImpactConfig.enabled = false;
        body = hit(280, Blocks.STONE, Blocks.OAK_PLANKS, 10.0);
        assertEquals(9, count(level, Blocks.STONE, 280, 60, 0, 3, 3));
        assertEquals(9, blocks(body));
    }
}
