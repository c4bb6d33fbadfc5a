/*
 * Turns a heavy subLevel landing on terrain into a shockwave: sounds, particles, a bowl-shaped
 * crater in world blocks, and knockback on nearby living entities. tryTrigger filters by config,
 * mass, volume, speed and a per-subLevel cooldown. It then finds the world-space centre under the
 * subLevel's footprint and requires solid terrain there. During a physics step only sounds and
 * particles run, with a provisional radius, and the cooldown is not started. Outside a step the
 * cooldown is recorded and the full effect runs. clear empties the cooldown map.
 */
package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.fx.FxBudget;
import com.zenririx.sabledestructive.fx.ServerImpactFx;
import com.zenririx.sabledestructive.registry.ModSounds;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/** Grounded impact shockwave of a heavy subLevel: sounds, particles, crater, and knockback. */
public final class ShockwaveImpact {

    private ShockwaveImpact() {}

    /**
     * Maps a subLevel UUID to the game time of its last full shockwave. The map is concurrent and
     * is emptied by clear.
     */
    private static final Map<UUID, Long> LAST_SHOCK = new ConcurrentHashMap<>();

    /**
     * Speed is compared directly with shockwaveMinImpactSpeed. mass and volume are checked only
     * against the config minimums, so they must use the same units as those settings.
     */
    public static void tryTrigger(ServerLevel level,
                                  ServerSubLevel sub,
                                  BoundingBox3ic plotBb,
                                  double mass,
                                  double volume,
                                  double impactSpeed,
                                  long gameTime) {
        if (!ImpactConfig.enabled || !ImpactConfig.shockwaveEnabled) return;
        if (level == null || sub == null || plotBb == null) return;
        if (mass < ImpactConfig.shockwaveMinMass) return;
        if (volume < ImpactConfig.shockwaveMinVolume) return;
        if (impactSpeed < ImpactConfig.shockwaveMinImpactSpeed) return;
        UUID id;
        try {
            id = sub.getUniqueId();
        } catch (Throwable ignored) {
            return;
        }
        if (id == null) return;
        Long last = LAST_SHOCK.get(id);
        // With a 40-tick cooldown, a shock at tick 100 blocks any full or FX-only trigger until
        // tick 140.
        if (last != null && gameTime - last < ImpactConfig.shockwaveCooldownTicks) return;

        // Plot centre of the bottom footprint, then transform to world space.
        double plotCx = (plotBb.minX() + plotBb.maxX() + 1.0) * 0.5;
        double plotCy = plotBb.minY() + 0.1;
        double plotCz = (plotBb.minZ() + plotBb.maxZ() + 1.0) * 0.5;
        // Block bounds are inclusive, so 1 is added. For minX 0 and maxX 3, the centre is 2.0 and
        // the half-width is 2.0.
        double halfX = Math.max(0.5, (plotBb.maxX() + 1.0 - plotBb.minX()) * 0.5);
        double halfZ = Math.max(0.5, (plotBb.maxZ() + 1.0 - plotBb.minZ()) * 0.5);
        double footprint = Math.max(halfX, halfZ);
        double worldCx, worldCy, worldCz;
        try {
            // The point sits just below the bottom face so that terrain sampling lands in the
            // ground beneath the subLevel. If the pose transform throws, the untransformed plot
            // coordinates are used instead.
            Vector3d p = sub.logicalPose().transformPosition(new Vector3d(plotCx, plotBb.minY() - 0.08, plotCz), new Vector3d());
            worldCx = p.x();
            worldCy = p.y();
            worldCz = p.z();
        } catch (Throwable ignored) {
            worldCx = plotCx; worldCy = plotCy; worldCz = plotCz;
        }

        // While a physics step is running only sounds and particles are played;
        // the crater and knockback wait for a later call outside the step.
        if (!hasTerrainContact(level, sub, worldCx, worldCy, worldCz, footprint)) return;
        if (isMidPhysicsStep()) {
            try {
                // The provisional radius ignores mass and speed. For example, a base of 3 and a
                // footprint of 4 give 3.72, clamped to between 2.5 and the maximum.
                double provisionalRadius = Mth.clamp(ImpactConfig.shockwaveBaseRadius + footprint * 0.18,
                        2.5, ImpactConfig.shockwaveMaxRadius);
                playSounds(level, worldCx, worldCy, worldCz, 1.0, impactSpeed);
                ServerImpactFx.spawnShockwave(level, worldCx, worldCy, worldCz, provisionalRadius, 1.0, impactSpeed);
            } catch (Throwable t) {
                SableDestructive.LOGGER.debug("[SD] shockwave FX failed: {}", t.toString());
            }
            return;
        }

        // The cooldown starts only when the full shockwave actually runs.
        LAST_SHOCK.put(id, gameTime);
        // Radius grows with the log of mass and linearly with excess impact speed.
        double normalizedMass = Math.max(1.0, mass / Math.max(1.0, ImpactConfig.shockwaveMinMass));
        double excessSpeed = Math.max(0.0, impactSpeed - ImpactConfig.shockwaveMinImpactSpeed);
        double radius = ImpactConfig.shockwaveBaseRadius
                + Math.log1p(normalizedMass - 1.0) * ImpactConfig.shockwaveRadiusPerMassLog
                + excessSpeed * ImpactConfig.shockwaveRadiusPerSpeed
                + footprint * 0.18;
        radius = Mth.clamp(radius, 2.5, ImpactConfig.shockwaveMaxRadius);

        // Severity multiplies the speed ratio by the cube root of the mass ratio. Speed 20 against
        // a minimum of 10, with a mass ratio of 8, gives 2 * 2 = 4, which is clamped to 3.0.
        double severity = Mth.clamp((impactSpeed / Math.max(1.0, ImpactConfig.shockwaveMinImpactSpeed))
                * Math.cbrt(Math.max(1.0, mass / Math.max(1.0, ImpactConfig.shockwaveMinMass))), 0.55, 3.0);

        // The steps run in order, so a throw in one skips the rest, for example knockback after a
        // failed crater.
        try {
            playSounds(level, worldCx, worldCy, worldCz, severity, impactSpeed);
            ServerImpactFx.spawnShockwave(level, worldCx, worldCy, worldCz, radius, severity, impactSpeed);
            craterWorld(level, sub, worldCx, worldCy, worldCz, radius, severity, impactSpeed, mass);
            knockbackEntities(level, sub, worldCx, worldCy, worldCz, radius, severity, impactSpeed);
        } catch (Throwable t) {
            CrashGuard.recordError(t);
            SableDestructive.LOGGER.warn("[SD] shockwave failed: {}", t.toString());
        }
    }

    /**
     * If the check throws, it reports being mid-step, so an uncertain state gets sounds and
     * particles only.
     */
    private static boolean isMidPhysicsStep() {
        try {
            return SubLevelPhysicsSystem.getCurrentlySteppingSystem() != null;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Samples a 3x3 grid just below the contact point. At least two solid
     * blocks that do not belong to the impacting subLevel count as terrain
     * contact.
     */
    private static boolean hasTerrainContact(ServerLevel level,
                                             ServerSubLevel impactSub,
                                             double cx,
                                             double cy,
                                             double cz,
                                             double footprint) {
        // The sample spacing is 45% of the footprint, clamped to 0.75..3. A footprint of 2 gives
        // 0.9, and a footprint of 10 gives 3.
        double sample = Math.min(3.0, Math.max(0.75, footprint * 0.45));
        double[] offsets = {0.0, -sample, sample};
        int solid = 0;
        for (double ox : offsets) {
            for (double oz : offsets) {
                BlockPos pos = BlockPos.containing(cx + ox, cy - 0.12, cz + oz);
                // Unloaded positions are skipped rather than loaded, and they do not count as
                // solid.
                if (!level.hasChunkAt(pos)) continue;
                try {
                    SubLevel owner = Sable.HELPER.getContaining(level, pos);
                    // The impacting subLevel's own blocks are skipped, but blocks of other
                    // subLevels still count as terrain.
                    if (owner == impactSub) continue;
                    BlockState state = level.getBlockState(pos);
                    if (state == null || state.isAir()) continue;
                    if (!state.getCollisionShape(level, pos).isEmpty()) solid++;
                } catch (Throwable ignored) { /* fail closed */ }
            }
        }
        // Two of the nine samples must be solid.
        return solid >= 2;
    }

    private static void playSounds(ServerLevel level, double x, double y, double z, double severity, double speed) {
        // Skipped entirely when FxBudget reports no player within 72 blocks.
        if (!FxBudget.playersNearby(level, x, y, z, 72.0)) return;
        // At severity 1 the boom volume is 1.3 and the rumble 1.05. Pitch falls with speed: 0 m/s
        // gives 0.94, 10 m/s gives 0.84, and 22 m/s or more gives 0.72.
        float boomVol = (float) Mth.clamp(0.85 + severity * 0.45, 0.9, 2.4);
        float rumbleVol = (float) Mth.clamp(0.7 + severity * 0.35, 0.7, 2.0);
        float pitch = (float) Mth.clamp(0.72 + (22.0 - Math.min(22.0, speed)) * 0.010, 0.65, 1.05);
        BlockPos pos = BlockPos.containing(x, y, z);
        // Each sound plays only if its registry entry is bound.
        if (ModSounds.SHOCKWAVE_BOOM.isBound()) {
            level.playSound(null, pos, ModSounds.SHOCKWAVE_BOOM.get(), SoundSource.BLOCKS, boomVol, pitch);
        }
        if (ModSounds.SHOCKWAVE_RUMBLE.isBound()) {
            level.playSound(null, pos, ModSounds.SHOCKWAVE_RUMBLE.get(), SoundSource.BLOCKS, rumbleVol, pitch * 0.9f);
        }
        if (ModSounds.CRATER_CRACK.isBound()) {
            level.playSound(null, pos, ModSounds.CRATER_CRACK.get(), SoundSource.BLOCKS, boomVol * 0.75f, pitch * 1.05f);
        }
    }

    private static void craterWorld(ServerLevel level,
                                    ServerSubLevel impactSub,
                                    double cx,
                                    double cy,
                                    double cz,
                                    double radius,
                                    double severity,
                                    double impactSpeed,
                                    double mass) {
        // The budget counts breaks across all rings and depths, and each loop level checks it.
        int budget = ImpactConfig.shockwaveMaxBreaks;
        int broken = 0;
        RandomSource random = level.getRandom();

        double speedSq = impactSpeed * impactSpeed;
        // Depth scales with the radius and is at least 1. Severity above 1.4 adds nothing. With
        // radius 6, factor 0.5 and severity 2, depth is 6*0.5*1.4 = 4.2.
        double depth = Math.max(1.0, radius * ImpactConfig.shockwaveCraterDepthFactor * Math.min(1.4, severity));
        int r = Mth.ceil(radius);
        int yTop = Mth.floor(cy + 1.0);
        int yBot = Mth.floor(cy - depth);
        int originX = Mth.floor(cx);
        int originZ = Mth.floor(cz);
        // The 0.35 pad lets cells whose centre is just outside the radius still count.
        double radiusSq = (radius + 0.35) * (radius + 0.35);
        // Severity 1 gives 30 and severity 3 reaches the cap of 66.
        double pressureFrontHardness = Mth.clamp(12.0 + severity * 18.0, 12.0, 66.0);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Concentric shells spread the crater outward instead of first
        // punching a straight column down through the centre.
        for (int ring = 0; ring <= r && broken < budget; ring++) {
            for (int dx = -ring; dx <= ring && broken < budget; dx++) {
                for (int dz = -ring; dz <= ring && broken < budget; dz++) {
                    int adx = Math.abs(dx), adz = Math.abs(dz);
                    double horizSq = (double) dx * dx + (double) dz * dz;
                    if (horizSq > radiusSq) continue;
                    double horiz = Math.sqrt(horizSq);
                    // Each ring keeps cells whose distance lies within 0.75 of the ring index, so
                    // no cell is visited twice. The outermost ring also keeps farther cells that
                    // are still inside the radius.
                    if (ring > 0 && horiz < ring - 0.75) continue;
                    if (horiz > ring + 0.75 && ring < r) continue;
                    // Skip the corners of the square ring near the edge of the circle.
                    if (adx == ring && adz == ring && horizSq > radiusSq * 0.92) continue;
                    // bowl is 1 at the centre and 0 at the radius, squared so depth falls off
                    // quickly. With depth 4.2 the centre digs ceil(4.2) = 5 layers and the rim
                    // ceil(1.47) = 2.
                    double bowl = 1.0 - horiz / Math.max(0.5, radius);
                    bowl *= bowl;
                    int localDepth = Math.max(1, Mth.ceil(depth * (0.35 + 0.65 * bowl)));
                    for (int dy = 0; dy < localDepth && broken < budget; dy++) {
                        int y = yTop - dy;
                        // The column stops once it passes the crater floor.
                        if (y < yBot) break;
                        cursor.set(originX + dx, y, originZ + dz);
                        if (!level.hasChunkAt(cursor)) continue;
                        // Never damage blocks that belong to a subLevel.
                        try {
                            SubLevel owner = Sable.HELPER.getContaining(level, cursor);
                            if (owner != null) continue;
                        } catch (Throwable ignored) { continue; }
                        BlockState state;
                        try {
                            state = level.getBlockState(cursor);
                        } catch (Throwable ignored) {
                            continue;
                        }
                        if (state == null || state.isAir()) continue;
                        // Blocks gated as impact-proof, and blocks with a negative destroy speed
                        // (which vanilla treats as unbreakable), are never removed.
                        if (ImpactBlockGate.isUnbreakableByImpact(state)) continue;
                        if (state.getDestroySpeed(level, cursor) < 0.0f) continue;

                        // Shockwave energy decays with radial distance.
                        double falloff = 1.0 + horizSq * 0.08;
                        // The factor mass/(mass+80) approaches 1 for heavy bodies. For speed 20,
                        // severity 2, mass 8000 and horizSq 4, this gives 400*2*0.99/1.32 ≈ 600.
                        double localSq = speedSq * severity * (mass / (mass + 80.0)) / falloff;
                        boolean inCore = horiz <= radius * 0.55;
                        // Cells within 55% of the radius receive 25% more modeled force.
                        double modeledSq = inCore ? localSq * 1.25 : localSq;
                        // Blocks that resist the modeled force can still break
                        // when soft, with a random chance that is higher near
                        // the centre of the bowl.
                        if (!BreakResolver.shouldBreakState(state, pressureFrontHardness, mass, modeledSq)) {
                            double toughness = BlockToughness.getBreakSpeed(state);
                            // Only blocks with a break speed of 6 or less get this fallback. They
                            // break with probability 0.70 + 0.25*bowl, which is 95% at the centre
                            // and 70% at the rim.
                            if (toughness > 6.0 || random.nextFloat() > 0.70f + bowl * 0.25f) continue;
                        }
                        // The immutable copy is needed because cursor keeps changing as the loops
                        // advance.
                        BlockPos immutable = cursor.immutable();
                        try {
                            VanishEffect.play(level, immutable, state, impactSpeed);
                            ImpactBlockBreak.destroyNoBlockDrop(level, immutable);
                            // Only a successful removal uses up budget. A failure is recorded and
                            // the loop moves on.
                            broken++;
                        } catch (Throwable t) {
                            CrashGuard.recordError(t);
                        }
                    }
                }
            }
        }
    }

    private static void knockbackEntities(ServerLevel level,
                                          ServerSubLevel impactSub,
                                          double cx,
                                          double cy,
                                          double cz,
                                          double radius,
                                          double severity,
                                          double impactSpeed) {
        // The box reaches reach blocks out to each side horizontally, 1.5 below the centre, and at
        // least 4 above it.
        double reach = radius + ImpactConfig.shockwaveEntityReachPad;
        AABB box = new AABB(cx - reach, cy - 1.5, cz - reach, cx + reach, cy + Math.max(4.0, radius * 0.6), cz + reach);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != null && e.isAlive() && !e.isSpectator())) {
            boolean onImpactSub = false;
            try {
                // If the lookup throws, the entity is treated as standing on the world, not on the
                // impacting subLevel.
                SubLevel tracking = Sable.HELPER.getTrackingSubLevel(living);
                onImpactSub = tracking == impactSub;
            } catch (Throwable ignored) { /* treat as world */ }

            double ex = living.getX() - cx;
            double ez = living.getZ() - cz;
            double horiz = Math.sqrt(ex * ex + ez * ez);
            // An entity exactly at the centre is pushed in a random horizontal direction at an
            // assumed distance of 1.
            if (horiz < 0.001) {
                double ang = living.getRandom().nextDouble() * Math.PI * 2.0;
                ex = Math.cos(ang);
                ez = Math.sin(ang);
                horiz = 1.0;
            }
            ex /= horiz;
            ez /= horiz;

            // At 4 blocks the falloff is 1/2.4 ≈ 0.42. Entities riding the impacting subLevel get
            // 1.45x this, and 1.25x more lift on top.
            double falloff = 1.0 / (1.0 + horiz * 0.35);
            if (onImpactSub) falloff *= 1.45;

            // The speed factor stops growing at 1.8, reached at 32.4 m/s, and
            // shockwaveKnockbackMax caps the horizontal push. Lift has no cap.
            double impulse = ImpactConfig.shockwaveKnockbackScale * severity * Math.min(1.8, impactSpeed / 18.0) * falloff;
            impulse = Math.min(ImpactConfig.shockwaveKnockbackMax, impulse);
            double up = ImpactConfig.shockwaveUpLift * (0.65 + severity * 0.35) * falloff;
            if (onImpactSub) up *= 1.25;

            Vec3 add = new Vec3(ex * impulse, up, ez * impulse);
            living.setDeltaMovement(living.getDeltaMovement().add(add));
            // hurtMarked makes vanilla send the new velocity to clients, and zeroing fallDistance
            // clears any fall already accumulated before the push.
            living.hurtMarked = true;
            living.hasImpulse = true;
            living.fallDistance = 0.0f;
        }
    }

    /**
     * Forgets all cooldowns, so every subLevel can trigger again at once.
     */
    public static void clear() {
        LAST_SHOCK.clear();
    }
}
