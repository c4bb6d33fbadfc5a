// Stand-in for Catnip's CachedBuffers: a SuperByteBuffer for a partial model, read once from the model's JSON resource.
package net.createmod.catnip.render;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads only the model file's own cuboid elements and ignores parent models, element rotations,
 * textures and the block state, unlike Catnip, which builds the buffer from the baked model.
 */
public final class CachedBuffers {
    private static final Map<PartialModel, List<float[]>> MODELS = new ConcurrentHashMap<>();

    private CachedBuffers() {}

    public static SuperByteBuffer partial(PartialModel model, BlockState state) {
        return new SuperByteBuffer(MODELS.computeIfAbsent(model, m -> load(m.modelLocation())));
    }

    /** The model's cuboid elements as quads: four corners for each of the six faces, in block units. */
    private static List<float[]> load(ResourceLocation location) {
        try (Reader in = ResourceProvider.classpath().getResourceOrThrow(location.withPrefix("models/").withSuffix(".json")).openAsReader()) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            List<float[]> vertices = new ArrayList<>();
            JsonArray elements = json.has("elements") ? json.getAsJsonArray("elements") : new JsonArray();
            for (JsonElement e : elements) {
                float[] from = vec(e.getAsJsonObject().getAsJsonArray("from"));
                float[] to = vec(e.getAsJsonObject().getAsJsonArray("to"));
                for (int axis = 0; axis < 3; axis++) {
                    for (float side : new float[] {from[axis], to[axis]}) {
                        int u = (axis + 1) % 3, v = (axis + 2) % 3;
                        float[][] corners = {{from[u], from[v]}, {to[u], from[v]}, {to[u], to[v]}, {from[u], to[v]}};
                        for (float[] c : corners) {
                            float[] p = new float[3];
                            p[axis] = side;
                            p[u] = c[0];
                            p[v] = c[1];
                            vertices.add(p);
                        }
                    }
                }
            }
            return vertices;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static float[] vec(JsonArray a) {
        return new float[] {a.get(0).getAsFloat() / 16f, a.get(1).getAsFloat() / 16f, a.get(2).getAsFloat() / 16f};
    }
}
