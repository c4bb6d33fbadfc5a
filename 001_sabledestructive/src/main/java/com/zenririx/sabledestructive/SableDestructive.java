package com.zenririx.sabledestructive;

import com.zenririx.sabledestructive.config.ConfigPersistence;
import com.zenririx.sabledestructive.config.DestructiveConfig;
import com.zenririx.sabledestructive.impact.BlockToughness;
import com.zenririx.sabledestructive.impact.BreakQueue;
import com.zenririx.sabledestructive.impact.CrashGuard;
import com.zenririx.sabledestructive.impact.DetachRegistry;
import com.zenririx.sabledestructive.impact.FallingDustTracker;
import com.zenririx.sabledestructive.impact.SubLevelExplosionHandler;
import com.zenririx.sabledestructive.impact.UniversalImpactCallback;
import com.zenririx.sabledestructive.impact.VanishEffect;
import com.zenririx.sabledestructive.registry.ModParticles;
import com.zenririx.sabledestructive.registry.ModSounds;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.Sable;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * Sable: Destructive common-side entry point. Registers particles, sounds,
 * the common config, the crash guard and the server-side event handlers.
 * References no client-only classes.
 */
@Mod(SableDestructive.MODID)
public class SableDestructive {
    public static final String MODID = "sabledestructive";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SableDestructive(final IEventBus modBus, final ModContainer modContainer) {
        LOGGER.info("[Sable: Destructive] common boot (server-safe)");

        ModParticles.PARTICLES.register(modBus);
        ModSounds.SOUNDS.register(modBus);

        // Config is registered as a COMMON spec.
        modContainer.registerConfig(ModConfig.Type.COMMON, DestructiveConfig.SPEC);
        // Config load and reload events are fired on the mod bus, so these listeners go there
        // rather than on NeoForge.EVENT_BUS.
        modBus.addListener(DestructiveConfig::onLoad);
        modBus.addListener(DestructiveConfig::onReload);
        // The runtime file is read at common setup, once the COMMON config has been loaded and
        // baked, so it has the last word at start.
        modBus.addListener(FMLCommonSetupEvent.class, event -> ConfigPersistence.bootstrap());

        // Installed before the game-bus handlers below are registered, so it is already in place
        // when any of them first runs.
        CrashGuard.install();

        // Registering a Class subscribes only its static @SubscribeEvent methods; instance methods
        // in these handlers would never be called.
        NeoForge.EVENT_BUS.register(SubLevelExplosionHandler.class);
        // The tracker goes before the queue: both handle ServerTickEvent.Post, and a ground strike
        // samples the terrain before the queue breaks the struck blocks.
        NeoForge.EVENT_BUS.register(FallingDustTracker.class);
        NeoForge.EVENT_BUS.register(BreakQueue.class);
        NeoForge.EVENT_BUS.register(LifecycleHandler.class);
        Sable.registerBlockCollisionCallback(UniversalImpactCallback.INSTANCE);

    }

    /**
     * Resets the mod's per-session impact state on server start/stop and
     * drops per-level state when a server level unloads.
     */
    public static final class LifecycleHandler {
        @SubscribeEvent
        public static void onServerStarted(ServerStartedEvent event) {
            // Static state outlives a server session in the same JVM, so everything, including
            // CrashGuard and the toughness cache, starts fresh for each new server.
            BreakQueue.clear();
            DetachRegistry.clear();
            FallingDustTracker.clear();
            VanishEffect.reset();
            CrashGuard.reset();
            BlockToughness.invalidateCache();
            LOGGER.info("[Sable: Destructive] state reset on server start");
        }

        @SubscribeEvent
        public static void onServerStopping(ServerStoppingEvent event) {
            // CrashGuard and the toughness cache are left alone here; they are reset only once the
            // server has fully stopped.
            BreakQueue.clear();
            DetachRegistry.clear();
            FallingDustTracker.clear();
            VanishEffect.reset();
        }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent event) {
            // Clears again after shutdown completes, dropping anything added after
            // onServerStopping ran.
            BreakQueue.clear();
            DetachRegistry.clear();
            FallingDustTracker.clear();
            VanishEffect.reset();
            CrashGuard.reset();
            BlockToughness.invalidateCache();
            LOGGER.info("[Sable: Destructive] cleared all state on server stop");
        }

        /** Drop live state for the server level that is unloading. */
        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // Unload also fires for client levels; only server levels hold queue and detach state,
            // so others are ignored.
            if (event.getLevel() instanceof ServerLevel sl) {
                BreakQueue.clearForLevel(sl);
                DetachRegistry.clearForLevel(sl);
            }
        }
    }

}
