// Stand-in for Minecraft's Options: the client settings the mods and the client read.
package net.minecraft.client;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    /** F3+H: item tooltips show their advanced lines. */
    public boolean advancedItemTooltips;

    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<Integer> fov() { return fov; }
}
