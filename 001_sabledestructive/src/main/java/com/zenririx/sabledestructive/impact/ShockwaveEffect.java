package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * "Shockwave" — a wavefront-shaped sweep around an impact position.
 *
 * Behaviour summary:
 *   - Radius scales sub-linearly (square root) with impact energy, clamped
 *     to the configured maximum; very small waves do nothing at all.
 *   - Plants and leaves inside the wavefront get broken individually
 *     (vanilla break effect plays per block).
 *   - Weak blocks (snow, cobweb, candles, torches, wool, etc.) may be broken
 *     too — gated by an energy threshold and a toughness ceiling.
 *   - A particle ring + sweep sound plays at the impact position.
 */
public final class ShockwaveEffect {

    private ShockwaveEffect() {}

    // -------------------------------------------------------------------------
    // Public entry
    // -------------------------------------------------------------------------

    /**
     * @param level                {@link ServerLevel} the wave runs in
     * @param landingPlotPos       center block position of the wave
     * @param impactEnergyJoules   the impact energy that drove the impact —
     *                             used to scale the wave's strength
     */
    public static void emit(ServerLevel level, BlockPos landingPlotPos, double impactEnergyJoules) {
        // Every guard returns silently. A wave needs both the shockwave switch and the general
        // effects switch to be on.
        if (level == null) return;
        if (!ImpactConfig.shockwaveEnabled) return;
        if (!ImpactConfig.effects) return;
        // The negated comparison also rejects NaN, which fails every comparison. Zero, negative
        // and infinite energy are rejected as well.
        if (!(impactEnergyJoules > 0.0) || Double.isInfinite(impactEnergyJoules)) return;
        if (impactEnergyJoules < ImpactConfig.shockwaveMinEnergy) return;
        if (landingPlotPos == null) return;

        // Any failure inside the wave is logged at debug level and swallowed, so the caller's
        // impact handling carries on.
        try {
            emitInternal(level, landingPlotPos, impactEnergyJoules);
        } catch (Throwable t) {
            SableDestructive.LOGGER.debug("[Sable: Destructive] shockwave failed (continuing): {}", t.toString());
        }
    }

    // -------------------------------------------------------------------------
    // Internal
    // -------------------------------------------------------------------------

    private static void emitInternal(ServerLevel level, BlockPos center, double energy) {
        // The reference is floored at 1 so the division below never uses zero or a negative
        // reference.
        final double ref = Math.max(1.0, ImpactConfig.shockwaveReferenceEnergy);
        // Radius grows with the square root of energy relative to the
        // reference: more power gives a bigger wave, with diminishing returns.
        double scaledRadius = Math.sqrt(energy / ref);
        // Example: energy 400 with reference 100 gives sqrt(4) = 2, and a multiplier of 3 makes
        // the radius 6 before the cap. A negative multiplier counts as 0.
        double radius = scaledRadius * Math.max(0.0, ImpactConfig.shockwaveRadiusMultiplier);
        // A zero or negative maximum clamps the radius to 0. The tiny-wave check then rejects it,
        // so such a maximum disables the wave.
        int maxR = Math.max(0, ImpactConfig.shockwaveMaxRadius);
        if (radius > maxR) radius = maxR;
        if (radius < 1.5) {
            // Wave is tiny — no ring, no sound, no sweep.
            return;
        }
        // The radius is rounded up so the square scan box fully contains the circle of the
        // fractional radius.
        int rInt = (int) Math.ceil(radius);
        // Each tier reaches only its own fraction of the radius. A negative fraction becomes 0,
        // and since swept blocks sit at least 1 away, that tier breaks nothing.
        double plantR = radius * Math.max(0.0, ImpactConfig.shockwavePlantRadiusFraction);
        double leafR  = radius * Math.max(0.0, ImpactConfig.shockwaveLeafRadiusFraction);
        double blockR = radius * Math.max(0.0, ImpactConfig.shockwaveBlockRadiusFraction);
        // This is decided once per wave. Below the threshold, weak blocks are never touched,
        // whatever their distance.
        boolean blockTier = energy >= ImpactConfig.shockwaveBlockEnergyThreshold;

        RandomSource rng = level.getRandom();

        // ---- Cosmetic ring + sound (emitted regardless of block damage) -
        spawnRing(level, center, radius);
        playSweepSound(level, center, radius);

        // ---- Block sweep --------------------------------------------------
        int vRange = Math.max(0, ImpactConfig.shockwaveVerticalRange);
        int cx = center.getX(), cy = center.getY(), cz = center.getZ();
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        for (int dx = -rInt; dx <= rInt; dx++) {
            for (int dz = -rInt; dz <= rInt; dz++) {
                double horizSq = dx * dx + dz * dz;
                if (horizSq > radius * radius) continue;
                double dist = Math.sqrt(horizSq);
                // Only the center column has a distance below 0.5, since the next smallest is 1.
                // Blocks directly above and below the center are therefore never swept.
                if (dist < 0.5) continue;
                // The sweep is a cylinder. Every layer in the vertical range uses the same
                // horizontal distance, so height does not lower the break chance.
                for (int dy = -vRange; dy <= vRange; dy++) {
                    int x = cx + dx, y = cy + dy, z = cz + dz;
                    // The maximum build height is exclusive. Positions outside the world are
                    // skipped before any lookup.
                    if (y < minY || y >= maxY) continue;
                    mut.set(x, y, z);
                    BlockState st;
                    try {
                        st = level.getBlockState(mut);
                    } catch (Throwable t) {
                        continue;
                    }
                    if (st == null || st.isAir()) continue;
                    // Blocks that carry a block entity are always left alone, in every tier.
                    if (st.hasBlockEntity()) continue;
                    if (st.getDestroySpeed(level, mut) < 0.0F) continue; // unbreakable

                    // Priority: plant first, then leaves, then weak block.
                    if (tryPlant(level, mut, st, dist, plantR, rng)) continue;
                    // A tier that loses its roll returns false, so the same block still gets the
                    // later tiers' checks. Only an actual break skips them.
                    if (tryLeaf(level, mut, st, dist, leafR, rng)) continue;
                    if (blockTier) {
                        if (tryBlock(level, mut, st, dist, blockR, rng)) continue;
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Block tiers
    // -------------------------------------------------------------------------

    private static boolean tryPlant(ServerLevel level, BlockPos.MutableBlockPos mut,
                                    BlockState st, double dist, double plantR,
                                          RandomSource rng) {
        if (dist > plantR) return false;
        if (!isPlant(st)) return false;
        // nextDouble is in [0, 1), so a chance of 1 or more always breaks. Plants get no distance
        // fade.
        if (rng.nextDouble() > ImpactConfig.shockwavePlantChance) return false;
        breakWithEffect(level, mut, st);
        return true;
    }

    private static boolean tryLeaf(ServerLevel level, BlockPos.MutableBlockPos mut,
                                   BlockState st, double dist, double leafR,
                                         RandomSource rng) {
        if (dist > leafR) return false;
        if (!st.is(BlockTags.LEAVES)) return false;
        // Leaf roll is modulated by distance — far-out canopy is sturdier.
        double t = 1.0 - dist / Math.max(0.001, leafR);
        double p = ImpactConfig.shockwaveLeafChance * t;
        if (rng.nextDouble() > p) return false;
        breakWithEffect(level, mut, st);
        return true;
    }

    private static boolean tryBlock(ServerLevel level, BlockPos.MutableBlockPos mut,
                                    BlockState st, double dist, double blockR,
                                          RandomSource rng) {
        if (dist > blockR) return false;
        if (!isWeakBlock(st)) return false;

        BlockToughness.Entry e = BlockToughness.resolve(st);
        // Blocks tougher than the configured shockwave ceiling are spared.
        double units = e.breakSpeedMs() * 10.0;
        if (units > ImpactConfig.shockwaveBlockToughnessCeiling) return false;

        // linear dist fade on block chance
        double t = 1.0 - dist / Math.max(0.001, blockR);
        double p = ImpactConfig.shockwaveBlockChance * t;
        if (rng.nextDouble() > p) return false;
        breakWithEffect(level, mut, st);
        return true;
    }

    // -------------------------------------------------------------------------
    // Classifiers (kept local + dependency-light)
    // -------------------------------------------------------------------------

    private static boolean isPlant(BlockState st) {
        if (st.is(BlockTags.FLOWERS)) return true;
        if (st.is(BlockTags.SAPLINGS)) return true;
        if (st.is(BlockTags.SMALL_FLOWERS)) return true;
        if (st.is(BlockTags.TALL_FLOWERS)) return true;
        if (st.is(BlockTags.CROPS)) return true;
        // The tree-replaceable tag also holds water, leaves and vines: water is no plant, and
        // leaves and vines are left to the leaf and weak-block tiers.
        if (st.is(BlockTags.REPLACEABLE_BY_TREES) && !st.is(Blocks.WATER) && !st.is(BlockTags.LEAVES)
                && !st.is(Blocks.VINE)) return true;
        // Tag checks run first, so this exclusion only stops the per-block checks below. A grass
        // block inside one of the tags above would still count as a plant.
        if (st.is(Blocks.GRASS_BLOCK)) return false; // grass blocks are dirt, not plants
        if (st.is(Blocks.SHORT_GRASS)) return true;
        if (st.is(Blocks.TALL_GRASS)) return true;
        if (st.is(Blocks.FERN)) return true;
        if (st.is(Blocks.LARGE_FERN)) return true;
        if (st.is(Blocks.DEAD_BUSH)) return true;
        if (st.is(Blocks.SUGAR_CANE)) return true;
        if (st.is(Blocks.LILY_PAD)) return true;
        if (st.is(Blocks.SEAGRASS)) return true;
        if (st.is(Blocks.TALL_SEAGRASS)) return true;
        if (st.is(Blocks.PINK_PETALS)) return true;
        if (st.is(Blocks.SWEET_BERRY_BUSH)) return true;
        if (st.is(Blocks.NETHER_SPROUTS)) return true;
        if (st.is(Blocks.RED_MUSHROOM)) return true;
        if (st.is(Blocks.BROWN_MUSHROOM)) return true;
        if (st.is(Blocks.WARPED_ROOTS)) return true;
        if (st.is(Blocks.CRIMSON_ROOTS)) return true;
        if (st.is(Blocks.HANGING_ROOTS)) return true;
        if (st.is(Blocks.GLOW_LICHEN)) return true;
        if (st.is(Blocks.MOSS_CARPET)) return true;
        return false;
    }

    private static boolean isWeakBlock(BlockState st) {
        // Soft, flammable or thin blocks that a shockwave can flatten.
        if (st.is(BlockTags.WOOL_CARPETS)) return true;
        if (st.is(Blocks.SNOW)) return true;
        if (st.is(Blocks.SNOW_BLOCK)) return true;
        if (st.is(Blocks.POWDER_SNOW)) return true;
        if (st.is(Blocks.FIRE)) return true;
        if (st.is(Blocks.SOUL_FIRE)) return true;
        if (st.is(BlockTags.CANDLES)) return true;
        if (st.is(BlockTags.CANDLE_CAKES)) return true;
        if (st.is(Blocks.REDSTONE_WIRE)) return true;
        if (st.is(Blocks.TRIPWIRE)) return true;
        if (st.is(Blocks.LEVER)) return true;
        if (st.is(Blocks.TORCH)) return true;
        if (st.is(Blocks.SOUL_TORCH)) return true;
        if (st.is(Blocks.WALL_TORCH)) return true;
        if (st.is(Blocks.SOUL_WALL_TORCH)) return true;
        if (st.is(Blocks.LADDER)) return true;
        if (st.is(BlockTags.WOOL)) return true;
        if (st.is(Blocks.HAY_BLOCK)) return true;
        if (st.is(Blocks.COBWEB)) return true;
        if (st.is(Blocks.VINE)) return true;
        if (st.is(Blocks.WEEPING_VINES)) return true;
        if (st.is(Blocks.WEEPING_VINES_PLANT)) return true;
        if (st.is(Blocks.TWISTING_VINES)) return true;
        if (st.is(Blocks.TWISTING_VINES_PLANT)) return true;
        return false;
    }

    /**
     * The break event is sent with the old state before the block becomes air. Any failure is
     * swallowed, and if setBlock fails the block stays in place without notice.
     */
    private static void breakWithEffect(ServerLevel level, BlockPos pos, BlockState st) {
        try {
            level.levelEvent(2001, pos, Block.getId(st));
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
        } catch (Throwable ignored) {}
    }

    // -------------------------------------------------------------------------
    // Cosmetic ring + sound
    // -------------------------------------------------------------------------

    private static void spawnRing(ServerLevel level, BlockPos center, double radius) {
        // The particle count is radius times the per-block rate, at least 8, and capped by the
        // configured maximum. Example: radius 6 at 4 per block gives 24. A maximum of 0 or less
        // disables the ring.
        int maxPart = Math.min(
                Math.max(0, ImpactConfig.shockwaveMaxParticles),
                Math.max(8, (int) (radius * Math.max(1, ImpactConfig.shockwaveParticlesPerBlock)))
        );
        if (maxPart <= 0) return;
        double cx = center.getX() + 0.5;
        double cy = center.getY() + 0.1;
        double cz = center.getZ() + 0.5;

        BlockState dustState = null;
        try {
            // Dust uses the block under the center only when it is not air and has no block
            // entity. Otherwise the inner band shows only poofs.
            BlockState below = level.getBlockState(center.below());
            if (below != null && !below.isAir() && !below.hasBlockEntity()) dustState = below;
        } catch (Throwable ignored) {}
        BlockParticleOption blockDust = dustState != null
                ? new BlockParticleOption(ParticleTypes.BLOCK, dustState) : null;

        int bands = 3;
        // This is integer division, so remainders are dropped and fewer than 3 particles leave
        // every band empty. Example: 24 gives 8 per band, at radius/3, 2*radius/3 and radius.
        int perBand = maxPart / bands;
        double rStep = radius / bands;
        for (int b = 1; b <= bands; b++) {
            double r = rStep * b;
            int n = perBand;
            for (int i = 0; i < n; i++) {
                // The angle is only computed inside the loop, so an empty band never divides by
                // zero.
                double angle = 2.0 * Math.PI * i / n;
                double x = cx + Math.cos(angle) * r;
                double z = cz + Math.sin(angle) * r;
                double vx = Math.cos(angle) * 0.18;
                double vz = Math.sin(angle) * 0.18;
                try {
                    if (blockDust != null && b == 1) {
                        // Inner band is dust from the ground block below the center.
                        level.sendParticles(blockDust, x, cy, z, 1, 0.0, 0.05, 0.0, 0.05);
                    }
                    level.sendParticles(ParticleTypes.POOF, x, cy + 0.1, z, 1, 0.05, 0.05, 0.05, 0.0);
                    // Only the outermost band adds drifting cloud particles.
                    if (b == bands) {
                        // A count of 0 makes the offsets the velocity, so the clouds drift outward.
                        level.sendParticles(ParticleTypes.CLOUD, x, cy + 0.2, z, 0, vx, 0.02, vz, 1.0);
                    }
                } catch (Throwable ignored) {}
            }
        }
    }

    private static void playSweepSound(ServerLevel level, BlockPos center, double radius) {
        try {
            // Volume grows by 0.05 per block of radius from 0.6 and is capped at 2 before the
            // configured multiplier; radius 10 gives 1.1. Pitch falls in [0.7, 0.85).
            float vol = (float) Math.min(2.0, 0.6 + radius * 0.05)
                    * (float) ImpactConfig.shockwaveSoundVolume;
            float pitch = 0.7F + level.getRandom().nextFloat() * 0.15F;
            level.playSound(null, center, SoundEvents.SAND_BREAK, SoundSource.BLOCKS,
                    vol, pitch);
            level.playSound(null, center, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS, vol * 0.5F, 0.4F);
            // A soft low-pitched wool break layered under the sand.
            level.playSound(null, center, SoundEvents.WOOL_BREAK, SoundSource.BLOCKS,
                    vol * 0.6F, 0.5F);
        } catch (Throwable ignored) {}
    }
}
