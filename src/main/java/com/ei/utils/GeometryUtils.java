/*
 * Mutates the passed Rect or RectF in place, assigning all four edges exactly as given, with no
 * check that left is at most right or top at most bottom.
 */
package com.ei.utils;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 
 * Geometrical functions .
 * 
 *
 */
public class GeometryUtils {

	/** Set coord of RectF */
	public static void setRectF(RectF rectangle, float left, float top, float right, float bottom) {
		rectangle.left = left;
		rectangle.right = right;
		rectangle.top = top;
		rectangle.bottom = bottom;
	}

	/** Set coord of Rect */
	public static void setRect(Rect rectangle, int left, int top, int right, int bottom) {
		rectangle.left = left;
		rectangle.right = right;
		rectangle.top = top;
		rectangle.bottom = bottom;
	}

}
