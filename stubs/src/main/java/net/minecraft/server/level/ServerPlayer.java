// Stand-in for Minecraft's ServerPlayer: a player on the server, with its permission level and game mode.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, int permissionLevel) {
        super(level);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    // Networking and commands: the player's profile, the chat it was sent, and a command source acting as it.
    private final GameProfile gameProfile = new GameProfile(getUUID(), "Dev");
    /** System messages sent to this player, as shown. */
    public final List<String> systemMessages = new ArrayList<>();

    public GameProfile getGameProfile() { return gameProfile; }

    public void sendSystemMessage(Component message) {
        String text = message.getString();
        systemMessages.add(text);
        System.out.println("[" + gameProfile.getName() + "] " + text);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, gameProfile.getName());
    }
}
