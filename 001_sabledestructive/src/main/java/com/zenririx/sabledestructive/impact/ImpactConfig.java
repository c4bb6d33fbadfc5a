/*
 * Holds the tunable numbers and switches for impact breaking, explosions, block detachment, vanish
 * effects, falling dust, shockwaves and camera feel, as public static fields that start from
 * same-named constants in the nested Defaults class. The fields are public and not final, so any
 * code can read or overwrite them at any time. Nothing here checks a value, so a negative count, a
 * zero cap or a chance above one is stored exactly as given. resetToDefaults copies each constant
 * back over its field, returning the whole set to the state it had when the class was first
 * loaded. No instance is ever made; all of this state is static and shared by the whole program.
 */
package com.zenririx.sabledestructive.impact;

/**
 * Runtime config for impact destruction.
 *
 * <p>There are two layers here:
 * <ul>
 *   <li>Runtime-mutable static fields.</li>
 *   <li>Constant default values in {@link Defaults}.</li>
 * </ul>
 */
public final class ImpactConfig {

    /* ------------------------------------------------------------ runtime-mutable */
    public static volatile boolean enabled = Defaults.ENABLED;

    /**
     * Unlike enabled, this field and every later one is a plain static, not volatile, so a new
     * value written on one thread has no guaranteed visibility on another thread without some
     * other synchronisation.
     */
    public static double collisionEnergyMultiplier = Defaults.COLLISION_ENERGY_MULTIPLIER;
    public static double collisionStrengthMultiplier = Defaults.COLLISION_STRENGTH_MULTIPLIER;
    /**
     * Default 6.50; a plain double, so zero or negative values are accepted here unchanged.
     */
    public static double toughnessPerMass = Defaults.TOUGHNESS_PER_MASS;
    /**
     * The deadzone default 3.60 sits 0.60 below the minBreakSpeed default 4.20. The two are
     * separate fields and nothing here keeps the deadzone below the break speed if either one is
     * changed.
     */
    public static double impactDeadzoneSpeed = Defaults.IMPACT_DEADZONE_SPEED;
    public static double minBreakSpeed = Defaults.MIN_BREAK_SPEED;
    /**
     * Default 4.00, a larger factor than the general collision multipliers 2.00 and 1.45 above.
     */
    public static double snowImpactMultiplier = Defaults.SNOW_IMPACT_MULTIPLIER;
    public static double breakSpeedScale = Defaults.BREAK_SPEED_SCALE;
    /**
     * Floor 2800.0 and factor 8.00 form a pair for attackers of unknown mass; each can be changed
     * alone.
     */
    public static double unknownAttackerMassFloor = Defaults.UNKNOWN_ATTACKER_MASS_FLOOR;
    public static double unknownAttackerMassFactor = Defaults.UNKNOWN_ATTACKER_MASS_FACTOR;

    /**
     * Default 1.12. This and the four fields after it are read by callers as they stand; nothing
     * here relates their scales to each other.
     */
    public static double breakTolerance = Defaults.BREAK_TOLERANCE;
    public static double contactAreaBase = Defaults.CONTACT_AREA_BASE;
    public static double contactTimeBase = Defaults.CONTACT_TIME_BASE;
    public static double failureStressScale = Defaults.FAILURE_STRESS_SCALE;
    public static double fractureEnergyScale = Defaults.FRACTURE_ENERGY_SCALE;

    /**
     * Default 65.0, far larger than the collision energy multiplier of 2.00.
     */
    public static double explosionEnergyMultiplier = Defaults.EXPLOSION_ENERGY_MULTIPLIER;
    /**
     * The defaults 0.34 here and 0.66 for chanceVanish add up to exactly 1.00. Neither field
     * constrains the other, so changing only one makes the pair sum to some other value.
     */
    public static double chanceDetach = Defaults.CHANCE_DETACH;
    public static double chanceVanish = Defaults.CHANCE_VANISH;
    public static double physicsBiasStrength = Defaults.PHYSICS_BIAS_STRENGTH;
    /**
     * The pulverize default 3.50 is above the clean detach default 1.35. That order holds only for
     * the defaults and is not checked when either field is set.
     */
    public static double pulverizeEnergyRatio = Defaults.PULVERIZE_ENERGY_RATIO;
    public static double cleanDetachEnergyRatio = Defaults.CLEAN_DETACH_ENERGY_RATIO;
    /**
     * Default true. Only a boolean is kept here; the detach tuning fields further down keep their
     * own values whatever this switch says.
     */
    public static boolean allowDetach = Defaults.ALLOW_DETACH;
    public static double defaultBlockMass = Defaults.DEFAULT_BLOCK_MASS;

    public static boolean handleExplosions = Defaults.HANDLE_EXPLOSIONS;
    public static double internalAbsorptionFactor = Defaults.INTERNAL_ABSORPTION_FACTOR;
    public static double explosionKickSpeed = Defaults.EXPLOSION_KICK_SPEED;
    /**
     * Default 96, the same as breaksPerServerTick. They are separate fields, so setting one leaves
     * the other at its old value.
     */
    public static int maxBreaksPerTick = Defaults.MAX_BREAKS_PER_TICK;

    public static double attackerToughnessRatio = Defaults.ATTACKER_TOUGHNESS_RATIO;
    public static boolean hardnessGateEnabled = Defaults.HARDNESS_GATE_ENABLED;
    public static boolean selfDamageEnabled = Defaults.SELF_DAMAGE_ENABLED;
    public static double selfDamageToughnessRatio = Defaults.SELF_DAMAGE_TOUGHNESS_RATIO;
    public static double massLeverageLimit = Defaults.MASS_LEVERAGE_LIMIT;
    /**
     * Starts false. The three penetration values after it still hold their own defaults of 2
     * blocks, 0.55 retention and 3.0 minimum severity whatever this switch is set to.
     */
    public static boolean penetrationEnabled = Defaults.PENETRATION_ENABLED;
    public static int penetrationMaxBlocks = Defaults.PENETRATION_MAX_BLOCKS;
    public static double penetrationEnergyRetention = Defaults.PENETRATION_ENERGY_RETENTION;
    public static double penetrationMinSeverity = Defaults.PENETRATION_MIN_SEVERITY;
    /**
     * Default 1.00.
     */
    public static double massScale = Defaults.MASS_SCALE;
    /** Safety ceiling on breaks for one impact. */
    public static int maxBreaksHardCap = Defaults.MAX_BREAKS_HARD_CAP;
    /**
     * Default 140 breaks, well under the 320 hard cap.
     */
    public static int maxExplosionBreaks = Defaults.MAX_EXPLOSION_BREAKS;
    /**
     * The default 350.0 is the largest of the speed limits here, against 50.0 for falling blocks
     * and 100.0 for the detach safe ceiling.
     */
    public static double absoluteMaxSpeed = Defaults.ABSOLUTE_MAX_SPEED;

    public static int breaksPerServerTick = Defaults.BREAKS_PER_SERVER_TICK;
    /**
     * Default 3072, which is 32 × 96, thirty-two times breaksPerServerTick at their defaults.
     */
    public static int breakQueueCapacity = Defaults.BREAK_QUEUE_CAPACITY;

    /** Lets effective mass, not only speed, scale the energy budget. */
    public static boolean useKineticEnergyModel = Defaults.USE_KINETIC_ENERGY_MODEL;

    /** Speed cap for falling blocks. */
    public static double fallingBlockMaxSpeed = Defaults.FALLING_BLOCK_MAX_SPEED;
    /** Maximum physical block conversions allowed in one second. */
    public static int maxDetachesPerSecond = Defaults.MAX_DETACHES_PER_SECOND;
    /**
     * Default 100.0, twice the falling block speed cap of 50.0 and under the 350.0 absolute
     * ceiling.
     */
    public static double detachSafeSpeedCeiling = Defaults.DETACH_SAFE_SPEED_CEILING;
    /**
     * Starts false. The cluster sizing fields below keep their values while the switch is off.
     */
    public static boolean clusterDetach = Defaults.CLUSTER_DETACH;
    public static int clusterMaxBlocks = Defaults.CLUSTER_MAX_BLOCKS;
    /**
     * Default 1, not above clusterMaxBlocks at 12. Nothing here stops the minimum from being set
     * above the maximum.
     */
    public static int clusterMinBlocks = Defaults.CLUSTER_MIN_BLOCKS;
    public static double clusterSizeMultiplier = Defaults.CLUSTER_SIZE_MULTIPLIER;
    /**
     * Default 0.40, next to the size multiplier default of 1.85 above.
     */
    public static double clusterSizeJitter = Defaults.CLUSTER_SIZE_JITTER;
    public static double clusterMaterialSimilarity = Defaults.CLUSTER_MATERIAL_SIMILARITY;
    public static double clusterParentVolumeScale = Defaults.CLUSTER_PARENT_VOLUME_SCALE;
    /**
     * Default 64, an int count.
     */
    public static int maxActiveDetachedSubLevels = Defaults.MAX_ACTIVE_DETACHED_SUB_LEVELS;
    /**
     * Both lifetime and grace are longs. The default lifetime of 1200 ticks is twenty-four times
     * the default grace of 50 ticks.
     */
    public static long detachMaxLifetimeTicks = Defaults.DETACH_MAX_LIFETIME_TICKS;
    /**
     * Default 0.55. It is an unbounded double, so nothing here keeps it within zero to one.
     */
    public static double detachPersistChance = Defaults.DETACH_PERSIST_CHANCE;
    public static long detachGraceTicks = Defaults.DETACH_GRACE_TICKS;
    /**
     * The default scale is 1.85, and the next field holds a cap of 22.0; each can be changed
     * alone.
     */
    public static double detachKickScale = Defaults.DETACH_KICK_SCALE;
    public static double detachMaxKickSpeed = Defaults.DETACH_MAX_KICK_SPEED;
    /**
     * This and the next three detach fields default to 0.55, 1.45, 0.42 and 0.45 respectively.
     */
    public static double detachInertiaCarry = Defaults.DETACH_INERTIA_CARRY;
    public static double detachOppositeBias = Defaults.DETACH_OPPOSITE_BIAS;
    public static double detachLoftBias = Defaults.DETACH_LOFT_BIAS;
    public static double detachSepBlocks = Defaults.DETACH_SEP_BLOCKS;
    /**
     * The three switches here default to false, true and false in that order.
     */
    public static boolean affectOnlySubLevelBlocks = Defaults.AFFECT_ONLY_SUB_LEVEL_BLOCKS;
    public static boolean worldTerrainVanishesOnly = Defaults.WORLD_TERRAIN_VANISHES_ONLY;
    public static boolean forbidDetachOnGroundImpact = Defaults.FORBID_DETACH_ON_GROUND_IMPACT;
    /** Minimum time between detach conversions. */
    public static long detachCooldownMs = Defaults.DETACH_COOLDOWN_MS;
    /** Delays detach conversions by one tick. */
    public static boolean deferDetachOneTick = Defaults.DEFER_DETACH_ONE_TICK;
    /**
     * Starts false.
     */
    public static boolean guardAgainstMidStepMutation = Defaults.GUARD_AGAINST_MID_STEP_MUTATION;

    /**
     * Default true. Only a boolean is kept here; the vanish counts and caps below keep their
     * values whatever this switch says.
     */
    public static boolean effects = Defaults.EFFECTS;
    public static boolean fancyVanishEffect = Defaults.FANCY_VANISH_EFFECT;
    /**
     * Per-vanish counts default to 6 dust, 2 smoke and 0 spark, so at these defaults one vanish
     * totals 6 + 2 + 0 = 8 particles.
     */
    public static int vanishBlockDustCount = Defaults.VANISH_BLOCK_DUST_COUNT;
    public static int vanishSmokeCount = Defaults.VANISH_SMOKE_COUNT;
    public static int vanishSparkCount = Defaults.VANISH_SPARK_COUNT;
    /**
     * Default 360. At the default counts, the 32 effects allowed per tick by the next field total
     * 32 × 8 = 256 particles, which is below this ceiling.
     */
    public static int vanishMaxParticlesPerTick = Defaults.VANISH_MAX_PARTICLES_PER_TICK;
    public static int vanishMaxEffectsPerTick = Defaults.VANISH_MAX_EFFECTS_PER_TICK;
    /**
     * Held as an int, so the squared radius can only take whole values. Default 6.
     */
    public static int vanishDedupRadiusSq = Defaults.VANISH_DEDUP_RADIUS_SQ;
    /**
     * Default 3 ticks.
     */
    public static int vanishDedupTicks = Defaults.VANISH_DEDUP_TICKS;
    /**
     * Default 1.0.
     */
    public static double vanishVolumeMultiplier = Defaults.VANISH_VOLUME_MULTIPLIER;
    /**
     * Default true.
     */
    public static boolean collisionDustWorldSpace = Defaults.COLLISION_DUST_WORLD_SPACE;

    /* ------------------------------------------------------------ falling dust shower */
    /** Dust from big moving chunks, in flight and on impact. */
    public static boolean fallingDustEnabled = Defaults.FALLING_DUST_ENABLED;
    /**
     * The default 27.0 is 3 cubed, and the shockwave minimum volume of 64.0 is 4 cubed.
     */
    public static double fallingDustMinVolume = Defaults.FALLING_DUST_MIN_VOLUME;
    /** Minimum mass for falling dust. */
    public static double fallingDustMinMass = Defaults.FALLING_DUST_MIN_MASS;
    /**
     * The trail speed default 8.0 is below the impact speed default 11.0. The order is not
     * enforced.
     */
    public static double fallingDustTrailSpeed = Defaults.FALLING_DUST_TRAIL_SPEED;
    public static double fallingDustImpactSpeed = Defaults.FALLING_DUST_IMPACT_SPEED;
    public static double fallingDustImpactDecel = Defaults.FALLING_DUST_IMPACT_DECEL;
    /**
     * Default 5, an int tick count. Zero or negative values are stored as given.
     */
    public static int fallingDustTrailIntervalTicks = Defaults.FALLING_DUST_TRAIL_INTERVAL_TICKS;
    /**
     * At the defaults, 12 trail particles plus 32 impact particles total 44, under the per-tick
     * ceiling of 110.
     */
    public static int fallingDustTrailCount = Defaults.FALLING_DUST_TRAIL_COUNT;
    public static int fallingDustImpactCount = Defaults.FALLING_DUST_IMPACT_COUNT;
    public static int fallingDustMaxPerTick = Defaults.FALLING_DUST_MAX_PER_TICK;
    /**
     * Default 0.08, with a horizontal spread default of 0.7 below.
     */
    public static double fallingDustRiseSpeed = Defaults.FALLING_DUST_RISE_SPEED;
    public static double fallingDustHorizontalSpread = Defaults.FALLING_DUST_HORIZONTAL_SPREAD;

    /* ------------------------------------------------------------ impact shockwave */
    /** Large, fast impacts clear an area around the impact point. */
    public static boolean shockwaveEnabled = Defaults.SHOCKWAVE_ENABLED;
    /**
     * Three separate thresholds, with defaults of 40.0 for mass, 64.0 for volume and 14.0 for
     * speed. Each can be changed alone.
     */
    public static double shockwaveMinMass = Defaults.SHOCKWAVE_MIN_MASS;
    public static double shockwaveMinVolume = Defaults.SHOCKWAVE_MIN_VOLUME;
    public static double shockwaveMinImpactSpeed = Defaults.SHOCKWAVE_MIN_IMPACT_SPEED;
    /**
     * A long tick count, default 28.
     */
    public static long shockwaveCooldownTicks = Defaults.SHOCKWAVE_COOLDOWN_TICKS;
    /**
     * The base radius 3.5, the mass-log term 1.85 and the speed term 0.12 are independent of the
     * 20.0 maximum. Nothing here keeps the base radius below that maximum if either one is
     * changed.
     */
    public static double shockwaveBaseRadius = Defaults.SHOCKWAVE_BASE_RADIUS;
    public static double shockwaveRadiusPerMassLog = Defaults.SHOCKWAVE_RADIUS_PER_MASS_LOG;
    public static double shockwaveRadiusPerSpeed = Defaults.SHOCKWAVE_RADIUS_PER_SPEED;
    public static double shockwaveMaxRadius = Defaults.SHOCKWAVE_MAX_RADIUS;
    /**
     * Default 192, between the explosion cap of 140 and the hard cap of 320.
     */
    public static int shockwaveMaxBreaks = Defaults.SHOCKWAVE_MAX_BREAKS;
    /**
     * Default 0.24.
     */
    public static double shockwaveCraterDepthFactor = Defaults.SHOCKWAVE_CRATER_DEPTH_FACTOR;
    /**
     * Knockback scale 1.10 and maximum 2.2 are separate fields. Upward lift defaults to 0.38 and
     * the entity reach pad to 2.5.
     */
    public static double shockwaveKnockbackScale = Defaults.SHOCKWAVE_KNOCKBACK_SCALE;
    public static double shockwaveKnockbackMax = Defaults.SHOCKWAVE_KNOCKBACK_MAX;
    public static double shockwaveUpLift = Defaults.SHOCKWAVE_UP_LIFT;
    public static double shockwaveEntityReachPad = Defaults.SHOCKWAVE_ENTITY_REACH_PAD;
    /**
     * Defaults of 48 ring particles and a 120-particle dust burst, both ints.
     */
    public static int shockwaveRingParticles = Defaults.SHOCKWAVE_RING_PARTICLES;
    public static int shockwaveDustBurst = Defaults.SHOCKWAVE_DUST_BURST;

    /* ------------------------------------------------------------ epic impact FX/feel */
    /** Extra visual and sound effects for heavy impacts. */
    public static boolean epicImpactFxEnabled = Defaults.EPIC_IMPACT_FX_ENABLED;
    /** Camera shake for nearby players. */
    public static boolean cameraShakeEnabled = Defaults.CAMERA_SHAKE_ENABLED;
    /**
     * Both the shake strength and the FX scale default to 1.0.
     */
    public static double cameraShakeStrength = Defaults.CAMERA_SHAKE_STRENGTH;
    public static double impactFxScale = Defaults.IMPACT_FX_SCALE;

    /**
     * The private constructor means no instance of this class can be made; it is used only through
     * its static members.
     */
    private ImpactConfig() {}

    /** Starting values of the fields above, restored by {@link #resetToDefaults()}. */
    public static final class Defaults {
        /**
         * Every constant here is a primitive literal and has exactly one field above with the same
         * name in camel case, plus one line in resetToDefaults. Adding a setting needs all three,
         * or a reset leaves the new field unchanged.
         */
        public static final boolean ENABLED = true;
        public static final double COLLISION_ENERGY_MULTIPLIER = 2.00D;
        public static final double COLLISION_STRENGTH_MULTIPLIER = 1.45D;
        public static final double TOUGHNESS_PER_MASS = 6.50D;
        public static final double IMPACT_DEADZONE_SPEED = 3.60D;
        public static final double MIN_BREAK_SPEED = 4.20D;
        public static final double SNOW_IMPACT_MULTIPLIER = 4.00D;
        public static final double BREAK_SPEED_SCALE = 0.42D;
        public static final double UNKNOWN_ATTACKER_MASS_FLOOR = 2800.0D;
        public static final double UNKNOWN_ATTACKER_MASS_FACTOR = 8.00D;
        public static final double BREAK_TOLERANCE = 1.12D;
        public static final double CONTACT_AREA_BASE = 0.55D;
        public static final double CONTACT_TIME_BASE = 0.0035D;
        public static final double FAILURE_STRESS_SCALE = 130.0D;
        public static final double FRACTURE_ENERGY_SCALE = 30.0D;
        public static final double EXPLOSION_ENERGY_MULTIPLIER = 65.0D;
        /**
         * Together with CHANCE_VANISH below, 0.34 + 0.66 = 1.00.
         */
        public static final double CHANCE_DETACH = 0.34D;
        public static final double CHANCE_VANISH = 0.66D;
        public static final double PHYSICS_BIAS_STRENGTH = 0.75D;
        public static final double PULVERIZE_ENERGY_RATIO = 3.50D;
        public static final double CLEAN_DETACH_ENERGY_RATIO = 1.35D;
        public static final boolean ALLOW_DETACH = true;
        public static final double DEFAULT_BLOCK_MASS = 1.00D;
        public static final boolean HANDLE_EXPLOSIONS = true;
        public static final double INTERNAL_ABSORPTION_FACTOR = 3.00D;
        public static final double EXPLOSION_KICK_SPEED = 8.0D;
        /**
         * Equal to BREAKS_PER_SERVER_TICK further down, at 96 each.
         */
        public static final int MAX_BREAKS_PER_TICK = 96;
        public static final double ATTACKER_TOUGHNESS_RATIO = 0.06D;
        public static final boolean HARDNESS_GATE_ENABLED = true;
        public static final boolean SELF_DAMAGE_ENABLED = true;
        public static final double SELF_DAMAGE_TOUGHNESS_RATIO = 0.55D;
        public static final double MASS_LEVERAGE_LIMIT = 24.0D;
        public static final boolean PENETRATION_ENABLED = false;
        public static final int PENETRATION_MAX_BLOCKS = 2;
        public static final double PENETRATION_ENERGY_RETENTION = 0.55D;
        public static final double PENETRATION_MIN_SEVERITY = 3.0D;
        public static final double MASS_SCALE = 1.00D;
        /**
         * The largest break limit here: 320, against 96, 140 and 192.
         */
        public static final int MAX_BREAKS_HARD_CAP = 320;
        public static final int MAX_EXPLOSION_BREAKS = 140;
        public static final double ABSOLUTE_MAX_SPEED = 350.0D;
        public static final int BREAKS_PER_SERVER_TICK = 96;
        /**
         * 3072 = 32 × 96, set against BREAKS_PER_SERVER_TICK.
         */
        public static final int BREAK_QUEUE_CAPACITY = 3072;
        public static final boolean USE_KINETIC_ENERGY_MODEL = true;
        public static final double FALLING_BLOCK_MAX_SPEED = 50.0D;
        public static final int MAX_DETACHES_PER_SECOND = 18;
        public static final double DETACH_SAFE_SPEED_CEILING = 100.0D;
        /**
         * The only detach-related switch here that starts off, together with PENETRATION_ENABLED
         * above.
         */
        public static final boolean CLUSTER_DETACH = false;
        public static final int CLUSTER_MAX_BLOCKS = 12;
        public static final int CLUSTER_MIN_BLOCKS = 1;
        public static final double CLUSTER_SIZE_MULTIPLIER = 1.85D;
        public static final double CLUSTER_SIZE_JITTER = 0.40D;
        public static final double CLUSTER_MATERIAL_SIMILARITY = 0.60D;
        public static final double CLUSTER_PARENT_VOLUME_SCALE = 0.85D;
        public static final int MAX_ACTIVE_DETACHED_SUB_LEVELS = 64;
        public static final long DETACH_MAX_LIFETIME_TICKS = 1200L;
        public static final double DETACH_PERSIST_CHANCE = 0.55D;
        public static final long DETACH_GRACE_TICKS = 50L;
        public static final double DETACH_KICK_SCALE = 1.85D;
        public static final double DETACH_MAX_KICK_SPEED = 22.0D;
        public static final double DETACH_INERTIA_CARRY = 0.55D;
        public static final double DETACH_OPPOSITE_BIAS = 1.45D;
        public static final double DETACH_LOFT_BIAS = 0.42D;
        public static final double DETACH_SEP_BLOCKS = 0.45D;
        public static final boolean AFFECT_ONLY_SUB_LEVEL_BLOCKS = false;
        public static final boolean WORLD_TERRAIN_VANISHES_ONLY = true;
        public static final boolean FORBID_DETACH_ON_GROUND_IMPACT = false;
        /**
         * The unit is milliseconds, while the lifetime and grace values above are in ticks.
         */
        public static final long DETACH_COOLDOWN_MS = 25L;
        public static final boolean DEFER_DETACH_ONE_TICK = true;
        public static final boolean GUARD_AGAINST_MID_STEP_MUTATION = false;
        public static final boolean EFFECTS = true;
        public static final boolean FANCY_VANISH_EFFECT = true;
        public static final int VANISH_BLOCK_DUST_COUNT = 6;
        public static final int VANISH_SMOKE_COUNT = 2;
        /**
         * Zero by default, so at these defaults each vanish totals 6 + 2 + 0 = 8 particles.
         */
        public static final int VANISH_SPARK_COUNT = 0;
        public static final int VANISH_MAX_PARTICLES_PER_TICK = 360;
        public static final int VANISH_MAX_EFFECTS_PER_TICK = 32;
        /**
         * An int, unlike most tuning values here, which are doubles.
         */
        public static final int VANISH_DEDUP_RADIUS_SQ = 6;
        public static final int VANISH_DEDUP_TICKS = 3;
        public static final double VANISH_VOLUME_MULTIPLIER = 1.0D;
        public static final boolean COLLISION_DUST_WORLD_SPACE = true;
        public static final boolean FALLING_DUST_ENABLED = true;
        public static final double FALLING_DUST_MIN_VOLUME = 27.0D;
        public static final double FALLING_DUST_MIN_MASS = 8.0D;
        public static final double FALLING_DUST_TRAIL_SPEED = 8.0D;
        public static final double FALLING_DUST_IMPACT_SPEED = 11.0D;
        public static final double FALLING_DUST_IMPACT_DECEL = 0.40D;
        public static final int FALLING_DUST_TRAIL_INTERVAL_TICKS = 5;
        public static final int FALLING_DUST_TRAIL_COUNT = 12;
        public static final int FALLING_DUST_IMPACT_COUNT = 32;
        public static final int FALLING_DUST_MAX_PER_TICK = 110;
        public static final double FALLING_DUST_RISE_SPEED = 0.08D;
        public static final double FALLING_DUST_HORIZONTAL_SPREAD = 0.7D;
        public static final boolean SHOCKWAVE_ENABLED = true;
        public static final double SHOCKWAVE_MIN_MASS = 40.0D;
        public static final double SHOCKWAVE_MIN_VOLUME = 64.0D;
        public static final double SHOCKWAVE_MIN_IMPACT_SPEED = 14.0D;
        public static final long SHOCKWAVE_COOLDOWN_TICKS = 28L;
        public static final double SHOCKWAVE_BASE_RADIUS = 3.5D;
        public static final double SHOCKWAVE_RADIUS_PER_MASS_LOG = 1.85D;
        public static final double SHOCKWAVE_RADIUS_PER_SPEED = 0.12D;
        /**
         * Default maximum of 20.0, which is above the base radius of 3.5.
         */
        public static final double SHOCKWAVE_MAX_RADIUS = 20.0D;
        public static final int SHOCKWAVE_MAX_BREAKS = 192;
        public static final double SHOCKWAVE_CRATER_DEPTH_FACTOR = 0.24D;
        public static final double SHOCKWAVE_KNOCKBACK_SCALE = 1.10D;
        public static final double SHOCKWAVE_KNOCKBACK_MAX = 2.2D;
        public static final double SHOCKWAVE_UP_LIFT = 0.38D;
        public static final double SHOCKWAVE_ENTITY_REACH_PAD = 2.5D;
        public static final int SHOCKWAVE_RING_PARTICLES = 48;
        public static final int SHOCKWAVE_DUST_BURST = 120;
        public static final boolean EPIC_IMPACT_FX_ENABLED = true;
        public static final boolean CAMERA_SHAKE_ENABLED = true;
        public static final double CAMERA_SHAKE_STRENGTH = 1.0D;
        public static final double IMPACT_FX_SCALE = 1.0D;

        /**
         * Also never instantiated; only the constants are used.
         */
        private Defaults() {}
    }

    /**
     * Assigns each field from its Defaults constant, in the same order the fields are declared,
     * giving the same values the static initialisers set when the class loaded. It takes no lock,
     * so a caller that needs the whole set to change at once must coordinate with readers on other
     * threads itself.
     */
    public static void resetToDefaults() {
        // enabled is the only volatile field, and it is written first, so its store does not cover
        // the writes that follow it.
        enabled = Defaults.ENABLED;
        collisionEnergyMultiplier = Defaults.COLLISION_ENERGY_MULTIPLIER;
        collisionStrengthMultiplier = Defaults.COLLISION_STRENGTH_MULTIPLIER;
        toughnessPerMass = Defaults.TOUGHNESS_PER_MASS;
        impactDeadzoneSpeed = Defaults.IMPACT_DEADZONE_SPEED;
        minBreakSpeed = Defaults.MIN_BREAK_SPEED;
        snowImpactMultiplier = Defaults.SNOW_IMPACT_MULTIPLIER;
        breakSpeedScale = Defaults.BREAK_SPEED_SCALE;
        unknownAttackerMassFloor = Defaults.UNKNOWN_ATTACKER_MASS_FLOOR;
        unknownAttackerMassFactor = Defaults.UNKNOWN_ATTACKER_MASS_FACTOR;
        breakTolerance = Defaults.BREAK_TOLERANCE;
        contactAreaBase = Defaults.CONTACT_AREA_BASE;
        contactTimeBase = Defaults.CONTACT_TIME_BASE;
        failureStressScale = Defaults.FAILURE_STRESS_SCALE;
        fractureEnergyScale = Defaults.FRACTURE_ENERGY_SCALE;
        explosionEnergyMultiplier = Defaults.EXPLOSION_ENERGY_MULTIPLIER;
        chanceDetach = Defaults.CHANCE_DETACH;
        chanceVanish = Defaults.CHANCE_VANISH;
        physicsBiasStrength = Defaults.PHYSICS_BIAS_STRENGTH;
        pulverizeEnergyRatio = Defaults.PULVERIZE_ENERGY_RATIO;
        cleanDetachEnergyRatio = Defaults.CLEAN_DETACH_ENERGY_RATIO;
        allowDetach = Defaults.ALLOW_DETACH;
        defaultBlockMass = Defaults.DEFAULT_BLOCK_MASS;
        handleExplosions = Defaults.HANDLE_EXPLOSIONS;
        internalAbsorptionFactor = Defaults.INTERNAL_ABSORPTION_FACTOR;
        explosionKickSpeed = Defaults.EXPLOSION_KICK_SPEED;
        // Returns to 96, again equal to breaksPerServerTick, which is reset a few lines below.
        maxBreaksPerTick = Defaults.MAX_BREAKS_PER_TICK;
        attackerToughnessRatio = Defaults.ATTACKER_TOUGHNESS_RATIO;
        hardnessGateEnabled = Defaults.HARDNESS_GATE_ENABLED;
        selfDamageEnabled = Defaults.SELF_DAMAGE_ENABLED;
        selfDamageToughnessRatio = Defaults.SELF_DAMAGE_TOUGHNESS_RATIO;
        massLeverageLimit = Defaults.MASS_LEVERAGE_LIMIT;
        penetrationEnabled = Defaults.PENETRATION_ENABLED;
        penetrationMaxBlocks = Defaults.PENETRATION_MAX_BLOCKS;
        penetrationEnergyRetention = Defaults.PENETRATION_ENERGY_RETENTION;
        penetrationMinSeverity = Defaults.PENETRATION_MIN_SEVERITY;
        massScale = Defaults.MASS_SCALE;
        // The safety ceiling returns to 320 here.
        maxBreaksHardCap = Defaults.MAX_BREAKS_HARD_CAP;
        maxExplosionBreaks = Defaults.MAX_EXPLOSION_BREAKS;
        absoluteMaxSpeed = Defaults.ABSOLUTE_MAX_SPEED;
        breaksPerServerTick = Defaults.BREAKS_PER_SERVER_TICK;
        breakQueueCapacity = Defaults.BREAK_QUEUE_CAPACITY;
        useKineticEnergyModel = Defaults.USE_KINETIC_ENERGY_MODEL;
        fallingBlockMaxSpeed = Defaults.FALLING_BLOCK_MAX_SPEED;
        maxDetachesPerSecond = Defaults.MAX_DETACHES_PER_SECOND;
        detachSafeSpeedCeiling = Defaults.DETACH_SAFE_SPEED_CEILING;
        clusterDetach = Defaults.CLUSTER_DETACH;
        clusterMaxBlocks = Defaults.CLUSTER_MAX_BLOCKS;
        clusterMinBlocks = Defaults.CLUSTER_MIN_BLOCKS;
        clusterSizeMultiplier = Defaults.CLUSTER_SIZE_MULTIPLIER;
        clusterSizeJitter = Defaults.CLUSTER_SIZE_JITTER;
        clusterMaterialSimilarity = Defaults.CLUSTER_MATERIAL_SIMILARITY;
        clusterParentVolumeScale = Defaults.CLUSTER_PARENT_VOLUME_SCALE;
        // Returns to 64.
        maxActiveDetachedSubLevels = Defaults.MAX_ACTIVE_DETACHED_SUB_LEVELS;
        detachMaxLifetimeTicks = Defaults.DETACH_MAX_LIFETIME_TICKS;
        detachPersistChance = Defaults.DETACH_PERSIST_CHANCE;
        detachGraceTicks = Defaults.DETACH_GRACE_TICKS;
        detachKickScale = Defaults.DETACH_KICK_SCALE;
        detachMaxKickSpeed = Defaults.DETACH_MAX_KICK_SPEED;
        detachInertiaCarry = Defaults.DETACH_INERTIA_CARRY;
        detachOppositeBias = Defaults.DETACH_OPPOSITE_BIAS;
        detachLoftBias = Defaults.DETACH_LOFT_BIAS;
        detachSepBlocks = Defaults.DETACH_SEP_BLOCKS;
        affectOnlySubLevelBlocks = Defaults.AFFECT_ONLY_SUB_LEVEL_BLOCKS;
        worldTerrainVanishesOnly = Defaults.WORLD_TERRAIN_VANISHES_ONLY;
        forbidDetachOnGroundImpact = Defaults.FORBID_DETACH_ON_GROUND_IMPACT;
        detachCooldownMs = Defaults.DETACH_COOLDOWN_MS;
        deferDetachOneTick = Defaults.DEFER_DETACH_ONE_TICK;
        // Returns to false.
        guardAgainstMidStepMutation = Defaults.GUARD_AGAINST_MID_STEP_MUTATION;
        effects = Defaults.EFFECTS;
        fancyVanishEffect = Defaults.FANCY_VANISH_EFFECT;
        vanishBlockDustCount = Defaults.VANISH_BLOCK_DUST_COUNT;
        vanishSmokeCount = Defaults.VANISH_SMOKE_COUNT;
        vanishSparkCount = Defaults.VANISH_SPARK_COUNT;
        vanishMaxParticlesPerTick = Defaults.VANISH_MAX_PARTICLES_PER_TICK;
        vanishMaxEffectsPerTick = Defaults.VANISH_MAX_EFFECTS_PER_TICK;
        vanishDedupRadiusSq = Defaults.VANISH_DEDUP_RADIUS_SQ;
        vanishDedupTicks = Defaults.VANISH_DEDUP_TICKS;
        vanishVolumeMultiplier = Defaults.VANISH_VOLUME_MULTIPLIER;
        collisionDustWorldSpace = Defaults.COLLISION_DUST_WORLD_SPACE;
        fallingDustEnabled = Defaults.FALLING_DUST_ENABLED;
        fallingDustMinVolume = Defaults.FALLING_DUST_MIN_VOLUME;
        fallingDustMinMass = Defaults.FALLING_DUST_MIN_MASS;
        fallingDustTrailSpeed = Defaults.FALLING_DUST_TRAIL_SPEED;
        fallingDustImpactSpeed = Defaults.FALLING_DUST_IMPACT_SPEED;
        fallingDustImpactDecel = Defaults.FALLING_DUST_IMPACT_DECEL;
        fallingDustTrailIntervalTicks = Defaults.FALLING_DUST_TRAIL_INTERVAL_TICKS;
        fallingDustTrailCount = Defaults.FALLING_DUST_TRAIL_COUNT;
        fallingDustImpactCount = Defaults.FALLING_DUST_IMPACT_COUNT;
        fallingDustMaxPerTick = Defaults.FALLING_DUST_MAX_PER_TICK;
        fallingDustRiseSpeed = Defaults.FALLING_DUST_RISE_SPEED;
        fallingDustHorizontalSpread = Defaults.FALLING_DUST_HORIZONTAL_SPREAD;
        // The shockwave group starts here; all 17 shockwave fields are reset, up to the dust
        // burst.
        shockwaveEnabled = Defaults.SHOCKWAVE_ENABLED;
        shockwaveMinMass = Defaults.SHOCKWAVE_MIN_MASS;
        shockwaveMinVolume = Defaults.SHOCKWAVE_MIN_VOLUME;
        shockwaveMinImpactSpeed = Defaults.SHOCKWAVE_MIN_IMPACT_SPEED;
        shockwaveCooldownTicks = Defaults.SHOCKWAVE_COOLDOWN_TICKS;
        shockwaveBaseRadius = Defaults.SHOCKWAVE_BASE_RADIUS;
        shockwaveRadiusPerMassLog = Defaults.SHOCKWAVE_RADIUS_PER_MASS_LOG;
        shockwaveRadiusPerSpeed = Defaults.SHOCKWAVE_RADIUS_PER_SPEED;
        shockwaveMaxRadius = Defaults.SHOCKWAVE_MAX_RADIUS;
        shockwaveMaxBreaks = Defaults.SHOCKWAVE_MAX_BREAKS;
        shockwaveCraterDepthFactor = Defaults.SHOCKWAVE_CRATER_DEPTH_FACTOR;
        shockwaveKnockbackScale = Defaults.SHOCKWAVE_KNOCKBACK_SCALE;
        shockwaveKnockbackMax = Defaults.SHOCKWAVE_KNOCKBACK_MAX;
        shockwaveUpLift = Defaults.SHOCKWAVE_UP_LIFT;
        shockwaveEntityReachPad = Defaults.SHOCKWAVE_ENTITY_REACH_PAD;
        shockwaveRingParticles = Defaults.SHOCKWAVE_RING_PARTICLES;
        shockwaveDustBurst = Defaults.SHOCKWAVE_DUST_BURST;
        epicImpactFxEnabled = Defaults.EPIC_IMPACT_FX_ENABLED;
        cameraShakeEnabled = Defaults.CAMERA_SHAKE_ENABLED;
        cameraShakeStrength = Defaults.CAMERA_SHAKE_STRENGTH;
        // This is the last assignment. Any field declared above but not listed in this method
        // keeps its current value after a reset.
        impactFxScale = Defaults.IMPACT_FX_SCALE;
    }
}
