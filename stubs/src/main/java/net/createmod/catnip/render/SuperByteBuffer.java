// Stand-in for Catnip's SuperByteBuffer: a model's vertices with composed transforms, handed on transformed to a vertex consumer.
package net.createmod.catnip.render;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Holds bare vertex positions, with no colours, normals or texture coordinates.
 */
public class SuperByteBuffer {
    private final List<float[]> vertices;
    private final Matrix4f transforms = new Matrix4f();
    private int light;

    public SuperByteBuffer(List<float[]> vertices) {
        this.vertices = vertices;
    }

    public SuperByteBuffer translate(float x, float y, float z) {
        transforms.translate(x, y, z);
        return this;
    }

    public SuperByteBuffer center() { return translate(0.5f, 0.5f, 0.5f); }

    public SuperByteBuffer uncenter() { return translate(-0.5f, -0.5f, -0.5f); }

    /** Turns by the angle (radians) about the direction's unit vector through the origin. */
    public SuperByteBuffer rotate(float radians, Direction axis) {
        transforms.rotate(radians, axis.getStepX(), axis.getStepY(), axis.getStepZ());
        return this;
    }

    public SuperByteBuffer rotateCentered(float radians, Direction axis) {
        return center().rotate(radians, axis).uncenter();
    }

    public SuperByteBuffer rotateZCentered(float radians) { return rotateCentered(radians, Direction.SOUTH); }

    public SuperByteBuffer rotateZCenteredDegrees(float degrees) { return rotateZCentered((float) Math.toRadians(degrees)); }

    /** Turns a model whose front faces north so that it faces the given direction. */
    public SuperByteBuffer rotateToFace(Direction facing) {
        return switch (facing) {
            case UP -> rotate((float) Math.toRadians(90), Direction.EAST);
            case DOWN -> rotate((float) Math.toRadians(-90), Direction.EAST);
            default -> rotate((float) Math.toRadians(180 - facing.toYRot()), Direction.UP);
        };
    }

    public SuperByteBuffer light(int packedLight) {
        this.light = packedLight;
        return this;
    }

    public void renderInto(PoseStack ms, VertexConsumer consumer) {
        Matrix4f m = new Matrix4f(ms.last().pose()).mul(transforms);
        Vector4f v = new Vector4f();
        for (float[] p : vertices) {
            m.transform(v.set(p[0], p[1], p[2], 1f));
            // Each vertex gets only a position and light here, unlike Catnip, which also writes
            // colour, texture coordinates, overlay and normal.
            consumer.addVertex(v.x, v.y, v.z).setLight(light);
        }
    }
}
