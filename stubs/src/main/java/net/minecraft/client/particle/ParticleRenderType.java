// Stand-in for Minecraft's ParticleRenderType: begins a batch of particles with its render state (no OpenGL); a null builder skips the batch.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = sheet(false, "PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = sheet(true, "PARTICLE_SHEET_TRANSLUCENT");

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    private static ParticleRenderType sheet(boolean translucent, String name) {
        return new ParticleRenderType() {
            @Override
            public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
                if (translucent) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
                RenderSystem.depthMask(true);
                // The shader supplier gives null, so no shader is set, unlike Minecraft, whose
                // particle sheets set its particle shader.
                RenderSystem.setShader(() -> null);
                RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
                return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }

            @Override
            public String toString() { return name; }
        };
    }
}
