/*
 * Sorts a block into one of eight material classes from its authored break speed and mass, each
 * class carrying four fixed coefficients. A null entry or an infinite break speed counts as ULTRA.
 */
package com.zenririx.sabledestructive.impact;

/**
 * Classifies blocks into material classes. Break speed is the primary
 * differentiator; mass shifts some blocks into other classes.
 */
public enum MaterialClass {
    SOFT(0.35, 0.15, 0.05, 0.9),
    GRANULAR(0.55, 0.25, 0.2, 0.85),
    WOOD(1.1, 0.7, 0.55, 0.35),
    BRITTLE(0.8, 0.35, 0.9, 0.15),
    STONE(1.4, 1.0, 0.65, 0.25),
    METAL_SOFT(1.8, 1.35, 0.35, 0.7),
    METAL(2.4, 2.0, 0.25, 0.75),
    ULTRA(4.0, 3.5, 0.4, 0.45);

    public final double strengthMul;
    public final double toughnessMul;
    public final double brittleness;
    public final double ductility;

    MaterialClass(double strengthMul, double toughnessMul, double brittleness, double ductility) {
        this.strengthMul = strengthMul;
        this.toughnessMul = toughnessMul;
        this.brittleness = brittleness;
        this.ductility = ductility;
    }

    /**
     * The checks run top to bottom and the first match wins, so mass can only reclassify blocks in
     * the bands tested before the plain speed thresholds. For example, v=25 with m=7000 gives
     * METAL_SOFT, but with m=500 it gives STONE. Likewise v=7 with m=1000 gives BRITTLE, while
     * m=1500 falls through to WOOD.
     */
    public static MaterialClass from(BlockToughness.Entry entry) {
        if (entry == null || Double.isInfinite(entry.breakSpeedMs())) return ULTRA;
        double v = entry.breakSpeedMs();
        double m = entry.massKg();
        if (v <= 0.0) return SOFT;
        if (v >= 45.0) return ULTRA;
        if (m >= 6000.0 && v >= 20.0) return v < 29.0 ? METAL_SOFT : METAL;
        if (v >= 33.0) return METAL;
        if (v <= 3.0 && m < 200.0) return SOFT;
        if (v <= 4.0 && m >= 800.0 && m <= 2000.0) return GRANULAR;
        if (v <= 6.0 && m > 2000.0) return BRITTLE;
        if (v <= 8.0 && (m < 1200.0 || (m > 2500.0 && m < 2800.0))) return BRITTLE;
        if (v <= 14.0) return WOOD;
        if (v <= 32.0) return STONE;
        if (v <= 40.0) return METAL_SOFT;
        if (v <= 60.0) return METAL;
        return ULTRA;
    }
}
