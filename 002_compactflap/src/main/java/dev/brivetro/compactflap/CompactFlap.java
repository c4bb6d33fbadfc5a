package dev.brivetro.compactflap;

import dev.brivetro.compactflap.index.CompactFlapBlockEntityTypes;
import dev.brivetro.compactflap.index.CompactFlapBlocks;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Common entry point. Owns the registrate that the index classes build their entries with.
 */
@Mod(CompactFlap.MOD_ID)
public class CompactFlap {
    public static final String MOD_ID = "compactflap";
    private static final SimulatedRegistrate REGISTRATE = new SimulatedRegistrate(MOD_ID);

    public CompactFlap(IEventBus bus) {
        // The registrate registers its entries when the registry events fire on this mod bus.
        REGISTRATE.registerEventListeners(bus);
        CompactFlapBlocks.init();
        CompactFlapBlockEntityTypes.init();
    }

    public static SimulatedRegistrate getRegistrate() {
        return REGISTRATE;
    }

    /**
     * A location in this mod's namespace, e.g. "block/x" becomes "compactflap:block/x".
     */
    public static ResourceLocation path(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
