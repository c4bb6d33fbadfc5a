// Stand-in for Minecraft's Explosion: its centre, radius and the world blocks it blows up.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, double x, double y, double z, float radius) {
        this.level = level;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 center() { return center; }
    public float radius() { return radius; }
    /** The blocks this explosion removes; Detonate handlers may edit the list. */
    public List<BlockPos> getToBlow() { return toBlow; }

    /**
     * Each block is reached by a straight ray from the centre that starts at the radius and loses
     * 0.75 per block of distance; the block is blown when the ray still has more left than the
     * block's (resistance + 0.3) * 0.3. Blocks in between do not shield it.
     */
    void collectBlocks() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = c.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    double left = radius - 0.75 * Math.sqrt(pos.getCenter().distanceToSqr(center));
                    if (left - (state.getBlock().getExplosionResistance() + 0.3) * 0.3 > 0) toBlow.add(pos);
                }
            }
        }
    }
}
