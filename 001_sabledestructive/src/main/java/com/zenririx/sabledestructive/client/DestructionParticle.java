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
 * Debris chunks flung out of a broken block: they tumble, fall, bounce once and shrink away.
 */
public final class DestructionParticle extends TextureSheetParticle {
    private final float spin;
    private final float baseSize;
    private int bounces;

    private DestructionParticle(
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
        // Lifetime 34 to 57 ticks, size 0.08 to 0.22, spin up to ±0.15 per tick.
        this.lifetime = 34 + this.random.nextInt(24);
        this.baseSize = 0.08F + this.random.nextFloat() * 0.14F;
        this.quadSize = this.baseSize;
        this.spin = (this.random.nextFloat() - 0.5F) * 0.30F;
        this.hasPhysics = true;
        this.friction = 0.98F;
        // Used as a multiplier on 0.040 per tick in tick.
        this.gravity = 1.0F;
        this.alpha = 1.0F;

        // Shade 0.30 to 0.64, tinted so red stays above green and green above blue.
        final float shade = 0.30F + this.random.nextFloat() * 0.34F;
        this.rCol = shade;
        this.gCol = shade * 0.86F;
        this.bCol = shade * 0.66F;

        // A still spawn gets its own fling in the range the break burst sends: 0.05 to 0.15
        // sideways and 0.05 to 0.12 up. Any real velocity is kept as sent.
        if (vx * vx + vy * vy + vz * vz < 1.0E-6) {
            final double angle = this.random.nextFloat() * Math.PI * 2.0;
            final double speed = 0.05 + this.random.nextFloat() * 0.10;
            this.xd = Math.cos(angle) * speed;
            this.yd = 0.05 + this.random.nextFloat() * 0.07;
            this.zd = Math.sin(angle) * speed;
        } else {
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
        }
        // Each chunk keeps one random frame of the sprite set, so a burst shows mixed shapes.
        this.pickSprite(sprites);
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
        this.yd -= 0.040 * this.gravity;
        // Impact speed is captured before move so the bounce can use it.
        final double beforeY = this.yd;
        this.move(this.xd, this.yd, this.zd);

        if (this.onGround) {
            // Bounces only when falling faster than 0.10, and only once. The rebound keeps 25% of
            // the impact speed, so -0.40 becomes 0.10.
            if (beforeY < -0.10 && this.bounces++ < 1) {
                this.yd = -beforeY * 0.25;
            } else {
                this.yd = 0.0;
            }
            this.xd *= 0.50;
            this.zd *= 0.50;
        }

        // Vertical speed is not damped here; only gravity and the bounce change it.
        this.xd *= this.friction;
        this.zd *= this.friction;
        // Full size until 75% of life, then shrinks linearly to nothing, since the opaque sheet
        // cannot fade it smoothly. At life 0.875 the chunk is half size.
        this.quadSize = this.baseSize * Mth.clamp(1.0F - (life - 0.75F) / 0.25F, 0.0F, 1.0F);
        this.oRoll = this.roll;
        // Tumbling stops while the chunk rests on the ground.
        if (!this.onGround) {
            this.roll += this.spin;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ClientSetup.getDestruction() != null
                ? DestructionRenderTypes.DESTRUCTION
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
            return new DestructionParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
