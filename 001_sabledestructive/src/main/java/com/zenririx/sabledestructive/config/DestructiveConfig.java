/*
 * Defines a NeoForge ModConfigSpec for the mod's common settings, grouped into general, impact,
 * detach and shockwave sections, with every entry defaulting to a constant from
 * ImpactConfig.Defaults. The live values are static fields on ImpactConfig, and the spec is the
 * copy kept on disk. bake copies each spec value into its ImpactConfig field, and onLoad and
 * onReload call it only for events whose config was built from SPEC. saveRuntime goes the other
 * way, writing the fields back into the spec and saving, while resetAndSave restores defaults
 * first and then saves.
 */
package com.zenririx.sabledestructive.config;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Only static state and a private constructor, so the spec is built once when the class
 * initializes and shared by every caller.
 */
public final class DestructiveConfig {

    /**
     * The load and reload handlers compare the event's spec against this instance by reference, so
     * they react only to a config built from this object.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Private handles into the spec; bake reads them and saveRuntime writes them, and no other
     * code in this class touches them.
     */
    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.BooleanValue EFFECTS;
    private static final ModConfigSpec.BooleanValue FANCY_VANISH;
    private static final ModConfigSpec.BooleanValue ALLOW_DETACH;
    private static final ModConfigSpec.BooleanValue HANDLE_EXPLOSIONS;
    private static final ModConfigSpec.BooleanValue SHOCKWAVE;
    private static final ModConfigSpec.BooleanValue FALLING_DUST;
    private static final ModConfigSpec.BooleanValue SUBLEVEL_ONLY;

    private static final ModConfigSpec.BooleanValue HARDNESS_GATE;
    private static final ModConfigSpec.BooleanValue SELF_DAMAGE;
    private static final ModConfigSpec.BooleanValue PENETRATION;
    private static final ModConfigSpec.BooleanValue CLUSTER_DETACH;

    private static final ModConfigSpec.BooleanValue EPIC_FX;
    private static final ModConfigSpec.BooleanValue CAMERA_SHAKE;

    private static final ModConfigSpec.DoubleValue DEADZONE;
    private static final ModConfigSpec.DoubleValue MIN_BREAK;
    private static final ModConfigSpec.DoubleValue DETACH_CHANCE;
    private static final ModConfigSpec.DoubleValue COLLISION_STRENGTH;
    private static final ModConfigSpec.DoubleValue ATTACKER_TOUGHNESS;
    private static final ModConfigSpec.DoubleValue MASS_LEVERAGE;

    private static final ModConfigSpec.DoubleValue SHOCKWAVE_MIN_SPEED;
    private static final ModConfigSpec.DoubleValue SHOCKWAVE_RADIUS;
    private static final ModConfigSpec.DoubleValue SHOCKWAVE_DEPTH;
    private static final ModConfigSpec.DoubleValue SHOCKWAVE_KNOCKBACK;
    private static final ModConfigSpec.DoubleValue CAMERA_SHAKE_STRENGTH;
    private static final ModConfigSpec.DoubleValue IMPACT_FX_SCALE;

    private static final ModConfigSpec.IntValue BREAKS_PER_TICK;
    private static final ModConfigSpec.IntValue DETACHES_PER_SECOND;
    private static final ModConfigSpec.IntValue CLUSTER_MAX;
    private static final ModConfigSpec.IntValue PENETRATION_DEPTH;

    static {
        // Every final handle must be assigned in this block. Each push/pop pair opens a named
        // section, which is why the key "enabled" can appear both under general and under
        // shockwave without clashing.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Sable: Destructive common settings");

        b.push("general");
        ENABLED = b.define("enabled", ImpactConfig.Defaults.ENABLED);
        EFFECTS = b.define("effects", ImpactConfig.Defaults.EFFECTS);
        FANCY_VANISH = b.define("fancyVanishEffect", ImpactConfig.Defaults.FANCY_VANISH_EFFECT);
        ALLOW_DETACH = b.define("allowDetach", ImpactConfig.Defaults.ALLOW_DETACH);
        HANDLE_EXPLOSIONS = b.define("handleExplosions", ImpactConfig.Defaults.HANDLE_EXPLOSIONS);
        SUBLEVEL_ONLY = b.define("affectOnlySubLevelBlocks", ImpactConfig.Defaults.AFFECT_ONLY_SUB_LEVEL_BLOCKS);
        b.pop();

        b.push("impact");
        // A comment chained just before define attaches only to that one key.
        HARDNESS_GATE = b.comment("Prevents soft materials from breaking tougher materials by mass alone.").define("hardnessGate", ImpactConfig.Defaults.HARDNESS_GATE_ENABLED);
        SELF_DAMAGE = b.define("selfDamage", ImpactConfig.Defaults.SELF_DAMAGE_ENABLED);
        PENETRATION = b.define("allowLayerPenetration", ImpactConfig.Defaults.PENETRATION_ENABLED);
        // defineInRange bounds the value accepted from the file, here speeds from 0.5 to 40, while
        // the default still comes from ImpactConfig.Defaults.
        DEADZONE = b.defineInRange("deadzoneSpeed", ImpactConfig.Defaults.IMPACT_DEADZONE_SPEED, 0.5D, 40.0D);
        MIN_BREAK = b.defineInRange("minimumBreakSpeed", ImpactConfig.Defaults.MIN_BREAK_SPEED, 0.5D, 80.0D);
        COLLISION_STRENGTH = b.defineInRange("collisionStrength", ImpactConfig.Defaults.COLLISION_STRENGTH_MULTIPLIER, 0.25D, 4.0D);
        ATTACKER_TOUGHNESS = b.defineInRange("attackerToughnessRatio", ImpactConfig.Defaults.ATTACKER_TOUGHNESS_RATIO, 0.05D, 1.0D);
        MASS_LEVERAGE = b.defineInRange("massLeverageLimit", ImpactConfig.Defaults.MASS_LEVERAGE_LIMIT, 1.0D, 64.0D);
        // An integer range of 0 to 2 caps layer penetration at two blocks, and 0 allows none.
        PENETRATION_DEPTH = b.defineInRange("penetrationMaxBlocks", ImpactConfig.Defaults.PENETRATION_MAX_BLOCKS, 0, 2);
        // Limits the per-tick break budget to between 8 and 512.
        BREAKS_PER_TICK = b.defineInRange("breaksPerTick", ImpactConfig.Defaults.MAX_BREAKS_PER_TICK, 8, 512);
        b.pop();

        b.push("detach");
        CLUSTER_DETACH = b.comment("Off means one damaged block becomes one detached body.").define("clusterDetach", ImpactConfig.Defaults.CLUSTER_DETACH);
        // Keeping the detach chance within 0 to 1 also keeps the derived vanish chance within 0 to
        // 1; for example, 0.25 leaves 0.75 for vanish.
        DETACH_CHANCE = b.defineInRange("chance", ImpactConfig.Defaults.CHANCE_DETACH, 0.0D, 1.0D);
        DETACHES_PER_SECOND = b.defineInRange("maxPerSecond", ImpactConfig.Defaults.MAX_DETACHES_PER_SECOND, 1, 120);
        CLUSTER_MAX = b.defineInRange("clusterMaxBlocks", ImpactConfig.Defaults.CLUSTER_MAX_BLOCKS, 1, 128);
        b.pop();

        b.push("shockwave");
        // This is shockwave.enabled, a separate toggle from general.enabled above.
        SHOCKWAVE = b.define("enabled", ImpactConfig.Defaults.SHOCKWAVE_ENABLED);
        FALLING_DUST = b.define("fallingDust", ImpactConfig.Defaults.FALLING_DUST_ENABLED);
        SHOCKWAVE_MIN_SPEED = b.defineInRange("minimumImpactSpeed", ImpactConfig.Defaults.SHOCKWAVE_MIN_IMPACT_SPEED, 2.0D, 80.0D);
        SHOCKWAVE_RADIUS = b.defineInRange("maximumEpicRadius", ImpactConfig.Defaults.SHOCKWAVE_MAX_RADIUS, 2.0D, 48.0D);
        SHOCKWAVE_DEPTH = b.defineInRange("craterDepthFactor", ImpactConfig.Defaults.SHOCKWAVE_CRATER_DEPTH_FACTOR, 0.05D, 0.8D);
        SHOCKWAVE_KNOCKBACK = b.defineInRange("knockbackScale", ImpactConfig.Defaults.SHOCKWAVE_KNOCKBACK_SCALE, 0.2D, 3.0D);
        EPIC_FX = b.define("epicImpactFx", ImpactConfig.Defaults.EPIC_IMPACT_FX_ENABLED);
        CAMERA_SHAKE = b.define("cameraShake", ImpactConfig.Defaults.CAMERA_SHAKE_ENABLED);
        CAMERA_SHAKE_STRENGTH = b.defineInRange("cameraShakeStrength", ImpactConfig.Defaults.CAMERA_SHAKE_STRENGTH, 0.0D, 2.0D);
        IMPACT_FX_SCALE = b.defineInRange("impactFxScale", ImpactConfig.Defaults.IMPACT_FX_SCALE, 0.25D, 2.0D);
        b.pop();

        // build runs only after every define and after the last pop, so the spec contains all
        // sections. It is also the last assignment to a final field.
        SPEC = b.build();
    }

    private DestructiveConfig() {
    }

    /**
     * Loading events can arrive for configs that were not built from SPEC, so the identity check
     * limits baking to this one.
     */
    public static void onLoad(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == SPEC) bake();
    }

    /**
     * A reload, such as after the file is edited on disk, bakes again so the ImpactConfig fields
     * follow the new file values.
     */
    public static void onReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) bake();
    }

    /**
     * Public, so it can be called outside the two events, but each get() reads the loaded spec, so
     * a caller must make sure the config has been loaded first.
     */
    public static void bake() {
        ImpactConfig.enabled = ENABLED.get();
        ImpactConfig.effects = EFFECTS.get();
        ImpactConfig.fancyVanishEffect = FANCY_VANISH.get();
        ImpactConfig.allowDetach = ALLOW_DETACH.get();
        ImpactConfig.handleExplosions = HANDLE_EXPLOSIONS.get();
        ImpactConfig.shockwaveEnabled = SHOCKWAVE.get();
        ImpactConfig.fallingDustEnabled = FALLING_DUST.get();
        ImpactConfig.affectOnlySubLevelBlocks = SUBLEVEL_ONLY.get();

        ImpactConfig.hardnessGateEnabled = HARDNESS_GATE.get();
        ImpactConfig.selfDamageEnabled = SELF_DAMAGE.get();
        ImpactConfig.penetrationEnabled = PENETRATION.get();
        ImpactConfig.clusterDetach = CLUSTER_DETACH.get();
        ImpactConfig.impactDeadzoneSpeed = DEADZONE.get();
        ImpactConfig.minBreakSpeed = MIN_BREAK.get();
        ImpactConfig.chanceDetach = DETACH_CHANCE.get();
        // Vanish chance is never stored in the spec; it is always the complement of the detach
        // chance (0.34 gives 0.66), so the two add up to 1. Because the spec never holds it, only
        // chanceDetach survives in the COMMON file.
        ImpactConfig.chanceVanish = 1.0D - ImpactConfig.chanceDetach;
        // The multipliers and ratios below arrive already bounded by their spec ranges, for
        // example massLeverageLimit between 1 and 64.
        ImpactConfig.collisionStrengthMultiplier = COLLISION_STRENGTH.get();
        ImpactConfig.attackerToughnessRatio = ATTACKER_TOUGHNESS.get();
        ImpactConfig.massLeverageLimit = MASS_LEVERAGE.get();
        ImpactConfig.penetrationMaxBlocks = PENETRATION_DEPTH.get();
        ImpactConfig.maxBreaksPerTick = BREAKS_PER_TICK.get();
        // Both fields are set from the same spec value, so they are equal right after every bake.
        // saveRuntime writes back only maxBreaksPerTick, so a separate runtime change to
        // breaksPerServerTick is not saved.
        ImpactConfig.breaksPerServerTick = ImpactConfig.maxBreaksPerTick;
        ImpactConfig.maxDetachesPerSecond = DETACHES_PER_SECOND.get();
        ImpactConfig.clusterMaxBlocks = CLUSTER_MAX.get();

        ImpactConfig.shockwaveMinImpactSpeed = SHOCKWAVE_MIN_SPEED.get();
        ImpactConfig.shockwaveMaxRadius = SHOCKWAVE_RADIUS.get();
        ImpactConfig.shockwaveCraterDepthFactor = SHOCKWAVE_DEPTH.get();
        ImpactConfig.shockwaveKnockbackScale = SHOCKWAVE_KNOCKBACK.get();
        ImpactConfig.epicImpactFxEnabled = EPIC_FX.get();
        ImpactConfig.cameraShakeEnabled = CAMERA_SHAKE.get();
        ImpactConfig.cameraShakeStrength = CAMERA_SHAKE_STRENGTH.get();
        ImpactConfig.impactFxScale = IMPACT_FX_SCALE.get();
    }

    /**
     * This is the inverse of bake: it pushes the runtime ImpactConfig values into the spec and
     * then to disk, and rewrites the runtime file so the two agree. Each persisted field written in
     * bake needs a matching set here, or runtime edits to it are lost on the next reload.
     */
    public static void saveRuntime() {
        // All values are pushed into the spec before any save, so the file written below holds one
        // consistent snapshot of the runtime state.
        ENABLED.set(ImpactConfig.enabled);
        EFFECTS.set(ImpactConfig.effects);
        FANCY_VANISH.set(ImpactConfig.fancyVanishEffect);
        ALLOW_DETACH.set(ImpactConfig.allowDetach);
        HANDLE_EXPLOSIONS.set(ImpactConfig.handleExplosions);
        SHOCKWAVE.set(ImpactConfig.shockwaveEnabled);
        FALLING_DUST.set(ImpactConfig.fallingDustEnabled);
        SUBLEVEL_ONLY.set(ImpactConfig.affectOnlySubLevelBlocks);

        HARDNESS_GATE.set(ImpactConfig.hardnessGateEnabled);
        SELF_DAMAGE.set(ImpactConfig.selfDamageEnabled);
        PENETRATION.set(ImpactConfig.penetrationEnabled);
        CLUSTER_DETACH.set(ImpactConfig.clusterDetach);
        DEADZONE.set(ImpactConfig.impactDeadzoneSpeed);
        MIN_BREAK.set(ImpactConfig.minBreakSpeed);
        // chanceVanish has no entry to set. On the next bake it is derived again from this detach
        // chance.
        DETACH_CHANCE.set(ImpactConfig.chanceDetach);
        COLLISION_STRENGTH.set(ImpactConfig.collisionStrengthMultiplier);
        ATTACKER_TOUGHNESS.set(ImpactConfig.attackerToughnessRatio);
        MASS_LEVERAGE.set(ImpactConfig.massLeverageLimit);
        PENETRATION_DEPTH.set(ImpactConfig.penetrationMaxBlocks);
        // Stores maxBreaksPerTick, the same value bake copies into breaksPerServerTick.
        BREAKS_PER_TICK.set(ImpactConfig.maxBreaksPerTick);
        DETACHES_PER_SECOND.set(ImpactConfig.maxDetachesPerSecond);
        CLUSTER_MAX.set(ImpactConfig.clusterMaxBlocks);

        SHOCKWAVE_MIN_SPEED.set(ImpactConfig.shockwaveMinImpactSpeed);
        SHOCKWAVE_RADIUS.set(ImpactConfig.shockwaveMaxRadius);
        SHOCKWAVE_DEPTH.set(ImpactConfig.shockwaveCraterDepthFactor);
        SHOCKWAVE_KNOCKBACK.set(ImpactConfig.shockwaveKnockbackScale);
        EPIC_FX.set(ImpactConfig.epicImpactFxEnabled);
        CAMERA_SHAKE.set(ImpactConfig.cameraShakeEnabled);
        CAMERA_SHAKE_STRENGTH.set(ImpactConfig.cameraShakeStrength);
        IMPACT_FX_SCALE.set(ImpactConfig.impactFxScale);

        // A save failure is logged rather than rethrown, so ConfigPersistence.saveNow below still
        // runs and the runtime file is rewritten even when the common file could not be.
        try {
            // The disk write is skipped when the spec is not yet loaded, for example if this runs
            // before the loading event; the set calls above still happen.
            if (SPEC.isLoaded()) SPEC.save();
        } catch (Throwable t) {
            SableDestructive.LOGGER.error("[Sable: Destructive] failed to save common config", t);
        }
        // Runs after the spec save attempt whether or not that attempt succeeded.
        ConfigPersistence.saveNow();
    }

    /**
     * resetToDefaults must run first so that saveRuntime copies the defaults into the spec; in the
     * reverse order the old values would be saved and then only the in-memory fields reset.
     */
    public static void resetAndSave() {
        ImpactConfig.resetToDefaults();
        saveRuntime();
    }
}
