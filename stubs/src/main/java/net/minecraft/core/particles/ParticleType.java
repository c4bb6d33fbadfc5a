// Stand-in for Minecraft's ParticleType.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: forced spawns show even when the client is far away or has reduced particle settings; this host draws every particle. */
    protected ParticleType(boolean overrideLimiter) {}
}
