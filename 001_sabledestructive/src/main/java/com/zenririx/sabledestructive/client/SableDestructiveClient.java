/*
 * Client-only mod entry point that logs startup, hands the mod event bus to ClientSetup and
 * registers WorldImpactFxClient's handlers on the game event bus.
 */
package com.zenririx.sabledestructive.client;

import com.zenririx.sabledestructive.SableDestructive;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "sabledestructive", dist = Dist.CLIENT)
public final class SableDestructiveClient {
    public SableDestructiveClient(final IEventBus modEventBus, final ModContainer modContainer) {
        SableDestructive.LOGGER.info("[Sable: Destructive] client visuals boot");
        // All registration runs in this constructor, which the loader calls at client startup.
        ClientSetup.register(modEventBus);
        // WorldImpactFxClient is registered on the GAME event bus
        NeoForge.EVENT_BUS.register(WorldImpactFxClient.class);
    }
}
