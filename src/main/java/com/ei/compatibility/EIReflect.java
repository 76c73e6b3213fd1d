package com.ei.compatibility;

import android.view.SurfaceView;

import com.ei.utils.Log;

import java.lang.reflect.Method;

/**
 * Calls by reflection the methods that older Android versions may lack.
 */
public class EIReflect {

    /**
     * Calls {@link SurfaceView#setZOrderMediaOverlay(boolean)}; nothing happens where the method
     * is missing.
     * @param isMediaOverlay true to put the surface over the other media surfaces of the window
     * @param surfaceView the surface view
     */
    public static void setZOrderMediaOverlay(boolean isMediaOverlay, SurfaceView surfaceView) {
        try {
            Method method = SurfaceView.class.getMethod("setZOrderMediaOverlay", boolean.class);
            method.invoke(surfaceView, isMediaOverlay);
        } catch (Exception e) {
            Log.w(e);
        }
    }
}
