// Stand-in for Sable's SubLevel: a body of blocks kept in a plot and placed in the world by its logical pose.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import org.joml.Vector3d;

public abstract class SubLevel {
    private final UUID id;
    protected final Pose3d logicalPose = new Pose3d();
    private boolean removed;

    protected SubLevel(UUID id) {
        this.id = id;
    }

    public UUID getUniqueId() { return id; }
    public abstract LevelPlot getPlot();
    public Pose3d logicalPose() { return logicalPose; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }

    /** World-space box around the plot's blocks as the logical pose places them; null while the plot is empty. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic b = getPlot().getBoundingBox();
        if (b == null) return null;
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        Vector3d corner = new Vector3d();
        for (int i = 0; i < 8; i++) {
            corner.set((i & 1) == 0 ? b.minX() : b.maxX() + 1, (i & 2) == 0 ? b.minY() : b.maxY() + 1, (i & 4) == 0 ? b.minZ() : b.maxZ() + 1);
            logicalPose.transformPosition(corner, corner);
            for (int a = 0; a < 3; a++) {
                min[a] = Math.min(min[a], corner.get(a));
                max[a] = Math.max(max[a], corner.get(a));
            }
        }
        return new BoundingBox3d(min[0], min[1], min[2], max[0], max[1], max[2]);
    }
}
