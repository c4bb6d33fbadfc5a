// Stand-in for Sable's ServerSubLevelContainer: the server level's sub-levels; it hands out plots in storage, adds and removes sub-levels and mirrors them to the client.
package dev.ryanhcode.sable.api.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class ServerSubLevelContainer extends SubLevelContainer {
    /** Plots sit from this chunk x and z on (block 1 600 000), each in its own square of PLOT_SPACING chunks. */
    private static final int STORAGE_ORIGIN_CHUNK = 100_000;
    private static final int PLOT_SPACING = 64;

    private final ServerLevel level;
    private int plotsHandedOut;

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    /** A new empty plot of sizeX by sizeZ chunks in storage. */
    public ServerLevelPlot allocatePlot(int sizeX, int sizeZ) {
        if (sizeX > PLOT_SPACING || sizeZ > PLOT_SPACING) throw new IllegalArgumentException("plot too large: " + sizeX + "x" + sizeZ + " chunks");
        int index = plotsHandedOut++;
        ChunkPos origin = new ChunkPos(STORAGE_ORIGIN_CHUNK + (index % 1000) * PLOT_SPACING, STORAGE_ORIGIN_CHUNK + (index / 1000) * PLOT_SPACING);
        return new ServerLevelPlot(level, origin, sizeX, sizeZ);
    }

    public ServerSubLevel addSubLevel(ServerLevelPlot plot) {
        ServerSubLevel sub = new ServerSubLevel(UUID.randomUUID(), plot);
        subLevels.put(sub.getUniqueId(), sub);
        return sub;
    }

    /** Destroys the sub-level's blocks, forgets it and marks it removed. */
    public void removeSubLevel(ServerSubLevel sub, SubLevelRemovalReason reason) {
        sub.getPlot().destroyAllBlocks();
        sub.markRemoved();
        subLevels.remove(sub.getUniqueId());
        syncToClient();
    }

    /** The network step, kept inside the JVM: the client's container mirrors these sub-levels and poses. */
    public void syncToClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;
        subLevels.values().removeIf(SubLevel::isRemoved);
        getContainer(mc.level).mirror(subLevels.values());
    }
}
