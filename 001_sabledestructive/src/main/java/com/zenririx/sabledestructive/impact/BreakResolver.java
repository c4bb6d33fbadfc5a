/*
 * Decides whether an impact breaks a block, and whether a broken block vanishes or detaches.
 * evaluate looks up the block's toughness entry and material class, scales masses by the
 * configured mass scale and adjusts the squared speed for fragile snow. It then passes everything
 * to ImpactPhysics.evaluate and wraps the result in a Verdict; the shouldBreakState overloads
 * return only its breaks flag. The rollOutcome methods choose the outcome either from the
 * configured detach chance alone or from a chance shaped by material and impact severity.
 */
package com.zenririx.sabledestructive.impact;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public final class BreakResolver {

    private BreakResolver() {}

    public record Verdict(
            boolean breaks,
            Outcome outcome,
            double severity,
            MaterialClass material,
            boolean damagesAttacker,
            double kineticEnergy,
            double fractureCost,
            double remainingEnergy
    ) {
        /**
         * Returned for null, air, an invalid speed or an infinite break speed; an infinite
         * fracture cost and zero energy describe an impact that breaks nothing.
         */
        public static final Verdict NONE = new Verdict(
                false, Outcome.VANISH, 0.0, MaterialClass.STONE, false, 0.0, Double.POSITIVE_INFINITY, 0.0);
    }

    public static boolean shouldBreakState(BlockState defender, double attackerHardness, double relativeSpeedSq) {
        return evaluate(defender, attackerHardness, 0.0, relativeSpeedSq).breaks();
    }

    public static boolean shouldBreakState(BlockState defender, double attackerHardness, double attackerMassKg, double relativeSpeedSq) {
        return evaluate(defender, attackerHardness, attackerMassKg, relativeSpeedSq).breaks();
    }

    /**
     * The harvest level does not affect the result: this overload passes zero hardness and zero
     * mass to evaluate.
     */
    public static boolean shouldBreakState(BlockState defender, int attackerHarvestLevel, double relativeSpeedSq) {
        return evaluate(defender, 0.0, 0.0, relativeSpeedSq).breaks();
    }

    public static Verdict evaluate(BlockState defender, double attackerHardness, double attackerMassKg, double relativeSpeedSq) {
        if (defender == null || defender.isAir() || !Double.isFinite(relativeSpeedSq) || relativeSpeedSq < 0.0) {
            return Verdict.NONE;
        }
        BlockToughness.Entry entry = BlockToughness.resolve(defender);
        if (!Double.isFinite(entry.breakSpeedMs())) return Verdict.NONE;

        MaterialClass material = MaterialClass.from(entry);
        // Defender mass is at least 1 kg and the scale at least 0.1, e.g. 0.4 kg at scale 2
        // becomes 1 × 2 = 2. A non-positive attacker mass stays 0 instead of being scaled.
        double defenderMass = Math.max(1.0, entry.massKg())
                * Math.max(0.1, ImpactConfig.massScale);
        double attackerMass = attackerMassKg > 0.0
                ? attackerMassKg * Math.max(0.1, ImpactConfig.massScale)
                : 0.0;

        double modeledSpeedSq = modeledImpactSpeedSq(defender, relativeSpeedSq);

        ImpactPhysics.Result result = ImpactPhysics.evaluate(
                defenderMass,
                entry.breakSpeedMs(),
                material.strengthMul,
                material.toughnessMul,
                attackerMass,
                attackerHardness,
                modeledSpeedSq
        );
        // outcome is always VANISH here; the detach choice is made separately by the rollOutcome
        // methods.
        return new Verdict(
                result.breaksDefender(),
                Outcome.VANISH,
                result.severity(),
                material,
                result.damagesAttacker(),
                result.kineticEnergy(),
                result.fractureCost(),
                result.remainingEnergy()
        );
    }

    public static Outcome rollOutcome(RandomSource random) {
        return random.nextDouble() < ImpactConfig.chanceDetach ? Outcome.DETACH : Outcome.VANISH;
    }

    public static Outcome rollOutcome(BlockState defender, RandomSource random) {
        return rollOutcome(random);
    }

    public static Outcome rollOutcomePhysical(BlockState defender, double attackerMassKg, double attackerHardness,
                                              double relativeSpeedSq, RandomSource random) {
        BlockToughness.Entry entry = BlockToughness.resolve(defender);
        MaterialClass material = MaterialClass.from(entry);

        double modeledSpeedSq = modeledImpactSpeedSq(defender, relativeSpeedSq);

        // Mass/hardness still matter for detach ratio, not only the binary break decision path.
        ImpactPhysics.Result result = ImpactPhysics.evaluate(
                Math.max(1.0, entry.massKg()) * Math.max(0.1, ImpactConfig.massScale),
                entry.breakSpeedMs(),
                material.strengthMul,
                material.toughnessMul,
                attackerMassKg * Math.max(0.1, ImpactConfig.massScale),
                attackerHardness,
                modeledSpeedSq
        );

        // With, for example, chanceDetach 0.3, ductility 0.5 and brittleness 0.5, the base chance
        // is 0.3 + 0.11 − 0.12 = 0.29.
        double detachChance = ImpactConfig.chanceDetach
                + material.ductility * 0.22
                - material.brittleness * 0.24;
        // Above the pulverize ratio the chance is divided down, e.g. severity 3 against ratio 1
        // divides by 1 + 2 × 0.45 = 1.9, turning 0.29 into about 0.15. At or below the
        // clean-detach ratio it gains a flat 0.12.
        if (result.severity() > ImpactConfig.pulverizeEnergyRatio) {
            detachChance /= 1.0 + (result.severity() - ImpactConfig.pulverizeEnergyRatio) * 0.45;
        } else if (result.severity() <= ImpactConfig.cleanDetachEnergyRatio) {
            detachChance += 0.12;
        }

        // Above this speed the block is destroyed outright instead of spawning a sub-level.
        double speed = Math.sqrt(Math.max(0.0, relativeSpeedSq));
        if (speed > ImpactConfig.detachSafeSpeedCeiling) {
            return Outcome.VANISH;
        }

        // Below the ceiling the chance is kept within 0.02 to 0.95, so both outcomes stay
        // possible.
        detachChance = Math.max(0.02, Math.min(0.95, detachChance));
        return random.nextDouble() < detachChance ? Outcome.DETACH : Outcome.VANISH;
    }

    public static boolean shouldBreak(double myMassKg, double otherMassKg, double relativeSpeedSq) {
        // Works from masses alone. A non-positive own mass uses the configured default, break
        // speed and attacker hardness are both fixed at 12 with stone multipliers, and the other
        // mass is passed without mass scaling.
        double defenderMass = myMassKg > 0.0 ? myMassKg : ImpactConfig.defaultBlockMass;
        ImpactPhysics.Result result = ImpactPhysics.evaluate(
                defenderMass,
                12.0,
                MaterialClass.STONE.strengthMul,
                MaterialClass.STONE.toughnessMul,
                otherMassKg,
                12.0,
                relativeSpeedSq
        );
        return result.breaksDefender();
    }

    /**
     * Squared speed is scaled by the multiplier squared so the speed itself scales by the
     * multiplier, e.g. multiplier 2 quadruples speed squared; values below 1 are raised to 1.
     */
    private static double modeledImpactSpeedSq(BlockState defender, double relativeSpeedSq) {
        if (!BlockToughness.isFragileSnow(defender)) return relativeSpeedSq;
        double multiplier = Math.max(1.0, ImpactConfig.snowImpactMultiplier);
        return relativeSpeedSq * multiplier * multiplier;
    }
}
