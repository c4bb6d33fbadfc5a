// Stand-in for Sable's BoundingBox3dc: a read-only box of doubles.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3dc;

public interface BoundingBox3dc {
    double minX();
    double minY();
    double minZ();
    double maxX();
    double maxY();
    double maxZ();

    default boolean contains(Vector3dc p) {
        return p.x() >= minX() && p.x() <= maxX() && p.y() >= minY() && p.y() <= maxY()
                && p.z() >= minZ() && p.z() <= maxZ();
    }
}
