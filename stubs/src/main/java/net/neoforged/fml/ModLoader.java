// Stand-in for FML's mod loader: finds the @Mod and @EventBusSubscriber classes in mod jars or class folders, gives each mod its bus and constructs its entry classes.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** The side mods load for, as the game was started. */
    private final Dist dist = FMLEnvironment.dist;

    public Map<String, ModContainer> getMods() { return mods; }

    public IEventBus getModBus(String modId) {
        ModContainer c = mods.get(modId);
        return c == null ? null : c.getEventBus();
    }

    public void postOnModBuses(Event event) {
        for (ModContainer c : mods.values()) c.getEventBus().post(event);
    }

    /** The mod jars in a folder (run/mods), loaded through their own class loader. */
    public void loadJars(Path modsDir) {
        List<Path> jars = new ArrayList<>();
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> s = Files.list(modsDir)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        URL[] urls = jars.stream().map(ModLoader::url).toArray(URL[]::new);
        URLClassLoader loader = new URLClassLoader(urls, ModLoader.class.getClassLoader());
        // The game's resources (lang, models, particles, shaders) are read from the mod jars through it.
        Thread.currentThread().setContextClassLoader(loader);
        load(jars, loader);
    }

    /** Mod classes in jars or class folders, visible to the given class loader. */
    public void load(List<Path> sources, ClassLoader loader) {
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Path source : sources) {
            for (String name : classNames(source)) {
                Class<?> c;
                try {
                    // Each class file is loaded by name, without being initialized, so its
                    // annotations can be read; a class that fails to load is skipped without
                    // notice, whereas FML reads annotations from scan data without loading
                    // classes.
                    c = Class.forName(name, false, loader);
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
            }
        }
        // Common entry classes before client-only ones, as the real loader orders them.
        modClasses.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        for (Class<?> c : modClasses) {
            Mod mod = c.getAnnotation(Mod.class);
            ModContainer container = mods.computeIfAbsent(mod.value(),
                    id -> new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build()));
            if (!Arrays.asList(mod.dist()).contains(dist)) continue;
            construct(c, container);
        }
        for (Class<?> c : subscribers) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(dist)) continue;
            IEventBus modBus = getModBus(sub.modid());
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers())) continue;
                Class<?> type = m.getParameterTypes()[0];
                IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
                addListener(bus, m);
            }
        }
    }

    private void construct(Class<?> c, ModContainer container) {
        try {
            Constructor<?> ctor = c.getConstructors()[0];
            // A constructor parameter of any type other than IEventBus, ModContainer or Dist
            // receives null, whereas FML rejects such a constructor.
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(t -> t == IEventBus.class ? container.getEventBus()
                    : t == ModContainer.class ? container : t == Dist.class ? dist : null).toArray();
            LOGGER.info("Constructing mod class {} for {}", c.getName(), container.getModId());
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct " + c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + c.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(IEventBus bus, Method m) {
        SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
        m.setAccessible(true);
        bus.addListener(ann.priority(), ann.receiveCanceled(), (Class<T>) m.getParameterTypes()[0], event -> {
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static List<String> classNames(Path source) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(source)) {
                try (Stream<Path> s = Files.walk(source)) {
                    s.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(className(source.relativize(p).toString())));
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    jar.stream().filter(e -> e.getName().endsWith(".class")).forEach(e -> names.add(className(e.getName())));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        names.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        return names;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }

    private static URL url(Path p) {
        try {
            return p.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
