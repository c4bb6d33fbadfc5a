/*
 * Registers two operator-only command trees when the server builds its command dispatcher, and
 * sends each leaf to one of three handlers. The on/off handler sets the shared
 * ImpactConfig.enabled flag, empties BreakQueue when switching off, and saves. The reset handler
 * delegates to DestructiveConfig. Both panel routes share one handler, which captures the live
 * config into a ConfigSnapshot and sends it to the calling player inside an
 * OpenConfigPanelPayload.
 */
package com.zenririx.sabledestructive.command;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.config.ConfigSnapshot;
import com.zenririx.sabledestructive.config.DestructiveConfig;
import com.zenririx.sabledestructive.impact.BreakQueue;
import com.zenririx.sabledestructive.impact.ImpactConfig;
import com.zenririx.sabledestructive.network.OpenConfigPanelPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin commands:
 * <ul>
 *   <li>{@code /sable-dv on|off} — structural destruction on/off (persisted).</li>
 *   <li>{@code /sable-dv config reset} — restore defaults.</li>
 *   <li>{@code /sable-dv config panel} and {@code /sable config panel} —
 *       open the in-game configuration panel (client screen).</li>
 * </ul>
 */
@EventBusSubscriber(modid = "sabledestructive")
public final class DestructiveCommands {

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private DestructiveCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // ConfigCommand adds its own nodes to the same dispatcher before the two trees below are
        // registered.
        ConfigCommand.register(d);

        // The permission check sits on the root literal, so sources below permission level 2 can
        // neither run nor get suggestions for any child node.
        LiteralArgumentBuilder<CommandSourceStack> sableDv = Commands.literal("sable-dv")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("on").executes(ctx -> setEnabled(ctx.getSource(), true)))
                .then(Commands.literal("off").executes(ctx -> setEnabled(ctx.getSource(), false)))
                .then(Commands.literal("config")
                        .then(Commands.literal("reset").executes(ctx -> resetConfig(ctx.getSource())))
                        .then(Commands.literal("panel").executes(ctx -> openPanel(ctx.getSource()))));

        // Second root that exposes only the panel leaf, reusing the same openPanel handler as the
        // sable-dv route.
        LiteralArgumentBuilder<CommandSourceStack> sable = Commands.literal("sable")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("config")
                        .then(Commands.literal("panel").executes(ctx -> openPanel(ctx.getSource()))));

        d.register(sableDv);
        d.register(sable);
    }

    private static int setEnabled(CommandSourceStack source, boolean on) {
        // The flag is set before the queue is cleared and the config is saved, so the saved state
        // reflects the new value.
        ImpactConfig.enabled = on;
        if (!on) {
            // Only switching off empties the pending breaks; switching on leaves the queue
            // untouched.
            BreakQueue.clear();
        }
        DestructiveConfig.saveRuntime();
        // The true argument also broadcasts the feedback to other operators, so admins see who
        // toggled destruction.
        source.sendSuccess(() -> Component.translatable(on
                        ? "sabledestructive.command.enabled_on"
                        : "sabledestructive.command.enabled_off")
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        SableDestructive.LOGGER.info("[Sable: Destructive] destruction toggled {} by {}",
                on ? "ON" : "OFF", source.getTextName());
        // Brigadier treats a positive return as the success count for the command.
        return 1;
    }

    private static int resetConfig(CommandSourceStack source) {
        DestructiveConfig.resetAndSave();
        source.sendSuccess(() -> Component.translatable("sabledestructive.command.reset")
                .withStyle(ChatFormatting.YELLOW), true);
        SableDestructive.LOGGER.info("[Sable: Destructive] config reset by {}", source.getTextName());
        return 1;
    }

    private static int openPanel(CommandSourceStack source) {
        // getPlayer yields null for non-player sources such as the server console, which cannot
        // show a client screen.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.translatable("sabledestructive.command.panel_player_only"));
            // Returning 0 reports the command as failed.
            return 0;
        }
        // The snapshot is taken at command time, so the panel opens with the values the server is
        // running with at that moment.
        PacketDistributor.sendToPlayer(player, new OpenConfigPanelPayload(ConfigSnapshot.capture()));
        // The false argument keeps this feedback private to the caller instead of broadcasting it.
        source.sendSuccess(() -> Component.translatable("sabledestructive.command.panel_opening")
                .withStyle(ChatFormatting.AQUA), false);
        return 1;
    }
}
