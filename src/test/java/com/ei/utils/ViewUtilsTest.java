/*
 * Checks three view helpers under Robolectric: offsets summed up a view tree, a height and margin
 * animation that must not disturb margins already in place, and string cutting. Layout is done by
 * hand so every position is known in advance.
 */
package com.ei.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ei.utils.string.StringCutter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plain Application replaces the app's own application class, so none of the app's startup
 * runs for these tests.
 */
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
        // The manual layout fixes the offsets: middle sits at (10, 20) in root and leaf at (5, 7)
        // in middle, so leaf is at 10+5 = 15 and 20+7 = 27 from root.
        middle.layout(10, 20, 110, 120);
        leaf.layout(5, 7, 15, 17);

        assertEquals(15, ViewUtils.getRelativeLeft(leaf, root));
        assertEquals(27, ViewUtils.getRelativeTop(leaf, root));
    }

    /** Margins animate from their current values, not from the view's height. */
    @Test
    public void marginsAnimateFromTheirCurrentValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        final Set<String> margins = new HashSet<>();
        // Records every top/bottom margin pair passed through setLayoutParams, including those set
        // by each animation frame.
        View view = new View(activity) {
            @Override
            public void setLayoutParams(ViewGroup.LayoutParams params) {
                ViewGroup.MarginLayoutParams set = (ViewGroup.MarginLayoutParams) params;
                margins.add(set.topMargin + "/" + set.bottomMargin);
                super.setLayoutParams(params);
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.topMargin = 10;
        params.bottomMargin = 20;
        root.addView(view, params);
        activity.setContentView(root);
        // Runs the pending layout pass so the view has its real size and params before the
        // animation starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Height 100 and margins 10/20 equal the current values, so the set must still hold only
        // "10/20" after a second of frames; any frame writing another pair would add a second
        // element.
        AnimationUtils.animateViewHeightAndMargins(view, 100, 10, 20, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singleton("10/20"), margins);
    }

    /** A text of one word is cut into that word alone. */
    @Test
    public void oneWordCutIntoItself() {
        // A width of 1000 leaves room for the whole word, so the result is a single piece.
        assertEquals(Arrays.asList("Paris"), StringCutter.cutString("Paris", 1000, new Paint()).cuttedStrings);
    }
}
