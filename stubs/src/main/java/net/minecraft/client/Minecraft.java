// Stand-in for Minecraft's client: the client level and player beside the integrated server, options, particles, sounds, the open screen, and each tick's frame (camera events, particle batches, the screen drawn into an image).
package net.minecraft.client;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /** The GUI size: an 854 x 480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine(this);
    /** The shaders loaded through RegisterShadersEvent. */
    public final List<ShaderInstance> shaders = new ArrayList<>();
    private final ResourceProvider resourceManager = ResourceProvider.classpath();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Camera camera = new Camera();
    private final BufferedImage frame = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
    /** Only when a display exists; without one screens still open, tick and render into the frame. */
    private final Window window = GraphicsEnvironment.isHeadless() ? null : new Window(frame);
    /** Each frame is drawn right after its tick, so it stands at the start of the next tick interval. */
    private final float partialTick = 0.0F;
    /** Tasks handed to the client thread (payload work), run at the start of the next tick. */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ResourceProvider getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public DeltaTracker getTimer() { return runsNormally -> partialTick; }
    public Camera getCamera() { return camera; }
    /** The last frame's GUI image. */
    public BufferedImage getFrame() { return frame; }
    public void execute(Runnable task) { tasks.add(task); }

    /** Opens the screen (null closes the open one), sized to the GUI. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void tick() {
        MinecraftServer.runAll(tasks);
        if (window != null) window.handleInput(() -> screen);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame();
    }

    /** One frame: the camera from the player's look through the viewport events, the particles, then the open screen. */
    private void renderFrame() {
        float yaw = player == null ? 0.0F : player.getYRot();
        float pitch = player == null ? 0.0F : player.getXRot();
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(yaw, pitch, 0.0F));
        ViewportEvent.ComputeFov fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(options.fov().get()));
        camera.setup(angles.getYaw(), angles.getPitch(), angles.getRoll(), fov.getFOV());
        particleEngine.render(partialTick);
        synchronized (frame) {
            GuiGraphics graphics = new GuiGraphics(frame);
            try {
                graphics.clear();
                if (screen != null) screen.render(graphics, window == null ? -1 : window.mouseX(), window == null ? -1 : window.mouseY(), partialTick);
            } finally {
                graphics.close();
            }
        }
        if (window != null) window.show(screen != null);
    }
}
