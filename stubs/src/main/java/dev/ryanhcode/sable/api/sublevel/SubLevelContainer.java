// Stand-in for Sable's SubLevelContainer: the sub-levels of one level (one container per level), found by id or by a storage position of their plot.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    public static synchronized SubLevelContainer get(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> l instanceof ServerLevel s ? new ServerSubLevelContainer(s) : new ClientSubLevelContainer());
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) get(level);
    }

    public static ClientSubLevelContainer getContainer(ClientLevel level) {
        return (ClientSubLevelContainer) get(level);
    }

    /** The live (not removed) sub-levels. */
    public Collection<? extends SubLevel> getAllSubLevels() {
        return subLevels.values().stream().filter(s -> !s.isRemoved()).toList();
    }

    public SubLevel getSubLevel(UUID id) {
        return id == null ? null : subLevels.get(id);
    }

    /** The live sub-level whose plot holds the storage chunk, or null. */
    public SubLevel getContaining(ChunkPos storageChunk) {
        for (SubLevel s : subLevels.values()) {
            if (!s.isRemoved() && s.getPlot().contains(storageChunk)) return s;
        }
        return null;
    }
}
