/*
 * Drives the config panel through the booted game: commands run as the player or the console, a
 * game tick delivers each payload, and the test then looks at the client's screen, ImpactConfig
 * and the player's messages. The apply path is also exercised through ConfigSnapshot.apply and by
 * sending an ApplyConfigPayload directly. roundTrip encodes and decodes each payload codec to pin
 * its wire layout. Because all tests share one game, restore gives the player back permission
 * level 4, clears messages, closes the screen and resets the config by command after each test.
 */
package com.zenririx.sabledestructive.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.ConfigPanelLayout;
import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.client.ConfigPanelScreen;
import com.zenririx.sabledestructive.config.ConfigSnapshot;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config panel's round trip: command, OpenConfigPanelPayload to the client, ApplyConfigPayload back. */
class ConfigPanelNetworkTest {
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot(dir);
    }

    @AfterEach
    void restore() {
        game.player.setPermissionLevel(4);
        game.player.systemMessages.clear();
        game.client.setScreen(null);
        game.runCommand("/sable-dv config reset");
    }

    /**
     * Turns a translation key into its displayed text, so asserts match messages as the game shows
     * them.
     */
    static String tr(String key) {
        return Component.translatable(key).getString();
    }

    @Test
    void panelOpensWithLiveValuesAndApplySavesThem() throws Exception {
        game.runCommand("/sable-dv config set minBreakSpeed 9.5");
        assertEquals(List.of(tr("sabledestructive.command.panel_opening")), game.runCommand("/sable-dv config panel").messages);
        // Right after the command no screen is open; only the tick below opens it.
        assertNull(game.client.screen, "the client handles the payload on its next tick");
        game.tick();
        ConfigPanelScreen screen = assertInstanceOf(ConfigPanelScreen.class, game.client.screen);

        // The server's value moves on; Apply sends back what the panel was opened with.
        game.runCommand("/sable-dv config set minBreakSpeed 4.2");
        // A click 20 pixels in from the panel's left edge on the button row; it must be reported
        // as handled.
        assertTrue(screen.mouseClicked(ConfigPanelLayout.left(screen) + 20, ConfigPanelLayout.buttonsY(screen), 0));
        assertEquals(4.2, ImpactConfig.minBreakSpeed, "the server handles the payload on its next tick");
        game.tick();
        assertEquals(9.5, ImpactConfig.minBreakSpeed);
        assertEquals(List.of(tr("sabledestructive.command.config_applied")), game.player.systemMessages);
        // Applying also writes the file, under the key minimumBreakSpeed rather than the field
        // name minBreakSpeed.
        assertTrue(Files.readString(dir.resolve("config/sabledestructive-common.toml")).contains("\nminimumBreakSpeed = 9.5\n"));
    }

    @Test
    void sableAliasOpensThePanelAndTheConsoleCannot() {
        game.runCommand("/sable config panel");
        game.tick();
        assertInstanceOf(ConfigPanelScreen.class, game.client.screen);
        game.client.setScreen(null);
        // Without the leading slash the command runs as the console here and fails with the
        // player-only message; the tick after shows that no panel opened.
        assertEquals(List.of("[failure] " + tr("sabledestructive.command.panel_player_only")),
                game.runCommand("sable config panel").messages);
        game.tick();
        assertNull(game.client.screen);
    }

    @Test
    void applyFromANonOpIsRefusedAndChangesNothing() {
        // Level 0 makes the player a non-op; the snapshot is then edited and sent as if from the
        // panel.
        game.player.setPermissionLevel(0);
        ConfigSnapshot snapshot = ConfigSnapshot.capture();
        snapshot.enabled = false;
        snapshot.minBreakSpeed = 50;
        PacketDistributor.sendToServer(new ApplyConfigPayload(snapshot));
        game.tick();
        assertTrue(ImpactConfig.enabled);
        assertEquals(ImpactConfig.Defaults.MIN_BREAK_SPEED, ImpactConfig.minBreakSpeed);
        assertEquals(List.of(tr("sabledestructive.command.op_required")), game.player.systemMessages);
    }

    @Test
    void applyClampsEveryValueIntoItsRange() {
        // Each value sits outside its range and apply clamps it: 100 down to 40, 1.7 to 1.0, 3 up
        // to 8, -1 to 0 and 0.1 up to 0.25.
        ConfigSnapshot s = ConfigSnapshot.capture();
        s.impactDeadzoneSpeed = 100;
        s.chanceDetach = 1.7;
        s.maxBreaksPerTick = 3;
        s.penetrationMaxBlocks = -1;
        s.impactFxScale = 0.1;
        s.apply();
        assertEquals(40.0, ImpactConfig.impactDeadzoneSpeed);
        assertEquals(1.0, ImpactConfig.chanceDetach);
        assertEquals(0.0, ImpactConfig.chanceVanish, "vanish is the complement of the clamped detach chance");
        assertEquals(8, ImpactConfig.maxBreaksPerTick);
        assertEquals(8, ImpactConfig.breaksPerServerTick);
        assertEquals(0, ImpactConfig.penetrationMaxBlocks);
        assertEquals(0.25, ImpactConfig.impactFxScale);
    }

    /**
     * Encodes value into a fresh buffer, checks its size when expectedBytes is not negative (-1
     * skips the check), decodes it back and fails if any written byte is left unread.
     */
    static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value, int expectedBytes) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        if (expectedBytes >= 0) assertEquals(expectedBytes, buf.readableBytes());
        T back = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "everything written is read");
        return back;
    }

    @Test
    void payloadsKeepTheirWireOrder() throws IllegalAccessException {
        ConfigSnapshot s = new ConfigSnapshot();
        int i = 1;
        // Gives each public field a value from a counter that rises once per field: booleans take
        // its parity, ints 100 times it and the rest 0.5 plus it, so two int or two double fields
        // never share a value and a codec that swaps them returns a different snapshot.
        for (Field f : ConfigSnapshot.class.getFields()) {
            if (f.getType() == boolean.class) f.setBoolean(s, i++ % 2 == 0);
            else if (f.getType() == int.class) f.setInt(s, 100 * i++);
            else f.setDouble(s, 0.5 + i++);
        }
        // Both panel payloads carry the same snapshot, so each is compared field by field after
        // its own round trip.
        for (ConfigSnapshot back : List.of(
                roundTrip(ApplyConfigPayload.STREAM_CODEC, new ApplyConfigPayload(s), -1).snapshot(),
                roundTrip(OpenConfigPanelPayload.STREAM_CODEC, new OpenConfigPanelPayload(s), -1).snapshot())) {
            for (Field f : ConfigSnapshot.class.getFields()) assertEquals(f.get(s), f.get(back), f.getName());
        }
        SubLevelFxPayload fx = new SubLevelFxPayload(UUID.randomUUID(), SubLevelFxPayload.MODE_RIM_HEAVY,
                1.5, -2.25, 3.125, 0.5f, 0.75f, 12.5f, (short) 300);
        // The exact byte counts, 55 here and 52 below, fail the test if the encoding of any field
        // or the set of encoded fields changes.
        assertEquals(fx, roundTrip(SubLevelFxPayload.STREAM_CODEC, fx, 55));
        WorldImpactFxPayload world = new WorldImpactFxPayload(10.5, 64, -3.5, 6, 2, 18.5f, 1.25f, 0.8f, 0x1234_5678_9ABCL);
        assertEquals(world, roundTrip(WorldImpactFxPayload.STREAM_CODEC, world, 52));
    }
}
