/*
 * Client particle for a large warm-grey smoke plume that fades in, swells and drifts upward with a
 * slight sideways wobble before fading out. Each tick recomputes alpha and size from the fraction
 * of life used, adjusts velocity and moves through vanilla move(); the Provider supplies the
 * shared sprite set.
 */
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
 * Large translucent smoke plume that drifts upward, grows and fades.
 */
public final class PlumeParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float spin;

    private PlumeParticle(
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
        // Lifetime of 90 to 159 ticks.
        this.lifetime = 90 + this.random.nextInt(70);
        // Faster vertical spawn speed gives a bigger plume: vy 0.5 adds 1.0, and any |vy| of 0.9
        // or more adds the 1.8 cap.
        this.baseSize = 1.1F + this.random.nextFloat() * 1.8F + (float) Math.min(1.8, Math.abs(vy) * 2.0);
        this.quadSize = this.baseSize * 0.28F;
        this.spin = (this.random.nextFloat() - 0.5F) * 0.012F;
        this.hasPhysics = true;
        this.friction = 0.985F;
        this.gravity = -0.005F;
        this.alpha = 0.0F;

        final float shade = 0.32F + this.random.nextFloat() * 0.22F;
        this.rCol = shade * 0.98F;
        this.gCol = shade * 0.82F;
        this.bCol = shade * 0.64F;

        this.xd = vx;
        // Vertical speed is at least 0.025, so every plume starts rising even if spawned moving
        // down.
        this.yd = Math.max(0.025, vy);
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
        // Alpha ramps in over the first 12% of life and, from 48% on, is multiplied by the square
        // of a linear fade; at life 0.74 fade is 0.5, so alpha is 0.58 × 0.25 = 0.145.
        final float appear = Mth.clamp(life / 0.12F, 0.0F, 1.0F);
        final float fade = 1.0F - Mth.clamp((life - 0.48F) / 0.52F, 0.0F, 1.0F);
        this.alpha = 0.58F * appear * fade * fade;
        // Size grows with the square root of life, fast early: 0.955 × baseSize at life 0.25,
        // reaching 1.63 × at the end.
        this.quadSize = this.baseSize * (0.28F + 1.35F * (float) Math.sqrt(life));
        // Upward lift weakens linearly to nothing at end of life.
        this.yd += 0.0015 * (1.0 - life);
        // Small sinusoidal drift with random phase jitter keeps plumes off straight paths.
        this.xd += Math.sin((this.age + this.random.nextFloat()) * 0.11) * 0.0008;
        this.zd += Math.cos((this.age + this.random.nextFloat()) * 0.09) * 0.0008;
        this.move(this.xd, this.yd, this.zd);
        if (this.onGround) {
            // On landing the plume is pushed back up at 0.012 and slowed horizontally.
            this.yd = 0.012;
            this.xd *= 0.72;
            this.zd *= 0.72;
        }

        // Horizontal drag uses the friction field; vertical drag is the separate 0.992.
        this.xd *= this.friction;
        this.yd *= 0.992;
        this.zd *= this.friction;
        this.oRoll = this.roll;
        this.roll += this.spin;
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Mod plume render type when ClientSetup.getPlume() is non-null, otherwise the vanilla
        // translucent sheet.
        return ClientSetup.getPlume() != null
                ? DestructionRenderTypes.PLUME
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
            return new PlumeParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
