/*
 * Registers this mod's four custom payloads on protocol version "5" when NeoForge fires
 * RegisterPayloadHandlersEvent: three server-to-client messages (config panel, sub-level FX,
 * world-impact FX) and one client-to-server config apply. Each handler defers its body to the main
 * thread. The client handlers stop unless running on a client distribution, then look up a client
 * class by name and call one of its static methods with the payload or its snapshot. The server
 * handler checks the sender's permission before applying the snapshot to the live config and
 * replying with a chat message.
 */
package com.zenririx.sabledestructive.network;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.config.ConfigSnapshot;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's payloads. Every handler runs through
 * {@code ctx.enqueueWork} so packet side effects land on the main thread.
 */
@EventBusSubscriber(modid = "sabledestructive")
public final class ModNetworking {

    private ModNetworking() {}

    /**
     * Client and server compare the registrar's version string, so a change to any codec's field
     * order should come with a new version.
     */
    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // Protocol version of the payload channel.
        PayloadRegistrar registrar = event.registrar("5");

        registrar.playToClient(OpenConfigPanelPayload.TYPE, OpenConfigPanelPayload.STREAM_CODEC,
                ModNetworking::handleOpenClient);
        registrar.playToClient(SubLevelFxPayload.TYPE, SubLevelFxPayload.STREAM_CODEC,
                ModNetworking::handleSubLevelFx);
        registrar.playToClient(WorldImpactFxPayload.TYPE, WorldImpactFxPayload.STREAM_CODEC,
                ModNetworking::handleWorldImpactFx);
        // This is the only client-to-server payload and the only handler that changes server
        // state, which is why it carries the permission check.
        registrar.playToServer(ApplyConfigPayload.TYPE, ApplyConfigPayload.STREAM_CODEC,
                ModNetworking::handleApplyServer);
    }

    /**
     * A failed lookup or call here is logged only at debug level with e.toString(), so it stays
     * out of the log at default levels.
     */
    private static void handleWorldImpactFx(final WorldImpactFxPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            try {
                // The class is found by name, so renaming WorldImpactFxClient or changing handle's
                // parameter type only shows up at runtime, in the catch below.
                Class<?> cls = Class.forName("com.zenririx.sabledestructive.client.WorldImpactFxClient");
                // invoke with a null target requires handle to be static; an exception thrown
                // inside handle arrives wrapped in InvocationTargetException, which the catch also
                // covers.
                cls.getMethod("handle", WorldImpactFxPayload.class).invoke(null, payload);
            } catch (ReflectiveOperationException e) {
                SableDestructive.LOGGER.debug("[SD] world impact FX client handle failed: {}", e.toString());
            }
        });
    }

    private static void handleSubLevelFx(final SubLevelFxPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!FMLEnvironment.dist.isClient()) return;
            // The client class is looked up reflectively so this class never links against it directly.
            try {
                // Same runtime-only coupling as above: SubLevelFxClient must keep a static
                // handle(SubLevelFxPayload).
                Class<?> cls = Class.forName("com.zenririx.sabledestructive.client.SubLevelFxClient");
                cls.getMethod("handle", SubLevelFxPayload.class).invoke(null, payload);
            } catch (ReflectiveOperationException e) {
                SableDestructive.LOGGER.debug("[SD] sublevel fx client handle failed: {}", e.toString());
            }
        });
    }

    private static void handleOpenClient(final OpenConfigPanelPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only opens on the client; the panel class is looked up reflectively.
            if (!FMLEnvironment.dist.isClient()) return;
            try {
                Class<?> panel = Class.forName("com.zenririx.sabledestructive.client.ConfigPanelClient");
                // getMethod matches the declared parameter type exactly, so open must take
                // ConfigSnapshot itself, not a supertype.
                panel.getMethod("open", ConfigSnapshot.class).invoke(null, payload.snapshot());
            } catch (ReflectiveOperationException e) {
                // Unlike the FX handlers, a panel failure is logged at error level with the full
                // exception.
                SableDestructive.LOGGER.error("[Sable: Destructive] failed to open config panel", e);
            }
        });
    }

    private static void handleApplyServer(final ApplyConfigPayload payload, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On the server, ctx.player() is the player who sent the packet; anything else drops
            // the packet without a reply.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // Only ops (permission level 2) may change the live config.
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(
                        Component.translatable("sabledestructive.command.op_required").withStyle(ChatFormatting.RED));
                return;
            }
            // Logged after apply so the enabled and detach-chance values shown are those now held
            // in ImpactConfig.
            payload.snapshot().apply();
            SableDestructive.LOGGER.info("[Sable: Destructive] {} updated live config (enabled={}, detachChance={})",
                    player.getGameProfile().getName(), ImpactConfig.enabled, ImpactConfig.chanceDetach);
            // Sent only on success; the denied path returns before apply and sends the red message
            // instead.
            player.sendSystemMessage(
                    Component.translatable("sabledestructive.command.config_applied").withStyle(ChatFormatting.GREEN));
        });
    }
}
