// Stand-in for Mojang's Window: when a display exists, a plain AWT window that shows the GUI image at GUI scale 2 and takes the mouse; input waits for the next client tick.
package com.mojang.blaze3d.platform;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.minecraft.client.gui.screens.Screen;

/**
 * Unlike Mojang's Window, which wraps a GLFW window, this is an AWT frame drawn at twice the GUI
 * image's size. Mouse events only queue a call on the AWT thread, and the open screen gets it when
 * handleInput runs on the next tick.
 */
public class Window {
    private static final int SCALE = 2;
    private final BufferedImage image;
    private final Queue<Consumer<Screen>> input = new ConcurrentLinkedQueue<>();
    private final JFrame frame = new JFrame("Minecraft");
    private volatile int mouseX = -1;
    private volatile int mouseY = -1;

    public Window(BufferedImage image) {
        this.image = image;
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                synchronized (image) {
                    g.drawImage(image, 0, 0, image.getWidth() * SCALE, image.getHeight() * SCALE, null);
                }
            }
        };
        panel.setPreferredSize(new Dimension(image.getWidth() * SCALE, image.getHeight() * SCALE));
        MouseAdapter mouse = new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                move(e);
                int x = mouseX, y = mouseY, b = button(e);
                input.add(s -> s.mouseClicked(x, y, b));
            }
            @Override public void mouseReleased(MouseEvent e) {
                move(e);
                int x = mouseX, y = mouseY, b = button(e);
                input.add(s -> s.mouseReleased(x, y, b));
            }
            @Override public void mouseDragged(MouseEvent e) {
                int dx = e.getX() / SCALE - mouseX, dy = e.getY() / SCALE - mouseY;
                move(e);
                int x = mouseX, y = mouseY, b = button(e);
                input.add(s -> s.mouseDragged(x, y, b, dx, dy));
            }
            @Override public void mouseMoved(MouseEvent e) { move(e); }
            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                int x = mouseX, y = mouseY;
                double amount = -e.getPreciseWheelRotation();
                input.add(s -> s.mouseScrolled(x, y, 0, amount));
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        frame.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) { input.add(Screen::onClose); }
        });
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.add(panel);
        frame.pack();
    }

    private void move(MouseEvent e) {
        mouseX = e.getX() / SCALE;
        mouseY = e.getY() / SCALE;
    }

    private static int button(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e) ? 1 : SwingUtilities.isMiddleMouseButton(e) ? 2 : 0;
    }

    public int mouseX() { return mouseX; }
    public int mouseY() { return mouseY; }

    /** Hands the mouse input since the last tick to the open screen. */
    public void handleInput(Supplier<Screen> screen) {
        Consumer<Screen> event;
        while ((event = input.poll()) != null) {
            if (screen.get() != null) event.accept(screen.get());
        }
    }

    /** Shows the last frame while a screen is open; hidden otherwise. */
    public void show(boolean visible) {
        SwingUtilities.invokeLater(() -> {
            if (frame.isVisible() != visible) frame.setVisible(visible);
            if (visible) frame.repaint();
        });
    }
}
