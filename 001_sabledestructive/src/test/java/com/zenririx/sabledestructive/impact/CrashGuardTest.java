/*
 * Checks the crash guard the mod installs: uncaught exceptions are passed on to the handler that
 * was in place before, and a crash report is written. It also checks the error counter that trips
 * an emergency disable. Reports are matched by their file-name prefix in crash-reports, and only
 * files that appeared during the test are counted.
 */
package com.zenririx.sabledestructive.impact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenririx.sabledestructive.TestGame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crash guard the mod installs at construction. */
class CrashGuardTest {
    @TempDir
    static Path dir;
    /**
     * Copy-on-write because the handler adds to it on each dying thread while the test thread
     * reads it.
     */
    static final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void boot() {
        // The handler in place before the mod loads: the guard must hand every exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        TestGame.boot(dir);
    }

    static List<File> reports() {
        File[] files = new File("crash-reports").listFiles((d, name) -> name.startsWith("sable-destructive-emergency-"));
        // listFiles returns null when crash-reports does not exist yet, and this is taken as no
        // reports.
        return files == null ? List.of() : Arrays.asList(files);
    }

    @Test
    void uncaughtExceptionsAreReportedOnceAndHandedOn() throws Exception {
        List<File> before = reports();
        for (String message : List.of("first", "second")) {
            Thread thread = new Thread(() -> { throw new IllegalStateException(message); });
            thread.start();
            // Joining before the next thread starts makes both exceptions reach the handler in
            // order, first then second.
            thread.join();
        }
        assertEquals(List.of("first", "second"), handedOn.stream().map(Throwable::getMessage).toList());
        List<File> written = reports().stream().filter(f -> !before.contains(f)).toList();
        // Two exceptions are thrown but only one new report appears, holding the first exception.
        assertEquals(1, written.size(), "one report per run");
        assertTrue(Files.readString(written.get(0).toPath()).contains("java.lang.IllegalStateException: first"));
    }

    @Test
    void moreThanSixtyErrorsAMinuteTripTheEmergencyDisable() {
        // Clears counts that earlier errors in this run may have left.
        CrashGuard.reset();
        // Sixty errors stay within the limit, and the sixty-first trips the disable.
        for (int i = 0; i < 60; i++) CrashGuard.recordError(new RuntimeException("error " + i));
        assertFalse(CrashGuard.isEmergencyDisabled());
        CrashGuard.recordError(new RuntimeException("error 61"));
        assertTrue(CrashGuard.isEmergencyDisabled());
        CrashGuard.reset();
        assertFalse(CrashGuard.isEmergencyDisabled());
    }
}
