// Stand-in for Mojang's BufferBuilder: collects the vertices of one batch (no OpenGL: nothing is uploaded).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vector3f> vertices = new ArrayList<>();
    private final List<Integer> lights = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public List<Vector3f> vertices() { return vertices; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vector3f(x, y, z));
        return this;
    }

    /** The packed light of the vertex just added. */
    @Override
    public VertexConsumer setLight(int packedLight) {
        lights.add(packedLight);
        return this;
    }
}
