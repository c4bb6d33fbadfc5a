// Stand-in for Minecraft's TextureManager: the client's texture store, handed to render types when a batch begins (no OpenGL: nothing is bound).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
