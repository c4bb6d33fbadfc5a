/*
 * Drops a body onto a floor with drop and checks which floor and body blocks survive, using one
 * game booted into a temporary directory for all tests. Each call to drop takes an x, a floor
 * block, a body block and a speed. The floor's 3x3 footprint is counted at y 60 with count, and
 * the body's remaining blocks come from blocks. Every test uses its own x so the drops do not
 * overlap, and reset puts ImpactConfig back to defaults and empties DetachRegistry after each
 * test.
 */
package com.zenririx.sabledestructive.impact;

import static com.zenririx.sabledestructive.impact.Bodies.alwaysDetach;
import static com.zenririx.sabledestructive.impact.Bodies.blocks;
import static com.zenririx.sabledestructive.impact.Bodies.count;
import static com.zenririx.sabledestructive.impact.Bodies.drop;
import static com.zenririx.sabledestructive.impact.Bodies.fill;
import static com.zenririx.sabledestructive.impact.Bodies.newSubLevels;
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

    @Test
    void fastHitBreaksWhatTheVerdictBreaksWithoutDropsSlowContactNothing() {
        // Speed 3.0 is the slow case: neither the floor's 9 stones nor the body's 9 planks may
        // break.
        ServerSubLevel slow = drop(game, 0, Blocks.STONE, Blocks.OAK_PLANKS, 3.0, 4);
        assertEquals(9, count(level, Blocks.STONE, 0, 60, 0, 3, 3));
        assertEquals(9, blocks(slow));

        // Sound count taken before the fast drop, so the later check only sees sounds played after
        // this point.
        int sounds = level.playedSounds.size();
        ServerSubLevel fast = drop(game, 40, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, 4);
        assertEquals(0, count(level, Blocks.STONE, 40, 60, 0, 3, 3), "the floor under the body breaks");
        // The 5x5 box, one block wider on each side, holds 25 stones; only the 9 under the body
        // may go, leaving 16.
        assertEquals(25 - 9, count(level, Blocks.STONE, 39, 60, -1, 5, 5), "the floor around it stays");
        assertTrue(blocks(fast) < 9, "the body's own blocks break too");
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(30, 50, -10, 50, 70, 10)).isEmpty(), "vanished blocks drop nothing");
        assertTrue(level.playedSounds.size() > sounds, "break sounds are played");

        // Same speed, but with an obsidian floor and an iron body: nothing on either side breaks.
        ServerSubLevel iron = drop(game, 80, Blocks.OBSIDIAN, Blocks.IRON_BLOCK, 10.0, 4);
        assertEquals(9, count(level, Blocks.OBSIDIAN, 80, 60, 0, 3, 3), "obsidian holds");
        assertEquals(9, blocks(iron), "and so does the iron body");
    }

    @Test
    void brokenBodyBlocksDetachIntoNewSubLevelsButAttackerDamageVanishes() {
        alwaysDetach();
        List<SubLevel> before = Bodies.subLevels(level);
        ServerSubLevel body = drop(game, 120, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, 4);
        // Debris is read against the snapshot taken before this drop.
        List<SubLevel> debris = newSubLevels(level, before, body);
        assertFalse(debris.isEmpty());
        for (SubLevel d : debris) {
            assertEquals(1, blocks((ServerSubLevel) d), "clusterDetach is off: one block each");
            assertTrue(DetachRegistry.isBreakImmune(d));
        }
        assertEquals(debris.size(), DetachRegistry.size());
        // Each debris block came out of the body, so the body lost at least as many blocks as
        // there are debris sub-levels.
        assertTrue(blocks(body) <= 9 - debris.size());

        // Against obsidian that holds, the body's blocks break as the damaged attacker: they vanish, nothing detaches.
        List<SubLevel> before2 = Bodies.subLevels(level);
        ServerSubLevel attacker = drop(game, 140, Blocks.OBSIDIAN, Blocks.OAK_PLANKS, 10.0, 4);
        assertEquals(9, count(level, Blocks.OBSIDIAN, 140, 60, 0, 3, 3));
        // All 9 planks are gone and, per the next line, no sub-level appeared since before2, so
        // none detached.
        assertEquals(0, blocks(attacker));
        assertTrue(Bodies.subLevels(level).stream().allMatch(before2::contains));
    }

    @Test
    void penetrationBreaksTheBlocksBehindOnlyWhenEnabled() {
        // Dirt at y 58 and 59 lies below the y 60 floor that the counts read.
        fill(level, Blocks.DIRT, 159, 58, -1, 5, 2, 5);
        drop(game, 160, Blocks.DIRT, Blocks.IRON_BLOCK, 30.0, 4);
        // Without penetration the hit clears the y 60 layer, but the layer at 59 keeps all 9
        // blocks.
        assertEquals(0, count(level, Blocks.DIRT, 160, 60, 0, 3, 3));
        assertEquals(9, count(level, Blocks.DIRT, 160, 59, 0, 3, 3));

        ImpactConfig.penetrationEnabled = true;
        fill(level, Blocks.DIRT, 199, 58, -1, 5, 2, 5);
        drop(game, 200, Blocks.DIRT, Blocks.IRON_BLOCK, 30.0, 4);
        // With penetration on, the y 59 layer under the footprint breaks as well.
        assertEquals(0, count(level, Blocks.DIRT, 200, 59, 0, 3, 3));
    }

    @Test
    void worldBlocksSparedWhenOnlySubLevelBlocksAreAffectedAndEverythingWhenOff() {
        // Only the body may lose blocks: the stone floor must keep all 9.
        ImpactConfig.affectOnlySubLevelBlocks = true;
        ServerSubLevel body = drop(game, 240, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, 4);
        assertEquals(9, count(level, Blocks.STONE, 240, 60, 0, 3, 3));
        assertTrue(blocks(body) < 9);

        // Defaults first, so the previous flag is off and only enabled = false differs.
        ImpactConfig.resetToDefaults();
        ImpactConfig.enabled = false;
        body = drop(game, 280, Blocks.STONE, Blocks.OAK_PLANKS, 10.0, 4);
        assertEquals(9, count(level, Blocks.STONE, 280, 60, 0, 3, 3));
        assertEquals(9, blocks(body));
    }
}
