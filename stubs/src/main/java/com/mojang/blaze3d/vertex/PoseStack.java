// Stand-in for Mojang's PoseStack: the current transform a renderer draws with.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f());

    public Pose last() { return pose; }

    public record Pose(Matrix4f pose) {}
}
