package com.zenririx.sabledestructive.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;
import com.zenririx.sabledestructive.impact.ImpactConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A start over the files a previous run left: both config files are read, and a hand edit reloads live. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ConfigRestartTest {
    @TempDir
    static Path dir;
    static Path runtimeFile;

    @BeforeAll
    static void boot() throws IOException {
        Path config = Files.createDirectories(dir.resolve("config"));
        runtimeFile = config.resolve("sabledestructive-runtime.toml");
        Files.writeString(runtimeFile, "# from the last run\ntoughnessPerMass = 9.0\nminBreakSpeed = 30.0\n");
        Files.writeString(config.resolve("sabledestructive-common.toml"),
                "[general]\nenabled = false\n\n[impact]\nminimumBreakSpeed = 7.0\n");
        TestGame.boot(dir);
    }

    @Test
    void bothFilesAreReadAtStartAndCommonIsBakedLast() throws IOException {
        assertEquals(9.0, ImpactConfig.toughnessPerMass, "runtime file read");
        assertEquals(7.0, ImpactConfig.minBreakSpeed, "the COMMON config bakes over the runtime file");
        assertFalse(ImpactConfig.enabled);
        assertTrue(Files.readString(dir.resolve("config/sabledestructive-common.toml")).contains("\nminimumBreakSpeed = 7.0\n"));
        assertTrue(Files.readString(runtimeFile).startsWith("# from the last run"), "an existing runtime file is not rewritten");
    }

    @Test
    void handEditOfTheRuntimeFileReloadsLive() throws Exception {
        Files.writeString(runtimeFile, "toughnessPerMass = 7.5\n");
        long deadline = System.currentTimeMillis() + 5000;
        while (ImpactConfig.toughnessPerMass != 7.5 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(7.5, ImpactConfig.toughnessPerMass);
    }
}
