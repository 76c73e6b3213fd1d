package com.ei.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the external applications (browser, mail, dialer) for the native links.
 */
public class EIIntentUtils {

    /**
     * Open an url in the browser. An url without http or https scheme is opened as http.
     * @param context the calling context
     * @param url the url to open, e.g. "www.example.com" or "https://www.example.com"
     */
    public static void fireWebIntent(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        fireIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Open the mail application to compose a new mail.
     * @param context the calling context
     * @param to the recipient address
     * @param subject the subject of the mail, may be null
     * @param body the text of the mail, may be null
     */
    public static void fireEmailIntent(Context context, String to, String subject, String body) {
        // The address is put after "mailto:" exactly as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        fireIntent(context, intent);
    }

    /**
     * Open the dialer with the given number, the call is left to the user.
     * @param context the calling context
     * @param number the phone number to dial
     */
    public static void fireDialerIntent(Context context, String number) {
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        fireIntent(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * A failure is logged, and the caller is never told.
     */
    private static void fireIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No application can handle the intent: nothing happens.
            Log.w(e);
        }
    }
}
