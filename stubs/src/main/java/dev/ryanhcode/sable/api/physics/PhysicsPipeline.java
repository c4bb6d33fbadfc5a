// Stand-in for Sable's PhysicsPipeline: reads and changes the velocity and pose of bodies.
package dev.ryanhcode.sable.api.physics;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    public Vector3d getLinearVelocity(PhysicsPipelineBody body, Vector3d dest) {
        return dest.set(body.linearVelocity());
    }

    public void resetVelocity(PhysicsPipelineBody body) {
        body.linearVelocity().zero();
        body.angularVelocity().zero();
    }

    /** Moves the body so its rotation point sits at position, turned to orientation. */
    public void teleport(PhysicsPipelineBody body, Vector3dc position, Quaterniondc orientation) {
        body.logicalPose().position().set(position);
        body.logicalPose().orientation().set(orientation);
    }

    public void addLinearAndAngularVelocity(PhysicsPipelineBody body, Vector3dc linear, Vector3dc angular) {
        body.linearVelocity().add(linear);
        body.angularVelocity().add(angular);
    }

    public void wakeUp(PhysicsPipelineBody body) {
        body.setResting(false);
    }
}
