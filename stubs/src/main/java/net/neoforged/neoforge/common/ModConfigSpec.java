// Stand-in for NeoForge's ModConfigSpec: a typed settings tree that loads from and saves to its TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Builder collects values into dotted sections, and build freezes them into a spec. ConfigTracker
 * then calls load, which reads the file, applies each value and rewrites the whole file with
 * comments, defaults and ranges. Values changed with set stay in memory until save writes them to
 * the same file. Unlike NeoForge, it does its own line-based TOML handling instead of using a full
 * TOML library.
 */
public final class ModConfigSpec {
    /** Sections in the order they were pushed (root "" first), each with its direct values. */
    private final Map<String, List<ConfigValue<?>>> sections;
    private final Map<String, String> sectionComments;
    /** The config this spec was loaded for; null until loaded. */
    private volatile ModConfig config;

    private ModConfigSpec(Map<String, List<ConfigValue<?>>> sections, Map<String, String> sectionComments) {
        this.sections = sections;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Writes the current values to the file of the config this spec was loaded for. */
    public synchronized void save() {
        ModConfig c = config;
        if (c == null) throw new IllegalStateException("Cannot save a config that is not loaded");
        write(file(c));
    }

    /**
     * Called by ConfigTracker: reads the config's file if present (unparsable or out-of-range values
     * and absent keys take their defaults), writes the file back and marks the spec loaded.
     */
    public synchronized void load(ModConfig owner) {
        Path file = file(owner);
        Map<String, String> raw = Files.exists(file) ? read(file) : Map.of();
        for (List<ConfigValue<?>> values : sections.values()) {
            for (ConfigValue<?> v : values) v.accept(raw.get(v.path));
        }
        write(file);
        config = owner;
    }

    private static Path file(ModConfig c) {
        // Every config type resolves into the config directory, whereas in NeoForge SERVER configs
        // live in the world's serverconfig folder and load with the server.
        return FMLPaths.CONFIGDIR.get().resolve(c.getFileName());
    }

    private static Map<String, String> read(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String> out = new HashMap<>();
        String table = "";
        for (String line : lines) {
            // Everything after '#' is dropped even inside quoted strings, and each line is read
            // alone, so arrays, quoted keys and multi-line values are not understood as a full
            // TOML parser would.
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                table = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) continue;
            String key = line.substring(0, eq).trim();
            out.put(table.isEmpty() ? key : table + "." + key, line.substring(eq + 1).trim());
        }
        return out;
    }

    private void write(Path file) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<ConfigValue<?>>> section : sections.entrySet()) {
            String name = section.getKey();
            if (!name.isEmpty()) {
                if (sb.length() > 0) sb.append('\n');
                appendComment(sb, sectionComments.get(name));
                sb.append('[').append(name).append("]\n");
            }
            for (ConfigValue<?> v : section.getValue()) {
                appendComment(sb, v.comment);
                sb.append("# Default: ").append(format(v.defaultValue)).append('\n');
                if (v.range != null) sb.append("# Range: ").append(v.range).append('\n');
                sb.append(v.path.substring(v.path.lastIndexOf('.') + 1)).append(" = ").append(format(v.get())).append('\n');
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void appendComment(StringBuilder sb, String comment) {
        if (comment == null) return;
        for (String line : comment.split("\n", -1)) sb.append("# ").append(line).append('\n');
    }

    private static String format(Object value) {
        if (value instanceof Double d) {
            if (d.isNaN()) return "nan";
            if (d.isInfinite()) return d > 0 ? "inf" : "-inf";
        }
        return String.valueOf(value);
    }

    public static final class Builder {
        private final Map<String, List<ConfigValue<?>>> sections = new LinkedHashMap<>();
        private final Map<String, String> sectionComments = new HashMap<>();
        private final Deque<String> path = new ArrayDeque<>();
        private String pendingComment;

        public Builder() {
            sections.put("", new ArrayList<>());
        }

        /** Comments the next define or push. */
        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String name) {
            path.addLast(name);
            String section = String.join(".", path);
            sections.putIfAbsent(section, new ArrayList<>());
            if (pendingComment != null) sectionComments.put(section, pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            path.removeLast();
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key(key), defaultValue));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(key), defaultValue, min, max));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key(key), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(sections, sectionComments);
        }

        private String key(String key) {
            String full = path.isEmpty() ? key : String.join(".", path) + "." + key;
            for (List<ConfigValue<?>> values : sections.values()) {
                for (ConfigValue<?> v : values) {
                    if (v.path.equals(full)) throw new IllegalArgumentException("Config key defined twice: " + full);
                }
            }
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = null;
            sections.get(String.join(".", path)).add(value);
            return value;
        }
    }

    /** One setting: its dotted path, default and current value. set() changes memory only; save() writes. */
    public abstract static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        final String range;
        String comment;
        private volatile T value;

        ConfigValue(String path, T defaultValue, String range) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.range = range;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Takes a raw file value; null, unparsable or invalid gives the default. */
        void accept(String raw) {
            T parsed = null;
            if (raw != null) {
                try {
                    parsed = parse(raw);
                } catch (RuntimeException e) {
                    parsed = null;
                }
            }
            value = parsed != null ? parsed : defaultValue;
        }

        /** Returns the parsed value, or null if it is not acceptable. */
        abstract T parse(String raw);
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, null);
        }

        @Override
        Boolean parse(String raw) {
            return raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Double parse(String raw) {
            double d = Double.parseDouble(raw.replace("_", ""));
            // An out-of-range number is rejected, so accept falls back to the default, here and in
            // IntValue; NeoForge's range check instead clamps the value to the nearest bound.
            return d >= min && d <= max ? d : null;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String raw) {
            int i = Integer.parseInt(raw.replace("_", ""));
            return i >= min && i <= max ? i : null;
        }
    }
}
