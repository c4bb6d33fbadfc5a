// Stand-in for Minecraft's RenderType: a named draw layer.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    /**
     * Unlike Minecraft's, no public accessor returns this layer.
     */
    private static final RenderType TRANSLUCENT = new RenderType("translucent");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }

    @Override public String toString() { return name; }
}
