// Stand-in for Minecraft's ServerLevel: the server's level, with its players, its tick and the particles it sends to players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Every particle packet sent to a player, oldest first. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { return players; }

    public record SentParticles(ServerPlayer player, ParticleOptions type, boolean force, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {}

    @Override protected List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(players);
        all.addAll(entities);
        return all;
    }

    /** Sends particles to one player when in range (512 blocks when forced, else 32); returns whether it was sent. */
    public boolean sendParticles(ServerPlayer player, ParticleOptions type, boolean force, double x, double y, double z,
            int count, double dx, double dy, double dz, double speed) {
        double range = force ? 512.0 : 32.0;
        if (player.level() != this || player.distanceToSqr(x, y, z) > range * range) return false;
        sentParticles.add(new SentParticles(player, type, force, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    public void tick() {
        gameTime++;
        dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem.get(this).tick();
        tickBlockEntities();
    }
}
