// Stand-in for Sable's BoundingBox3ic: a read-only box of block coordinates, max inclusive.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3dc;

public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();

    /** Whether a point lies in one of the box's blocks (the max block reaches to max + 1). */
    default boolean contains(Vector3dc p) {
        return p.x() >= minX() && p.x() <= maxX() + 1 && p.y() >= minY() && p.y() <= maxY() + 1
                && p.z() >= minZ() && p.z() <= maxZ() + 1;
    }
}
