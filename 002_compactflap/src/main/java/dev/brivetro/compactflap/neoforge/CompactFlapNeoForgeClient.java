/*
 * Client-only entry point that hooks client setup to register the compact flap bearing's renderer
 * for its block entity type.
 */
package dev.brivetro.compactflap.neoforge;

import dev.brivetro.compactflap.content.blocks.compact_flap_bearing.CompactFlapBearingRenderer;
import dev.brivetro.compactflap.index.CompactFlapBlockEntityTypes;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod(value = "compactflap", dist = Dist.CLIENT)
public class CompactFlapNeoForgeClient {
    public CompactFlapNeoForgeClient(IEventBus bus) {
        bus.addListener(CompactFlapNeoForgeClient::clientSetup);
    }
    /**
     * enqueueWork defers the registration to the main thread after parallel setup. The type entry
     * must already be registered by then, since get() runs inside the queued task.
     */
    private static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> BlockEntityRenderers.register(
                CompactFlapBlockEntityTypes.COMPACT_FLAP_BEARING.get(), CompactFlapBearingRenderer::new));
    }
}
