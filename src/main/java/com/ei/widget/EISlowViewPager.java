/*
 * Swaps the pager's internal scroller, through reflection, for one whose animations always last a
 * fixed time, and can drop scroll requests that go in one direction. Both constructors install the
 * scroller once the superclass is built. scrollTo then checks every position change against the
 * chosen direction before passing it on.
 */
package com.ei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ei.utils.Log;

import java.lang.reflect.Field;

public class EISlowViewPager extends ViewPager {

    private static final int SCROLL_DURATION = 1000;
    public enum SCROLL_DIRECTION {
        BOTH, RIGHT, LEFT
    };

    private SCROLL_DIRECTION scrollDirection = SCROLL_DIRECTION.BOTH;

    public EISlowViewPager(final Context context) {
        super(context);
        setFixedDurationScroller();
    }

    public EISlowViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFixedDurationScroller();
    }

    @SuppressWarnings("boxing")
    private void setFixedDurationScroller() {
        try {
            final Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // getDuration is read here, while the object is still being constructed, so an
            // override must return its value without relying on subclass fields, which are not yet
            // set.
            final FixedDurationScroller durationScroller = new FixedDurationScroller(getContext(), getDuration());
            scroller.set(this, durationScroller);
        } catch (final Exception e) {
            Log.e("SlowPager - Reflection did not work.");
        }
    }

    public void setScrollDirection(final SCROLL_DIRECTION direction) {
        scrollDirection = direction;
    }

    @Override
    public void scrollTo(final int x, final int y) {
        // With LEFT, a target x above the current scroll offset is ignored; with RIGHT, one below
        // it is ignored. For example, at offset 500 under LEFT, scrollTo(600, 0) does nothing
        // while scrollTo(400, 0) is applied.
        switch (scrollDirection) {
        case LEFT:
            if (x > getScrollX()) {
                return;
            }
            break;
        case RIGHT:
            if (x < getScrollX()) {
                return;
            }
            break;
        case BOTH:
        default:
        }
        super.scrollTo(x, y);
    }

    protected int getDuration() {
        return SCROLL_DURATION;
    }

    public class FixedDurationScroller extends Scroller {
        private final int fixedDuration;

        public FixedDurationScroller(final Context context, final int duration) {
            super(context, new DecelerateInterpolator());
            fixedDuration = duration;
        }

        /**
         * The duration the pager asks for is discarded in favour of the fixed one.
         */
        @Override
        public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
            super.startScroll(startX, startY, dx, dy, fixedDuration);
        }
    }

}
