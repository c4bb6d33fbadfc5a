// Stand-in for Mojang's RenderSystem: keeps the render state that callers set (no OpenGL).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Mojang's RenderSystem, these calls only store the values they are given; no OpenGL call
 * is made.
 */
public final class RenderSystem {
    private static boolean blend;
    private static boolean defaultBlendFunc;
    private static boolean depthMask = true;
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    /** Source alpha over one minus source alpha. */
    public static void defaultBlendFunc() { defaultBlendFunc = true; }
    public static void depthMask(boolean mask) { depthMask = mask; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }
    public static void setShaderTexture(int unit, ResourceLocation texture) { SHADER_TEXTURES[unit] = texture; }

    public static ShaderInstance getShader() { return shader.get(); }
}
