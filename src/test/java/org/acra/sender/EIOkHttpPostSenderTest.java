/*
 * Posts an ACRA crash report through EIOkHttpPostSender to the backend's logcrash path and checks
 * the fields that arrive. Custom data written as lines of -_NAME_- = -_VALUE_- pairs is split into
 * separate fields, and fields the report does not hold are not sent. A target path the backend
 * does not know makes send throw.
 */
package org.acra.sender;

import com.ei.AppTestCase;
import com.ei.EIApplication;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;

import java.util.Map;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class EIOkHttpPostSenderTest extends AppTestCase {

    /** A report's fields are posted, with the log-crash fields taken out of its custom data. */
    @Test
    public void reportFieldsPosted() throws Exception {
        BackendServer server = startBackend();
        CrashReportData report = new CrashReportData();
        report.put(ReportField.APP_VERSION_NAME, "3.3.2");
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        // Each line is posted as its own field: LEVEL, DESCRIPTION and OS, with the -_ and _-
        // markers stripped.
        report.put(ReportField.CUSTOM_DATA, "-_LEVEL_- = -_WARNING_-\n"
                + "-_DESCRIPTION_- = -_IDEService Could not connect_-\n-_OS_- = -_AN_-\n");

        new EIOkHttpPostSender(server.getRootUrl() + "logcrash", EIApplication.getApplication().getOkHttpClient())
                .send(report);
        // The backend was started fresh for this test, so this report is the first it holds.
        Map<String, String> posted = server.getCrashReports().get(0);
        assertEquals("3.3.2", posted.get("APP_VERSION_NAME"));
        assertEquals("java.lang.IllegalStateException: boom", posted.get("STACK_TRACE"));
        assertEquals("WARNING", posted.get("LEVEL"));
        assertEquals("IDEService Could not connect", posted.get("DESCRIPTION"));
        assertEquals("AN", posted.get("OS"));
        // The report never set MANUFACTURER, so no empty field is sent for it.
        assertFalse(posted.containsKey("MANUFACTURER"));

        // An unknown path gets a 404 from the backend, and send must turn that into a
        // ReportSenderException rather than return normally.
        try {
            new EIOkHttpPostSender(server.getRootUrl() + "nowhere", EIApplication.getApplication().getOkHttpClient())
                    .send(report);
            fail("a refused report must fail");
        } catch (ReportSenderException expected) {
            // the stand-in answers 404
        }
    }
}
