// Stand-in for Sable's Pose3d: a mutable pose (position, orientation, rotation point).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    public Pose3d() {}

    @Override public Vector3d position() { return position; }
    @Override public Quaterniond orientation() { return orientation; }
    @Override public Vector3d rotationPoint() { return rotationPoint; }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        return this;
    }

    /** The pose a fraction t of the way from a to b (positions lerped, orientations slerped). */
    public Pose3d lerp(Pose3dc a, Pose3dc b, double t) {
        a.position().lerp(b.position(), t, position);
        a.orientation().slerp(b.orientation(), t, orientation);
        a.rotationPoint().lerp(b.rotationPoint(), t, rotationPoint);
        return this;
    }
}
