// Stand-in for Sable's ParticleExtension: a particle that follows a sub-level from a plot-local position.
package dev.ryanhcode.sable.mixinterface.particle;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.phys.Vec3;

public interface ParticleExtension {
    void sable$setTrackingSubLevel(SubLevel subLevel, Vec3 localPosition);
}
