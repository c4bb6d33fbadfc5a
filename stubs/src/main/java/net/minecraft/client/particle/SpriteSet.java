// Stand-in for Minecraft's SpriteSet: the textures named in assets/<ns>/particles/<name>.json, in order.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class SpriteSet {
    private final List<ResourceLocation> textures;

    public SpriteSet(List<ResourceLocation> textures) {
        if (textures.isEmpty()) throw new IllegalArgumentException("A sprite set needs at least one texture");
        this.textures = List.copyOf(textures);
    }

    /** The frame for this point of a particle's life, first to last. */
    public ResourceLocation get(int age, int lifetime) {
        return textures.get(age * (textures.size() - 1) / Math.max(1, lifetime));
    }

    public ResourceLocation get(RandomSource random) {
        return textures.get(random.nextInt(textures.size()));
    }
}
