/*
 * Boots into a fresh directory and runs /sable-dv lines as the test player. Each test checks the
 * returned messages, the ImpactConfig fields and the text of the two config files: the COMMON TOML
 * with [section] tables and the runtime TOML. firstRuntimeFile captures the runtime file right
 * after boot, before any test edits it. After each test the player's permission goes back to 4 and
 * a config reset restores the defaults, so each test starts from the defaults and level 4.
 */
package com.zenririx.sabledestructive.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /sable-dv as typed on a first start: both command trees merged, op only, config edits saved. */
class SableDvCommandTest {
    @TempDir
    static Path dir;
    static Main game;
    /**
     * The runtime file exactly as the first start wrote it.
     */
    static String firstRuntimeFile;

    @BeforeAll
    static void boot() throws IOException {
        game = TestGame.boot(dir);
        firstRuntimeFile = runtime();
    }

    @AfterEach
    void restore() {
        // Permission is raised back first so the following reset is not refused after a test that
        // lowered it.
        game.player.setPermissionLevel(4);
        game.runCommand("/sable-dv config reset");
    }

    /** A value as the NeoForge COMMON config file holds it under its [section]. */
    static String common(String section, String key) throws IOException {
        String text = Files.readString(dir.resolve("config/sabledestructive-common.toml"));
        String table = text.substring(text.indexOf("[" + section + "]"));
        // The value starts key.length() + 4 characters past the newline: 1 for "\n" and 3 for " =
        // "; for minimumBreakSpeed this yields "4.2".
        int at = table.indexOf("\n" + key + " = ") + key.length() + 4;
        // The value runs up to the next newline, so the key must not be on the file's last
        // unterminated line.
        return table.substring(at, table.indexOf('\n', at));
    }

    static String runtime() throws IOException {
        return Files.readString(dir.resolve("config/sabledestructive-runtime.toml"));
    }

    /**
     * Returns the messages the command sent back to the player.
     */
    static List<String> run(String line) {
        return game.runCommand(line).messages;
    }

    @Test
    void firstStartWritesBothConfigFiles() throws IOException {
        assertTrue(firstRuntimeFile.contains("\ntoughnessPerMass = 6.5\n"), "runtime file lists every ImpactConfig key");
        assertEquals("4.2", common("impact", "minimumBreakSpeed"));
    }

    @Test
    void onOffToggleStatusAndOffIsSavedToCommonConfig() throws IOException {
        run("/sable-dv off");
        assertFalse(ImpactConfig.enabled);
        assertEquals("false", common("general", "enabled"));
        // The line without a leading slash is accepted as well.
        assertEquals(List.of("Sable: Destructive is DISABLED"), run("sable-dv status"));
        run("/sable-dv toggle");
        assertTrue(ImpactConfig.enabled);
        run("/sable-dv off");
        run("/sable-dv on");
        assertTrue(ImpactConfig.enabled);
    }

    @Test
    void onlyLevelTwoMayUseIt() {
        game.player.setPermissionLevel(1);
        List<String> refused = run("/sable-dv off");
        assertTrue(ImpactConfig.enabled, "a non-op changes nothing");
        // Below level 2 the command is not visible, so Brigadier reports an unknown command rather
        // than a permission error.
        assertTrue(refused.get(0).startsWith("[failure] Unknown or incomplete command"), refused.toString());
        game.player.setPermissionLevel(2);
        run("/sable-dv off");
        assertFalse(ImpactConfig.enabled);
    }

    @Test
    void configListGetSetSaves() throws IOException {
        List<String> list = run("/sable-dv config list");
        // The header's key count must equal the number of lines after it, one line per key.
        assertTrue(list.get(0).startsWith("=== Sable: Destructive config (" + (list.size() - 1) + " keys)"));
        assertTrue(list.contains("  toughnessPerMass (double) = 6.5"));
        assertEquals(List.of("toughnessPerMass (double) = 6.5"), run("/sable-dv config get toughnessPerMass"));
        // set replies with the old and new value joined by an arrow.
        assertEquals(List.of("toughnessPerMass: 6.5 -> 9.25"), run("/sable-dv config set toughnessPerMass 9.25"));
        assertEquals(9.25, ImpactConfig.toughnessPerMass);
        assertTrue(runtime().contains("toughnessPerMass = 9.25"), "set saves the runtime file");
    }

    @Test
    void configNamesTabComplete() {
        CommandDispatcher<CommandSourceStack> d = game.server.getCommands().getDispatcher();
        // The partial key "minB" matches only minBreakSpeed; the COMMON file names the same
        // setting minimumBreakSpeed.
        List<String> names = d.getCompletionSuggestions(d.parse("sable-dv config set minB", game.player.createCommandSourceStack()))
                .join().getList().stream().map(Suggestion::getText).toList();
        assertEquals(List.of("minBreakSpeed"), names);
    }

    @Test
    void unknownKeysAndBadValuesAreRefusedAndChangeNothing() throws IOException {
        String before = runtime();
        assertEquals(List.of("[failure] Unknown config key: nope. Use '/sable-dv config list' to see all keys."),
                run("/sable-dv config set nope 1"));
        assertEquals(List.of("[failure] Bad value for maxBreaksPerTick (int): expected integer"),
                run("/sable-dv config set maxBreaksPerTick 12.5"));
        assertEquals(List.of("[failure] Bad value for allowDetach (boolean): expected true/false"),
                run("/sable-dv config set allowDetach maybe"));
        assertEquals(List.of("[failure] Bad value for toughnessPerMass (double): expected number"),
                run("/sable-dv config set toughnessPerMass fast"));
        assertEquals(ImpactConfig.Defaults.MAX_BREAKS_PER_TICK, ImpactConfig.maxBreaksPerTick);
        // After all four refusals the runtime file is unchanged, byte for byte.
        assertEquals(before, runtime());
    }

    @Test
    void valuesParseByTheFieldsType() {
        // "no" parses as false here and "On" as true below.
        run("/sable-dv config set allowDetach no");
        assertFalse(ImpactConfig.allowDetach);
        run("/sable-dv config set ALLOWDETACH On");
        assertTrue(ImpactConfig.allowDetach, "keys and boolean words ignore case");
        // Spaces around the number are ignored.
        run("/sable-dv config set maxBreaksPerTick  40 ");
        assertEquals(40, ImpactConfig.maxBreaksPerTick);
    }

    @Test
    void resetRestoresDefaultsAndSaves() throws IOException {
        run("/sable-dv config set minBreakSpeed 9.5");
        run("/sable-dv off");
        // reset replies with the translated reset message.
        assertEquals(List.of(Component.translatable("sabledestructive.command.reset").getString()), run("sable-dv config reset"));
        assertEquals(ImpactConfig.Defaults.MIN_BREAK_SPEED, ImpactConfig.minBreakSpeed);
        assertTrue(ImpactConfig.enabled);
        // reset writes the defaults into the COMMON file too, not only the runtime file.
        assertEquals("4.2", common("impact", "minimumBreakSpeed"));
        assertEquals("true", common("general", "enabled"));
    }

    @Test
    void unknownSubcommandPrintsBrigadiersMessage() {
        // Position 9 is right after "sable-dv ", where the unknown word starts.
        assertEquals(List.of("[failure] Incorrect argument for command at position 9: sable-dv <--[HERE]"),
                run("sable-dv explode"));
    }
}
