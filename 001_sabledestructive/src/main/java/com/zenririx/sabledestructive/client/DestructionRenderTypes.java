package com.zenririx.sabledestructive.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Particle render types that draw the particle atlas through the custom shaders ClientSetup
 * registers, one per particle look.
 */
public final class DestructionRenderTypes {
    /**
     * Particles choose these only while the matching ClientSetup getter is non-null, and fall back
     * to a vanilla sheet otherwise. Opaque types mirror the vanilla opaque sheet, translucent ones
     * the vanilla translucent sheet.
     */
    public static final ParticleRenderType DESTRUCTION = sheet("destruction", ClientSetup::getDestruction, false);
    public static final ParticleRenderType DUST = sheet("dust", ClientSetup::getDust, true);
    public static final ParticleRenderType SHOCKWAVE = sheet("shockwave", ClientSetup::getShockwave, true);
    public static final ParticleRenderType SPARK = sheet("spark", ClientSetup::getSpark, true);
    public static final ParticleRenderType FLASH = sheet("flash", ClientSetup::getFlash, true);
    public static final ParticleRenderType GRIT = sheet("grit", ClientSetup::getGrit, false);
    public static final ParticleRenderType PLUME = sheet("plume", ClientSetup::getPlume, true);
    public static final ParticleRenderType PRESSURE = sheet("pressure", ClientSetup::getPressure, true);
    public static final ParticleRenderType RUBBLE = sheet("rubble", ClientSetup::getRubble, false);

    private DestructionRenderTypes() {}

    private static ParticleRenderType sheet(
            final String name,
            final Supplier<ShaderInstance> shader,
            final boolean translucent
    ) {
        return new ParticleRenderType() {
            @Override
            public BufferBuilder begin(final Tesselator tesselator, final TextureManager textureManager) {
                // The shader is read again at draw time: particles keep the render type they were
                // added with, so a shader that has since gone missing skips the batch (a null
                // builder) instead of drawing with no shader bound.
                if (shader.get() == null) {
                    return null;
                }
                if (translucent) {
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                } else {
                    RenderSystem.disableBlend();
                }
                RenderSystem.depthMask(true);
                RenderSystem.setShader(shader);
                RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
                return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }

            @Override
            public String toString() {
                return "sabledestructive:" + name;
            }
        };
    }
}
