package com.ei.selfcare;

import com.ei.AppTestCase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class CrashReportTest extends AppTestCase {

    /** A crash is reported to the logcrash URL under the root URL the app is set to. */
    @Test
    public void crashReachesLogcrashUrl() throws Exception {
        startBackend();
        // Thrown on a thread of its own, the exception reaches the uncaught-exception handler
        // rather than failing the test thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in background");
        });
        crashing.start();
        crashing.join();
        // Reports still pending from earlier crashes of the process are sent along.
        waitUntil(() -> crashReport() != null);

        Map<String, String> report = crashReport();
        // The description puts " : " between class and message, while the stack trace has ": ".
        assertEquals("java.lang.IllegalStateException : boom in background", report.get("DESCRIPTION"));
        assertEquals("Selfcare(com.ei.selfcare)", report.get("APP_NAME"));
    }

    /**
     * Picks this crash out by the start of its stack trace, as reports from other crashes may be
     * there too. Returns null while none has arrived.
     */
    private Map<String, String> crashReport() {
        for (Map<String, String> report : backend.getCrashReports()) {
            if (report.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: boom in background")) {
                return report;
            }
        }
        return null;
    }
}
