// Stand-in for Mojang's DefaultVertexFormat: the vertex formats the mods draw with.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Particles: position, texture coordinate, colour, light map coordinate. */
    public static final VertexFormat PARTICLE = new VertexFormat("Position", "UV0", "Color", "UV2");

    private DefaultVertexFormat() {}
}
