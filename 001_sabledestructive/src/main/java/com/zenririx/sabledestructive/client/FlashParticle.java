package com.zenririx.sabledestructive.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Brief hot flash at the point of contact: large and fully lit when it appears, then shrinking,
 * cooling and fading out within a few ticks.
 */
public final class FlashParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final float baseSize;

    private FlashParticle(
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
        // Lifetime 4 to 6 ticks.
        this.lifetime = 4 + this.random.nextInt(3);
        // Size 2.2 to 3.4; the world burst may stack two flashes, and the spread keeps them from
        // matching exactly.
        this.baseSize = 2.2F + this.random.nextFloat() * 1.2F;
        this.quadSize = this.baseSize;
        this.hasPhysics = false;
        this.friction = 0.80F;
        this.gravity = 0.0F;
        this.alpha = 1.0F;

        // Near-white with a warm edge; tick cools it toward orange.
        this.rCol = 1.0F;
        this.gCol = 0.94F + this.random.nextFloat() * 0.05F;
        this.bCol = 0.80F + this.random.nextFloat() * 0.10F;

        // Spawners send only a small lift (0.010 to 0.015), kept as sent so the flash hangs at the
        // contact point.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        // A random fixed roll keeps stacked flashes from lining up.
        this.roll = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.oRoll = this.roll;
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
        // Opacity follows (1 - life)², so most of the light is in the first two ticks; with a
        // 4-tick life the second tick is at 25%.
        final float fade = 1.0F - life;
        this.alpha = fade * fade;
        // Shrinks from full size to 35% of base by the end of life.
        this.quadSize = this.baseSize * (1.0F - 0.65F * life);
        // Cools toward orange: blue drops faster than green, red stays full.
        this.gCol *= 0.90F;
        this.bCol *= 0.72F;

        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        this.setSpriteFromAge(this.sprites);
    }

    /**
     * Full block and sky light (0xF000F0), so the flash is bright even at night.
     */
    @Override
    public int getLightColor(final float partialTick) {
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ClientSetup.getFlash() != null
                ? DestructionRenderTypes.FLASH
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
            return new FlashParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
