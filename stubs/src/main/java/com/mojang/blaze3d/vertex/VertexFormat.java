// Stand-in for Mojang's VertexFormat: the named elements each vertex carries, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    public enum Mode {
        QUADS
    }
}
