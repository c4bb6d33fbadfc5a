// Stand-in for Sable's LevelPlot: a region of chunks far out in the level ("storage") holding a sub-level's blocks; local chunk (0, 0) is its first storage chunk, and the in-chunk offset and y are kept.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class LevelPlot {
    protected final Level level;
    /** Storage chunk of local chunk (0, 0). */
    private final ChunkPos origin;
    private final int sizeX;
    private final int sizeZ;
    /** Local bounds of the plot's blocks, max inclusive; null while empty. */
    private BoundingBox3i bounds;
    private final EmbeddedPlotLevelAccessor accessor = new EmbeddedPlotLevelAccessor(this);

    public LevelPlot(Level level, ChunkPos origin, int sizeX, int sizeZ) {
        this.level = level;
        this.origin = origin;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
    }

    public BoundingBox3ic getBoundingBox() { return bounds; }
    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() { return accessor; }

    /** Storage chunk to local chunk. */
    public ChunkPos toLocal(ChunkPos storage) {
        return new ChunkPos(storage.x - origin.x, storage.z - origin.z);
    }

    /** Local chunk to storage chunk. */
    public ChunkPos toGlobal(ChunkPos local) {
        return new ChunkPos(local.x + origin.x, local.z + origin.z);
    }

    public BlockPos toGlobal(BlockPos local) {
        ChunkPos c = toGlobal(new ChunkPos(local));
        return new BlockPos((c.x << 4) + (local.getX() & 15), local.getY(), (c.z << 4) + (local.getZ() & 15));
    }

    /** A storage point to the local point. */
    public Vector3d toLocal(Vector3dc storage, Vector3d dest) {
        return dest.set(storage).sub(origin.x << 4, 0, origin.z << 4);
    }

    /** A local point to the storage point. */
    public Vector3d toGlobal(Vector3dc local, Vector3d dest) {
        return dest.set(local).add(origin.x << 4, 0, origin.z << 4);
    }

    /** Whether a storage chunk belongs to the plot. */
    public boolean contains(ChunkPos storage) {
        return storage.x >= origin.x && storage.x < origin.x + sizeX && storage.z >= origin.z && storage.z < origin.z + sizeZ;
    }

    /** Whether a storage column belongs to the plot. */
    public boolean contains(double x, double z) {
        return contains(new ChunkPos(Mth.floor(x) >> 4, Mth.floor(z) >> 4));
    }

    /** Widens the bounds when a block is placed at a local position. */
    void include(BlockPos local) {
        if (bounds == null) bounds = new BoundingBox3i(local.getX(), local.getY(), local.getZ(), local.getX(), local.getY(), local.getZ());
        else bounds.include(local.getX(), local.getY(), local.getZ());
    }

    /** Local positions of every block in the plot that is not air. */
    public List<BlockPos> blockPositions() {
        List<BlockPos> out = new ArrayList<>();
        if (bounds == null) return out;
        for (int x = bounds.minX(); x <= bounds.maxX(); x++)
            for (int y = bounds.minY(); y <= bounds.maxY(); y++)
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockPos local = new BlockPos(x, y, z);
                    if (!accessor.getBlockState(local).isAir()) out.add(local);
                }
        return out;
    }
}
