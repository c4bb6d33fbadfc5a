package com.zenririx.sabledestructive.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One segment of a flat shock ring: it slides outward low over the ground, slows, widens and
 * fades, so a circle of them reads as an expanding ring.
 */
public final class ShockwaveParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;
    private final float peakAlpha;

    private ShockwaveParticle(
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
        this.lifetime = 16 + this.random.nextInt(6);
        // Base 0.45 to 0.70, plus up to 0.90 from outward speed. The world burst sends 0.20 to
        // 1.15, so rings from bigger impacts are also thicker; speed 0.5 adds 0.45.
        final double outward = Math.sqrt(vx * vx + vz * vz);
        this.baseSize = 0.45F + this.random.nextFloat() * 0.25F + (float) Math.min(0.90, outward * 0.90);
        this.quadSize = this.baseSize * 0.50F;
        // No world collision: the ring runs over steps and slopes instead of stopping segment by
        // segment.
        this.hasPhysics = false;
        // Strong drag: over an 18-tick life total travel is about 8.5 times the spawn speed, so
        // speed 0.5 carries the ring about 4 blocks out.
        this.friction = 0.90F;
        this.gravity = 0.0F;

        this.peakAlpha = 0.70F + this.random.nextFloat() * 0.20F;
        this.alpha = this.peakAlpha;

        // Shade 0.78 to 0.94, a pale warm grey that stands out against the darker dust.
        final float shade = 0.78F + this.random.nextFloat() * 0.16F;
        this.rCol = shade;
        this.gCol = shade * 0.94F;
        this.bCol = shade * 0.86F;

        // The small vertical speed the spawners send (0.010 to 0.020) is kept, so the ring stays
        // flat and only lifts a few hundredths of a block.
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
        // Opacity follows (1 - life)², so at life 0.5 it is a quarter of peak.
        final float fade = 1.0F - life;
        this.alpha = this.peakAlpha * fade * fade;
        // Square-root growth widens fast while the ring is fastest; size runs from 50% to 200% of
        // base.
        this.quadSize = this.baseSize * (0.50F + 1.50F * (float) Math.sqrt(life));

        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        this.setSpriteFromAge(this.sprites);

        // Removed early once nearly invisible, before the lifetime runs out.
        if (this.alpha < 0.02F) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ClientSetup.getShockwave() != null
                ? DestructionRenderTypes.SHOCKWAVE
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
            return new ShockwaveParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
