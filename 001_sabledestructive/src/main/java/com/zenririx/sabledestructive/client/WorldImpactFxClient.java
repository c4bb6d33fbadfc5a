/*
 * Turns impact payloads into particle bursts, a lingering per-impact particle effect and a camera
 * shake on the client. handle culls by distance and builds a level-of-detail factor from distance,
 * the particle setting and the payload's fxScale. It then either spawns a simple ring (fxScale at
 * or below zero) or a seeded contact burst plus an ActiveImpact queued in ACTIVE. onClientTick
 * advances queued impacts under a per-tick particle budget. The two viewport handlers read static
 * shake state that addCameraShake writes and shakeEnvelope decays and clears.
 */
package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.network.WorldImpactFxPayload;
import com.zenririx.sabledestructive.registry.ModParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class WorldImpactFxClient {
    /**
     * Lingering impacts in arrival order; handle keeps at most six by dropping the oldest first,
     * and onClientTick removes finished ones or empties it when no level is loaded.
     */
    private static final List<ActiveImpact> ACTIVE = new ArrayList<>();
    /**
     * nanoTime when the current shake began; the viewport handlers measure their wave time from
     * it, and shakeEnvelope its elapsed fraction.
     */
    private static long shakeStartNs;
    /**
     * Zero means no shake is running; shakeEnvelope resets it to zero once the shake has run out.
     */
    private static long shakeDurationNs;
    private static float shakeAmplitude;
    /**
     * Only the low 16 bits are used, as a phase offset for the angle waves.
     */
    private static long shakeSeed;

    private WorldImpactFxClient() {}

    /**
     * Payloads farther than 160 blocks are ignored entirely, shake included.
     */
    public static void handle(WorldImpactFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || payload == null) return;
        double distance = Math.sqrt(mc.player.distanceToSqr(payload.x(), payload.y(), payload.z()));
        if (distance > 160.0) return;
        // Stays at 1.0 up to about 18.6 blocks and bottoms out at 0.18 from about 146 blocks.
        double distanceLod = Mth.clamp(1.12 - distance / 155.0, 0.18, 1.0);
        double settingLod = particleSettingScale(mc.options.particles().get());
        if (payload.fxScale() <= 0.0F) {
            spawnClassicImpact(mc.particleEngine, payload, distanceLod * settingLod);
            addCameraShake(payload, distance);
            return;
        }
        // Example: distance 31 gives 0.92, DECREASED gives 0.58 and fxScale 1.5 gives about 0.80;
        // a large fxScale can push lod up to 1.6.
        double lod = Mth.clamp(distanceLod * settingLod * payload.fxScale(), 0.08, 1.60);
        // Seeding from the payload lays the burst out the same way on every client; the next long
        // drawn from it seeds the lingering impact.
        RandomSource random = RandomSource.create(payload.seed());
        spawnContactBurst(mc.particleEngine, level, payload, lod, random);
        if (ACTIVE.size() >= 6) ACTIVE.remove(0);
        // Example: severity 2 and radius 10 give 24 + round(26 + 7) = 57 ticks; a zero payload
        // still gets 28.
        int duration = Mth.clamp(24 + Math.round(payload.severity() * 13.0F + payload.radius() * 0.70F), 28, 78);
        ACTIVE.add(new ActiveImpact(payload, lod, random.nextLong(), duration));
        addCameraShake(payload, distance);
    }

    /**
     * One flash plus evenly spaced shockwave particles; radius 8 at lod 1 gives 18 of them, with
     * outward speed capped at 0.80 from radius 30.
     */
    private static void spawnClassicImpact(ParticleEngine engine, WorldImpactFxPayload payload, double lod) {
        add(engine, ModParticles.FLASH.get(), payload.x(), payload.y() + 0.12, payload.z(), 0.00, 0.010, 0.00);
        int count = scaled(10.0 + payload.radius(), lod, 5, 28);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0 * i / count;
            double speed = Math.min(0.80, 0.20 + payload.radius() * 0.020);
            add(engine, ModParticles.SHOCKWAVE.get(), payload.x() + Math.cos(angle) * 0.60, payload.y() + 0.07, payload.z() + Math.sin(angle) * 0.60,
                    Math.cos(angle) * speed, 0.010, Math.sin(angle) * speed);
        }
    }

    /**
     * ALL and any other status keep full density.
     */
    private static double particleSettingScale(ParticleStatus status) {
        if (status == ParticleStatus.MINIMAL) return 0.24;
        if (status == ParticleStatus.DECREASED) return 0.58;
        return 1.0;
    }

    /**
     * Layers flashes, a shockwave ring, a wider pressure ring, rubble and ground dust, all drawing
     * from the seeded random so the order of draws shapes the layout.
     */
    private static void spawnContactBurst(ParticleEngine engine, ClientLevel level, WorldImpactFxPayload payload, double lod, RandomSource random) {
        // A second flash is added only when lod exceeds 0.55.
        int flashes = lod > 0.55 ? 2 : 1;
        for (int i = 0; i < flashes; i++) add(engine, ModParticles.FLASH.get(), payload.x(), payload.y() + 0.12, payload.z(), 0.0, 0.015, 0.0);

        int rings = scaled(14.0 + payload.radius() * 1.7 + payload.severity() * 4.0, lod, 8, 56);
        for (int i = 0; i < rings; i++) {
            // A small random jitter keeps the ring from looking perfectly regular.
            double angle = Math.PI * 2.0 * i / rings + random.nextDouble() * 0.025;
            double speed = Math.min(1.15, 0.24 + payload.radius() * 0.025 + payload.impactSpeed() * 0.006);
            add(engine, ModParticles.SHOCKWAVE.get(), payload.x() + Math.cos(angle) * 0.65, payload.y() + 0.08, payload.z() + Math.sin(angle) * 0.65,
                    Math.cos(angle) * speed, 0.012, Math.sin(angle) * speed);
        }

        int pressure = scaled(10.0 + payload.radius() * 1.3 + payload.severity() * 3.0, lod, 6, 42);
        for (int i = 0; i < pressure; i++) {
            double angle = Math.PI * 2.0 * i / pressure + random.nextDouble() * 0.06;
            double speed = Math.min(1.55, 0.42 + payload.radius() * 0.035 + payload.impactSpeed() * 0.008);
            add(engine, ModParticles.PRESSURE.get(), payload.x() + Math.cos(angle) * 0.90, payload.y() + 0.04, payload.z() + Math.sin(angle) * 0.90,
                    Math.cos(angle) * speed, 0.005, Math.sin(angle) * speed);
        }

        int rubble = scaled(14.0 + payload.radius() * 2.2 + payload.severity() * 8.0, lod, 8, 84);
        for (int i = 0; i < rubble; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads points evenly over the disc's area instead of bunching them
            // at the centre; rubble reach is capped at 3.5 blocks.
            double radial = Math.sqrt(random.nextDouble()) * Math.min(3.50, payload.radius() * 0.25);
            double out = (0.13 + random.nextDouble() * 0.34) * Math.min(2.20, 0.70 + payload.severity() * 0.40);
            double up = 0.18 + random.nextDouble() * (0.35 + payload.severity() * 0.18);
            add(engine, ModParticles.RUBBLE.get(), payload.x() + Math.cos(angle) * radial, payload.y() + 0.12, payload.z() + Math.sin(angle) * radial,
                    Math.cos(angle) * out, up, Math.sin(angle) * out);
        }

        int skirtDust = scaled(18.0 + payload.radius() * 2.4 + payload.severity() * 7.0, lod, 8, 90);
        for (int i = 0; i < skirtDust; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Unlike rubble, dust reach grows with radius without a cap.
            double radial = Math.sqrt(random.nextDouble()) * payload.radius() * 0.42;
            double out = 0.05 + random.nextDouble() * (0.12 + payload.severity() * 0.045);
            add(engine, ModParticles.DUST.get(), payload.x() + Math.cos(angle) * radial, payload.y() + 0.08 + random.nextDouble() * 0.40, payload.z() + Math.sin(angle) * radial,
                    Math.cos(angle) * out, 0.06 + random.nextDouble() * 0.16, Math.sin(angle) * out);
        }
    }

    /**
     * Older impacts are ticked first, so they take the budget before newer ones.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, queued impacts are dropped rather than resumed later.
        if (mc.level == null) { ACTIVE.clear(); return; }
        // Particle budget shared by all active impacts this tick
        int budget = switch (mc.options.particles().get()) { case ALL -> 52; case DECREASED -> 28; case MINIMAL -> 12; };
        Iterator<ActiveImpact> it = ACTIVE.iterator();
        while (it.hasNext()) {
            ActiveImpact active = it.next();
            // A negative remaining budget is passed as zero, which makes the impact only age; a
            // finished impact resets spawnedThisTick before returning, so it uses none of the
            // budget.
            if (!active.tick(mc.particleEngine, mc.level, Math.max(0, budget))) it.remove();
            budget -= active.spawnedThisTick;
        }
    }

    /**
     * Yaw follows a sum of two fast sines, roll a slow sine, and pitch a mix of both, all scaled
     * by the decaying amplitude.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float envelope = shakeEnvelope();
        if (envelope <= 0.0F) return;
        // Seconds since the shake started.
        double t = (System.nanoTime() - shakeStartNs) / 1_000_000_000.0;
        double phase = (shakeSeed & 0xffffL) * 0.0007;
        float high = (float) (Math.sin(t * 53.0 + phase) * 0.62 + Math.sin(t * 31.0 + phase * 1.7) * 0.38);
        float low = (float) Math.sin(t * 12.0 + phase * 0.4);
        float amp = shakeAmplitude * envelope;
        event.setYaw(event.getYaw() + high * amp * 0.34F);
        event.setPitch(event.getPitch() + (high * 0.62F + low * 0.38F) * amp * 0.28F);
        event.setRoll(event.getRoll() + low * amp * 0.42F);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        float envelope = shakeEnvelope();
        if (envelope <= 0.0F) return;
        double t = (System.nanoTime() - shakeStartNs) / 1_000_000_000.0;
        event.setFOV(event.getFOV() + Math.sin(t * 18.0) * shakeAmplitude * envelope * 0.22);
    }

    /**
     * Example: radius 10 gives reach 85; at distance 34 the attenuation is 0.6, so cameraShake 1
     * and severity 2 give 1 × 2 × 0.6 × 0.72 = 0.864.
     */
    private static void addCameraShake(WorldImpactFxPayload payload, double distance) {
        if (payload.cameraShake() <= 0.0F) return;
        double reach = 30.0 + payload.radius() * 5.50;
        double attenuation = Mth.clamp(1.0 - distance / reach, 0.0, 1.0);
        float incoming = (float) Math.min(2.60, payload.cameraShake() * payload.severity() * attenuation * 0.72);
        // Very weak shakes are ignored so they do not restart a stronger running one.
        if (incoming <= 0.015F) return;
        long now = System.nanoTime();
        // The running shake counts only at its current decayed strength, so a new shake never
        // drops below what is still felt; the result is capped at 3.2.
        shakeAmplitude = Math.min(3.20F, Math.max(shakeAmplitude * shakeEnvelope(), incoming));
        shakeStartNs = now;
        // From 0.65 s up to 2.45 s; severity 2 gives 1.41 s.
        shakeDurationNs = (long) ((0.65 + Math.min(1.80, payload.severity() * 0.38)) * 1_000_000_000.0);
        shakeSeed = payload.seed();
    }

    // Short attack ramp followed by a quadratic decay; clears the shake once it has run out
    private static float shakeEnvelope() {
        if (shakeDurationNs <= 0L) return 0.0F;
        long elapsed = System.nanoTime() - shakeStartNs;
        // A negative elapsed time also ends the shake.
        if (elapsed < 0L || elapsed >= shakeDurationNs) { shakeAmplitude = 0.0F; shakeDurationNs = 0L; return 0.0F; }
        float life = (float) elapsed / shakeDurationNs;
        // The attack reaches full strength at 6% of the lifetime; halfway through, the envelope is
        // 0.25.
        float attack = Mth.clamp(life / 0.06F, 0.0F, 1.0F);
        return attack * (1.0F - life) * (1.0F - life);
    }

    /**
     * Rounds wanted times lod and clamps it, so the minimum still spawns at tiny lod; for example,
     * 24 at lod 0.3 gives 7, raised to 8 for rings.
     */
    private static int scaled(double wanted, double lod, int minimum, int maximum) {
        return Mth.clamp((int) Math.round(wanted * lod), minimum, maximum);
    }

    private static void add(ParticleEngine engine, SimpleParticleType type, double x, double y, double z, double vx, double vy, double vz) {
        if (engine != null && type != null) engine.createParticle(type, x, y, z, vx, vy, vz);
    }

    /**
     * A lingering plume, dust and rubble effect with its own random generator; spawnedThisTick
     * reports to onClientTick how much of the shared budget it used.
     */
    private static final class ActiveImpact {
        final WorldImpactFxPayload payload;
        final double lod;
        final RandomSource random;
        final int duration;
        int age;
        int spawnedThisTick;

        ActiveImpact(WorldImpactFxPayload payload, double lod, long seed, int duration) {
            this.payload = payload;
            this.lod = lod;
            this.random = RandomSource.create(seed);
            this.duration = duration;
        }

        boolean tick(ParticleEngine engine, ClientLevel level, int allowance) {
            spawnedThisTick = 0;
            // Age is compared before incrementing, so ticks run while age is 0 to duration − 1 and
            // life runs from 1/duration up to 1.
            if (age++ >= duration) return false;
            // With no allowance the impact still ages, so it cannot outlive its duration.
            if (allowance <= 0) return true;
            float life = (float) age / duration;
            double phase = Math.sin(Math.PI * life);
            // Plume density follows sin(π·life), peaking mid-life; for example, severity 2 at the
            // peak with lod 0.8 gives 3.12, rounded to 3, and at least 1 whenever allowance
            // permits.
            int plumeCount = Math.min(allowance, WorldImpactFxClient.scaled((1.20 + payload.severity() * 1.35) * phase, lod, 1, 7));
            for (int i = 0; i < plumeCount; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double coreRadius = payload.radius() * (0.08 + 0.18 * life) * Math.sqrt(random.nextDouble());
                double columnHeight = payload.radius() * (0.05 + life * 0.42) * random.nextDouble();
                double outward = 0.008 + random.nextDouble() * (0.035 + payload.severity() * 0.008);
                double rise = 0.045 + random.nextDouble() * (0.07 + payload.severity() * 0.025);
                add(engine, ModParticles.PLUME.get(), payload.x() + Math.cos(angle) * coreRadius, payload.y() + 0.15 + columnHeight, payload.z() + Math.sin(angle) * coreRadius,
                        Math.cos(angle) * outward, rise, Math.sin(angle) * outward);
                spawnedThisTick++;
            }
            // Settling dust appears only on even ages and uses only what remains of the allowance.
            if ((age & 1) == 0) {
                int settle = Math.min(Math.max(0, allowance - spawnedThisTick), WorldImpactFxClient.scaled(1.0 + payload.radius() * 0.08, lod, 1, 4));
                for (int i = 0; i < settle; i++) {
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    double r = payload.radius() * (0.25 + random.nextDouble() * 0.55);
                    add(engine, ModParticles.DUST.get(), payload.x() + Math.cos(angle) * r, payload.y() + 0.06, payload.z() + Math.sin(angle) * r,
                            Math.cos(angle) * 0.025, 0.025 + random.nextDouble() * 0.04, Math.sin(angle) * 0.025);
                    spawnedThisTick++;
                }
            }
            // Stray rubble appears only in the first third, on every fourth tick, with probability
            // lod, so it is certain when lod is 1 or more.
            if (spawnedThisTick < allowance && age < duration / 3 && age % 4 == 0 && random.nextFloat() < lod) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double out = 0.12 + random.nextDouble() * 0.18;
                add(engine, ModParticles.RUBBLE.get(), payload.x(), payload.y() + 0.10, payload.z(), Math.cos(angle) * out,
                        0.22 + random.nextDouble() * 0.28, Math.sin(angle) * out);
                spawnedThisTick++;
            }
            return true;
        }
    }
}
