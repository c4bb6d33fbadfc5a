// Stand-in for Minecraft's MinecraftServer: one overworld level, its players and the server tick.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private int tickCount;
    private volatile boolean running = true;
    private final Commands commands = new Commands();
    /** Tasks handed to the server thread (payload work), run at the start of the next tick. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    /** True from the start until the server is halted as the game stops. */
    public boolean isRunning() { return running; }
    public void halt(boolean waitForShutdown) { running = false; }
    public Commands getCommands() { return commands; }
    public void execute(Runnable task) { tasks.add(task); }

    public ServerPlayer addPlayer(int permissionLevel) {
        ServerPlayer player = new ServerPlayer(this, overworld, permissionLevel);
        overworld.players().add(player);
        return player;
    }

    public void tickServer() {
        PacketDistributor.runAll(tasks);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
