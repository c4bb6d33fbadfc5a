/*
 * Mirrors every tunable field of the static ImpactConfig in plain public fields so the settings
 * can cross the network and come back. capture copies the live statics into a new snapshot. write
 * and read serialize the fields in one fixed order: fourteen booleans, then the numeric values.
 * apply copies a snapshot back into ImpactConfig, clamping each numeric value and recomputing the
 * two fields derived from them. All fields are primitives, so a captured snapshot does not follow
 * later changes to ImpactConfig, and ImpactConfig does not change until apply runs.
 */
package com.zenririx.sabledestructive.config;

import com.zenririx.sabledestructive.impact.BreakQueue;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Wire-transportable snapshot of the server's current {@link ImpactConfig}.
 * <p>
 * The server captures its config into a snapshot and sends it when the panel opens;
 * a received snapshot can be {@link #apply()}d to the runtime config, which is then persisted.
 */
public final class ConfigSnapshot {

    // --- Toggles ---
    public boolean enabled;
    /**
     * Toggles are copied verbatim in both directions; apply has no range to enforce for them.
     */
    public boolean effects;
    public boolean allowDetach;
    public boolean handleExplosions;
    public boolean shockwaveEnabled;
    public boolean fallingDustEnabled;
    public boolean affectOnlySubLevelBlocks;
    public boolean fancyVanishEffect;
    public boolean hardnessGateEnabled;
    public boolean selfDamageEnabled;
    public boolean penetrationEnabled;
    public boolean clusterDetach;
    public boolean epicImpactFxEnabled;
    public boolean cameraShakeEnabled;

    // --- Values (clamped at apply time) ---
    public double impactDeadzoneSpeed;
    public double minBreakSpeed;
    /**
     * Only the detach chance is carried. The vanish chance is not a field here because apply
     * derives it from this value.
     */
    public double chanceDetach;
    public double collisionStrengthMultiplier;
    /**
     * Also feeds breaksPerServerTick, which apply sets to the same clamped number rather than
     * carrying it separately.
     */
    public int maxBreaksPerTick;
    public int maxDetachesPerSecond;
    public int clusterMaxBlocks;
    public double shockwaveMinImpactSpeed;
    public double shockwaveMaxRadius;
    public double attackerToughnessRatio;
    public double massLeverageLimit;
    /**
     * Clamped by apply to the small range 0 through 2.
     */
    public int penetrationMaxBlocks;
    public double shockwaveCraterDepthFactor;
    public double shockwaveKnockbackScale;
    public double cameraShakeStrength;
    public double impactFxScale;

    /** Captures the live runtime config into a snapshot. */
    public static ConfigSnapshot capture() {
        // Reads the statics exactly as they are, without clamping. The result mirrors what the
        // server is running with. chanceVanish and breaksPerServerTick are not captured because
        // apply recomputes them.
        ConfigSnapshot s = new ConfigSnapshot();
        s.enabled = ImpactConfig.enabled;
        s.effects = ImpactConfig.effects;
        s.allowDetach = ImpactConfig.allowDetach;
        s.handleExplosions = ImpactConfig.handleExplosions;
        s.shockwaveEnabled = ImpactConfig.shockwaveEnabled;
        s.fallingDustEnabled = ImpactConfig.fallingDustEnabled;
        s.affectOnlySubLevelBlocks = ImpactConfig.affectOnlySubLevelBlocks;
        s.fancyVanishEffect = ImpactConfig.fancyVanishEffect;
        s.hardnessGateEnabled = ImpactConfig.hardnessGateEnabled;
        s.selfDamageEnabled = ImpactConfig.selfDamageEnabled;
        s.penetrationEnabled = ImpactConfig.penetrationEnabled;
        s.clusterDetach = ImpactConfig.clusterDetach;
        s.epicImpactFxEnabled = ImpactConfig.epicImpactFxEnabled;
        s.cameraShakeEnabled = ImpactConfig.cameraShakeEnabled;

        s.impactDeadzoneSpeed = ImpactConfig.impactDeadzoneSpeed;
        s.minBreakSpeed = ImpactConfig.minBreakSpeed;
        s.chanceDetach = ImpactConfig.chanceDetach;
        s.collisionStrengthMultiplier = ImpactConfig.collisionStrengthMultiplier;
        s.maxBreaksPerTick = ImpactConfig.maxBreaksPerTick;
        s.maxDetachesPerSecond = ImpactConfig.maxDetachesPerSecond;
        s.clusterMaxBlocks = ImpactConfig.clusterMaxBlocks;
        s.shockwaveMinImpactSpeed = ImpactConfig.shockwaveMinImpactSpeed;
        s.shockwaveMaxRadius = ImpactConfig.shockwaveMaxRadius;
        s.attackerToughnessRatio = ImpactConfig.attackerToughnessRatio;
        s.massLeverageLimit = ImpactConfig.massLeverageLimit;
        s.penetrationMaxBlocks = ImpactConfig.penetrationMaxBlocks;
        s.shockwaveCraterDepthFactor = ImpactConfig.shockwaveCraterDepthFactor;
        s.shockwaveKnockbackScale = ImpactConfig.shockwaveKnockbackScale;
        s.cameraShakeStrength = ImpactConfig.cameraShakeStrength;
        s.impactFxScale = ImpactConfig.impactFxScale;
        return s;
    }

    /** Applies this snapshot to the runtime config (clamping values), then persists it. */
    public void apply() {
        // Booleans are assigned first and unconditionally. The enabled value set here is what the
        // queue check near the end of this method reads.
        ImpactConfig.enabled = enabled;
        ImpactConfig.effects = effects;
        ImpactConfig.allowDetach = allowDetach;
        ImpactConfig.handleExplosions = handleExplosions;
        ImpactConfig.shockwaveEnabled = shockwaveEnabled;
        ImpactConfig.fallingDustEnabled = fallingDustEnabled;
        ImpactConfig.affectOnlySubLevelBlocks = affectOnlySubLevelBlocks;
        ImpactConfig.fancyVanishEffect = fancyVanishEffect;
        ImpactConfig.hardnessGateEnabled = hardnessGateEnabled;
        ImpactConfig.selfDamageEnabled = selfDamageEnabled;
        ImpactConfig.penetrationEnabled = penetrationEnabled;
        ImpactConfig.clusterDetach = clusterDetach;
        ImpactConfig.epicImpactFxEnabled = epicImpactFxEnabled;
        ImpactConfig.cameraShakeEnabled = cameraShakeEnabled;

        // Each numeric value is forced into a fixed range before it reaches the runtime config, so
        // out-of-range input cannot be applied. For example, a minBreakSpeed of 0.1 becomes 0.5
        // and one of 120 becomes 80.0.
        ImpactConfig.impactDeadzoneSpeed = clamp(impactDeadzoneSpeed, 0.5, 40.0);
        ImpactConfig.minBreakSpeed = clamp(minBreakSpeed, 0.5, 80.0);
        ImpactConfig.chanceDetach = clamp(chanceDetach, 0.0, 1.0);
        // Derived after clamping so the two chances always sum to 1. For example, chanceDetach 1.3
        // clamps to 1.0, which gives chanceVanish 0.0; chanceDetach 0.25 gives chanceVanish 0.75.
        ImpactConfig.chanceVanish = 1.0 - ImpactConfig.chanceDetach;
        ImpactConfig.collisionStrengthMultiplier = clamp(collisionStrengthMultiplier, 0.25, 4.0);
        ImpactConfig.maxBreaksPerTick = clampInt(maxBreaksPerTick, 8, 512);
        // Kept equal to the clamped maxBreaksPerTick. A requested 4 becomes 8 in both fields, and
        // a requested 1000 becomes 512 in both.
        ImpactConfig.breaksPerServerTick = ImpactConfig.maxBreaksPerTick;
        ImpactConfig.maxDetachesPerSecond = clampInt(maxDetachesPerSecond, 1, 120);
        ImpactConfig.clusterMaxBlocks = clampInt(clusterMaxBlocks, 1, 128);
        ImpactConfig.shockwaveMinImpactSpeed = clamp(shockwaveMinImpactSpeed, 2.0, 80.0);
        ImpactConfig.shockwaveMaxRadius = clamp(shockwaveMaxRadius, 2.0, 48.0);
        ImpactConfig.attackerToughnessRatio = clamp(attackerToughnessRatio, 0.05, 1.0);
        ImpactConfig.massLeverageLimit = clamp(massLeverageLimit, 1.0, 64.0);
        ImpactConfig.penetrationMaxBlocks = clampInt(penetrationMaxBlocks, 0, 2);
        ImpactConfig.shockwaveCraterDepthFactor = clamp(shockwaveCraterDepthFactor, 0.05, 0.8);
        ImpactConfig.shockwaveKnockbackScale = clamp(shockwaveKnockbackScale, 0.2, 3.0);
        ImpactConfig.cameraShakeStrength = clamp(cameraShakeStrength, 0.0, 2.0);
        ImpactConfig.impactFxScale = clamp(impactFxScale, 0.25, 2.0);

        // Turning destruction off drops all queued breaks.
        if (!ImpactConfig.enabled) {
            // Runs after enabled has been assigned, so a snapshot with enabled false empties the
            // pending breaks just as the off command does.
            BreakQueue.clear();
        }
        // Called only after every field has been assigned, clamped and derived, so the save sees
        // the final runtime values rather than the raw snapshot fields.
        DestructiveConfig.saveRuntime();
    }

    // ── Wire codec ──────────────────────────────────────────────────

    public void write(FriendlyByteBuf buf) {
        // The field order here is the wire format. read must consume the same types in exactly the
        // same sequence, or every later field is decoded from the wrong bytes.
        buf.writeBoolean(enabled);
        buf.writeBoolean(effects);
        buf.writeBoolean(allowDetach);
        buf.writeBoolean(handleExplosions);
        buf.writeBoolean(shockwaveEnabled);
        buf.writeBoolean(fallingDustEnabled);
        buf.writeBoolean(affectOnlySubLevelBlocks);
        buf.writeBoolean(fancyVanishEffect);
        buf.writeBoolean(hardnessGateEnabled);
        buf.writeBoolean(selfDamageEnabled);
        buf.writeBoolean(penetrationEnabled);
        buf.writeBoolean(clusterDetach);
        buf.writeBoolean(epicImpactFxEnabled);
        buf.writeBoolean(cameraShakeEnabled);

        buf.writeDouble(impactDeadzoneSpeed);
        buf.writeDouble(minBreakSpeed);
        buf.writeDouble(chanceDetach);
        buf.writeDouble(collisionStrengthMultiplier);
        // The int settings use VarInt encoding, so small values such as 8 or 2 take fewer bytes
        // than a fixed four-byte int, while doubles stay at eight bytes.
        buf.writeVarInt(maxBreaksPerTick);
        buf.writeVarInt(maxDetachesPerSecond);
        buf.writeVarInt(clusterMaxBlocks);
        buf.writeDouble(shockwaveMinImpactSpeed);
        buf.writeDouble(shockwaveMaxRadius);
        buf.writeDouble(attackerToughnessRatio);
        buf.writeDouble(massLeverageLimit);
        buf.writeVarInt(penetrationMaxBlocks);
        buf.writeDouble(shockwaveCraterDepthFactor);
        buf.writeDouble(shockwaveKnockbackScale);
        buf.writeDouble(cameraShakeStrength);
        buf.writeDouble(impactFxScale);
    }

    public static ConfigSnapshot read(FriendlyByteBuf buf) {
        ConfigSnapshot s = new ConfigSnapshot();
        // Mirrors write field by field, including the VarInt positions. Values are stored
        // unchecked here; range limits come into force only when apply is called.
        s.enabled = buf.readBoolean();
        s.effects = buf.readBoolean();
        s.allowDetach = buf.readBoolean();
        s.handleExplosions = buf.readBoolean();
        s.shockwaveEnabled = buf.readBoolean();
        s.fallingDustEnabled = buf.readBoolean();
        s.affectOnlySubLevelBlocks = buf.readBoolean();
        s.fancyVanishEffect = buf.readBoolean();
        s.hardnessGateEnabled = buf.readBoolean();
        s.selfDamageEnabled = buf.readBoolean();
        s.penetrationEnabled = buf.readBoolean();
        s.clusterDetach = buf.readBoolean();
        s.epicImpactFxEnabled = buf.readBoolean();
        s.cameraShakeEnabled = buf.readBoolean();

        s.impactDeadzoneSpeed = buf.readDouble();
        s.minBreakSpeed = buf.readDouble();
        s.chanceDetach = buf.readDouble();
        s.collisionStrengthMultiplier = buf.readDouble();
        s.maxBreaksPerTick = buf.readVarInt();
        s.maxDetachesPerSecond = buf.readVarInt();
        s.clusterMaxBlocks = buf.readVarInt();
        s.shockwaveMinImpactSpeed = buf.readDouble();
        s.shockwaveMaxRadius = buf.readDouble();
        s.attackerToughnessRatio = buf.readDouble();
        s.massLeverageLimit = buf.readDouble();
        s.penetrationMaxBlocks = buf.readVarInt();
        s.shockwaveCraterDepthFactor = buf.readDouble();
        s.shockwaveKnockbackScale = buf.readDouble();
        s.cameraShakeStrength = buf.readDouble();
        s.impactFxScale = buf.readDouble();
        return s;
    }

    private static double clamp(double v, double lo, double hi) {
        // Caps at hi first, then raises to lo. For example, clamp(-3, 0, 1) gives min(1, -3) = -3,
        // then max(0, -3) = 0.
        return Math.max(lo, Math.min(hi, v));
    }

    private static int clampInt(int v, int lo, int hi) {
        // Integer twin of clamp. For example, clampInt(600, 8, 512) gives min(512, 600) = 512,
        // then max(8, 512) = 512.
        return Math.max(lo, Math.min(hi, v));
    }
}
