package com.ei.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 
 * All functions to tweak layout and tools method to access screen information.
 * 
 *
 */
public class LayoutTools {
    
	/**
	 * Replace an old view by a new view.
	 * @param parent
	 * @param old
	 * @param n
	 */
	public static void replaceView(ViewGroup parent, View old, View n, ViewGroup.LayoutParams layParam) {
		// The new view is inserted at the old view's index before the old one is removed, so it
		// takes the same position. If old is not a child, indexOfChild gives -1 and addView
		// appends n at the end.
		parent.addView(n,parent.indexOfChild(old), layParam);
        parent.removeView(old);
	}

    /**
     * Function to get the status bar height (in pixel)
     * @param activity The current activity.
     * @return the status bar height
     */
    public static int getStatusBarHeightInPx(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        // The visible display frame starts below the status bar, so its top equals the status bar
        // height. This is only meaningful once the window has been laid out.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Function to get the title bar height (in pixel)
     * @param activity The current activity.
     * @return the title bar height
     */
    public static int getTitleBarHeightInPx(Activity activity) {
        Rect rectangle= new Rect();
        Window window= activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight= rectangle.top;
        // Subtracting the status bar height from the content view's top leaves the space taken by
        // the title bar.
        int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentViewTop - statusBarHeight;
    }

    /**
     * Get the screen height in number of pixels
     * @param resources Must not be null, from the current context, use getResources().
     * @return The screen height in number of pixels.
     */
    public static int getScreenHeightInPixel(Resources resources) {
        return resources.getDisplayMetrics().heightPixels;
    }

    /**
     * Get the screen width in number of pixels
     * @param resources Must not be null, from the current context, use getResources().
     * @return The screen width in number of pixels.
     */
    public static int getScreenWidthInPixel(Resources resources) {
        return resources.getDisplayMetrics().widthPixels;
    }

    /**
     * Get the maximum actionbar height (56dp) in pixels, depending on the device density.
     * @param resources Must not be null, from the current context, use getResources().
     * @return The maximum actionbar height in pixels.
     */
    public static int getMaxActionbarHeightInPixel(Resources resources) {
        // 56 dp is scaled by densityDpi / DENSITY_DEFAULT (160). At 480 dpi this gives 56 * 480 /
        // 160 = 168 px. The int cast truncates any fraction.
        return (int)(((float)56)*resources.getDisplayMetrics().densityDpi/DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * Get the density of the device
     * @param resources Must not be null, from the current context, use getResources().
     * @return The density
     */
    public static float getDensity(Resources resources) {
        return resources.getDisplayMetrics().density;
    }


    /**
     * Get the application root view
     * @param activity Must not be null, from the current context.
     * @return The root view.
     */
    public static View getAppRootView(Activity activity) {
        // This is the frame holding the activity's layout, not the decor view itself.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Convert a dp value to a pixel value.
     * @param resources Must not be null, from the current context, use getResources().
     * @param dp value to convert
     * @return the pixel value.
     */
    public static int convertDpToPx(Resources resources, int dp) {
        float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative dp. 5 dp at density
        // 1.5 gives 7.5 + 0.5 = 8 px, and 3 dp at 1.75 gives 5.25 + 0.5, which truncates to 5 px.
        return (int) (dp * scale + 0.5f);
    }

}
