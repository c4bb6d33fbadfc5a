// Stand-in for Sable's PhysicsPipelineBody: a body the physics pipeline moves (pose, linear and angular velocity, sleep).
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.companion.math.Pose3d;

import org.joml.Vector3d;

public interface PhysicsPipelineBody {
    /** Resting ticks in a row after which a body sleeps: it still moves, but its resting contacts are not reported. */
    int SLEEP_TICKS = 20;

    Pose3d logicalPose();

    /** Blocks per second, world space. */
    Vector3d linearVelocity();

    /** Radians per second about each world axis. */
    Vector3d angularVelocity();

    boolean isAsleep();

    /** Told after each step whether the body rested (did not move); wakeUp tells it false. */
    void setResting(boolean resting);
}
