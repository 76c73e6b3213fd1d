/*
 * Sends a crash report as a form-encoded POST over OkHttp, with one form field per report field
 * plus up to five named values parsed out of the custom data text. The request runs synchronously
 * on the caller's thread, and a transport error or a non-2xx reply is raised as a
 * ReportSenderException.
 */
package org.acra.sender;

import android.os.Build;

import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;

public class EIOkHttpPostSender implements ReportSender {
    /**
     * Names searched for inside CUSTOM_DATA. Each one whose value is found is added as its own
     * form field after the regular report fields.
     */
    private static final String[] LOGCRASH_FIELD = {"LEVEL", "DESCRIPTION", "MANUFACTURER", "OS", "APP_NAME"};
    private final OkHttpClient client;
    private final String url;

    public EIOkHttpPostSender(final String url, final OkHttpClient client) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        final Request.Builder builder = new Request.Builder().url(url);

        final String userAgent = "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL;
        builder.addHeader("User-Agent", userAgent);

        FormBody.Builder formBody = new FormBody.Builder();
        // Each field is posted under its ReportField constant name, so the raw CUSTOM_DATA text is
        // sent as well as the values extracted below.
        for (Map.Entry<ReportField, String> entry : report.entrySet()) {
            formBody.add(entry.getKey().name(), entry.getValue());
        }

        // Extract the log crash fields from the custom data
        final String customData = report.getProperty(ReportField.CUSTOM_DATA);
        for (String field : LOGCRASH_FIELD) {
            if (customData.contains(field)) {
                // The pattern accepts optional -_ and _- markers around the name and the value,
                // and requires at least one _- after the value. For the text -_LEVEL_- = -_ERROR_-
                // the capture is ERROR. Because .* is greedy and stops at a line break, a line
                // holding several markers is captured up to its last _-. Only the first matching
                // line is used.
                Pattern pattern = Pattern.compile("(?:-_)?"+field+"(?:_-)?\\s?=\\s?(?:-_)?(.*)(?:_-)+?");
                Matcher matcher = pattern.matcher(customData);
                if (matcher.find()) {
                    formBody.add(field, matcher.group(1));
                }
            }
        }

        builder.method(WebService.HTTP_METHOD.POST.name(), formBody.build());

        final Call call = client.newCall(builder.build());
        Response response;
        try {
            // execute blocks until the server replies or the call fails.
            response = call.execute();
        } catch (IOException e) {
            Log.e(e);
            throw new ReportSenderException(e.getMessage(), e);
        }

        // A non-2xx status is raised as a ReportSenderException so the send counts as failed. Only
        // the status is read, so the response is closed first.
        response.close();
        if (!response.isSuccessful()) {
            Log.e("unexpected return code while sending ACRA report.");
            throw new ReportSenderException("unexpected return code while sending ACRA report.", null);
        } else {
            Log.w("ACRA report sent successfully");
        }
    }
}
