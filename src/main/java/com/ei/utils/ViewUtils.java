/*
 * Makes unique view ids from an atomic counter without locking, and finds a view's left or top
 * offset inside an ancestor. The offset methods add up each view's position in its parent while
 * moving up the parent chain to the given ancestor.
 */
package com.ei.utils;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {

    /**
     * Next id to hand out; starts at 1, so the first call returns 1.
     */
    private static final AtomicInteger nextGeneratedViewId = new AtomicInteger(1);

    public static int generateViewId() {
        // Compare-and-set loop: if another thread changes the counter between get and
        // compareAndSet, the step is retried. At 0x00FFFFFF the call returns 0x00FFFFFF and stores
        // 1.
        for (;;) {
            final int result = nextGeneratedViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            if (nextGeneratedViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static int getRelativeLeft(View myView, View rootView) {
        return getRelativeLeft(myView, rootView, 0);
    }

    private static int getRelativeLeft(View myView, View rootView, int posFromLeft) {
        // Each step adds the view's left within its parent. A child at left 10 in a container at
        // left 30, whose parent is rootView, gives 30 + 10 = 40.
        if (myView.getParent() == rootView) {
            return myView.getLeft() + posFromLeft;
        } else {
            // Reaching the window's root without meeting rootView returns 0, dropping the running
            // sum.
            if(myView.getParent() == myView.getRootView()) {
                return 0;
            } else {
                return getRelativeLeft((View) myView.getParent(), rootView, posFromLeft + myView.getLeft());
            }
        }
    }

    public static int getRelativeTop(View myView, View rootView) {
        return getRelativeTop(myView, rootView, 0);
    }

    private static int getRelativeTop(View myView, View rootView, int posFromTop) {
        // Same walk as getRelativeLeft, using getTop.
        if (myView.getParent() ==rootView) {
            return myView.getTop() + posFromTop;
        } else {
            if(myView.getParent() == myView.getRootView()) {
                return 0;
            } else {
                return getRelativeTop((View) myView.getParent(), rootView, posFromTop + myView.getTop());
            }
        }
    }

}
