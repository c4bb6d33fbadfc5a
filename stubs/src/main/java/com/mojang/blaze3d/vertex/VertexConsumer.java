// Stand-in for Mojang's VertexConsumer: takes vertices as they are drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setLight(int packedLight);
}
