// Stand-in for FML's FMLEnvironment: the physical side the game runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The game is a client with its integrated server in one JVM. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
