package com.zenririx.sabledestructive.config;

import com.zenririx.sabledestructive.SableDestructive;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Persists {@link ImpactConfig} to a TOML-ish file in {@code config/} and
 * watches the file for changes so manual edits take effect without
 * restarting the game.
 *
 * <p><b>Format:</b> a tiny simplified TOML — one {@code key = value} per line,
 * supports {@code #} comments and {@code "quoted"} or bare-word string values,
 * doubles, floats, ints, longs and booleans. NOT a full TOML parser; just
 * enough for a flat config.
 *
 * <p><b>Reflection-driven:</b> the field list is computed via reflection over
 * the public, static, non-final fields of {@link ImpactConfig}; adding new
 * such fields there is enough to make them save, load and reset.
 *
 * <p>The watcher runs on its own daemon thread (separate from the server
 * tick). On change the file is re-read, the fields are updated and a single
 * info line is logged.
 */
public final class ConfigPersistence {

    private ConfigPersistence() {}

    /** File name (no slash) under {@code config/}. */
    private static final String FILE_NAME = "sabledestructive-runtime.toml";

    /** Resolved on bootstrap, then watched. Volatile for visibility across threads. */
    private static volatile Path FILE = null;

    /** Last write time (epoch ms) — used to break the "we wrote it, watcher saw the change" loop. */
    private static volatile long lastWrittenAt = 0L;

    /** Whether {@link #bootstrap} ran successfully. Used to disable save/reset on partial init. */
    private static volatile boolean ready = false;

    /** Original defaults captured at first bootstrap (before any file load). */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    // ======== Public API ================================================

    /**
     * Loads existing values from disk if the file exists, otherwise writes a
     * fresh template from current static defaults. Starts the file watcher.
     * Called once at common setup, after the COMMON config is baked.
     */
    public static void bootstrap() {
        try {
            Path dir = FMLPaths.CONFIGDIR.get();
            Files.createDirectories(dir);
            FILE = dir.resolve(FILE_NAME);

            // Defaults must be captured before load() overwrites the static fields, or
            // resetToDefaults would restore file values instead. Only the first call captures;
            // later calls keep that snapshot.
            captureDefaults();

            // A missing file is written from the current in-code values, so the first run produces
            // a template listing every field.
            if (!Files.exists(FILE)) {
                save();
                SableDestructive.LOGGER.info("[Sable: Destructive] wrote fresh config: {}", FILE);
            } else {
                load();
                SableDestructive.LOGGER.info("[Sable: Destructive] loaded config: {}", FILE);
            }
            startWatcher();
            // Set last: if any step above throws, saveNow stays a no-op and the in-code values
            // stay in effect.
            ready = true;
        } catch (Throwable t) {
            // Throwable is caught so a config failure never aborts mod construction.
            SableDestructive.LOGGER.error("[Sable: Destructive] config bootstrap failed; using built-in defaults", t);
        }
    }

    /** Force a fresh save to disk. No-op until bootstrap has succeeded. */
    public static synchronized void saveNow() {
        if (!ready || FILE == null) return;
        try {
            save();
        } catch (IOException e) {
            SableDestructive.LOGGER.warn("[Sable: Destructive] failed to persist config", e);
        }
    }

    /** Reset every field to its captured default value and rewrite the file. */
    public static synchronized void resetToDefaults() {
        for (Field f : configFields()) {
            Object def = DEFAULTS.get(f.getName());
            // A field whose default was null, or could not be read, keeps its current value.
            if (def == null) continue;
            try { f.set(null, def); } catch (IllegalAccessException ignored) { /* skip */ }
        }
        // Before bootstrap succeeds this changes memory only; saveNow does nothing.
        saveNow();
    }

    // ======== Internals =================================================

    private static void captureDefaults() {
        if (!DEFAULTS.isEmpty()) return;
        for (Field f : configFields()) {
            try { DEFAULTS.put(f.getName(), f.get(null)); }
            catch (IllegalAccessException ignored) { /* skip */ }
        }
    }

    private static synchronized void save() throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        for (Field f : configFields()) {
            try { entries.put(f.getName(), formatValue(f.get(null))); }
            catch (IllegalAccessException ignored) { /* skip */ }
        }

        StringBuilder sb = new StringBuilder(8 * 1024);
        sb.append("# Sable: Destructive — runtime config.\n");
        sb.append("# Auto-generated. Edit values and save; the mod reloads them on the fly.\n");
        sb.append("# Reset all to defaults: delete this file, or run `/sable-dv config reset` in-game.\n\n");

        for (Map.Entry<String, String> e : entries.entrySet()) {
            sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }

        Files.writeString(FILE, sb.toString(),
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        // Stamped after the write finishes. watchLoop ignores events within 500 ms of this, so our
        // own save does not trigger a reload.
        lastWrittenAt = System.currentTimeMillis();
    }

    private static synchronized void load() {
        if (FILE == null || !Files.exists(FILE)) return;
        List<String> lines;
        try { lines = Files.readAllLines(FILE); }
        catch (IOException e) {
            SableDestructive.LOGGER.warn("[Sable: Destructive] cannot read config; keeping current values", e);
            return;
        }
        Map<String, Field> byName = new HashMap<>();
        for (Field f : configFields()) byName.put(f.getName(), f);
        int loaded = 0, unknown = 0, bad = 0;
        for (String raw : lines) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) continue;
            int eq = line.indexOf('=');
            // Skips lines with no '=' and lines whose key would be empty.
            if (eq <= 0) continue;
            String key = line.substring(0, eq).trim();
            // The value is everything after the first '=', so values may themselves contain '='.
            String value = line.substring(eq + 1).trim();
            value = trimQuotes(value);
            Field f = byName.get(key);
            // Unknown keys are counted and ignored. Fields absent from the file keep their current
            // value.
            if (f == null) { unknown++; continue; }
            try {
                Object parsed = parseValue(f.getType(), value);
                f.set(null, parsed);
                loaded++;
            } catch (Exception ex) {
                bad++;
                SableDestructive.LOGGER.warn("[Sable: Destructive] bad config value `{} = {}` ({})",
                        key, value, ex.getMessage());
            }
        }
        SableDestructive.LOGGER.info("[Sable: Destructive] config loaded: {} keys ({} unknown, {} bad)",
                loaded, unknown, bad);
    }

    private static void startWatcher() {
        Thread t = new Thread(ConfigPersistence::watchLoop, "sabledestructive-config-watcher");
        t.setDaemon(true);
        t.start();
    }

    private static void watchLoop() {
        try (WatchService ws = FILE.getFileSystem().newWatchService()) {
            // A WatchService watches directories, so every file in config/ raises events; the loop
            // below keeps only events naming FILE_NAME.
            FILE.getParent().register(ws, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE);
            while (!Thread.currentThread().isInterrupted()) {
                WatchKey watchKey = ws.take();
                boolean ours = false;
                for (WatchEvent<?> ev : watchKey.pollEvents()) {
                    Object ctx = ev.context();
                    if (ctx instanceof Path p && p.getFileName().toString().equals(FILE_NAME)) {
                        ours = true;
                    }
                }
                // reset must happen before any continue, or the key stops delivering events.
                watchKey.reset();
                if (!ours) continue;
                // Debounce: skip reloads within 500 ms of a write we made.
                long now = System.currentTimeMillis();
                // Example: saved at 1000 ms; an event seen at 1300 is skipped, one seen at 1600
                // reloads.
                if (now - lastWrittenAt < 500) continue;
                // Brief pause to let the editor finish writing.
                Thread.sleep(250);
                load();
            }
        } catch (InterruptedException ignored) {
            // shutting down
        } catch (Throwable t) {
            SableDestructive.LOGGER.warn("[Sable: Destructive] config watcher stopped: {}", t.toString());
        }
    }

    private static String stripComment(String line) {
        // A '#' inside a quoted value is part of the value; an escaped quote does not end it.
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && (i == 0 || line.charAt(i - 1) != '\\')) quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    private static String trimQuotes(String s) {
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    // ======== Field formatting / parsing ===============================

    private static String formatValue(Object v) {
        if (v == null) return "null";
        if (v instanceof Double d) {
            // Render Infinity / NaN as bare tokens so the parser round-trips.
            if (Double.isInfinite(d)) return d > 0 ? "inf" : "-inf";
            if (Double.isNaN(d)) return "nan";
            // "%s" yields the Double.toString form, e.g. 0.5 or 1.0E10, both of which
            // Double.parseDouble reads back.
            return String.format(Locale.ROOT, "%s", d);
        }
        if (v instanceof Float f) {
            if (Float.isInfinite(f)) return f > 0 ? "inf" : "-inf";
            return String.format(Locale.ROOT, "%s", f);
        }
        if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
            return v.toString();
        }
        // Default: quoted string. Escape double quotes.
        return "\"" + v.toString().replace("\"", "\\\"") + "\"";
    }

    private static Object parseValue(Class<?> type, String raw) {
        if (type == boolean.class || type == Boolean.class) {
            String r = raw.toLowerCase(Locale.ROOT);
            // Case-insensitive. Anything other than these eight tokens is reported as a bad value.
            if (r.equals("true") || r.equals("1") || r.equals("on") || r.equals("yes")) return Boolean.TRUE;
            if (r.equals("false") || r.equals("0") || r.equals("off") || r.equals("no")) return Boolean.FALSE;
            throw new IllegalArgumentException("expected boolean");
        }
        // Out-of-range input such as "3000000000" throws and is counted as a bad value.
        if (type == int.class || type == Integer.class) return Integer.parseInt(raw);
        if (type == long.class || type == Long.class) return Long.parseLong(raw);
        if (type == double.class || type == Double.class) {
            String r = raw.toLowerCase(Locale.ROOT);
            if (r.equals("inf") || r.equals("infinity")) return Double.POSITIVE_INFINITY;
            if (r.equals("-inf") || r.equals("-infinity")) return Double.NEGATIVE_INFINITY;
            if (r.equals("nan")) return Double.NaN;
            return Double.parseDouble(raw);
        }
        // Floats share the double tokens, so a saved "inf" reads back.
        if (type == float.class || type == Float.class) return ((Double) parseValue(double.class, raw)).floatValue();
        // Undoes the quote escaping formatValue applies.
        if (type == String.class) return raw.replace("\\\"", "\"");
        throw new IllegalArgumentException("unsupported type " + type.getSimpleName());
    }

    private static List<Field> configFields() {
        List<Field> out = new ArrayList<>();
        for (Field f : ImpactConfig.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isPublic(m) || !Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
            out.add(f);
        }
        // Sorted by name so the file has a stable key order; getDeclaredFields gives no guaranteed
        // order.
        out.sort(Comparator.comparing(Field::getName));
        return out;
    }
}
