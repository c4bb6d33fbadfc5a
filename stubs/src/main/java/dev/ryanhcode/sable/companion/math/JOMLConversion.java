// Stand-in for Sable's JOMLConversion: shared JOML constants.
package dev.ryanhcode.sable.companion.math;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class JOMLConversion {
    public static final Vector3dc ZERO = new Vector3d();

    private JOMLConversion() {}
}
