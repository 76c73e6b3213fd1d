package com.ei.selfcare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host: the backend stand-in on this machine, the
 * application, then the launcher activity and the screens it hands on to. Prints the texts of the screen shown and
 * writes a PNG of it. Not part of the test suite: run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTestCase {

    /**
     * NATIVE graphics make draw() render real pixels, and the qualifiers fix the screen: 360×640
     * dp at xhdpi is about 720×1280 px.
     */
    @Test
    public void run() throws Exception {
        startBackend();
        Activity activity = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().visible().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Follows the screens as long as each one finishes and starts another. It stops on one
        // that stays, or on one that starts nothing.
        while (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(Screens.activityClass(next), next).setup().visible().get();
            next = shadowOf(activity).getNextStartedActivity();
        }
        waitUntil(() -> true);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        printTexts(root);
        // The bitmap has the size of the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    /**
     * Prints depth first; a view that is not visible skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
