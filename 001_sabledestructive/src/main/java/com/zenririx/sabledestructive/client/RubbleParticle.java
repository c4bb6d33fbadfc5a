/*
 * Client particle for small dark splinters: they fall under gravity, bounce with reduced speed on
 * hard landings, spin down and fade over the last 28% of life. Movement and block collision go
 * through vanilla move(); the Provider hands each instance the shared sprite set.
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
 * Chunky splinters that bounce up to twice and fade out near the end of their life.
 */
public final class RubbleParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float spin;
    private final float baseSize;
    /**
     * Count of fast landings; only the first two of them bounce.
     */
    private int bounces;

    private RubbleParticle(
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
        // Lifetime of 42 to 83 ticks.
        this.lifetime = 42 + this.random.nextInt(42);
        this.baseSize = 0.10F + this.random.nextFloat() * 0.22F;
        this.quadSize = this.baseSize;
        this.spin = (this.random.nextFloat() - 0.5F) * 0.24F;
        this.hasPhysics = true;
        this.friction = 0.985F;
        this.gravity = 1.0F;
        this.alpha = 1.0F;

        final float shade = 0.25F + this.random.nextFloat() * 0.32F;
        this.rCol = shade * 1.05F;
        this.gCol = shade * 0.82F;
        this.bCol = shade * 0.58F;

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
        // Fully opaque until 72% of life, then linear to zero: at life 0.86 alpha is 0.5.
        this.alpha = Mth.clamp(1.0F - (life - 0.72F) / 0.28F, 0.0F, 1.0F);
        // The gravity field scales a 0.045 per-tick pull; at 1.0 the full amount applies.
        this.yd -= 0.045 * this.gravity;
        // Vertical speed is captured before move() so the bounce uses the speed at impact.
        final double beforeY = this.yd;
        this.move(this.xd, this.yd, this.zd);

        if (this.onGround) {
            // A landing faster than 0.08 downward bounces back at 28% of that speed, so −0.3
            // becomes 0.084 upward. The counter advances only on such landings, and slower or
            // later landings stop vertical motion.
            if (beforeY < -0.08 && this.bounces++ < 2) {
                this.yd = -beforeY * 0.28;
            } else {
                this.yd = 0.0;
            }
            // Each ground tick also removes 42% of horizontal speed.
            this.xd *= 0.58;
            this.zd *= 0.58;
        }

        // Only horizontal speed gets drag here; in this method vertical speed changes only through
        // gravity and landings.
        this.xd *= this.friction;
        this.zd *= this.friction;
        this.oRoll = this.roll;
        // Spin slows with age, down to 30% of its rate at end of life.
        this.roll += this.spin * (1.0F - life * 0.7F);
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Mod rubble render type when ClientSetup.getRubble() is non-null, otherwise the vanilla
        // opaque sheet.
        return ClientSetup.getRubble() != null
                ? DestructionRenderTypes.RUBBLE
                : ParticleRenderType.PARTICLE_SHEET_OPAQUE;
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
            return new RubbleParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
