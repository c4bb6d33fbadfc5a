// Stand-in for Minecraft's ServerLevel: the server's level, with its players and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { return players; }

    public void tick() {
        gameTime++;
        tickBlockEntities();
    }
}
