// Stand-in for Minecraft's Language: en_us translations read from each namespace's assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {}

    /** Reads the namespace's en_us.json from the classpath, if it has one. */
    public static void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                TRANSLATIONS.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    public static String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
