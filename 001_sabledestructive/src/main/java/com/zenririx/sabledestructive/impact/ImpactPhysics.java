/*
 * Decides whether a collision breaks the struck block (the defender), damages the striking block
 * (the attacker), or does neither, from each side's mass and break speed and the squared relative
 * velocity. evaluate fills in missing attacker data with fallbacks and caps the attacker's mass
 * relative to the defender. It then applies three gates in order: a hardness ratio, a minimum
 * speed, and paired speed and energy overrun tests. Tuning values are read from static
 * ImpactConfig fields on every call. blockFractureCost computes the same fracture cost as evaluate
 * for a single block.
 */
package com.zenririx.sabledestructive.impact;

/**
 * Pure collision math. A break needs both enough relative speed and enough
 * kinetic energy to pay the defender's fracture cost.
 */
public final class ImpactPhysics {

    private ImpactPhysics() {}

    /**
     * severity is capped at 20, and remainingEnergy can be positive only when breaksDefender is
     * true.
     */
    public record Result(boolean breaksDefender,
                         boolean damagesAttacker,
                         double severity,
                         double kineticEnergy,
                         double fractureCost,
                         double remainingEnergy) {
        /**
         * The infinite fractureCost means no kinetic energy can pay it.
         */
        public static final Result NONE = new Result(false, false, 0.0, 0.0, Double.POSITIVE_INFINITY, 0.0);
    }

    /**
     * Relative velocity is passed squared and in m/s squared. A defender without a positive,
     * finite mass and break speed, or a negative or non-finite velocity, yields NONE.
     */
    public static Result evaluate(double defenderMassKg,
                                  double defenderBreakSpeedMs,
                                  double defenderStrengthMultiplier,
                                  double defenderToughnessMultiplier,
                                  double attackerMassKg,
                                  double attackerBreakSpeedMs,
                                  double relativeVelocitySq) {
        if (!finitePositive(defenderMassKg)
                || !finitePositive(defenderBreakSpeedMs)
                || !Double.isFinite(relativeVelocitySq)
                || relativeVelocitySq < 0.0) {
            return Result.NONE;
        }

        // An unknown attacker borrows the defender's break speed, capped at 12, so its ratio is at
        // most 1. For example, a defender at 30 m/s gives 12 / 30 = 0.4.
        double attackerStrength = finitePositive(attackerBreakSpeedMs)
                ? attackerBreakSpeedMs
                : Math.min(defenderBreakSpeedMs, 12.0);
        double attackerRatio = attackerStrength / defenderBreakSpeedMs;
        boolean resolvedAttacker = finitePositive(attackerBreakSpeedMs);
        double unknownMassFallback = Math.max(
                defenderMassKg * ImpactConfig.unknownAttackerMassFactor,
                ImpactConfig.unknownAttackerMassFloor);
        double rawAttackerMass = finitePositive(attackerMassKg) ? attackerMassKg : unknownMassFallback;
        double massRatioLimit = Math.max(1.0, ImpactConfig.massLeverageLimit);
        // The attacker mass is capped at massLeverageLimit times the defender mass, and that limit
        // is at least 1. Reduced mass then follows: with a 3000 kg attacker and a 1000 kg
        // defender, if the cap allows it, the result is 3000*1000/4000 = 750 kg.
        double limitedAttackerMass = Math.min(rawAttackerMass, defenderMassKg * massRatioLimit);
        double reducedMass = limitedAttackerMass * defenderMassKg / (limitedAttackerMass + defenderMassKg);

        double relativeSpeed = Math.sqrt(relativeVelocitySq);
        // Above 40 m/s a known attacker's required toughness ratio drops. At 100 m/s the divisor
        // is 1 + 60/60 = 2, which halves the ratio, but it never goes below 0.06.
        double highSpeedToughnessReduction = resolvedAttacker
                ? 1.0 + Math.max(0.0, relativeSpeed - 40.0) / 60.0
                : 1.0;
        double effectiveToughnessRatio = Math.max(0.06,
                Math.max(0.01, ImpactConfig.attackerToughnessRatio) / highSpeedToughnessReduction);
        // With the hardness gate on, an unknown attacker can never pass against a defender of 45
        // m/s or more.
        boolean unknownUltraDefender = !resolvedAttacker && defenderBreakSpeedMs >= 45.0;
        boolean toughnessPass = !ImpactConfig.hardnessGateEnabled
                || (!unknownUltraDefender && attackerRatio >= effectiveToughnessRatio);

        double massRatio = limitedAttackerMass / Math.max(1.0, defenderMassKg);
        // A heavier attacker lowers the speed floor only a little. A mass ratio of 256 gives
        // 256^0.125 = 2, which is clamped to 1.35, so the floor is 8/1.35 ≈ 5.9 m/s instead of 8.
        double structuralMassBenefit = clamp(Math.pow(Math.max(1.0, massRatio), 0.125), 1.0, 1.35);
        double massBoundedSpeedFloor = 8.0 / structuralMassBenefit;
        double speedFloor = Math.max(ImpactConfig.impactDeadzoneSpeed,
                Math.max(ImpactConfig.minBreakSpeed, massBoundedSpeedFloor));
        if (relativeSpeed < speedFloor) {
            return Result.NONE;
        }

        // The speed requirement scales with defender strength and tolerance, and a heavier
        // attacker lowers it. A mass ratio of 16 divides it by 16^0.25 = 2, while a very light
        // attacker is clamped at 0.6, which raises the requirement by about 1.67x.
        double strengthRequirement = Math.max(ImpactConfig.minBreakSpeed,
                defenderBreakSpeedMs * ImpactConfig.breakSpeedScale);
        strengthRequirement *= Math.max(0.25, defenderStrengthMultiplier);
        strengthRequirement *= Math.max(1.0, ImpactConfig.breakTolerance);
        strengthRequirement /= Math.max(0.25, ImpactConfig.collisionStrengthMultiplier);
        double massAssistedRequirement = clamp(Math.pow(Math.max(0.05, massRatio), 0.25), 0.6, 2.25);
        strengthRequirement /= massAssistedRequirement;

        double kineticEnergy = 0.5 * reducedMass * relativeVelocitySq
                * Math.max(0.01, ImpactConfig.collisionEnergyMultiplier);
        // Hardness grows slightly faster than linearly with break speed: 12 m/s gives 1.0 and 24
        // m/s gives 2^1.18 ≈ 2.27. Fracture cost grows only with the square root of mass.
        double defenderHardnessFactor = Math.pow(Math.max(0.5, defenderBreakSpeedMs) / 12.0, 1.18);
        double fractureCost = ImpactConfig.toughnessPerMass
                * Math.sqrt(defenderMassKg)
                * defenderHardnessFactor
                * Math.max(0.1, defenderToughnessMultiplier)
                * Math.max(1.0, ImpactConfig.breakTolerance);

        // Both overruns are ratios where 1.0 means the requirement is just met. Floors on the
        // divisors keep small or zero requirements from producing huge values.
        double speedOverrun = relativeSpeed / Math.max(0.1, strengthRequirement);
        double energyOverrun = kineticEnergy / Math.max(1.0, fractureCost);
        double severity = Math.min(20.0, Math.max(speedOverrun, energyOverrun));
        // Both the speed and the energy requirement must be met; a small speed
        // shortfall is accepted when the kinetic energy clearly exceeds the
        // fracture cost.
        boolean breaks = toughnessPass && speedOverrun >= 1.0 && energyOverrun >= 1.0;
        // For example, a speedOverrun of 0.95 with an energyOverrun of 1.4 breaks through this
        // second test.
        if (!breaks && toughnessPass && speedOverrun >= 0.92 && energyOverrun >= 1.35) {
            breaks = true;
        }
        // Self-damage is considered only when no break happened and the attacker is known, weaker
        // than the configured ratio, fast enough to exceed its own scaled break speed, and
        // carrying at least 20% of the defender's fracture cost.
        boolean attackerDamage = !breaks
                && ImpactConfig.selfDamageEnabled
                && resolvedAttacker
                && attackerRatio < Math.max(0.05, ImpactConfig.selfDamageToughnessRatio)
                && relativeSpeed >= Math.max(ImpactConfig.minBreakSpeed,
                attackerStrength * ImpactConfig.breakSpeedScale)
                && kineticEnergy >= Math.max(1.0, fractureCost * 0.2);
        // Energy left after paying the fracture cost is scaled by the retention factor, clamped to
        // 0..1. With KE 5000, cost 2000 and retention 0.5, the remainder is 1500.
        double remainingEnergy = breaks
                ? Math.max(0.0, (kineticEnergy - fractureCost)
                * clamp(ImpactConfig.penetrationEnergyRetention, 0.0, 1.0))
                : 0.0;
        return new Result(breaks, attackerDamage, severity, kineticEnergy, fractureCost, remainingEnergy);
    }

    /**
     * Returns positive infinity for a non-positive or non-finite mass or break speed, the same
     * fractureCost that NONE carries.
     */
    public static double blockFractureCost(double blockMassKg,
                                           double blockBreakSpeedMs,
                                           double blockToughnessMultiplier) {
        if (!finitePositive(blockMassKg) || !finitePositive(blockBreakSpeedMs)) return Double.POSITIVE_INFINITY;
        double hardnessFactor = Math.pow(Math.max(0.5, blockBreakSpeedMs) / 12.0, 1.18);
        return ImpactConfig.toughnessPerMass
                * Math.sqrt(blockMassKg)
                * hardnessFactor
                * Math.max(0.1, blockToughnessMultiplier)
                * Math.max(1.0, ImpactConfig.breakTolerance);
    }

    private static boolean finitePositive(double value) {
        // NaN fails the comparison and infinity fails isFinite, so only real values above zero
        // pass.
        return value > 0.0 && Double.isFinite(value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
