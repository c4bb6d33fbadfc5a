// Stand-in for the game's start: loads the mods, runs the loading events, starts the integrated server with an op player and the client beside it, then ticks 20 times a second and reads console commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();

    public final ModLoader loader;
    public final MinecraftServer server;
    public final Minecraft client;
    public final ServerPlayer player;
    private final BlockingQueue<String> console = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    private Main(Consumer<ModLoader> findMods) {
        FMLEnvironment.dist = Dist.CLIENT;
        this.loader = new ModLoader();
        findMods.accept(loader);
        loader.getMods().keySet().forEach(Language::load); // each mod's lang file, before anything is printed

        // Touching Blocks registers the vanilla blocks first; then each registry is handed to the mods in order.
        Objects.requireNonNull(Blocks.AIR);
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            loader.postOnModBuses(new RegisterEvent(registry));
            List<ResourceLocation> added = registry.keySet().stream().filter(id -> !id.getNamespace().equals("minecraft")).toList();
            if (!added.isEmpty()) LOGGER.info("Registered {}: {}", registry.key().location(), added);
        }
        ConfigTracker.loadAll(loader::getModBus);
        List<Runnable> work = new ArrayList<>();
        loader.postOnModBuses(new FMLCommonSetupEvent(work));
        runAll(work);
        loader.postOnModBuses(new FMLClientSetupEvent(work));
        runAll(work);
        loader.postOnModBuses(new RegisterPayloadHandlersEvent());
        Minecraft minecraft = new Minecraft(); // the client exists while the mods load, as in the game
        loader.postOnModBuses(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        loader.postOnModBuses(new RegisterShadersEvent(minecraft.getResourceManager(), minecraft.shaders));

        this.server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        this.player = server.addPlayer(4);
        this.client = minecraft;
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level);
        PacketDistributor.connect(player);
        LOGGER.info("Game started with mods {}", loader.getMods().keySet());
    }

    private static void runAll(List<Runnable> work) {
        List<Runnable> copy = new ArrayList<>(work);
        work.clear();
        copy.forEach(Runnable::run);
    }

    /** Starts the game in the given folder; findMods hands the loader its mods. */
    public static Main start(Path gameDir, Consumer<ModLoader> findMods) {
        FMLPaths.setGameDir(gameDir);
        return new Main(findMods);
    }

    public static void main(String[] args) throws InterruptedException {
        // The game runs in the working directory, or the folder given.
        Path gameDir = Path.of(args.length > 0 ? args[0] : ".");
        Main game = start(gameDir, loader -> loader.loadJars(gameDir.resolve("mods")));
        Thread reader = new Thread(game::readConsole, "Console");
        reader.setDaemon(true);
        reader.start();
        game.loop();
    }

    private void readConsole() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) console.add(line.trim());
        } catch (Exception e) {
            LOGGER.error("Console closed", e);
        }
        console.add("stop");
    }

    private void loop() throws InterruptedException {
        while (running) {
            long start = System.nanoTime();
            String line;
            while ((line = console.poll()) != null) {
                if (line.equals("stop")) {
                    running = false;
                } else if (!line.isEmpty()) {
                    runCommand(line);
                }
            }
            if (!running) break;
            tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        stop();
    }

    /**
     * A typed line: with a leading slash as the op player, else as the server console (no player,
     * permission 4). Feedback prints as it is sent; returns the source, whose messages a caller can read.
     */
    public CommandSourceStack runCommand(String line) {
        CommandSourceStack source = line.startsWith("/")
                ? player.createCommandSourceStack()
                : new CommandSourceStack(server, null, 4, "Server");
        server.getCommands().performPrefixedCommand(source, line);
        return source;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        // The client's player stands where the server's does, as the connection keeps them.
        client.player.setPos(player.position());
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public void stop() {
        running = false;
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(server.overworld()));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        LOGGER.info("Game stopped");
    }
}
