package com.ei.compatibility;

import android.view.SurfaceView;

/**
 * Calls the methods that older Android versions lacked; every version the app runs on has them.
 */
public class EIReflect {

    /**
     * Calls {@link SurfaceView#setZOrderMediaOverlay(boolean)}.
     * @param isMediaOverlay true to put the surface over the other media surfaces of the window
     * @param surfaceView the surface view
     */
    public static void setZOrderMediaOverlay(boolean isMediaOverlay, SurfaceView surfaceView) {
        // Android requires this flag to be set before the view's window is attached.
        surfaceView.setZOrderMediaOverlay(isMediaOverlay);
    }
}
