// Stand-in for Minecraft's Particle: position, motion, age and colour of one particle; moves with block collision when it has physics; follows a sub-level it tracks (Sable's ParticleExtension, which Sable mixes in at runtime; here TextureSheetParticle declares it, since a compile-time interface on Particle would break the mods' instanceof checks).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3d;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;
    protected float bbWidth = 0.2F, bbHeight = 0.2F;
    private AABB bb;
    private SubLevel trackingSubLevel;
    private Vector3d trackingLocal;
    private Vector3d trackedAnchor;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    /** Ages the particle; subclasses move it. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) remove();
    }

    public abstract ParticleRenderType getRenderType();

    public abstract void render(VertexConsumer buffer, float partialTick);

    /** Packed block and sky light at the particle; there is no light engine here, so it is the full daylight every open-air block gets. */
    public int getLightColor(float partialTick) { return 0xF000F0; }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public Vec3 getPos() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w));
    }

    /** From now on the particle moves along with the sub-level, as the plot-local point does. */
    public void sable$setTrackingSubLevel(SubLevel subLevel, Vec3 localPosition) {
        trackingSubLevel = subLevel;
        trackingLocal = subLevel == null ? null : new Vector3d(localPosition.x, localPosition.y, localPosition.z);
        trackedAnchor = subLevel == null ? null : subLevel.logicalPose().transformPosition(trackingLocal, new Vector3d());
    }

    public SubLevel getTrackingSubLevel() { return trackingSubLevel; }

    /** After its tick: shifted by how far the tracked point moved with its sub-level; a removed sub-level ends the tracking. */
    void followTrackingSubLevel() {
        if (trackingSubLevel == null) return;
        if (trackingSubLevel.isRemoved()) {
            trackingSubLevel = null;
            return;
        }
        Vector3d anchor = trackingSubLevel.logicalPose().transformPosition(trackingLocal, new Vector3d());
        setPos(x + anchor.x - trackedAnchor.x, y + anchor.y - trackedAnchor.y, z + anchor.z - trackedAnchor.z);
        trackedAnchor = anchor;
    }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    /** Moves by the given amount; with physics the box stops at solid blocks, axis by axis (y first). */
    public void move(double dx, double dy, double dz) {
        if (dx == 0 && dy == 0 && dz == 0) return;
        double wantedX = dx, wantedY = dy, wantedZ = dz;
        if (hasPhysics && level != null) {
            double[] min = {bb.minX, bb.minY, bb.minZ};
            double[] max = {bb.maxX, bb.maxY, bb.maxZ};
            dy = collide(min, max, 1, dy);
            dx = collide(min, max, 0, dx);
            dz = collide(min, max, 2, dz);
        }
        onGround = wantedY != dy && wantedY < 0.0;
        if (wantedX != dx) xd = 0;
        if (wantedY != dy) yd = 0;
        if (wantedZ != dz) zd = 0;
        setPos(x + dx, y + dy, z + dz);
    }

    /** How far the box may move along the axis before it meets a block's collision box; moves the box by that. */
    private double collide(double[] min, double[] max, int axis, double d) {
        if (d == 0) return 0;
        int[] from = new int[3];
        int[] to = new int[3];
        for (int i = 0; i < 3; i++) {
            from[i] = Mth.floor((i == axis ? Math.min(min[i], min[i] + d) : min[i]) + 1.0E-7);
            to[i] = Mth.floor((i == axis ? Math.max(max[i], max[i] + d) : max[i]) - 1.0E-7);
        }
        for (int bx = from[0]; bx <= to[0]; bx++) {
            for (int by = from[1]; by <= to[1]; by++) {
                for (int bz = from[2]; bz <= to[2]; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    AABB s = shape.bounds();
                    double[] smin = {bx + s.minX, by + s.minY, bz + s.minZ};
                    double[] smax = {bx + s.maxX, by + s.maxY, bz + s.maxZ};
                    boolean overlaps = true;
                    for (int i = 0; i < 3; i++) {
                        if (i != axis && (smax[i] <= min[i] || smin[i] >= max[i])) overlaps = false;
                    }
                    if (!overlaps) continue;
                    if (d > 0 && smin[axis] >= max[axis] - 1.0E-7) d = Math.min(d, smin[axis] - max[axis]);
                    else if (d < 0 && smax[axis] <= min[axis] + 1.0E-7) d = Math.max(d, smax[axis] - min[axis]);
                }
            }
        }
        min[axis] += d;
        max[axis] += d;
        return d;
    }
}
