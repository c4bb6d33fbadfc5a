// Stand-in for Minecraft's ParticleEngine: providers registered with their sprite sets, builds particles through them, ticks the live ones and draws them batch by batch (no OpenGL).
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleRenderType, Integer> drawnLastFrame = new LinkedHashMap<>();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The provider gets the sprite set its type's assets/<ns>/particles/<name>.json names; a missing file fails. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalArgumentException("Particle type is not registered: " + type);
        ResourceLocation file = id.withPrefix("particles/").withSuffix(".json");
        List<ResourceLocation> textures = new ArrayList<>();
        try (Reader in = minecraft.getResourceManager().getResourceOrThrow(file).openAsReader()) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures")) {
                textures.add(ResourceLocation.parse(e.getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Missing particle definition " + file, e);
        }
        providers.put(type, registration.create(new SpriteSet(textures)));
    }

    /** Builds the particle through its type's provider in the client level and adds it; null when no provider makes one. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || minecraft.level == null) return null;
        Particle particle = provider.createParticle(options, minecraft.level, x, y, z, vx, vy, vz);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) { particles.add(particle); }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) {
            p.tick();
            if (p.isAlive()) p.followTrackingSubLevel();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    /** Groups the live particles by render type; each type begins its batch and its particles add their quads. */
    public void render(float partialTick) {
        Map<ParticleRenderType, List<Particle>> batches = new LinkedHashMap<>();
        for (Particle p : particles) batches.computeIfAbsent(p.getRenderType(), t -> new ArrayList<>()).add(p);
        drawnLastFrame.clear();
        batches.forEach((type, list) -> {
            BufferBuilder buffer = type.begin(Tesselator.getInstance(), minecraft.getTextureManager());
            if (buffer == null) return;
            for (Particle p : list) p.render(buffer, partialTick);
            drawnLastFrame.put(type, buffer.vertices().size());
        });
    }

    public List<Particle> liveParticles() { return Collections.unmodifiableList(particles); }
    /** Vertices drawn per render type in the last frame; types whose batch was skipped are absent. */
    public Map<ParticleRenderType, Integer> drawnLastFrame() { return drawnLastFrame; }
}
