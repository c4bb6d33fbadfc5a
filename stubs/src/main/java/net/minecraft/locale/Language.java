// Stand-in for Minecraft's Language: en_us translations read from each namespace's assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {}

    /** Reads the namespace's en_us.json from the classpath, if it has one. */
    public static void load(String namespace) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json");
        Optional<Resource> resource = ResourceProvider.classpath().getResource(file);
        if (resource.isEmpty()) return;
        try (Reader in = resource.get().openAsReader()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                // Values are stored as written, while Minecraft's loader rewrites %d and %f
                // placeholders to %s first.
                TRANSLATIONS.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
