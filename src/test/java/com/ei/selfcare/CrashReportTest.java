package com.ei.selfcare;

import com.ei.AppTestCase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashReportTest extends AppTestCase {

    /** A19: a crash is reported to the logcrash URL under the root URL the app is set to. */
    @Test
    public void crashReachesLogcrashUrl() throws Exception {
        startBackend();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in background");
        });
        crashing.start();
        crashing.join();
        waitUntil(() -> !backend.getCrashReports().isEmpty());

        Map<String, String> report = backend.getCrashReports().get(0);
        assertTrue(report.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: boom in background"));
        assertEquals("java.lang.IllegalStateException : boom in background", report.get("DESCRIPTION"));
        assertEquals("Selfcare(com.ei.selfcare)", report.get("APP_NAME"));
    }
}
