// Stand-in for Sable's Pose3dc: a read-only pose (position, orientation, rotation point) mapping plot-local points to world points.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** World position of the rotation point. */
    Vector3dc position();

    Quaterniondc orientation();

    /** Plot-local point the body turns about. */
    Vector3dc rotationPoint();

    /** world = position + orientation * (local - rotationPoint). */
    default Vector3d transformPosition(Vector3dc local, Vector3d dest) {
        dest.set(local).sub(rotationPoint());
        orientation().transform(dest);
        return dest.add(position());
    }

    /** local = orientation^-1 * (world - position) + rotationPoint. */
    default Vector3d transformPositionInverse(Vector3dc world, Vector3d dest) {
        dest.set(world).sub(position());
        orientation().transformInverse(dest);
        return dest.add(rotationPoint());
    }
}
