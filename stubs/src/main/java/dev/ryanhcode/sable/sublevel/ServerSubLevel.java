// Stand-in for Sable's ServerSubLevel: the server's sub-level, a physics body with a velocity, a mass tracker and user data.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.api.physics.PhysicsPipelineBody;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel implements PhysicsPipelineBody {
    private final ServerLevelPlot plot;
    private final MassTracker massTracker;
    private final Vector3d linearVelocity = new Vector3d();
    private final Vector3d angularVelocity = new Vector3d();
    private CompoundTag userData;
    /** Ticks in a row the body has rested; a resting body sleeps and reports no contacts until woken. */
    private int restingTicks;

    public ServerSubLevel(UUID id, ServerLevelPlot plot) {
        super(id);
        this.plot = plot;
        this.massTracker = new MassTracker(plot);
    }

    @Override public ServerLevelPlot getPlot() { return plot; }
    public MassTracker getMassTracker() { return massTracker; }
    public CompoundTag getUserDataTag() { return userData; }
    public void setUserDataTag(CompoundTag tag) { this.userData = tag; }

    @Override public Vector3d linearVelocity() { return linearVelocity; }
    @Override public Vector3d angularVelocity() { return angularVelocity; }
    @Override public boolean isAsleep() { return restingTicks >= SLEEP_TICKS; }
    @Override public void setResting(boolean resting) { restingTicks = resting ? restingTicks + 1 : 0; }
}
