package com.zenririx.sabledestructive.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Faint pressure front: a large translucent puff that races outward, swells fast, lifts a little
 * and is gone in well under a second, so a circle of them reads as an expanding bubble of air.
 */
public final class PressureWaveParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float peakAlpha;

    private PressureWaveParticle(
            final ClientLevel level,
            final double x,
            final double y,
            final double z,
            final double vx,
            final double vy,
            final double vz,
            final SpriteSet sprites
    ) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Lifetime 10 to 14 ticks, shorter than the shock ring.
        this.lifetime = 10 + this.random.nextInt(5);
        // Base 0.9 to 1.4, plus up to 1.2 from outward speed. The world burst sends 0.42 to 1.55,
        // so speed 1.0 adds 1.0.
        final double outward = Math.sqrt(vx * vx + vz * vz);
        this.baseSize = 0.9F + this.random.nextFloat() * 0.5F + (float) Math.min(1.2, outward);
        this.quadSize = this.baseSize * 0.35F;
        // No world collision, so the front passes over terrain like the shock ring.
        this.hasPhysics = false;
        // Heavier drag than the shock ring: over a 12-tick life total travel is about 5.5 times
        // the spawn speed, so speed 0.77 carries it about 4.2 blocks out.
        this.friction = 0.84F;
        this.gravity = 0.0F;

        this.peakAlpha = 0.22F + this.random.nextFloat() * 0.12F;
        // Invisible at spawn; tick fades it in.
        this.alpha = 0.0F;

        // Shade 0.86 to 0.98, nearly white so it reads as displaced air rather than smoke.
        final float shade = 0.86F + this.random.nextFloat() * 0.12F;
        this.rCol = shade;
        this.gCol = shade * 0.97F;
        this.bCol = shade * 0.93F;

        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        final float life = (float) this.age / this.lifetime;
        // Fades in over the first 15% of life, then out linearly; at life 0.5 alpha is half of
        // peak.
        final float appear = Mth.clamp(life / 0.15F, 0.0F, 1.0F);
        this.alpha = this.peakAlpha * appear * (1.0F - life);
        // Square-root growth swells fast early; size runs from 35% to 235% of base.
        this.quadSize = this.baseSize * (0.35F + 2.0F * (float) Math.sqrt(life));
        // A lift that tapers to zero by end of life rounds the overlapping puffs into a dome
        // instead of a flat disc.
        this.yd += 0.004 * (1.0 - life);

        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ClientSetup.getPressure() != null
                ? DestructionRenderTypes.PRESSURE
                : ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(final SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                final SimpleParticleType type,
                final ClientLevel level,
                final double x,
                final double y,
                final double z,
                final double vx,
                final double vy,
                final double vz
        ) {
            return new PressureWaveParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
