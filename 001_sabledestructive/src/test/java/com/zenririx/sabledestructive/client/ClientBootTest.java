/*
 * Boots the client once while capturing stderr, then checks the nine mod particle types and nine
 * shaders. Each provider must create its own TextureSheetParticle subclass with a sprite of the
 * same name, draw through the mod's render types and expire. The shaders must load in a fixed
 * order. A second test reposts RegisterShadersEvent with a resource provider that hides one
 * fragment file, to show how loading behaves past a failure. The captured log buffer is shared
 * static state, and the first test reads the boot output from it.
 */
package com.zenririx.sabledestructive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zenririx.sabledestructive.registry.ModParticles;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SD2: the client boot registers a provider per particle type and loads the nine shaders from the mod's assets. */
class ClientBootTest {
    @TempDir
    static Path dir;
    static Main game;
    /**
     * Shared capture buffer; logged resets it on each call, so it holds only the latest action's
     * output.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    /**
     * Swaps System.err for a stream onto the buffer, runs the action, then restores the original
     * stream in finally and echoes the capture to it, so the output is still printed even if the
     * action throws; returns the captured text.
     */
    static String logged(Runnable action) {
        PrintStream err = System.err;
        log.reset();
        // Autoflush is on so each write reaches the buffer before toString reads it.
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
            err.print(log);
        }
        return log.toString();
    }

    @BeforeAll
    static void boot() {
        // The lambda assigns the static game field, so the boot messages land in the buffer.
        logged(() -> game = TestGame.boot(dir));
    }

    @Test
    void bootRegistersNineProvidersAndNineShaders() {
        assertTrue(log.toString().contains("[Sable: Destructive] registered 9 custom impact shaders"));
        List<String> names = List.of("destruction", "dust", "shockwave", "spark", "flash", "grit", "plume", "pressure", "rubble");
        List<DeferredHolder<ParticleType<?>, SimpleParticleType>> types = List.of(ModParticles.DESTRUCTION, ModParticles.DUST, ModParticles.SHOCKWAVE,
                ModParticles.SPARK, ModParticles.FLASH, ModParticles.GRIT, ModParticles.PLUME, ModParticles.PRESSURE, ModParticles.RUBBLE);
        for (int i = 0; i < names.size(); i++) {
            Particle p = game.client.particleEngine.createParticle(types.get(i).get(), 0.5, 100, 0.5, 0, 0, 0);
            // Each provider builds its own class with a texture its particles JSON names.
            assertEquals(names.get(i).equals("pressure") ? "PressureWaveParticle" : Character.toUpperCase(names.get(i).charAt(0)) + names.get(i).substring(1) + "Particle",
                    p.getClass().getSimpleName());
            assertEquals(ResourceLocation.fromNamespaceAndPath("sabledestructive", names.get(i)), assertInstanceOf(TextureSheetParticle.class, p).getSprite());
        }
        // One particle was created per type above, so nine are alive before the first tick.
        assertEquals(9, game.client.particleEngine.liveParticles().size());
        game.tick();
        // With their shaders loaded the particles draw through the mod's render types, one quad each.
        assertEquals(List.of(DestructionRenderTypes.DESTRUCTION, DestructionRenderTypes.DUST, DestructionRenderTypes.SHOCKWAVE,
                DestructionRenderTypes.SPARK, DestructionRenderTypes.FLASH, DestructionRenderTypes.GRIT, DestructionRenderTypes.PLUME,
                DestructionRenderTypes.PRESSURE, DestructionRenderTypes.RUBBLE), List.copyOf(game.client.particleEngine.drawnLastFrame().keySet()));
        assertTrue(game.client.particleEngine.drawnLastFrame().values().stream().allMatch(v -> v == 4));
        // Rubble is drawn last in the render-type order above, so its shader stays bound after the
        // frame.
        assertSame(ClientSetup.getRubble(), RenderSystem.getShader(), "the last batch bound its shader");
        // 200 ticks outlast the lifetime of every particle created here.
        game.tick(200);
        assertEquals(0, game.client.particleEngine.liveParticles().size(), "every particle runs out its lifetime");

        // The loaded shaders must come out in the same order as the particle names.
        assertEquals(names.stream().map(n -> ResourceLocation.fromNamespaceAndPath("sabledestructive", n)).toList(),
                game.client.shaders.stream().map(ShaderInstance::getName).toList());
        assertEquals(names.get(1), ClientSetup.getDust().getName().getPath());
        assertEquals(names.get(8), ClientSetup.getRubble().getName().getPath());
        // The fragment source holding "void main()" shows the program text was read from the mod's
        // assets.
        assertTrue(ClientSetup.getDust().getFragmentProgram().contains("void main()"));
    }

    @Test
    void aShaderThatFailsToLoadSkipsTheRestWhichKeepTheirEarlierShader() {
        // Keeps the boot instances so their identity can be compared after the failed reload.
        ShaderInstance dust = ClientSetup.getDust(), shockwave = ClientSetup.getShockwave(), rubble = ClientSetup.getRubble();
        ResourceProvider game = ClientBootTest.game.client.getResourceManager();
        // Returns empty for the shockwave fragment file and delegates every other lookup; the
        // local variable named game shadows the static field, so the static one is reached as
        // ClientBootTest.game below.
        ResourceProvider noShockwaveFragment = id -> id.getPath().equals("shaders/core/shockwave.fsh") ? Optional.empty() : game.getResource(id);
        List<ShaderInstance> loaded = new ArrayList<>();
        String out = logged(() -> ClientBootTest.game.loader.getModBus("sabledestructive").post(new RegisterShadersEvent(noShockwaveFragment, loaded)));
        assertTrue(out.contains("[Sable: Destructive] failed to register shaders"));
        // Only destruction and dust, which come before shockwave in the order, load; loading stops
        // at shockwave.
        assertEquals(2, loaded.size());
        // Dust is replaced by a fresh instance, while shockwave and rubble, at and after the
        // failure, keep their boot instances.
        assertNotSame(dust, ClientSetup.getDust());
        assertSame(shockwave, ClientSetup.getShockwave());
        assertSame(rubble, ClientSetup.getRubble());
    }
}
