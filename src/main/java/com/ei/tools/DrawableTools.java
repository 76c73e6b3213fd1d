package com.ei.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Tools on drawables.
 */
public class DrawableTools {

    /**
     * Draw a drawable into a new mutable bitmap of its intrinsic size (1x1 pixel for a drawable
     * without intrinsic size, such as a color). The bitmap can be drawn on.
     * @param drawable the drawable to convert
     * @return a new bitmap
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        // A drawable with no intrinsic size reports -1, and createBitmap throws for a size of 0 or
        // less, hence the minimum of 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into whatever bounds it had
        // before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
