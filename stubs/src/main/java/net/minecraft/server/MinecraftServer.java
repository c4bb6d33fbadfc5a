// Stand-in for Minecraft's MinecraftServer: one overworld level, its players and the server tick.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ServerLevel overworld = new ServerLevel(this);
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

    /**
     * Runs and removes every task queued when it starts (the server's and the client's loops both drain their
     * queues through it); a failing task is logged and the rest still run.
     */
    public static void runAll(Queue<Runnable> tasks) {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
    }

    public void tickServer() {
        runAll(tasks);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
