/*
 * Opens the config panel on a captured snapshot, lets it settle, and checks pixels of the drawn
 * frame. It then drives the panel with clicks, scrolls and a drag. The edits change the snapshot's
 * fields until Apply, after which the server's ImpactConfig holds them and Close clears the
 * screen. All positions are taken from ConfigPanelLayout, so the test follows the panel's layout
 * rather than fixed screen coordinates.
 */
package com.zenririx.sabledestructive.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.ConfigPanelLayout;
import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.config.ConfigSnapshot;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The panel's client half (SD8/SD9): it opens on a snapshot, draws, takes clicks and drags, and Apply sends the edits. */
class ConfigPanelScreenTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
    }

    @Test
    void editedRowsAreAppliedOnTheServer() {
        ConfigSnapshot snap = ConfigSnapshot.capture();
        assertTrue(snap.enabled);
        ConfigPanelClient.open(snap);
        ConfigPanelScreen screen = assertInstanceOf(ConfigPanelScreen.class, game.client.screen);
        // Eight ticks let the panel settle before the frame's pixels are read.
        game.tick(8);
        int left = ConfigPanelLayout.left(screen), top = ConfigPanelLayout.top(screen), firstRow = top + 28 + 5;
        BufferedImage frame = game.client.getFrame();
        assertEquals(0xFF2E281C, frame.getRGB(left + 2, top + 100), "the settled panel is drawn into the frame");
        long titleText = 0;
        // Counts pixels in the title bar that differ from the bar colour 0xFF4E3C24; any such
        // pixel is taken as header text.
        for (int x = left + 20; x < left + 280; x++) for (int y = top + 6; y < top + 18; y++) if (frame.getRGB(x, y) != 0xFF4E3C24) titleText++;
        assertTrue(titleText > 0, "the header is written in the title bar");

        assertTrue(screen.mouseClicked(left + 20, firstRow, 0), "the first row toggles Destruction Enabled");
        // The click edits the snapshot object directly; ImpactConfig stays unchanged until Apply.
        assertFalse(snap.enabled);
        // Fourteen scroll steps bring the 15th row up to the first row's position.
        for (int i = 0; i < 14; i++) screen.mouseScrolled(0, 0, 0, -1);
        assertTrue(screen.mouseClicked(left + 10 + 140, firstRow, 0), "the 15th row is the deadzone slider, 0.5..20");
        // A click 140 px into the track gives the midpoint of 0.5..20: 0.5 + 19.5 × 0.5 = 10.25.
        assertEquals(10.25, snap.impactDeadzoneSpeed, 1e-9);
        // Dragging to 70 px gives a quarter of the range, 0.5 + 19.5 × 0.25 = 5.375, even though
        // the pointer's y is far below the row.
        assertTrue(screen.mouseDragged(left + 10 + 70, top + 300, 0, -70, 0), "the drag follows the pointer off the row");
        assertTrue(screen.mouseReleased(left + 10 + 70, top + 300, 0));
        assertEquals(5.375, snap.impactDeadzoneSpeed, 1e-9);

        assertTrue(screen.mouseClicked(left + 20, ConfigPanelLayout.buttonsY(screen), 0), "Apply");
        // One tick delivers the Apply to the server side.
        game.tick();
        assertFalse(ImpactConfig.enabled);
        assertEquals(5.375, ImpactConfig.impactDeadzoneSpeed, 1e-9);
        assertTrue(game.client.getSoundManager().played.stream().map(SimpleSoundInstance::getLocation)
                .allMatch(id -> id.toString().equals("minecraft:ui.button.click")));
        // 1 open + 1 toggle + 14 scrolls + 1 slider + 1 release + 1 apply = 19 clicks.
        assertEquals(19, game.client.getSoundManager().played.size(), "open, toggle, 14 scrolls, slider, release, apply");

        assertTrue(screen.mouseClicked(left + 210, ConfigPanelLayout.buttonsY(screen), 0), "Close");
        assertNull(game.client.screen);
    }
}
