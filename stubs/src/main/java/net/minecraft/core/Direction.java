// Stand-in for Minecraft's Direction: the six block faces with their axes and turns.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final int x, y, z;

    Direction(String name, int x, int y, int z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    public Axis getAxis() {
        return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return fromDelta(-x, -y, -z);
    }

    public Direction getCounterClockWise() {
        return getClockWise(Axis.Y).getOpposite();
    }

    /** A quarter turn about the axis; throws for a direction on that axis. */
    public Direction getClockWise(Axis axis) {
        if (getAxis() == axis) {
            throw new IllegalStateException("Unable to rotate " + this + " about " + axis);
        }
        return switch (axis) {
            case X -> fromDelta(0, z, -y);   // north -> down -> south -> up
            case Y -> fromDelta(-z, 0, x);   // north -> east -> south -> west
            case Z -> fromDelta(y, -x, 0);   // up -> east -> down -> west
        };
    }

    public float toYRot() {
        return switch (this) {
            case SOUTH -> 0f;
            case WEST -> 90f;
            case NORTH -> 180f;
            case EAST -> 270f;
            // Up and down give 0 here, while Minecraft masks their horizontal index of -1 with 3
            // and gives 270.
            default -> 0f;
        };
    }

    public static Direction fromYRot(double yRot) {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[quarter];
    }

    public static Direction fromDelta(int x, int y, int z) {
        for (Direction d : values()) {
            // Only exact unit steps match here, so (2, 0, 0) gives null, while Minecraft's version
            // gives EAST for any positive x alone.
            if (d.x == x && d.y == y && d.z == z) return d;
        }
        return null;
    }

    public static Direction get(AxisDirection axisDirection, Axis axis) {
        int s = axisDirection.step;
        return fromDelta(axis == Axis.X ? s : 0, axis == Axis.Y ? s : 0, axis == Axis.Z ? s : 0);
    }

    public static Direction getNearest(double dx, double dy, double dz) {
        Direction best = NORTH;
        // A zero vector gives DOWN here, since any dot beats negative infinity, while Minecraft
        // starts from Float.MIN_VALUE and keeps NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = dx * d.x + dy * d.y + dz * d.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** All six, nearest to where the entity looks first. */
    public static Direction[] orderedByNearest(Entity entity) {
        Vec3 look = entity.getLookAngle();
        Direction[] all = values().clone();
        Arrays.sort(all, Comparator.comparingDouble(d -> -(look.x * d.x + look.y * d.y + look.z * d.z)));
        return all;
    }

    @Override public String toString() { return name; }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;
        AxisDirection(int step) { this.step = step; }
    }

    public enum Axis {
        X("x"), Y("y"), Z("z");

        private final String name;
        Axis(String name) { this.name = name; }

        public boolean isVertical() { return this == Y; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        @Override public String toString() { return name; }
    }
}
