// Stand-in for Sable's ClientSubLevel: the client's mirror of a server sub-level, same id, plot and pose, with the previous pose kept for drawing between ticks.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

public class ClientSubLevel extends SubLevel {
    private final LevelPlot plot;
    private final Pose3d previousPose = new Pose3d();

    public ClientSubLevel(UUID id, LevelPlot plot, Pose3dc pose) {
        super(id);
        this.plot = plot;
        logicalPose.set(pose);
        previousPose.set(pose);
    }

    @Override public LevelPlot getPlot() { return plot; }

    /** Takes the server's pose; the pose it replaces becomes the previous one. */
    public void updatePose(Pose3dc pose) {
        previousPose.set(logicalPose);
        logicalPose.set(pose);
    }

    /** The pose between the previous and the current one at the partial tick. */
    public Pose3dc renderPose(float partialTick) {
        return new Pose3d().lerp(previousPose, logicalPose, partialTick);
    }
}
