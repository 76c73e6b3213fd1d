/*
 * Checks that IMAGE outputs on the home page show both a bitmap fetched over HTTP and a bundled
 * drawable. A helper finds a row by its title text and climbs to the nearest ancestor holding an
 * icon; the test polls until Picasso sets the bitmap, then checks its width, the request the
 * backend recorded and the resource behind the local icon.
 */
package com.ei.spidengine.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.selfcare.LoggedInTestCase;
import com.ei.selfcare.R;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.ei.selfcare.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IMAGE outputs load from the server's URLs and from local:// drawable names. */
public class SpidImagesTest extends LoggedInTestCase {

    /** The icon ImageView of the row showing the given title. */
    private static ImageView iconOfRow(Activity activity, String title) {
        // Every TextView under the content is searched, and the first whose text equals the title
        // is used.
        for (View view : find(activity.findViewById(android.R.id.content), TextView.class)) {
            if (title.equals(((TextView) view).getText().toString())) {
                // Walks up from the title to the first ancestor whose subtree holds an icon id,
                // which is taken as the row.
                while (view.findViewById(R.id.icon) == null) {
                    view = (View) view.getParent();
                }
                return (ImageView) view.findViewById(R.id.icon);
            }
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    public void urlAndLocalImagesAreShown() {
        final Activity home = loginToHome("0612345678", "azerty12");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso delivers its results in batches, 200 ms of the device clock apart.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return iconOfRow(home, "06 98 76 54 32").getDrawable() instanceof BitmapDrawable;
            }
        });
        // The decoded bitmap's width of 48 and the recorded GET for its path show the URL image
        // was really fetched and shown.
        assertEquals(48, ((BitmapDrawable) iconOfRow(home, "06 98 76 54 32").getDrawable()).getBitmap().getWidth());
        assertTrue(backend.getRequests().contains("GET img/line-0698765432.png"));

        ImageView local = iconOfRow(home, "Aide");
        assertEquals(View.VISIBLE, local.getVisibility());
        // The shadow drawable records the resource id it was created from, which must be ic_help.
        assertEquals(R.drawable.ic_help, shadowOf(local.getDrawable()).getCreatedFromResId());
    }
}
