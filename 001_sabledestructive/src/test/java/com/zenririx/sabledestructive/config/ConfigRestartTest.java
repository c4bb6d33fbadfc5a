/*
 * Writes both config files before booting, as a previous run would leave them, then checks
 * start-up reading, a live reload after a hand edit and a reset that writes defaults to both
 * files. The tests share one game and one pair of files, so they run in method-name order: the
 * start check must see the seeded values before the hand edit and the reset replace them.
 */
package com.zenririx.sabledestructive.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A start over the files a previous run left: both config files are read, the runtime file last, a
 * hand edit reloads live, and a reset leaves defaults in both for the next start.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ConfigRestartTest {
    @TempDir
    static Path dir;
    static Path runtimeFile;
    static Main game;

    @BeforeAll
    static void boot() throws IOException {
        Path config = Files.createDirectories(dir.resolve("config"));
        runtimeFile = config.resolve("sabledestructive-runtime.toml");
        // As `config set` of a key only the runtime file holds, and of one both hold, leaves them.
        Files.writeString(runtimeFile, "# from the last run\ntoughnessPerMass = 9.0\nminBreakSpeed = 30.0\n");
        Files.writeString(config.resolve("sabledestructive-common.toml"),
                "[general]\nenabled = false\n\n[impact]\nminimumBreakSpeed = 7.0\n");
        game = TestGame.boot(dir);
    }

    @Test
    void bothFilesAreReadAtStartAndTheRuntimeFileLast() throws IOException {
        assertEquals(9.0, ImpactConfig.toughnessPerMass, "runtime file read");
        assertEquals(30.0, ImpactConfig.minBreakSpeed, "the runtime file is read over the COMMON config");
        assertFalse(ImpactConfig.enabled);
        assertTrue(Files.readString(dir.resolve("config/sabledestructive-common.toml")).contains("\nminimumBreakSpeed = 7.0\n"));
        // The seeded header comment is still first, so a runtime file that already exists is read,
        // not rewritten.
        assertTrue(Files.readString(runtimeFile).startsWith("# from the last run"), "an existing runtime file is not rewritten");
    }

    @Test
    void handEditOfTheRuntimeFileReloadsLive() throws Exception {
        Files.writeString(runtimeFile, "toughnessPerMass = 7.5\n");
        // The reload happens some time after the write, so the check polls every 50 ms for up to 5
        // seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (ImpactConfig.toughnessPerMass != 7.5 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(7.5, ImpactConfig.toughnessPerMass);
    }

    @Test
    void resetLeavesDefaultsInBothFiles() throws IOException {
        game.runCommand("/sable-dv config reset");
        String runtime = Files.readString(runtimeFile);
        // After reset the runtime file also holds the enabled key, set back to true.
        assertTrue(runtime.contains("\nminBreakSpeed = 4.2\n") && runtime.contains("\ntoughnessPerMass = 6.5\n")
                && runtime.contains("\nenabled = true\n"), runtime);
        String common = Files.readString(dir.resolve("config/sabledestructive-common.toml"));
        assertTrue(common.contains("\nminimumBreakSpeed = 4.2\n") && common.contains("\nenabled = true\n"), common);
    }
}
