package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.network.SubLevelFxPayload;
import com.zenririx.sabledestructive.registry.ModParticles;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Client-side reception of impact FX. Each payload carries ship-local coordinates; the sub-level is resolved by id
 * for its logical pose and particles are spawned in world space, then attached to the sub-level so they follow it.
 * If the sub-level is missing or removed, the payload is dropped.
 */
public final class SubLevelFxClient {

    private SubLevelFxClient() {}

    /**
     * Every failure path returns silently, so a payload for a sub-level this client lacks or has
     * removed shows nothing. Mode 0 is a break, 1 a rim, 2 a wide rim, 3 a shock; any other value
     * falls back to a break.
     */
    public static void handle(SubLevelFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || payload == null) return;

        ClientSubLevelContainer container;
        try {
            // A throw while looking up the container counts the same as having no container.
            container = SubLevelContainer.getContainer(level);
        } catch (Throwable ignored) {
            return;
        }
        if (container == null) return;

        SubLevel raw = container.getSubLevel(payload.subLevelId());
        if (!(raw instanceof ClientSubLevel sub) || sub.isRemoved()) return;

        Pose3dc pose = sub.logicalPose();
        if (pose == null) return;

        ParticleEngine engine = mc.particleEngine;
        RandomSource random = level.random;
        double lx = payload.localX();
        double ly = payload.localY();
        double lz = payload.localZ();
        float speed = payload.impactSpeed();
        // A count of 0 or less becomes 1, so every mode still emits at least one particle.
        int count = Math.max(1, payload.count());

        switch (payload.mode()) {
            case 0 -> spawnBreak(engine, level, sub, pose, lx, ly, lz, speed, count, random);
            case 1 -> spawnRim(engine, level, sub, pose, lx, ly, lz, payload.halfX(), payload.halfZ(), speed, count, false, random);
            case 2 -> spawnRim(engine, level, sub, pose, lx, ly, lz, payload.halfX(), payload.halfZ(), speed, count, true, random);
            case 3 -> spawnShock(engine, level, sub, pose, lx, ly, lz, payload.halfX(), payload.halfZ(), speed, count, random);
            default -> spawnBreak(engine, level, sub, pose, lx, ly, lz, speed, count, random);
        }
    }

    // ── break detonation ──────────────────────────────────────────────────────

    private static void spawnBreak(ParticleEngine engine, ClientLevel level, ClientSubLevel sub, Pose3dc pose,
                                   double lx, double ly, double lz, float speed, int count, RandomSource r) {
        var dustType = ModParticles.DUST.get();
        var destructionType = ModParticles.DESTRUCTION.get();

        // Dust is capped at 14 whatever the budget, so a large count only affects the rim and
        // shock modes.
        int dustN = Math.min(14, count);
        for (int i = 0; i < dustN; i++) {
            double ang = r.nextDouble() * Math.PI * 2.0;
            double rad = 0.15 + r.nextDouble() * 0.55;
            double spd = 0.03 + r.nextDouble() * 0.09;
            addTracked(engine, level, sub, pose, dustType,
                    lx + Math.cos(ang) * rad, ly + 0.2 + r.nextDouble() * 0.35, lz + Math.sin(ang) * rad,
                    Math.cos(ang) * spd, 0.05 + r.nextDouble() * 0.08, Math.sin(ang) * spd);
        }
        if (destructionType != null) {
            // There are 2 flecks plus one per 20 impact speed, capped at 4. For example, speed 10
            // gives 2, speed 30 gives 3 and speed 40 or more gives 4.
            int flecks = Math.min(4, 2 + (int) (speed * 0.05));
            for (int i = 0; i < flecks; i++) {
                double ang = r.nextDouble() * Math.PI * 2.0;
                double spd = 0.05 + r.nextDouble() * 0.1;
                addTracked(engine, level, sub, pose, destructionType,
                        lx, ly, lz, Math.cos(ang) * spd, 0.05 + r.nextDouble() * 0.07, Math.sin(ang) * spd);
            }
        }
    }

    // ── rim FX ────────────────────────────────────────────────────────────────

    /**
     * Particles around the AABB rim that fling radially outward. {@code wide} enlarges the rim, raises the particle
     * budget and gives faster outward travel and more lift.
     */
    private static void spawnRim(ParticleEngine engine, ClientLevel level, ClientSubLevel sub, Pose3dc pose,
                                 double cx, double cy, double cz, float halfX, float halfZ, float speed,
                                 int count, boolean wide, RandomSource r) {
        var dustType = ModParticles.DUST.get();
        var gritType = ModParticles.GRIT.get();

        // Half extents are floored at 0.5 and then padded past the box edge. For example, halfX
        // 0.2 with wide set gives hx = 0.5 + 0.65 = 1.15.
        double hx = Math.max(0.5, halfX) + (wide ? 0.65 : 0.40);
        double hz = Math.max(0.5, halfZ) + (wide ? 0.65 : 0.40);
        double w = 2.0 * hx;
        double d = 2.0 * hz;
        double perim = 2.0 * (w + d);
        // The speed factor 0.7 + speed × 0.035 stops at 1.8 from about speed 31.4 upward. For
        // example, speed 20 gives 1.4, so a wide rim moves at 0.16 × 1.4 = 0.224.
        double outSpd = (wide ? 0.16 : 0.09) * Math.min(1.8, 0.7 + speed * 0.035);
        double lift = (wide ? 0.07 : 0.04);

        int n = Math.min(wide ? 36 : 16, count);
        for (int i = 0; i < n; i++) {
            // t is uniform along the perimeter, so longer edges get proportionally more particles.
            // The four branches walk the +z edge, then the +x edge, then the −z edge, then the −x
            // edge.
            double t = r.nextDouble() * perim;
            double x;
            double z;
            if (t < w) { x = cx - hx + t; z = cz + hz; }
            else if (t < w + d) { x = cx + hx; z = cz - hz + (t - w); }
            else if (t < w + d + w) { x = cx + hx - (t - w - d); z = cz - hz; }
            else { x = cx - hx; z = cz + hz - (t - w - d - w); }

            double dx = x - cx;
            double dz = z - cz;
            double len = Math.sqrt(dx * dx + dz * dz);
            // Since hx and hz are at least 0.9, rim points stay that far from the center. This
            // guard only keeps the normalisation below from dividing by a near-zero length.
            if (len < 1.0e-4) {
                double ang = r.nextDouble() * Math.PI * 2.0;
                dx = Math.cos(ang);
                dz = Math.sin(ang);
                len = 1.0;
            }
            dx /= len;
            dz /= len;

            // Mostly radial with slight tangential fan for a filled ring look.
            double tx = -dz;
            double tz = dx;
            double fan = (r.nextDouble() - 0.5) * 1.4;
            double radial = 0.75 + r.nextDouble() * 0.65;
            double jitter = 0.85 + r.nextDouble() * 0.5;

            // When grit is registered, two of every three particles are grit and the rest are
            // dust.
            var type = (i % 3 != 0 && gritType != null) ? gritType : dustType;
            addTracked(engine, level, sub, pose, type,
                    x + dx * 0.15, cy + r.nextDouble() * 0.25, z + dz * 0.15,
                    (dx * radial + tx * fan) * outSpd * jitter,
                    lift * (0.55 + r.nextDouble() * 1.1),
                    (dz * radial + tz * fan) * outSpd * jitter);
        }
    }

    /**
     * Wide rim burst plus a flash at the center and a ring of shockwave particles expanding outward.
     */
    private static void spawnShock(ParticleEngine engine, ClientLevel level, ClientSubLevel sub, Pose3dc pose,
                                   double cx, double cy, double cz, float halfX, float halfZ, float speed,
                                   int count, RandomSource r) {
        spawnRim(engine, level, sub, pose, cx, cy, cz, halfX, halfZ, speed, count, true, r);

        var shockType = ModParticles.SHOCKWAVE.get();
        var flashType = ModParticles.FLASH.get();

        // Single flash at the center, pose-tracked.
        if (flashType != null) {
            addTracked(engine, level, sub, pose, flashType, cx, cy, cz, 0.0, 0.01, 0.0);
        }

        if (shockType != null) {
            // Particles evenly spaced on a ring near the center, moving outward. Count is half the budget,
            // clamped to 8..24.
            int rings = Math.min(24, Math.max(8, count / 2));
            // Outward speed rises by 0.012 per unit of impact speed and stops at 0.70 from about
            // speed 41.7.
            double outSpd = 0.20 + Math.min(0.5, speed * 0.012);
            for (int i = 0; i < rings; i++) {
                double ang = (Math.PI * 2.0) * i / rings;
                // This uses the raw half extents without the 0.5 floor the rim applies, so zero
                // extents start every shock particle at the center.
                double rad = Math.max(halfX, halfZ) * 0.35;
                addTracked(engine, level, sub, pose, shockType,
                        cx + Math.cos(ang) * rad, cy, cz + Math.sin(ang) * rad,
                        Math.cos(ang) * outSpd, 0.02, Math.sin(ang) * outSpd);
            }
        }
    }

    // ── plumbing ────────────────────────────────────────────────────────────────

    private static void addTracked(ParticleEngine engine, ClientLevel level, ClientSubLevel sub, Pose3dc pose,
                                   SimpleParticleType type,
                                   double lx, double ly, double lz, double vx, double vy, double vz) {
        // A particle type that is not registered arrives as null, and no particle is spawned for
        // it.
        if (type == null || engine == null) return;
        try {
            // Local coordinates go through the logical pose to get the world spawn point, and the
            // local velocity through its orientation to get the world velocity.
            Vector3d w = pose.transformPosition(new Vector3d(lx, ly, lz), new Vector3d());
            Vector3d wv = pose.orientation().transform(new Vector3d(vx, vy, vz));
            // Spawn in world space, then embed local position/velocity in sub-level space and attach the tracker.
            Particle particle = engine.createParticle(type, w.x, w.y, w.z, wv.x, wv.y, wv.z);

            // Dust and grit particles receive the local position and velocity. Any other type that
            // supports tracking keeps its world velocity and is attached by its local position.
            if (particle instanceof DustParticle dust) {
                dust.embed(sub, lx, ly, lz, vx, vy, vz);
            } else if (particle instanceof GritParticle grit) {
                grit.embed(sub, lx, ly, lz, vx, vy, vz);
            } else if (particle instanceof ParticleExtension ext) {
                ext.sable$setTrackingSubLevel(sub, new Vec3(lx, ly, lz));
            }
        } catch (Throwable ignored) {
            // Soft-fail: the effect is dropped.
        }
    }
}
