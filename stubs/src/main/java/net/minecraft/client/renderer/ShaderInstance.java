// Stand-in for Minecraft's ShaderInstance: reads shaders/core/<name>.json and the vertex and fragment programs it names, and holds them (no OpenGL); throws when any is missing.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.Reader;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat vertexFormat;
    private final String vertexProgram;
    private final String fragmentProgram;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat vertexFormat) throws IOException {
        this.name = name;
        this.vertexFormat = vertexFormat;
        JsonObject json;
        try (Reader in = provider.getResourceOrThrow(name.withPrefix("shaders/core/").withSuffix(".json")).openAsReader()) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        this.vertexProgram = program(provider, json, "vertex", ".vsh");
        this.fragmentProgram = program(provider, json, "fragment", ".fsh");
    }

    private static String program(ResourceProvider provider, JsonObject json, String key, String extension) throws IOException {
        ResourceLocation id = ResourceLocation.parse(json.get(key).getAsString());
        try (var in = provider.getResourceOrThrow(id.withPrefix("shaders/core/").withSuffix(extension)).openAsReader()) {
            // The program text is kept as read, with #moj_import lines left unexpanded, while
            // Minecraft expands them before compiling; the json's samplers and uniforms are
            // ignored here too.
            return in.lines().collect(Collectors.joining("\n"));
        }
    }

    public ResourceLocation getName() { return name; }
    public String getFragmentProgram() { return fragmentProgram; }
}
