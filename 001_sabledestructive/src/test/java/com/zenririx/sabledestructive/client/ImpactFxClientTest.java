/*
 * Sends FX payloads straight to the test player, ticks the client and counts live particles by
 * class. The first test covers a world impact's burst, its lingering plume, the camera shake and
 * the distance cutoff. The second covers sub-level break and shockwave FX whose particles track
 * the sub-level. The player is placed at (0, 64, 0) at boot, so payload distances are measured
 * from there.
 */
package com.zenririx.sabledestructive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.impact.Bodies;
import com.zenririx.sabledestructive.network.SubLevelFxPayload;
import com.zenririx.sabledestructive.network.WorldImpactFxPayload;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Path;
import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.Camera;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD14: impact FX payloads reach the client's handlers and become particles and camera shake. */
class ImpactFxClientTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
        // Puts the player 4 blocks from the first impact and 170 blocks from the far one.
        game.player.setPos(0, 64, 0);
    }

    /**
     * Counts live client particles that are instances of the given class.
     */
    static long count(Class<?> type) {
        return game.client.particleEngine.liveParticles().stream().filter(type::isInstance).count();
    }

    @Test
    void worldImpactBurstsLingersAndShakesTheCamera() throws InterruptedException {
        PacketDistributor.sendToPlayer(game.player, new WorldImpactFxPayload(4, 64, 0, 6f, 2f, 18f, 1f, 1f, 42L));
        game.tick();
        assertEquals(2, count(FlashParticle.class));
        assertEquals(32, count(ShockwaveParticle.class), "14 + radius 1.7 + severity 4 rings at full detail");
        assertTrue(count(PressureWaveParticle.class) > 0 && count(RubbleParticle.class) > 0 && count(DustParticle.class) > 0);
        // The plume count after one tick is the baseline for the growth check below.
        long plume = count(PlumeParticle.class);
        assertTrue(plume > 0, "the lingering impact starts on the same client tick");
        // The test waits real time as well as ticks before checking that the plume has grown.
        Thread.sleep(100);
        game.tick(20);
        assertTrue(count(PlumeParticle.class) > plume, "the plume keeps rising while the impact lingers");
        Camera camera = game.client.getCamera();
        // A non-zero roll and yaw and a field of view other than 70 show that the shake was
        // applied.
        assertNotEquals(0f, camera.getRoll());
        assertNotEquals(0f, camera.getYRot());
        assertNotEquals(70.0, camera.getFov());

        // Past 160 blocks the client shows nothing.
        long before = game.client.particleEngine.liveParticles().size();
        game.tick(200);
        assertEquals(0, count(PlumeParticle.class), "the impact ran out and its plume faded");
        // z 170 is 170 blocks from the player at z 0, beyond the 160-block cutoff.
        PacketDistributor.sendToPlayer(game.player, new WorldImpactFxPayload(0, 64, 170, 6f, 2f, 18f, 1f, 1f, 7L));
        game.tick();
        // All earlier particles expired during the 200 ticks, so any particle now alive would come
        // from the far payload.
        assertEquals(0, game.client.particleEngine.liveParticles().size(), "had " + before + " before");
    }

    @Test
    void subLevelBreakSpawnsDustAndFlecksThatFollowTheSubLevel() {
        ServerSubLevel sub = Bodies.assemble(game.server.overworld(), Blocks.STONE, 0, 100, 0, 3, 1, 1);
        // Payloads carry sub-level local positions, so the world centre of the middle block, (1.5,
        // 100.5, 0.5), is converted through the inverse pose.
        Vector3d local = sub.logicalPose().transformPositionInverse(new Vector3d(1.5, 100.5, 0.5), new Vector3d());
        PacketDistributor.sendToPlayer(game.player, new SubLevelFxPayload(sub.getUniqueId(), SubLevelFxPayload.MODE_BREAK,
                local.x, local.y, local.z, 0.5f, 0.5f, 30f, (short) 20));
        game.tick();
        List<Particle> dust = game.client.particleEngine.liveParticles().stream().filter(DustParticle.class::isInstance).toList();
        List<Particle> flecks = game.client.particleEngine.liveParticles().stream().filter(DestructionParticle.class::isInstance).toList();
        assertEquals(14, dust.size(), "dust is capped at 14");
        // With impact speed 30: 2 + one per full 20 = 3 flecks.
        assertEquals(3, flecks.size(), "2 flecks and one more per 20 impact speed");
        // The client-side sub-level is looked up by the same UUID as the server one.
        Object clientSub = SubLevelContainer.getContainer(game.client.level).getSubLevel(sub.getUniqueId());
        for (Particle p : flecks) assertSame(clientSub, p.getTrackingSubLevel());
        // Horizontal distance from the break's column (1.5, 0.5) must stay under 1.5 blocks.
        for (Particle p : dust) assertTrue(p.getPos().distanceTo(new Vec3(1.5, p.getPos().y, 0.5)) < 1.5, "dust spawns around the break");

        // The flecks move along when the sub-level is moved 10 blocks up.
        List<Double> before = flecks.stream().map(p -> p.getPos().y).toList();
        // Moves the server pose 10 up and syncs it, so the tracked flecks should rise by more than
        // 9.
        sub.logicalPose().position().add(0, 10, 0);
        SubLevelContainer.getContainer(game.server.overworld()).syncToClient();
        game.tick();
        for (int i = 0; i < flecks.size(); i++) assertTrue(flecks.get(i).getPos().y - before.get(i) > 9);

        // A shock payload's ring particles start moving outward from the centre.
        PacketDistributor.sendToPlayer(game.player, new SubLevelFxPayload(sub.getUniqueId(), SubLevelFxPayload.MODE_SHOCKWAVE,
                local.x, local.y, local.z, 1.5f, 0.5f, 30f, (short) 20));
        game.tick();
        // The ring's centre is taken from the flash particle that tracks this sub-level.
        Vec3 centre = game.client.particleEngine.liveParticles().stream().filter(FlashParticle.class::isInstance)
                .filter(p -> p.getTrackingSubLevel() == clientSub).findFirst().orElseThrow().getPos();
        List<Particle> ring = game.client.particleEngine.liveParticles().stream().filter(ShockwaveParticle.class::isInstance)
                .filter(p -> p.getTrackingSubLevel() == clientSub).toList();
        ToDoubleFunction<Particle> out = p -> Math.hypot(p.getPos().x - centre.x, p.getPos().z - centre.z);
        // Radii on the first tick; each must be larger after one more tick.
        List<Double> spread = ring.stream().map(out::applyAsDouble).toList();
        game.tick();
        // A budget of (short) 20 yields 10 ring particles.
        assertEquals(10, ring.size(), "half the budget of 20");
        for (int i = 0; i < ring.size(); i++) assertTrue(out.applyAsDouble(ring.get(i)) > spread.get(i));
    }
}
