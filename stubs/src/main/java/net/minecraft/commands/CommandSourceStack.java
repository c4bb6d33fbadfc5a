// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), its permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;
    /** Feedback sent to this source, failures prefixed with "[failure] ". */
    public final List<String> messages = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String textName) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerPlayer getPlayer() { return player; }
    public String getTextName() { return textName; }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        String text = message.get().getString();
        messages.add(text);
        System.out.println(text);
    }

    public void sendFailure(Component message) {
        String text = message.getString();
        messages.add("[failure] " + text);
        System.out.println(text);
    }
}
