// Stand-in for Sable's ParticleSubLevelKickable: a particle says whether sub-levels may kick it, collide with it and care that it intersects them.
package dev.ryanhcode.sable.api.particle;

public interface ParticleSubLevelKickable {
    boolean sable$shouldKickFromTracking();

    boolean sable$shouldCollideWithTrackingSubLevel();

    boolean sable$shouldCareAboutIntersectingSubLevels();
}
