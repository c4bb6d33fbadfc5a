// Stand-in for FML's ConfigTracker: keeps the registered configs and loads them from the config directory.
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigTracker {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private ConfigTracker() {
    }

    /** Called by ModContainer.registerConfig. A spec may belong to only one config. */
    public static synchronized ModConfig register(String modId, ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, modId);
        for (ModConfig c : CONFIGS) {
            if (c.getSpec() == spec) {
                throw new IllegalStateException("Config spec already registered as " + c.getFileName());
            }
            if (c.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("Config " + c.getFileName() + " registered twice");
            }
        }
        CONFIGS.add(config);
        return config;
    }

    /**
     * Reads each registered config's file (bad or missing values become defaults), writes it back,
     * marks the spec loaded and posts ModConfigEvent.Loading on the owning mod's bus.
     */
    public static void loadAll(Function<String, IEventBus> busForMod) {
        List<ModConfig> configs;
        synchronized (ConfigTracker.class) {
            configs = new ArrayList<>(CONFIGS);
        }
        for (ModConfig config : configs) {
            config.getSpec().load(config);
            IEventBus bus = busForMod.apply(config.getModId());
            if (bus != null) bus.post(new ModConfigEvent.Loading(config));
        }
    }
}
