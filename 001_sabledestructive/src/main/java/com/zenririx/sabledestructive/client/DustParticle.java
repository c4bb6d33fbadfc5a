/*
 * Client particle for a warm-tinted dust puff that swells and brightens while rising for its first
 * 12 to 21 ticks, then sinks, fades and is removed once nearly transparent. The Provider builds
 * each instance from a shared sprite set. By default it moves in world space through vanilla
 * move() and block collision. After embed() it instead keeps position and velocity in a
 * sub-level's local frame, steps them through SubLevelParticleCollision each tick, and
 * projectToWorld() converts the result to world coordinates. A removed sub-level ends the
 * particle.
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3d;

/**
 * Suspended powder cloud: soft, rises briefly, then settles.
 */
public final class DustParticle extends TextureSheetParticle implements ParticleSubLevelKickable {
    /**
     * Sprite set shared with the Provider; setSpriteFromAge picks the frame from age on every
     * tick.
     */
    private final SpriteSet sprites;
    private final float spin;
    /**
     * Tick count that ends the rising phase, 12 to 21; both tick paths switch from the rising
     * curve to the settling curve after it.
     */
    private final int riseTicks;
    private final float peakAlpha;
    private final float baseSize;
    /**
     * Sub-level the particle follows once embedded; the local fields below are in its frame and
     * reach world space only through projectToWorld.
     */
    private ClientSubLevel embedded;
    private double localX;
    private double localY;
    private double localZ;
    private double localXd;
    private double localYd;
    private double localZd;
    /**
     * True only after embed() received a non-null sub-level; selects tickEmbedded over tickFree.
     */
    private boolean embeddedMode;
    /**
     * Consecutive embedded ticks spent grounded; reset to zero whenever a tick ends airborne.
     */
    private int groundedTicks;

    private DustParticle(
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
        // Lifetime of 70 to 109 ticks always exceeds riseTicks (at most 21), so the settling phase
        // is never empty.
        this.lifetime = 70 + this.random.nextInt(40);
        this.riseTicks = 12 + this.random.nextInt(10);
        this.baseSize = 0.55F + this.random.nextFloat() * 0.70F;
        // Starting quad is 45% of baseSize; the rising curve grows it to 110%.
        this.quadSize = this.baseSize * 0.45F;
        this.spin = (this.random.nextFloat() - 0.5F) * 0.02F;
        this.hasPhysics = true;

        this.peakAlpha = 0.55F + this.random.nextFloat() * 0.30F;
        this.alpha = this.peakAlpha * 0.70F;

        // One shade scales all channels, with red weighted highest and blue lowest; shade 0.6
        // gives roughly r 0.52, g 0.47, b 0.40 at mid factors.
        final float shade = 0.42F + this.random.nextFloat() * 0.38F;
        this.rCol = shade * (0.82F + this.random.nextFloat() * 0.10F);
        this.gCol = shade * (0.74F + this.random.nextFloat() * 0.08F);
        this.bCol = shade * (0.62F + this.random.nextFloat() * 0.08F);

        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.friction = 0.98F;
        this.gravity = 0.0F;

        this.setSpriteFromAge(sprites);
    }

    /**
     * Switches the particle to sub-level mode with local position and velocity, turns off vanilla
     * block physics and places it in world space at once so the first frame is correct. Passing
     * null leaves embeddedMode false, and projectToWorld then fails on the null sub-level and
     * removes the particle.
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
     * Answers false to each ParticleSubLevelKickable query; following the sub-level is handled
     * here through embed and projectToWorld.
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
        // Previous position is saved before any movement so rendering can interpolate between
        // ticks.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Compares the pre-increment age, so ticks run with age 1 through lifetime and the
        // particle is removed on the tick after.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        if (this.embeddedMode) {
            // A removed sub-level ends the particle rather than letting it project from a stale
            // pose.
            if (this.embedded == null || this.embedded.isRemoved()) {
                this.remove();
                return;
            }
            this.tickEmbedded();
        } else {
            this.tickFree();
        }

        // Roll advances by the fixed per-particle spin; oRoll keeps the prior value for
        // interpolation.
        this.oRoll = this.roll;
        this.roll += this.spin;
        this.setSpriteFromAge(this.sprites);
    }

    private void tickEmbedded() {
        final boolean rising = this.age <= this.riseTicks;
        if (rising) {
            // u runs from 0 to 1 over the rise and ease is smoothstep 3u² − 2u³. At u = 0.5, ease
            // = 0.5, so alpha is 82.5% of peak, size is 0.775 of baseSize and the upward push is
            // 0.002, falling to zero at the top.
            final float u = (float) this.age / this.riseTicks;
            final float ease = u * u * (3.0F - 2.0F * u);
            this.localYd += 0.004 * (1.0 - ease);
            this.alpha = this.peakAlpha * (0.65F + 0.35F * ease);
            this.quadSize = this.baseSize * (0.45F + ease * 0.65F);
        } else {
            // Settling progress is measured over the remaining ticks, with the divisor held at no
            // less than 1. Sinking accelerates from 0.006 to 0.016 per tick while alpha falls
            // toward zero.
            final float u = (float) (this.age - this.riseTicks) / Math.max(1, this.lifetime - this.riseTicks);
            final float ease = u * u * (3.0F - 2.0F * u);
            this.localYd -= 0.006 + ease * 0.010;
            this.alpha = this.peakAlpha * Mth.clamp(1.0F - ease, 0.0F, 1.0F);
            this.quadSize = this.baseSize * (1.0F + ease * 0.35F);
            // Below 0.04 alpha the particle is removed early; with peakAlpha 0.7 that happens once
            // ease exceeds about 0.943.
            if (this.alpha < 0.04F) {
                this.remove();
                return;
            }
        }

        // Collision works entirely in sub-level coordinates; the result supplies the corrected
        // position, velocity and a grounded flag.
        final SubLevelParticleCollision.Result collision = SubLevelParticleCollision.resolve(
                this.embedded,
                this.localX,
                this.localY,
                this.localZ,
                this.localXd,
                this.localYd,
                this.localZd,
                0.12,
                0.08
        );
        this.localX = collision.x();
        this.localY = collision.y();
        this.localZ = collision.z();
        this.localXd = collision.vx() * 0.97;
        this.localYd = collision.vy() * 0.97;
        this.localZd = collision.vz() * 0.97;

        // On a surface horizontal speed drops a further 22% per tick, and after more than four
        // grounded ticks in a row vertical speed is zeroed so the dust comes to rest.
        if (collision.grounded()) {
            this.groundedTicks++;
            this.localXd *= 0.78;
            this.localZd *= 0.78;
            if (this.groundedTicks > 4) {
                this.localYd = 0.0;
            }
        } else {
            this.groundedTicks = 0;
        }

        // World position is refreshed from the local position every tick, so the particle follows
        // the sub-level as it moves.
        this.projectToWorld();
    }

    /**
     * World-space counterpart of tickEmbedded with the same alpha curve, but with no size change
     * after the rise and a stronger fall of 0.020 to 0.060 per tick; vanilla move() handles block
     * collision.
     */
    private void tickFree() {
        final boolean rising = this.age <= this.riseTicks;
        if (rising) {
            final float u = (float) this.age / this.riseTicks;
            final float ease = u * u * (3.0F - 2.0F * u);
            this.alpha = this.peakAlpha * (0.65F + 0.35F * ease);
            this.quadSize = this.baseSize * (0.45F + ease * 0.65F);
            this.yd += 0.004;
        } else {
            final float u = (float) (this.age - this.riseTicks) / Math.max(1, this.lifetime - this.riseTicks);
            final float ease = u * u * (3.0F - 2.0F * u);
            this.yd -= 0.020 + ease * 0.040;
            this.alpha = this.peakAlpha * Mth.clamp(1.0F - ease, 0.0F, 1.0F);
            if (this.alpha < 0.04F) {
                this.remove();
                return;
            }
        }

        this.move(this.xd, this.yd, this.zd);
        if (this.onGround) {
            // Ground contact cuts horizontal speed by 28%, on top of the 3% drag below.
            this.xd *= 0.72;
            this.zd *= 0.72;
        }
        this.xd *= 0.97;
        this.yd *= 0.97;
        this.zd *= 0.97;
    }

    /**
     * Maps the local position to world space with the sub-level's render pose at the current
     * partial tick when available, otherwise its logical pose. A failure while getting the render
     * pose only falls back; any other failure removes the particle.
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
        // Uses the mod's dust render type when ClientSetup.getDust() is non-null, otherwise the
        // vanilla translucent sheet.
        return ClientSetup.getDust() != null
                ? DestructionRenderTypes.DUST
                : ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Keeps a fixed cube 0.24 wide centred on the position, in both embedded and free modes.
     */
    @Override
    public void setPos(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.setBoundingBox(new AABB(
                x - 0.12, y - 0.12, z - 0.12,
                x + 0.12, y + 0.12, z + 0.12
        ));
    }

    /**
     * Factory that builds dust particles with the sprite set it was given.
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
            return new DustParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
