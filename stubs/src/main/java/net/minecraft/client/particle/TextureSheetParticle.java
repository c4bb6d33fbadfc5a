// Stand-in for Minecraft's TextureSheetParticle: a square particle showing one texture of its sprite set.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.mixinterface.particle.ParticleExtension;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public abstract class TextureSheetParticle extends Particle implements ParticleExtension {
    protected ResourceLocation sprite;
    protected float quadSize;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public ResourceLocation getSprite() { return sprite; }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) sprite = sprites.get(age, lifetime);
    }

    public void pickSprite(SpriteSet sprites) {
        sprite = sprites.get(random);
    }

    /** One quad of quadSize around the position between the last two ticks. */
    @Override
    public void render(VertexConsumer buffer, float partialTick) {
        float px = (float) Mth.lerp(partialTick, xo, x);
        float py = (float) Mth.lerp(partialTick, yo, y);
        float pz = (float) Mth.lerp(partialTick, zo, z);
        float s = quadSize;
        int light = getLightColor(partialTick);
        // The quad stays flat in the x-y plane and carries no texture coordinates or colour;
        // Minecraft's particle quads face the camera and carry both.
        buffer.addVertex(px - s, py - s, pz).setLight(light);
        buffer.addVertex(px - s, py + s, pz).setLight(light);
        buffer.addVertex(px + s, py + s, pz).setLight(light);
        buffer.addVertex(px + s, py - s, pz).setLight(light);
    }
}
