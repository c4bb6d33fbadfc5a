/*
 * Drops assembled iron cubes onto a grass field and watches both server and client for sixty
 * ticks. It records dust or grit particles near the body while it falls faster than 8 m/s,
 * pressure-wave particles, the sounds the level plays, the grass left in the field and the
 * player's vertical motion. Each drop builds its field at its own x so earlier craters do not
 * affect later ones. Config and FallingDustTracker are reset after each test, because the trail
 * interval and the tracked bodies are shared state.
 */
package com.zenririx.sabledestructive.impact;

import static com.zenririx.sabledestructive.impact.Bodies.assemble;
import static com.zenririx.sabledestructive.impact.Bodies.count;
import static com.zenririx.sabledestructive.impact.Bodies.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.client.DustParticle;
import com.zenririx.sabledestructive.client.GritParticle;
import com.zenririx.sabledestructive.client.PressureWaveParticle;
import com.zenririx.sabledestructive.registry.ModSounds;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD13: a big sub-level falling fast trails dust; striking the ground it sends a shockwave. */
class GroundStrikeTest {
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
        FallingDustTracker.clear();
    }

    /** What the game showed while a body falls. */
    private static final class Seen {
        /**
         * Set once any dust or grit particle is live within 15 blocks of x0 in a tick where the
         * body falls faster than 8 m/s.
         */
        boolean trail;
        /**
         * Set once any pressure-wave particle is live on the client during the sixty ticks.
         */
        boolean worldFx;
        /**
         * The distinct sounds played after this body was assembled; repeats of one sound collapse
         * into one entry.
         */
        Set<SoundEvent> sounds;
        ServerSubLevel body;
    }

    /** Drops a body of size^3 iron blocks from height onto 29x29 grass over dirt centred at x0, the player standing near. */
    private static Seen drop(int x0, int size, int height) {
        // Dirt at y 57 to 59 under grass at y 60, 29 blocks wide, so the field spans x0 - 14 to x0
        // + 14 and z -14 to 14.
        fill(level, Blocks.DIRT, x0 - 14, 57, -14, 29, 3, 29);
        fill(level, Blocks.GRASS_BLOCK, x0 - 14, 60, -14, 29, 1, 29);
        // The player stands inside the field and is stopped, so any upward motion afterwards comes
        // from the impact.
        game.player.setPos(x0 + 0.5, 61, 6.5);
        game.player.setDeltaMovement(0, 0, 0);
        // The number of sounds already played, so the subList at the end keeps only this drop's
        // sounds.
        int sounds = level.playedSounds.size();
        // The cube's bottom is at 61 + height, centred on x0 and z 0. With size 4 and height 19 it
        // spans x0 - 2 to x0 + 1 and y 80 to 83.
        ServerSubLevel body = assemble(level, Blocks.IRON_BLOCK, x0 - size / 2, 61 + height, -size / 2, size, size, size);
        Seen seen = new Seen();
        seen.body = body;
        for (int t = 0; t < 60; t++) {
            game.tick();
            var particles = game.client.particleEngine.liveParticles();
            // Checked every tick, since a particle may only live a few ticks; one qualifying tick
            // is enough.
            if (body.linearVelocity().y < -8.0 && particles.stream().anyMatch(p -> (p instanceof DustParticle || p instanceof GritParticle)
                    && Math.abs(p.getPos().x - x0) < 15)) seen.trail = true;
            if (particles.stream().anyMatch(p -> p instanceof PressureWaveParticle)) seen.worldFx = true;
        }
        seen.sounds = level.playedSounds.subList(sounds, level.playedSounds.size()).stream().map(s -> s.sound()).collect(Collectors.toSet());
        return seen;
    }

    @Test
    void bigFastFallTrailsDustThenCratersKnocksBackAndSendsTheImpact() {
        Seen seen = drop(0, 4, 19);
        assertTrue(seen.trail, "dust trail reached the client while falling");
        assertTrue(seen.sounds.containsAll(Set.of(ModSounds.SHOCKWAVE_BOOM.get(), ModSounds.SHOCKWAVE_RUMBLE.get(), ModSounds.CRATER_CRACK.get())));
        // 13 x 13 is 169 grass blocks around the centre. Fewer than 153 remaining means more than
        // 16, the 4x4 footprint, were lost.
        assertTrue(count(level, Blocks.GRASS_BLOCK, -6, 60, -6, 13, 13) < 13 * 13 - 16, "a crater wider than the footprint");
        assertTrue(game.player.getDeltaMovement().y > 0, "the player is knocked up");
        assertTrue(seen.worldFx, "world impact effects reached the client");
    }

    @Test
    void trailIntervalOfFourStillMeetsAStaggeredSlot() {
        ImpactConfig.fallingDustTrailIntervalTicks = 4;
        Seen seen;
        int x0 = 300;
        // Repeats on a new field 100 blocks further east each time (400, 500, ...) until the
        // body's id hash has non-zero low two bits. This way the trail is checked for a body whose
        // slot is offset within the four-tick interval.
        do seen = drop(x0 += 100, 4, 19); while ((seen.body.getUniqueId().hashCode() & 3) == 0);
        assertTrue(seen.trail, "a body whose id staggers its trail slot still trails dust");
    }

    @Test
    void gentleLandingsAndSmallBodiesMakeNoShockwave() {
        // A two-block fall lands gently: there is no boom, and a count over the whole field at x
        // 86 (100 - 14) finds all 841 grass blocks.
        Seen slow = drop(100, 4, 2);
        assertFalse(slow.sounds.contains(ModSounds.SHOCKWAVE_BOOM.get()));
        assertEquals(29 * 29, count(level, Blocks.GRASS_BLOCK, 86, 60, -14, 29, 29));

        // A 2x2x2 cube dropped from the same height makes no boom, no dust and no wave. The
        // player's vertical motion, zeroed inside drop, stays at 0.
        Seen small = drop(200, 2, 19);
        assertFalse(small.sounds.contains(ModSounds.SHOCKWAVE_BOOM.get()));
        assertFalse(small.trail, "too small for dust");
        assertFalse(small.worldFx);
        assertEquals(0.0, game.player.getDeltaMovement().y);
    }
}
