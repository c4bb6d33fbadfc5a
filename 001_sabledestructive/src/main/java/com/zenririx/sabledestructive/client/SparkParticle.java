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
 * Hot spark: a tiny, fully lit speck thrown fast and pulled down hard, cooling from pale yellow to
 * red before it winks out. The quad grows with speed, so fast sparks read as short streaks.
 */
public final class SparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private boolean bounced;

    private SparkParticle(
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
        // Lifetime 7 to 14 ticks, base size 0.035 to 0.075.
        this.lifetime = 7 + this.random.nextInt(8);
        this.baseSize = 0.035F + this.random.nextFloat() * 0.04F;
        this.quadSize = this.baseSize;
        this.hasPhysics = true;
        this.friction = 0.94F;
        // Used as a multiplier on 0.050 per tick in tick.
        this.gravity = 1.0F;
        this.alpha = 1.0F;

        // Pale yellow at spawn; tick cools it toward red.
        this.rCol = 1.0F;
        this.gCol = 0.96F;
        this.bCol = 0.70F;

        // A still spawn gets its own fling: 0.20 to 0.45 sideways and 0.15 to 0.40 up. Any real
        // velocity is kept as sent.
        if (vx * vx + vy * vy + vz * vz < 1.0E-6) {
            final double angle = this.random.nextFloat() * Math.PI * 2.0;
            final double speed = 0.20 + this.random.nextFloat() * 0.25;
            this.xd = Math.cos(angle) * speed;
            this.yd = 0.15 + this.random.nextFloat() * 0.25;
            this.zd = Math.sin(angle) * speed;
        } else {
            this.xd = vx;
            this.yd = vy;
            this.zd = vz;
        }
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
        this.yd -= 0.050 * this.gravity;
        // Impact speed is captured before move so the bounce can use it.
        final double beforeY = this.yd;
        this.move(this.xd, this.yd, this.zd);

        if (this.onGround) {
            // Skips once off the ground when falling faster than 0.12, keeping 35% of the impact
            // speed; after that it slides.
            if (!this.bounced && beforeY < -0.12) {
                this.bounced = true;
                this.yd = -beforeY * 0.35;
            } else {
                this.yd = 0.0;
            }
            this.xd *= 0.60;
            this.zd *= 0.60;
        }

        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;

        // Cools as it ages: blue goes first, then green, so the colour runs pale yellow, orange
        // (life 0.5 gives 1.0, 0.63, 0.15), red.
        this.gCol = Mth.clamp(0.96F - 0.66F * life, 0.0F, 1.0F);
        this.bCol = Mth.clamp(0.70F - 1.10F * life, 0.0F, 1.0F);
        // Fully opaque until 60% of life, then linear to zero.
        this.alpha = Mth.clamp(1.0F - (life - 0.60F) / 0.40F, 0.0F, 1.0F);
        // Size grows with speed, up to 3 times base from speed 0.5 on, and shrinks to half by the
        // end of life. Speed 0.25 at life 0.5 gives 2.0 × 0.75 = 1.5 times base.
        final double speed = Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        this.quadSize = this.baseSize * (1.0F + (float) Math.min(2.0, speed * 4.0)) * (1.0F - 0.5F * life);
        this.setSpriteFromAge(this.sprites);
    }

    /**
     * Full block and sky light (0xF000F0), so sparks glow in the dark.
     */
    @Override
    public int getLightColor(final float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ClientSetup.getSpark() != null
                ? DestructionRenderTypes.SPARK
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
            return new SparkParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
