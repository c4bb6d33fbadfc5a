/*
 * Client particle for dark, opaque grit that starts at full strength and fades on a quadratic
 * curve while growing, falling much faster than dust. The Provider creates each one from a shared
 * sprite set. In world space it uses vanilla move() with its own gravity and drag. After embed()
 * it keeps local position and velocity inside a sub-level, resolves them with
 * SubLevelParticleCollision and projects them with projectToWorld(). It is removed at end of life,
 * when nearly transparent, or when its sub-level is removed.
 */
package com.zenririx.sabledestructive.client;

import dev.ryanhcode.sable.api.particle.ParticleSubLevelKickable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3d;

/**
 * Sharp grit: dense and opaque near impact, then fades out as it falls.
 */
public final class GritParticle extends TextureSheetParticle implements ParticleSubLevelKickable {
    private final SpriteSet sprites;
    private final float spin;
    /**
     * Opacity at spawn, 0.75 to 0.95; alpha only decreases from here.
     */
    private final float peakAlpha;
    private final float baseSize;
    /**
     * Sub-level followed after embed(); the local position and velocity fields below are in its
     * frame.
     */
    private ClientSubLevel embedded;
    private double localX;
    private double localY;
    private double localZ;
    private double localXd;
    private double localYd;
    private double localZd;
    /**
     * Set by embed() only for a non-null sub-level.
     */
    private boolean embeddedMode;
    /**
     * Consecutive grounded embedded ticks; reset to zero when a tick ends airborne.
     */
    private int groundedTicks;

    private GritParticle(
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
        // Lifetime of 45 to 74 ticks.
        this.lifetime = 45 + this.random.nextInt(30);
        this.baseSize = 0.30F + this.random.nextFloat() * 0.45F;
        this.quadSize = this.baseSize * 0.50F;
        this.spin = (this.random.nextFloat() - 0.5F) * 0.08F;
        this.hasPhysics = true;

        this.peakAlpha = 0.75F + this.random.nextFloat() * 0.20F;
        this.alpha = this.peakAlpha;

        // Darker shade range than dust, with a stronger red-to-blue skew; shade 0.45 gives about r
        // 0.43, g 0.34, b 0.23 at mid factors.
        final float shade = 0.28F + this.random.nextFloat() * 0.35F;
        this.rCol = shade * (0.90F + this.random.nextFloat() * 0.12F);
        this.gCol = shade * (0.70F + this.random.nextFloat() * 0.10F);
        this.bCol = shade * (0.45F + this.random.nextFloat() * 0.10F);

        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.friction = 0.96F;
        this.gravity = 0.0F;

        this.setSpriteFromAge(sprites);
    }

    /**
     * Moves the particle into sub-level mode with local position and velocity, disables vanilla
     * block physics and projects once so it renders in place at once; a null sub-level makes
     * projectToWorld remove it.
     */
    public void embed(
            final ClientSubLevel sub,
            final double lx,
            final double ly,
            final double lz,
            final double lvx,
            final double lvy,
            final double lvz
    ) {
        this.embedded = sub;
        this.localX = lx;
        this.localY = ly;
        this.localZ = lz;
        this.localXd = lvx;
        this.localYd = lvy;
        this.localZd = lvz;
        this.embeddedMode = sub != null;
        this.hasPhysics = false;
        this.projectToWorld();
    }

    /**
     * False answers to the ParticleSubLevelKickable queries; following the sub-level is done here
     * through embed and projectToWorld.
     */
    @Override
    public boolean sable$shouldKickFromTracking() {
        return false;
    }

    @Override
    public boolean sable$shouldCollideWithTrackingSubLevel() {
        return false;
    }

    @Override
    public boolean sable$shouldCareAboutIntersectingSubLevels() {
        return false;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Post-increment compares the old age, so the last active tick has age equal to lifetime.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Shared by both modes: alpha = peak × (1 − life²) and size grows from 55% to 110% of
        // baseSize. At life 0.5, alpha is 75% of peak and size is 0.825 of baseSize.
        final float life = (float) this.age / this.lifetime;
        this.alpha = this.peakAlpha * (1.0F - life * life);
        this.quadSize = this.baseSize * (0.55F + life * 0.55F);

        if (this.embeddedMode) {
            if (this.embedded == null || this.embedded.isRemoved()) {
                this.remove();
                return;
            }

            // Local gravity of 0.012 per tick is added before collision so the resolver sees the
            // falling velocity.
            this.localYd -= 0.012;
            final SubLevelParticleCollision.Result collision = SubLevelParticleCollision.resolve(
                    this.embedded,
                    this.localX,
                    this.localY,
                    this.localZ,
                    this.localXd,
                    this.localYd,
                    this.localZd,
                    0.08,
                    0.22
            );
            this.localX = collision.x();
            this.localY = collision.y();
            this.localZ = collision.z();
            this.localXd = collision.vx() * 0.96;
            this.localYd = collision.vy() * 0.96;
            this.localZd = collision.vz() * 0.96;

            // Grounded grit loses another 24% of horizontal speed per tick, and vertical speed is
            // zeroed only after more than eight consecutive grounded ticks.
            if (collision.grounded()) {
                this.groundedTicks++;
                this.localXd *= 0.76;
                this.localZd *= 0.76;
                if (this.groundedTicks > 8) {
                    this.localYd = 0.0;
                }
            } else {
                this.groundedTicks = 0;
            }

            this.projectToWorld();
        } else {
            // World-space mode falls at 0.040 per tick before vanilla move() collides with blocks.
            this.yd -= 0.040;
            this.move(this.xd, this.yd, this.zd);
            if (this.onGround) {
                this.xd *= 0.72;
                this.zd *= 0.72;
            }
            this.xd *= 0.96;
            this.yd *= 0.96;
            this.zd *= 0.96;
        }

        this.oRoll = this.roll;
        this.roll += this.spin;
        this.setSpriteFromAge(this.sprites);

        // Final cut for nearly invisible grit; with peak 0.8 this happens once life² exceeds 0.95,
        // at about life 0.975.
        if (this.alpha < 0.04F) {
            this.remove();
        }
    }

    /**
     * Converts the local position to world space with the render pose at the current partial tick,
     * keeping the logical pose if that lookup fails or returns null; any other failure removes the
     * particle.
     */
    private void projectToWorld() {
        try {
            Pose3dc pose = this.embedded.logicalPose();
            try {
                final float pt = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
                final Pose3dc rendered = this.embedded.renderPose(pt);
                if (rendered != null) {
                    pose = rendered;
                }
            } catch (final Throwable ignored) {
            }

            final Vector3d world = pose.transformPosition(
                    new Vector3d(this.localX, this.localY, this.localZ),
                    new Vector3d()
            );
            this.setPos(world.x, world.y, world.z);
        } catch (final Throwable t) {
            this.remove();
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Mod grit render type when ClientSetup.getGrit() is non-null, otherwise the vanilla
        // opaque sheet.
        return ClientSetup.getGrit() != null
                ? DestructionRenderTypes.GRIT
                : ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    /**
     * Fixed 0.16-wide cube centred on the position.
     */
    @Override
    public void setPos(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.setBoundingBox(new AABB(
                x - 0.08, y - 0.08, z - 0.08,
                x + 0.08, y + 0.08, z + 0.08
        ));
    }

    /**
     * Factory that shares one sprite set across all grit it creates.
     */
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
            return new GritParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
