package com.zenririx.sabledestructive.impact;

import com.zenririx.sabledestructive.SableDestructive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.SocketException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostic safety net for the impact pipeline. We DO NOT swallow
 * exceptions — we install a default uncaught handler that LOGS the full
 * stack trace, writes a one-shot report with a snapshot of the break-queue
 * counters, and then hands the exception on to the previous default
 * handler (if any).
 *
 * <h3>What we DO</h3>
 * <ul>
 *   <li>Install a default uncaught handler that logs thread name,
 *       throwable, full stack trace, and queue counters.</li>
 *   <li>Track error rate over a 1-minute fixed window. If it spikes
 *       above {@link #ERROR_RATE_TRIP_PER_MIN}, set
 *       {@link #isEmergencyDisabled()} for {@link #EMERGENCY_DISABLE_MS}.</li>
 *   <li>Provide a reset hook that clears the counters and re-arms the system.</li>
 * </ul>
 *
 * <h3>What we DON'T</h3>
 * <ul>
 *   <li>Suppress the original exception's propagation. We call the
 *       previous default handler (if any) after our own logging.</li>
 * </ul>
 */
public final class CrashGuard {

    private static final AtomicBoolean INSTALLED = new AtomicBoolean(false);
    private static final AtomicBoolean EMERGENCY_REPORT_WRITTEN = new AtomicBoolean(false);

    /** Errors per minute that trigger emergency disable. */
    private static final int ERROR_RATE_TRIP_PER_MIN = 60;

    /** Auto-reset window in ms once tripped (re-arm without admin). */
    private static final long EMERGENCY_DISABLE_MS = 60_000L;

    private static final AtomicInteger ERRORS_THIS_MINUTE = new AtomicInteger();
    private static final AtomicLong WINDOW_START_MS = new AtomicLong();
    private static final AtomicLong DISABLED_UNTIL_MS = new AtomicLong();

    private CrashGuard() {}

    /** Idempotent. Safe to call multiple times. */
    public static void install() {
        // compareAndSet lets only the first caller install. Later calls return before reading the
        // current default handler, so our own lambda is never captured as prev and chained to
        // itself.
        if (!INSTALLED.compareAndSet(false, true)) return;
        // Read before replacing, so the handler already in place still receives every exception
        // after our logging.
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // A failure in our logging is swallowed here so the previous handler below is still
            // reached.
            try {
                onUncaught(t, e);
            } catch (Throwable ignored) {
                // never throw out of the handler - that would be recursion.
            }
            // prev is called even when onUncaught returned early for a launcher disconnect.
            // Filtered exceptions are kept out of our report, not hidden from other handlers.
            if (prev != null) {
                try { prev.uncaughtException(t, e); } catch (Throwable ignored) {}
            }
        });
        SableDestructive.LOGGER.info("[Sable: Destructive] crash guard installed");
    }

    /**
     * Record an error event for the rate-tracker.
     */
    public static void recordError(Throwable t) {
        // This is a fixed window, not a rolling one. It restarts once more than 60 000 ms have
        // passed since its start. A zero start, after class load or reset(), always opens a fresh
        // window.
        long now = System.currentTimeMillis();
        long winStart = WINDOW_START_MS.get();
        if (now - winStart > 60_000L) {
            WINDOW_START_MS.set(now);
            ERRORS_THIS_MINUTE.set(0);
        }
        int n = ERRORS_THIS_MINUTE.incrementAndGet();
        // The 61st error inside one window trips. Every later error in that window trips again and
        // pushes the deadline to now + 60 s.
        if (n > ERROR_RATE_TRIP_PER_MIN) {
            tripEmergencyDisable(t);
        }
    }

    /** True while the impact pipeline is in emergency-disable mode. */
    public static boolean isEmergencyDisabled() {
        long until = DISABLED_UNTIL_MS.get();
        // 0 is the "not disabled" sentinel written by reset() and by the expiry below.
        if (until == 0L) return false;
        if (System.currentTimeMillis() >= until) {
            // Only one caller wins the CAS and logs. If a new trip replaced the deadline in the
            // meantime, the CAS fails and the newer deadline is left in place.
            if (DISABLED_UNTIL_MS.compareAndSet(until, 0L)) {
                SableDestructive.LOGGER.warn("[Sable: Destructive] emergency-disable window elapsed — re-enabling");
            }
            return false;
        }
        return true;
    }

    /** Force-clear emergency-disable and the error counters. */
    public static void reset() {
        ERRORS_THIS_MINUTE.set(0);
        WINDOW_START_MS.set(0L);
        DISABLED_UNTIL_MS.set(0L);
        SableDestructive.LOGGER.info("[Sable: Destructive] crash-guard counters reset");
    }

    // -----------------------------------------------------------------------

    private static void onUncaught(Thread t, Throwable e) {
        // Launcher disconnects are neither counted toward the trip rate nor written to the report.
        if (isExternalLauncherDisconnect(t, e)) {
            SableDestructive.LOGGER.debug(
                "[Sable: Destructive] ignoring external launcher RPC disconnect on '{}': {}",
                t.getName(), e.toString());
            return;
        }
        SableDestructive.LOGGER.error(
            "[Sable: Destructive] UNCAUGHT on thread '{}' (id={}, daemon={}): {}",
            t.getName(), t.getId(), t.isDaemon(), e.toString(), e);
        // Counted before the report is written, so errors_this_min in the report includes this
        // error.
        recordError(e);
        writeEmergencyReport(t, e);
    }

    /** True for socket failures on the launcher's RPC thread, which are not ours to report. */
    private static boolean isExternalLauncherDisconnect(Thread thread, Throwable error) {
        // A null thread becomes an empty name, which never matches the prefix.
        String name = thread == null ? "" : thread.getName();
        if (!name.startsWith("Theseus RPC")) return false;
        // Walks the whole cause chain, so a socket failure wrapped in another exception still
        // matches.
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current instanceof SocketException || current instanceof UncheckedIOException) {
                return true;
            }
        }
        return false;
    }

    private static void tripEmergencyDisable(Throwable cause) {
        long until = System.currentTimeMillis() + EMERGENCY_DISABLE_MS;
        // Only log the FIRST trip in each window to avoid log spam.
        if (DISABLED_UNTIL_MS.getAndSet(until) == 0L) {
            SableDestructive.LOGGER.error(
                "[Sable: Destructive] EMERGENCY DISABLE — error rate exceeded {}/min, " +
                "destructive impact off for {}s. Cause:",
                ERROR_RATE_TRIP_PER_MIN, EMERGENCY_DISABLE_MS / 1000L, cause);
        }
    }

    /** One-shot diagnostic dump to crash-reports/. Never throws. */
    private static void writeEmergencyReport(Thread t, Throwable e) {
        // Only the first uncaught error writes a report. The catch below clears the flag so a
        // later error can retry after a failed write.
        if (!EMERGENCY_REPORT_WRITTEN.compareAndSet(false, true)) return;
        try {
            File dir = new File("crash-reports");
            // Returning here leaves the flag set, so no later report is attempted in this process.
            if (!dir.exists() && !dir.mkdirs()) return;
            String fileName = String.format("sable-destructive-emergency-%d.log",
                System.currentTimeMillis());
            File f = new File(dir, fileName);
            try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)))) {
                RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
                pw.println("=== Sable: Destructive emergency report ===");
                pw.println("time:        " + new Date());
                pw.println("uptime_ms:   " + rt.getUptime());
                pw.println("thread:      " + t.getName() + " (id=" + t.getId() + ")");
                pw.println("daemon:      " + t.isDaemon());
                pw.println("priority:    " + t.getPriority());
                pw.println();
                pw.println("=== Throwable ===");
                e.printStackTrace(pw);
                pw.println();
                pw.println("=== Counters ===");
                pw.println("queue_size:        " + BreakQueue.pendingCount());
                pw.println("offered_total:     " + BreakQueue.TOTAL_OFFERED.get());
                pw.println("dropped_full:      " + BreakQueue.TOTAL_DROPPED_FULL.get());
                pw.println("dropped_dedup:     " + BreakQueue.TOTAL_DROPPED_DEDUP.get());
                pw.println("processed:         " + BreakQueue.TOTAL_PROCESSED.get());
                pw.println("errors_this_min:   " + ERRORS_THIS_MINUTE.get());
                // Reading this may also clear an elapsed deadline as a side effect.
                pw.println("emergency_disable: " + isEmergencyDisabled());
            }
            SableDestructive.LOGGER.error("[Sable: Destructive] emergency report written: {}", f.getAbsolutePath());
        } catch (Throwable ignored) {
            // best-effort
            EMERGENCY_REPORT_WRITTEN.set(false);
        }
    }
}
