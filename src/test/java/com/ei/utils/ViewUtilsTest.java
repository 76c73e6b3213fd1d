package com.ei.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewUtilsTest {

    /** Offsets of every ancestor up to the given root are summed. */
    @Test
    public void relativePositionSumsAncestorOffsets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout middle = new FrameLayout(activity);
        View leaf = new View(activity);
        root.addView(middle);
        middle.addView(leaf);
        activity.setContentView(root);
        middle.layout(10, 20, 110, 120);
        leaf.layout(5, 7, 15, 17);

        assertEquals(15, ViewUtils.getRelativeLeft(leaf, root));
        assertEquals(27, ViewUtils.getRelativeTop(leaf, root));
    }
}
