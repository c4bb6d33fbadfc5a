/*
 * Contacts reported by the physics solver are filtered and turned into BreakQueue entries, and the
 * server thread later resolves each entry into a vanished block, a detached sub-level, or damage
 * to the striking block. doCollision runs during the physics step and changes no blocks; its only
 * output is an entry handed to BreakQueue. processQueueEntry is the server-side consumer: it asks
 * BreakResolver for a verdict, then calls applyOutcome and penetrate. Detaches requested while a
 * step is running go into a capped, time-limited pending queue that drainPendingDetaches empties
 * outside the step. detachAsSubLevel assembles the cluster, and applyDetachInertia then kicks it.
 * The error counter, the contact counters and the detach rate state are static and shared by the
 * physics-side and server-side paths.
 */
package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.fx.ServerImpactFx;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Physics-thread collision callback.
 * <p>
 * The contact handler filters contacts by speed, samples the attacker's hardness and mass,
 * and queues accepted contacts in {@link BreakQueue}. Queued entries are resolved on the
 * server thread (vanish, detach into a sub-level, penetration).
 * <p>
 * Processing errors increment a counter that is logged against a limit of 32, which nothing
 * enforces; success resets it.
 */
public final class UniversalImpactCallback implements BlockSubLevelCollisionCallback {

    /**
     * The only instance, since the constructor is private; the callback keeps no per-instance
     * state, and everything it shares lives in static fields.
     */
    public static final UniversalImpactCallback INSTANCE = new UniversalImpactCallback();

    /**
     * Set back to 0 by each successful contact and each successful processQueueEntry. Raised by
     * failures in the callback, in entry processing, in the static-world vanish path and in
     * deferred detaches.
     */
    private static volatile int consecutiveErrors = 0;
    private static final int ERROR_TRIP_LIMIT = 32;

    // Contact counters for periodic health logging.
    private static final AtomicLong contactsThisStep = new AtomicLong();
    /**
     * Counts contacts rejected by either speed gate, the absoluteMaxSpeed ceiling as well as the
     * effective minimum; cleared only when the aggregate log line fires.
     */
    private static final AtomicLong droppedSlow      = new AtomicLong();
    /**
     * Counts contacts that passed every gate but that BreakQueue.offer refused.
     */
    private static final AtomicLong droppedQueueFull = new AtomicLong();
    /**
     * Wall-clock time of the last aggregate log line; starting at 0 lets the first 65536-contact
     * check log at once.
     */
    private static volatile long lastRateLogMs = 0L;

    private UniversalImpactCallback() {}

    /**
     * Returns NONE on every path, so the solver's contact response is never altered; the
     * callback's only effect is queueing work. The config switch and CrashGuard's emergency flag
     * are checked before any lookup.
     */
    @Override
    public CollisionResult sable$onCollision(
            BlockPos hitBlockPos, @Nullable BlockPos otherHitBlockPos,
            Vector3d impactPosition,
            double impactVelocity
    ) {
        if (!ImpactConfig.enabled) return CollisionResult.NONE;
        if (CrashGuard.isEmergencyDisabled()) return CollisionResult.NONE;
        try {
            CollisionResult result = doCollision(hitBlockPos, otherHitBlockPos, impactPosition, impactVelocity);
            consecutiveErrors = 0;
            return result;
        } catch (Throwable t) {
            // The throwable is swallowed after recording so a failure never propagates into the
            // solver step; only the log shows the running count.
            CrashGuard.recordError(t);
            SableDestructive.LOGGER.error("[Sable: Destructive] callback threw on physics thread (errors={}/{})",
                    ++consecutiveErrors, ERROR_TRIP_LIMIT, t);
            return CollisionResult.NONE;
        }
    }

    /**
     * Runs the gates in order from cheapest to costliest: arguments, speed, adaptive queue
     * pressure, level and build height, impact offset, mass sampling, then offer. Each rejection
     * returns before any world lookup that a later gate would need.
     */
    private CollisionResult doCollision(
            BlockPos localPos,
            @Nullable BlockPos otherHitBlockPos,
            Vector3d impactPosition,
            double normalSpeed
    ) {
        // With no hit block there is nothing to queue, and the later getX calls would fail.
        if (localPos == null) return CollisionResult.NONE;
        // NaN or infinite speeds would poison the squared energy and the offset scaling below, so
        // they are dropped before any arithmetic.
        if (Double.isNaN(normalSpeed) || Double.isInfinite(normalSpeed)) return CollisionResult.NONE;
        double absSpeed = Math.abs(normalSpeed);
        // Contacts faster than the configured ceiling are discarded outright rather than queued.
        if (absSpeed > ImpactConfig.absoluteMaxSpeed) {
            droppedSlow.incrementAndGet();
            return CollisionResult.NONE;
        }
        // Adaptive entry gate: when the BreakQueue is more than 75% full, raise
        // the effective min speed proportional to the overflow.
        double effectiveMinSpeed = Math.max(
                ImpactConfig.minBreakSpeed,
                ImpactConfig.impactDeadzoneSpeed);
        // Example: with a capacity of 1024 the threshold is 768; with 896 pending, over = 128 /
        // 256 = 0.5, so the minimum speed is multiplied by 2.5.
        int qlen = BreakQueue.pendingCount();
        // Flooring the capacity at 64 keeps threshold at least 48 and qcap - threshold at least
        // 16, so the division below never divides by zero.
        int qcap = Math.max(64, ImpactConfig.breakQueueCapacity);
        int threshold = (qcap * 3) >>> 2;  // 75%
        if (qlen > threshold) {
            double over = Math.min(1.0, (double) (qlen - threshold) / (qcap - threshold));
            // Up to +300% at saturation.
            effectiveMinSpeed *= (1.0 + 3.0 * over);
        }
        // These contacts are also counted toward the step total, but only queued contacts reach
        // the log check below.
        if (absSpeed < effectiveMinSpeed) {
            droppedSlow.incrementAndGet();
            contactsThisStep.incrementAndGet();
            return CollisionResult.NONE;
        }

        final int px = localPos.getX();
        final int py = localPos.getY();
        final int pz = localPos.getZ();

        ServerLevel serverLevel;
        try {
            // The level comes from the system currently stepping; outside a step there is none,
            // and the contact is dropped.
            SubLevelPhysicsSystem stepping = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
            if (stepping == null) return CollisionResult.NONE;
            serverLevel = stepping.getLevel();
            if (serverLevel == null) return CollisionResult.NONE;
        } catch (Throwable t) {
            return CollisionResult.NONE;
        }
        // Positions outside the build height cannot hold blocks, so queueing them would only waste
        // a queue slot.
        if (py < serverLevel.getMinBuildHeight() || py >= serverLevel.getMaxBuildHeight()) return CollisionResult.NONE;

        // Offset of the solver-provided impact position from the block centre.
        double tx = 0.0, ty = 0.0, tz = 0.0;
        // Without a solver impact point, effects are placed at the block centre and the offset
        // stays zero.
        double plotFxX = px + 0.5, plotFxY = py + 0.5, plotFxZ = pz + 0.5;
        if (impactPosition != null) {
            // Each component is sanitized so a NaN from the solver becomes 0 instead of reaching
            // the queue.
            plotFxX = sanitize(impactPosition.x);
            plotFxY = sanitize(impactPosition.y);
            plotFxZ = sanitize(impactPosition.z);
            tx = sanitize(impactPosition.x - (px + 0.5));
            ty = sanitize(impactPosition.y - (py + 0.5));
            tz = sanitize(impactPosition.z - (pz + 0.5));
            // Example: an offset of (0.5, 0, 0) at speed 10 gives tlen 0.5 and w = 20, so the
            // stored offset is (10, 0, 0); its length now equals min(speed, 20).
            double tlen = Math.sqrt(tx * tx + ty * ty + tz * tz);
            // Near-zero offsets are left as they are; penetrationDirection later treats them as
            // having no direction.
            if (tlen > 1.0e-4) {
                // Scale the offset vector to the impact speed, capped at 20.
                double w = Math.min(absSpeed, 20.0) / tlen;
                tx *= w; ty *= w; tz *= w;
            }
        }

        // Snapshot the attacker (other) block's hardness/mass at contact time
        // for the worker. Both stay 0 when there is no other block or it is air.
        double attackerHardness = 0.0;
        double attackerMass     = 0.0;
        // The other block is read as it stands during the contact, so the server-side resolution
        // uses these values even if the block has changed since.
        if (otherHitBlockPos != null) {
            try {
                BlockState other = serverLevel.getBlockState(otherHitBlockPos);
                if (other != null && !other.isAir()) {
                    // Both lookups sit in one try, so a failure in the mass lookup still leaves
                    // the hardness value already read.
                    attackerHardness = BlockToughness.getBreakSpeed(other);
                    attackerMass     = MassLookup.getMass(serverLevel, otherHitBlockPos, other);
                }
            } catch (Throwable ignored) { /* fall back to 0 */ }
        }
        // When the attacker block is inside a ServerSubLevel, use that
        // sub-level's full mass if it is larger.
        if (attackerMass < 50.0 && otherHitBlockPos != null) {
            // Through this, a single light block on a moving body strikes with the whole body's
            // mass; a lookup failure keeps the block-level value.
            try {
                SubLevel otherOwner = Sable.HELPER.getContaining(serverLevel, otherHitBlockPos);
                if (otherOwner instanceof ServerSubLevel otherServer && !otherServer.isRemoved()) {
                    attackerMass = Math.max(attackerMass, subLevelMassKg(otherServer));
                }
            } catch (Throwable ignored) { /* leave as-is */ }
        }
        // Still light: fall back to the mass of the sub-level containing the hit block.
        if (attackerMass < 50.0) {
            try {
                // The hit block's own body is used last, so two bodies that touch still get a
                // body-scale mass when the other side is static.
                SubLevel hitOwner = Sable.HELPER.getContaining(serverLevel, localPos);
                if (hitOwner instanceof ServerSubLevel serverHit && !serverHit.isRemoved()) {
                    attackerMass = Math.max(attackerMass, subLevelMassKg(serverHit));
                }
            } catch (Throwable ignored) { /* leave as-is */ }
        }

        // immutable() copies any mutable position, so the entry cannot change if the solver reuses
        // its BlockPos. Speed is passed both signed and squared.
        boolean accepted = BreakQueue.offer(
                serverLevel,
                localPos.immutable(),
                otherHitBlockPos == null ? null : otherHitBlockPos.immutable(),
                tx, ty, tz,
                normalSpeed,
                absSpeed * absSpeed,
                attackerHardness,
                attackerMass,
                plotFxX, plotFxY, plotFxZ
        );
        // A refused offer is counted but not retried; the contact is simply lost.
        if (!accepted) {
            droppedQueueFull.incrementAndGet();
        }
        long totalThisStep = contactsThisStep.incrementAndGet();
        // Rate-limited aggregate log: checked every 65536 contacts, at most one line per 2s.
        if ((totalThisStep & 0xFFFFL) == 0L) {
            long now = System.currentTimeMillis();
            if (now - lastRateLogMs > 2000L) {
                lastRateLogMs = now;
                // getAndSet reads and clears each counter in one step, so each logged window
                // starts from zero.
                long slow = droppedSlow.getAndSet(0L);
                long full = droppedQueueFull.getAndSet(0L);
                contactsThisStep.set(0L);
                SableDestructive.LOGGER.info(
                        "[SD] contacts/2s={} dropped_slow={} dropped_full={} queued={} v={}",
                        totalThisStep, slow, full, BreakQueue.pendingCount(), normalSpeed);
            }
        }
        // The result is NONE even for accepted contacts; all effects happen later on the server
        // thread.
        return CollisionResult.NONE;
    }

    /**
     * Maps NaN and infinities to 0 and passes finite values through unchanged.
     */
    private static double sanitize(double v) {
        return (Double.isNaN(v) || Double.isInfinite(v)) ? 0.0 : v;
    }

    /**
     * Body mass in kilograms, delegated to MassLookup so both mass sources use one lookup.
     */
    private static double subLevelMassKg(ServerSubLevel sub) {
        return MassLookup.getSubLevelMassKg(sub);
    }

    /**
     * Server-tick consumer: dealt-energy formula → vanish or detach.
     * Runs on the server thread.
     */
    public static void processQueueEntry(BreakQueue.Entry e) {
        // The same switches as the callback are checked again, because entries queued before a
        // disable must not act after it.
        if (!ImpactConfig.enabled || CrashGuard.isEmergencyDisabled()) return;
        ServerLevel lvl = null;
        BlockPos pos = null;
        BlockState snapshot = null;
        try {
            lvl = e.level();
            if (lvl == null) return;
            // The entry stores the position packed as a long; BlockPos.of decodes it.
            pos = BlockPos.of(e.packedPos());
            // The chunk may have unloaded since enqueue.
            if (!lvl.hasChunkAt(pos)) return;

            BlockState stateForMass;
            SubLevel owner = null;
            boolean isSubLevelBlock;
            try {
                // A lookup failure is treated as a sub-level block, so an uncertain block never
                // takes the static-world path below.
                owner = Sable.HELPER.getContaining(lvl, pos);
                isSubLevelBlock = owner != null && !owner.isRemoved();
            } catch (Throwable ignored) { isSubLevelBlock = true; /* treat as a sub-level block */ }
            if (isSubLevelBlock && DetachRegistry.isBreakImmune(owner)) {
                return;
            }
            // Static-world blocks break or survive whole: no outcome roll and no detach, only
            // vanish plus penetration confined to the static world.
            if (!isSubLevelBlock) {
                // Static-world fallback, only when the config allows world blocks to be affected.
                if (ImpactConfig.affectOnlySubLevelBlocks) return;
                BlockState wstate;
                try { wstate = lvl.getBlockState(pos); } catch (Throwable t) { return; }
                if (wstate == null || wstate.isAir()) return;
                if (ImpactBlockGate.isUnbreakableByImpact(wstate)) return;
                // A negative destroy speed is the vanilla marker for unbreakable blocks such as
                // bedrock.
                if (wstate.getDestroySpeed(lvl, pos) < 0.0F) return;

                // The verdict uses the mass and hardness captured at contact time together with
                // the squared speed.
                BreakResolver.Verdict worldVerdict = BreakResolver.evaluate(
                        wstate, e.attackerHardness(), e.attackerMass(), e.sq());
                if (!worldVerdict.breaks()) {
                    // The world block survives; the attacker may take damage instead.
                    if (worldVerdict.damagesAttacker()) damageAttackerContact(e, wstate);
                    return;
                }
                snapshot = wstate;
                try {
                    // Effects play before removal so they can still use the block state. penetrate
                    // receives a null owner, which keeps it inside the static world.
                    VanishEffect.play(lvl, pos, wstate, Math.sqrt(e.sq()));
                    safeSetAir(lvl, pos);
                    penetrate(lvl, pos, null, e, worldVerdict.remainingEnergy(), worldVerdict.severity());
                } catch (Throwable inner) {
                    // Only the snapshot is restored; blocks already removed by penetrate stay
                    // removed.
                    consecutiveErrors++;
                    CrashGuard.recordError(inner);
                    tryRestore(lvl, pos, snapshot);
                }
                return;
            }
            // Sub-level path: the block is read fresh, since it may have changed since the contact
            // was queued.
            try { stateForMass = lvl.getBlockState(pos); } catch (Throwable t) { return; }
            if (stateForMass == null || stateForMass.isAir()) return;
            if (ImpactBlockGate.isUnbreakableByImpact(stateForMass)) return;

            BreakResolver.Verdict verdict = BreakResolver.evaluate(
                    stateForMass, e.attackerHardness(), e.attackerMass(), e.sq());
            if (!verdict.breaks()) {
                // The defender survives; the attacker may take damage instead.
                if (verdict.damagesAttacker()) damageAttackerContact(e, stateForMass);
                return;
            }
            snapshot = stateForMass;

            // The verdict only decides whether the block breaks; this roll decides how, using the
            // level's random source.
            Outcome outcome = BreakResolver.rollOutcomePhysical(
                    stateForMass, e.attackerMass(), e.attackerHardness(), e.sq(), lvl.getRandom());
            try {
                // applyOutcome receives the entry's normal() value as its speed argument.
                // penetrate receives the owner, so breakage never crosses into another body.
                applyOutcome(lvl, pos, stateForMass, outcome,
                        e.tx(), e.ty(), e.tz(), e.normal(),
                        e.worldFxX(), e.worldFxY(), e.worldFxZ());
                // A successful defender break may continue into the blocks behind it.
                penetrate(lvl, pos, owner, e, verdict.remainingEnergy(), verdict.severity());
            } catch (Throwable inner) {
                CrashGuard.recordError(inner);
                SableDestructive.LOGGER.error(
                        "[Sable: Destructive] outcome application threw — rolling back block at {} (errors={}/{})",
                        pos, ++consecutiveErrors, ERROR_TRIP_LIMIT, inner);
                // Rollback happens only when applyOutcome or penetrate throws; a verdict that did
                // not break never reaches here.
                tryRestore(lvl, pos, snapshot);
                return;
            }
            // Reaching this line means the block was evaluated and its outcome applied without
            // error.
            consecutiveErrors = 0;
        } catch (Throwable t) {
            CrashGuard.recordError(t);
            SableDestructive.LOGGER.error("[Sable: Destructive] outcome processing failed (errors={}/{})",
                    ++consecutiveErrors, ERROR_TRIP_LIMIT, t);
            // If a snapshot was taken, restore the block in case it was mutated.
            if (lvl != null && pos != null && snapshot != null) tryRestore(lvl, pos, snapshot);
        }
    }

    /** Restore the captured state if the current state diverged. Defensive; never throws. */
    private static void tryRestore(ServerLevel level, BlockPos pos, BlockState snapshot) {
        // Missing arguments make this a no-op, so callers can pass whatever they collected before
        // a failure.
        if (level == null || pos == null || snapshot == null) return;
        try {
            if (!level.hasChunkAt(pos)) return;
            BlockState current = level.getBlockState(pos);
            // Block states are canonical shared instances, so a reference comparison detects any
            // change and skips a pointless rewrite.
            if (current == snapshot) return;
            // Flags 11 = UPDATE_NEIGHBORS | UPDATE_CLIENTS | UPDATE_IMMEDIATE.
            level.setBlock(pos, snapshot, 11);
        } catch (Throwable t) {
            SableDestructive.LOGGER.warn("[Sable: Destructive] rollback failed at {}: {}", pos, t.toString());
        }
    }

    /**
     * Apply damage to the attacker-side contact block when the defender did not break.
     * Uses the defender's hardness / mass as the attacker against the attacker block,
     * with the same closing speed².
     *
     * <p>If the attacker block (at {@link BreakQueue.Entry#otherPackedPos}) breaks, it
     * vanishes with VanishEffect — no detach, no penetration.
     *
     * <p>If the attacker block is unknown, in the static world, or the same as the
     * defender, this is a no-op.
     */
    private static void damageAttackerContact(BreakQueue.Entry e, BlockState defenderState) {
        // The roles are swapped: the struck block's hardness and mass act on the striking block,
        // at the same squared speed.
        if (!ImpactConfig.selfDamageEnabled) return;
        if (!e.hasOtherPos()) return;
        ServerLevel level = e.level();
        BlockPos attackerPos = BlockPos.of(e.otherPackedPos());
        if (level == null) return;
        // When the two positions are equal, the block would damage itself; it is skipped.
        if (attackerPos.equals(BlockPos.of(e.packedPos()))) return;   // self-hit — ignore
        if (!level.hasChunkAt(attackerPos)) return;
        try {
            SubLevel attackerOwner = Sable.HELPER.getContaining(level, attackerPos);
            // Static-world attackers (attackerOwner == null) take no damage.
            if (attackerOwner == null || attackerOwner.isRemoved()) return;
            if (DetachRegistry.isBreakImmune(attackerOwner)) return;
            BlockState attackerState = level.getBlockState(attackerPos);
            if (attackerState == null || attackerState.isAir()) return;
            if (ImpactBlockGate.isUnbreakableByImpact(attackerState)) return;
            // The struck block's values come from BlockToughness alone, not from MassLookup or a
            // body mass, so a heavy body does not amplify this erosion.
            double dH = BlockToughness.getBreakSpeed(defenderState);
            double dM = BlockToughness.getMassKg(defenderState);
            BreakResolver.Verdict erosion = BreakResolver.evaluate(attackerState, dH, dM, e.sq());
            if (!erosion.breaks()) return;
            // A broken striking block always vanishes; self-damage never detaches a cluster or
            // penetrates further.
            VanishEffect.play(level, attackerPos, attackerState, Math.sqrt(e.sq()));
            safeSetAir(level, attackerPos);
        } catch (Throwable t) {
            SableDestructive.LOGGER.debug("[SD] attacker self-damage skipped: {}", t.toString());
        }
    }

    /**
     * Carries a break on through up to two further blocks along one axis, each of which must break
     * under a decayed energy and be paid for from remainingEnergy.
     */
    private static void penetrate(ServerLevel level, BlockPos seed, @Nullable SubLevel seedOwner,
            BreakQueue.Entry e, double remainingEnergy, double severity) {
        // No energy left, or zero speed, means nothing can be carried on.
        if (!ImpactConfig.penetrationEnabled || remainingEnergy <= 0.0 || e.sq() <= 0.0) return;
        if (ImpactConfig.penetrationMaxBlocks <= 0) return;
        // Cheap gates before touching BlockState/Sable lookups.
        if (severity < ImpactConfig.penetrationMinSeverity) return;
        double impactSpeed = Math.sqrt(e.sq());
        // Example: with minBreakSpeed 6 the gate is max(20, 15) = 20, so impacts below speed 20
        // never penetrate.
        if (impactSpeed < Math.max(20.0, ImpactConfig.minBreakSpeed * 2.5)) return;
        // The direction comes from the stored impact offset; an offset near zero yields null, and
        // penetration stops.
        Direction dir = penetrationDirection(e.tx(), e.ty(), e.tz());
        if (dir == null) return;
        double energy = remainingEnergy;
        // The configured depth is clamped to 0..2, so larger settings still stop two blocks deep.
        int maxDepth = Math.max(0, Math.min(2, ImpactConfig.penetrationMaxBlocks));
        for (int depth = 1; depth <= maxDepth && energy > 0.0; depth++) {
            BlockPos next = seed.relative(dir, depth);
            if (!level.hasChunkAt(next)) break;
            try {
                SubLevel owner = Sable.HELPER.getContaining(level, next);
                // A null seed owner keeps the walk in the static world; otherwise every block must
                // belong to the very same sub-level.
                if (seedOwner == null ? owner != null : owner != seedOwner) return;
                BlockState state = level.getBlockState(next);
                // Air is skipped but still uses up a depth step, so a gap shortens the remaining
                // reach.
                if (state == null || state.isAir()) continue;
                if (ImpactBlockGate.isUnbreakableByImpact(state)) return;
                // The squared speed decays by a factor of 0.88 per step: to 0.88 at depth 1 and
                // 0.7744 at depth 2.
                double falloffSq = e.sq() * Math.pow(0.88, depth);
                BreakResolver.Verdict nextVerdict = BreakResolver.evaluate(
                        state, e.attackerHardness(), e.attackerMass(), falloffSq);
                if (!nextVerdict.breaks()) return;
                // The cost is at least 1, so each broken block drains energy even when the verdict
                // reports no fracture cost.
                double need = Math.max(1.0, nextVerdict.fractureCost());
                if (energy < need) return;
                VanishEffect.play(level, next, state, Math.sqrt(falloffSq));
                safeSetAir(level, next);
                // Example: energy 10, cost 4 and retention 0.5 leave 3 for the next block;
                // retention is clamped to 0..1.
                energy = (energy - need) * Math.max(0.0, Math.min(1.0, ImpactConfig.penetrationEnergyRetention));
            } catch (Throwable ignored) {
                return;
            }
        }
    }

    /**
     * The largest offset component picks the axis, and the step goes opposite its sign, into the
     * block: a contact on the +x side moves WEST.
     */
    private static Direction penetrationDirection(double tx, double ty, double tz) {
        double ax = Math.abs(tx), ay = Math.abs(ty), az = Math.abs(tz);
        double max = Math.max(ax, Math.max(ay, az));
        if (max < 1.0e-4) return null;
        // Ties go to x before y and y before z, so (1, 1, 0) resolves to the x axis.
        if (ax >= ay && ax >= az) return tx > 0.0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return ty > 0.0 ? Direction.DOWN : Direction.UP;
        return tz > 0.0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** Apply the rolled outcome to the broken block. */
    private static void applyOutcome(ServerLevel level, BlockPos pos, BlockState state,
                                     Outcome outcome, double tx, double ty, double tz,
                                     double speed, double worldFxX, double worldFxY, double worldFxZ) {
        // Every branch removes the block through destroyNoBlockDrop, unless the detach is deferred
        // or succeeds.
        switch (outcome) {
            case VANISH:
                VanishEffect.play(level, pos, state, Math.abs(speed));
                safeSetAir(level, pos);
                break;
            case DETACH:
                if (!ImpactConfig.allowDetach) {
                    // Detach disabled: fall back to a plain vanish.
                    VanishEffect.play(level, pos, state, Math.abs(speed));
                    safeSetAir(level, pos);
                    break;
                }
                // Assembling sub-levels during a physics step is avoided; the detach is queued and
                // done later by drainPendingDetaches.
                if (ImpactConfig.deferDetachOneTick || isMidPhysicsStep()) {
                    enqueueDeferredDetach(level, pos, state, tx, ty, tz, speed, worldFxX, worldFxY, worldFxZ);
                } else {
                    try {
                        // A detach that fails with an exception falls back to a vanish, so the
                        // block is still removed.
                        detachAsSubLevel(level, pos, state, tx, ty, tz, speed, worldFxX, worldFxY, worldFxZ);
                    } catch (Throwable t) {
                        SableDestructive.LOGGER.debug(
                                "[Sable: Destructive] sub-level detach failed, vanishing: {}", t.toString());
                        VanishEffect.play(level, pos, state, Math.abs(speed));
                        safeSetAir(level, pos);
                    }
                }
                break;
            // Handled the same as VANISH: the block is removed through destroyNoBlockDrop.
            case VANILLA_DROP:
                VanishEffect.play(level, pos, state, Math.abs(speed));
                safeSetAir(level, pos);
                break;
            // Unknown outcomes leave the block untouched.
            default:
                break;
        }
    }

    /**
     * A failed check counts as mid-step, so callers take the safer deferred path.
     */
    private static boolean isMidPhysicsStep() {
        try {
            return SubLevelPhysicsSystem.getCurrentlySteppingSystem() != null;
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Holds everything detachAsSubLevel needs, plus the enqueue time that drainPendingDetaches
     * checks against the time limit.
     */
    private record PendingDetach(
            ServerLevel level, BlockPos pos, BlockState state,
            double tx, double ty, double tz, double normalSpeed,
            double worldFxX, double worldFxY, double worldFxZ, long enqueuedAtMs
    ) {}

    /**
     * Filled from both the outcome path and explosion handling, and drained by
     * drainPendingDetaches in budgeted batches.
     */
    private static final ConcurrentLinkedQueue<PendingDetach> PENDING_DETACH = new ConcurrentLinkedQueue<>();
    /**
     * Kept alongside the queue because ConcurrentLinkedQueue.size() walks every element; this
     * counter makes the cap check constant time.
     */
    private static final AtomicInteger PENDING_DETACH_SIZE = new AtomicInteger();
    /**
     * The cap compares against the counter, not the queue itself.
     */
    private static final int PENDING_DETACH_CAP = 64;
    /**
     * Entries older than five seconds are dropped unprocessed when drained.
     */
    private static final long PENDING_DETACH_TTL_MS = 5_000L;

    private static void enqueueDeferredDetach(ServerLevel level, BlockPos pos, BlockState state,
                                              double tx, double ty, double tz, double normalSpeed,
                                              double worldFxX, double worldFxY, double worldFxZ) {
        // A full queue degrades to an immediate vanish instead of growing, so the block is still
        // removed.
        if (PENDING_DETACH_SIZE.get() >= PENDING_DETACH_CAP) {
            VanishEffect.play(level, pos, state, Math.abs(normalSpeed));
            safeSetAir(level, pos);
            return;
        }
        // The counter is raised before the offer; every poll and removal lowers it again.
        PENDING_DETACH_SIZE.incrementAndGet();
        PENDING_DETACH.offer(new PendingDetach(level, pos.immutable(), state,
                tx, ty, tz, normalSpeed, worldFxX, worldFxY, worldFxZ, System.currentTimeMillis()));
    }

    /**
     * Queue an explosion-hit block for a deferred sub-level detach, if it still
     * matches {@code state} and belongs to a live, non-immune sub-level.
     *
     * @return true when the block was queued for detach. False leaves the caller
     * free to handle the block itself.
     */
    public static boolean enqueueExplosionDetach(ServerLevel level, BlockPos storagePos, BlockState state,
                                                 double outwardX, double outwardY, double outwardZ, double speed,
                                                 double worldX, double worldY, double worldZ) {
        // All guards return false without changing anything, so the caller can still handle the
        // block its own way.
        if (level == null || storagePos == null || state == null || !level.hasChunkAt(storagePos)) return false;
        try {
            BlockState live = level.getBlockState(storagePos);
            // The reference check rejects a block that changed after the explosion sampled it.
            if (live == null || live.isAir() || live != state) return false;
            SubLevel owner = Sable.HELPER.getContaining(level, storagePos);
            if (owner == null || owner.isRemoved() || DetachRegistry.isBreakImmune(owner)) return false;
            // Example: with minBreakSpeed 6, an outward push of speed 2 is raised to 6, and the
            // offset becomes the negated outward vector times 6.
            double s = Math.max(ImpactConfig.minBreakSpeed, Math.abs(speed));
            // The explosion direction points outward; invert it to match the
            // impact offset convention used by the detach path.
            enqueueDeferredDetach(level, storagePos, state,
                    -outwardX * s, -outwardY * s, -outwardZ * s, s,
                    worldX, worldY, worldZ);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Runs only outside a physics step, and processes at most a budgeted number of entries per
     * call.
     */
    public static void drainPendingDetaches() {
        if (!ImpactConfig.enabled || CrashGuard.isEmergencyDisabled()) return;
        if (PENDING_DETACH.isEmpty()) return;
        if (isMidPhysicsStep()) return;
        long now = System.currentTimeMillis();
        // Example: maxDetachesPerSecond 20 gives 20 / 4 + 1 = 6 entries per call; the budget is
        // never below 1.
        int budget = Math.max(1, ImpactConfig.maxDetachesPerSecond / 4 + 1);
        for (int i = 0; i < budget; i++) {
            PendingDetach pd = PENDING_DETACH.poll();
            if (pd == null) break;
            // The counter is lowered on every poll, including entries that are skipped below, so
            // it stays in step with the queue.
            PENDING_DETACH_SIZE.decrementAndGet();
            // Stale entries are discarded without touching the world.
            if (now - pd.enqueuedAtMs > PENDING_DETACH_TTL_MS) continue;
            if (pd.level == null) continue;
            ServerLevel lvl = pd.level;
            try {
                if (lvl.getServer() == null || !lvl.getServer().isRunning()) continue;
                if (!lvl.hasChunkAt(pd.pos)) continue;
                BlockState current = lvl.getBlockState(pd.pos);
                // The block must still be the exact queued state; a replaced or removed block is
                // left alone.
                if (current == null || current.isAir() || current != pd.state) continue;
                detachAsSubLevel(lvl, pd.pos, pd.state, pd.tx, pd.ty, pd.tz, pd.normalSpeed, pd.worldFxX, pd.worldFxY, pd.worldFxZ);
            } catch (Throwable t) {
                consecutiveErrors++;
                CrashGuard.recordError(t);
                SableDestructive.LOGGER.error(
                        "[Sable: Destructive] deferred detach failed at {}", pd.pos, t);
                // A failed detach removes the block, so it is not left half-processed.
                safeSetAir(lvl, pd.pos);
            }
        }
    }

    /**
     * Removes only entries for the given level, matched by reference; the one-element array lets
     * the lambda count them.
     */
    public static void clearPendingDetachesForLevel(ServerLevel target) {
        if (target == null) return;
        int[] removed = {0};
        PENDING_DETACH.removeIf(pd -> {
            if (pd.level == target) {
                removed[0]++;
                return true;
            }
            return false;
        });
        // The counter is lowered by exactly the number removed, so it keeps matching the queue.
        if (removed[0] > 0) PENDING_DETACH_SIZE.addAndGet(-removed[0]);
    }

    /**
     * Drops every pending detach and zeroes the counter to match.
     */
    public static void clearPendingDetaches() {
        PENDING_DETACH.clear();
        PENDING_DETACH_SIZE.set(0);
    }

    /**
     * Every removal in this class goes through this method, so none of them produce drops.
     */
    private static void safeSetAir(ServerLevel level, BlockPos pos) {
        ImpactBlockBreak.destroyNoBlockDrop(level, pos);
    }

    // ---- Sable sub-level detach ---------------------------------------------------------------------------

    /** Time of the last detach, for the configured cooldown. */
    private static final AtomicLong LAST_DETACH_MS = new AtomicLong(0L);
    // One-second detach rate window.
    private static final AtomicLong DETACH_WINDOW_START_MS = new AtomicLong(0L);
    /**
     * Incremented for every attempt that passes the cooldown, and cleared when the one-second
     * window rolls over.
     */
    private static final AtomicInteger DETACH_THIS_SECOND = new AtomicInteger(0);

    /** Break a connected block cluster into its own physics object via Sable's assembly API. */
    private static void detachAsSubLevel(ServerLevel level, BlockPos pos, BlockState state,
                                         double tx, double ty, double tz, double normalSpeed,
                                         double worldFxX, double worldFxY, double worldFxZ) {
        // Nothing is done while the server is stopping or gone.
        if (level == null || level.getServer() == null || !level.getServer().isRunning()) return;
        // Defer while a physics step is running.
        try {
            // A call made during a step, directly or via a failed check, is turned back into a
            // deferred entry.
            if (SubLevelPhysicsSystem.getCurrentlySteppingSystem() != null) {
                enqueueDeferredDetach(level, pos, state, tx, ty, tz, normalSpeed, worldFxX, worldFxY, worldFxZ);
                return;
            }
        } catch (Throwable t) {
            enqueueDeferredDetach(level, pos, state, tx, ty, tz, normalSpeed, worldFxX, worldFxY, worldFxZ);
            return;
        }
        long now = System.currentTimeMillis();
        // Inside the cooldown the block vanishes instead of detaching.
        if (now - LAST_DETACH_MS.get() < ImpactConfig.detachCooldownMs) {
            VanishEffect.play(level, pos, state, Math.abs(normalSpeed));
            safeSetAir(level, pos);
            return;
        }
        // Reset the rate window once it is older than 1s.
        long windowStart = DETACH_WINDOW_START_MS.get();
        // Example: a window started at t and checked at t + 1001 ms restarts, and the count
        // returns to 0.
        if (now - windowStart > 1000) {
            DETACH_WINDOW_START_MS.set(now);
            DETACH_THIS_SECOND.set(0);
        }
        // The count is raised before the remaining checks, so attempts rejected further down still
        // use up this second's allowance.
        if (DETACH_THIS_SECOND.incrementAndGet() > ImpactConfig.maxDetachesPerSecond) {
            VanishEffect.play(level, pos, state, Math.abs(normalSpeed));
            safeSetAir(level, pos);
            return;
        }
        double speed = Math.abs(normalSpeed);
        // Speeds above the configured ceiling, or not finite, vanish the block instead of
        // detaching it.
        if (Double.isNaN(speed) || Double.isInfinite(speed) || speed > ImpactConfig.detachSafeSpeedCeiling) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }
        // The limit on live detached bodies is floored at 8, whatever the config says.
        if (DetachRegistry.size() >= Math.max(8, ImpactConfig.maxActiveDetachedSubLevels)) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }

        if (!level.hasChunkAt(pos)) return;
        BlockState live;
        try { live = level.getBlockState(pos); } catch (Throwable t) { return; }
        // A block that changed since it was queued is left untouched, and no vanish plays.
        if (live == null || live.isAir() || live != state) return;
        SubLevel parent;
        try {
            parent = Sable.HELPER.getContaining(level, pos);
        } catch (Throwable t) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }
        // The cooldown is only registered after the early-outs above.
        if (parent == null || parent.isRemoved()) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }
        if (DetachRegistry.isBreakImmune(parent)) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }
        // Only from here on is an assembly attempted, so earlier vanish fallbacks leave the
        // cooldown unchanged.
        LAST_DETACH_MS.set(now);

        // Fall back to a single-block list when ClusterPlanner throws.
        List<BlockPos> cluster;
        try {
            // A null or empty plan also falls back to a single vanish below.
            cluster = ClusterPlanner.plan(level, pos, speed, level.getRandom(), tx, ty, tz);
        } catch (Throwable t) {
            cluster = Collections.singletonList(pos);
        }
        if (cluster == null || cluster.isEmpty()) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }
        // Keep only loaded, non-air cluster blocks still owned by the parent.
        ArrayList<BlockPos> liveCluster = new ArrayList<>(cluster.size());
        // Blocks that are unloaded, air, or belong to another body are dropped; a lookup failure
        // skips that block.
        for (BlockPos bp : cluster) {
            try {
                if (!level.hasChunkAt(bp)) continue;
                BlockState bs = level.getBlockState(bp);
                if (bs == null || bs.isAir()) continue;
                SubLevel owner = Sable.HELPER.getContaining(level, bp);
                if (owner == parent && !owner.isRemoved()) liveCluster.add(bp);
            } catch (Throwable ignored) { }
        }
        if (liveCluster.isEmpty()) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }
        cluster = liveCluster;

        // Bounding box from the min/max corners, max exclusive.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // Example: blocks at x = 3 and x = 5 give minX 3 and maxX 5, stored as the exclusive bound
        // 6.
        for (BlockPos bp : cluster) {
            minX = Math.min(minX, bp.getX()); minY = Math.min(minY, bp.getY()); minZ = Math.min(minZ, bp.getZ());
            maxX = Math.max(maxX, bp.getX()); maxY = Math.max(maxY, bp.getY()); maxZ = Math.max(maxZ, bp.getZ());
        }
        BoundingBox3i bb = new BoundingBox3i(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);

        // Snapshot the cluster's block states for the impact effect.
        ArrayList<BlockState> clusterSnapshot =
                new ArrayList<>(cluster.size());
        try {
            // States are read in cluster order, so index i of the snapshot matches cluster
            // position i.
            for (BlockPos bp : cluster) clusterSnapshot.add(level.getBlockState(bp));
        } catch (Throwable t) { return; }

        ServerImpactFx.playCluster(level, cluster, clusterSnapshot, speed);

        // Copy the parent's user data so it can be carried over to the detached body.
        CompoundTag parentUserData = null;
        // A copy is taken so later changes to the parent's tag do not reach the detached body.
        if (parent instanceof ServerSubLevel parentServer) {
            try {
                CompoundTag tag = parentServer.getUserDataTag();
                if (tag != null) parentUserData = tag.copy();
            } catch (Throwable ignored) { }
        }
        try {
            // The parent is checked again after planning and effects; if it is gone, the whole
            // cluster is cleared instead of assembled.
            if (parent.isRemoved()) {
                VanishEffect.play(level, pos, state, speed);
                for (BlockPos bp : cluster) {
                    safeSetAir(level, bp);
                }
                return;
            }
        } catch (Throwable t) {
            VanishEffect.play(level, pos, state, speed);
            safeSetAir(level, pos);
            return;
        }

        ServerSubLevel detached;
        try {
            // The first cluster block is passed as the first argument, and the list and box as
            // computed above.
            detached = SubLevelAssemblyHelper.assembleBlocks(level, cluster.get(0), cluster, bb);
        } catch (Throwable t) {
            // Vanish every cluster member so no half-clustered blocks stay in the world.
            SableDestructive.LOGGER.warn(
                    "[Sable: Destructive] cluster assembly failed — vanishing {} blocks ({})",
                    cluster.size(), t.toString());
            for (BlockPos bp : cluster) {
                try { VanishEffect.play(level, bp, level.getBlockState(bp), speed); } catch (Throwable ignored) {}
                safeSetAir(level, bp);
            }
            return;
        }
        // A null or already removed result clears the cluster without effects.
        if (detached == null || detached.isRemoved()) {
            // Assembly refused: clear the cluster blocks.
            for (BlockPos bp : cluster) {
                safeSetAir(level, bp);
            }
            return;
        }

        // A failure to copy the data is logged, and the detach still counts.
        if (parentUserData != null) {
            try {
                detached.setUserDataTag(parentUserData);
            } catch (Throwable t) {
                SableDestructive.LOGGER.debug("[Sable: Destructive] failed to copy parent user_data NBT: {}", t.toString());
            }
        }

        try {
            // The kick is skipped once the parent is gone, and a failure is only logged, since the
            // body already exists.
            if (!parent.isRemoved()) applyDetachInertia(level, parent, detached, tx, ty, tz, speed);
        } catch (Throwable t) {
            SableDestructive.LOGGER.debug("[Sable: Destructive] detach kick failed (continuing): {}", t.toString());
        }

        try {
            // Registered bodies count toward the limit checked earlier in this method.
            DetachRegistry.register(level, detached);
        } catch (Throwable t) {
            SableDestructive.LOGGER.debug("[Sable: Destructive] detach registry register failed: {}", t.toString());
        }
    }

    private static void applyDetachInertia(
            ServerLevel level, SubLevel parent, ServerSubLevel detached,
            double tx, double ty, double tz, double speed
    ) {
        // The stepping system is preferred; outside a step the level's own system is used.
        SubLevelPhysicsSystem sys = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        if (sys == null) sys = SubLevelPhysicsSystem.get(level);
        if (sys == null) return;
        PhysicsPipeline pipeline = sys.getPipeline();
        if (pipeline == null) return;

        // Stays zero when the parent is not a pipeline body or the read fails.
        Vector3d parentVel = new Vector3d();
        try {
            if (parent instanceof PhysicsPipelineBody parentBody) {
                pipeline.getLinearVelocity(parentBody, parentVel);
            }
        } catch (Throwable ignored) { }

        tx = sanitize(tx); ty = sanitize(ty); tz = sanitize(tz);

        // The push direction is the negated impact offset, away from the contact point.
        double ex = -tx;
        double ey = -ty;
        double ez = -tz;
        double elen = Math.sqrt(ex * ex + ey * ey + ez * ez);
        if (elen < 1.0e-4) {
            ex = -parentVel.x; ey = -parentVel.y; ez = -parentVel.z;
            elen = Math.sqrt(ex * ex + ey * ey + ez * ez);
        }
        // Without an offset or parent velocity, the push goes straight up.
        if (elen < 1.0e-4) { ex = 0.0; ey = 1.0; ez = 0.0; elen = 1.0; }
        ex /= elen; ey /= elen; ez /= elen;

        // Speed is clamped to 4..28 before scaling: speed 2 acts as 4, and speed 40 as 28.
        double energy = ImpactConfig.detachKickScale * Math.min(28.0, Math.max(4.0, speed));
        double opposite = ImpactConfig.detachOppositeBias;
        // The lift is at least 1.2 even when the loft bias is zero.
        double loft = Math.max(1.2, ImpactConfig.detachLoftBias * energy);
        double carry = ImpactConfig.detachInertiaCarry;

        // Only 35% horizontally and 20% vertically of the parent's carried velocity are inherited,
        // plus the push along the direction.
        double dx = parentVel.x * carry * 0.35 + ex * energy * opposite;
        double dy = parentVel.y * carry * 0.20 + ey * energy * opposite + loft;
        double dz = parentVel.z * carry * 0.35 + ez * energy * opposite;
        // The vertical part never ends below the lift, so a downward push still rises.
        if (dy < loft) dy = loft;

        // Example: kickScale 1, speed 10, bias 1, direction (1, 0, 0), parent at rest and lift 1.2
        // give (10, 1.2, 0) with magnitude about 10.07; a cap of 8 scales it by about 0.794.
        double max = Math.max(1.0, ImpactConfig.detachMaxKickSpeed);
        double vmag = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A non-finite or near-zero result is replaced by a fixed push of 6 along the direction,
        // plus the lift.
        if (Double.isNaN(vmag) || Double.isInfinite(vmag) || vmag < 1.0e-4) {
            dx = ex * 6.0; dy = loft; dz = ez * 6.0;
            vmag = Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        if (vmag > max) {
            double s = max / vmag;
            dx *= s; dy *= s; dz *= s;
        }

        // Velocity is cleared first, so the velocity added below is the body's total.
        try { pipeline.resetVelocity(detached); } catch (Throwable ignored) { }

        // Small world-space clearance nudge away from the parent.
        double sep = ImpactConfig.detachSepBlocks;
        try {
            Vector3d pos = new Vector3d(detached.logicalPose().position());
            // The upward shift is at least 0.35 blocks, even when the direction points down.
            pos.add(ex * sep, Math.max(0.2, ey * sep) + 0.15, ez * sep);
            pipeline.teleport(detached, pos, detached.logicalPose().orientation());
        } catch (Throwable ignored) { }

        // Spin grows with speed but is capped: speed 10 gives 2.0, and speed 45 or more gives 5.5.
        double spin = Math.min(5.5, 1.0 + speed * 0.10);
        Vector3d linear = new Vector3d(dx, dy, dz);
        Vector3d angular = new Vector3d(
                (Math.random() - 0.5) * spin,
                (Math.random() - 0.5) * spin,
                (Math.random() - 0.5) * spin
        );
        // The body is woken so a sleeping body applies the new velocity at once.
        pipeline.addLinearAndAngularVelocity(detached, linear, angular);
        pipeline.wakeUp(detached);
    }

    /**
     * Shared zero vector from JOMLConversion.
     */
    public static Vector3dc zero() { return JOMLConversion.ZERO; }
}
