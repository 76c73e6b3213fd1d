/*
 * Draws the arrow bitmap at a given point, rotated about the bitmap's centre to point toward the
 * focused POI. The bitmap is converted on the first draw and reused afterwards.
 */
package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.tools.DrawableTools;

class Arrow extends View {

	final int width;
	final int height;
	final float halfWidth;
	final float halfHeight;
	private Bitmap arrow;

	int rotation = 0;

	private final Paint paint = new Paint();
	private final EIARFragment fragment;

	public Arrow(EIARFragment fragment) {
		super(fragment.getEIActivity());
		this.fragment = fragment;
		width = fragment.getArrowDrawable().getIntrinsicWidth();
		height = fragment.getArrowDrawable().getIntrinsicHeight();
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	/**
	 * Rotation in degrees comes from the side, front or behind, and screenX. Right and in front
	 * runs from 0 at the centre to 45 at screenX 1; left and in front from 360 down to 315; right
	 * and behind from 180 down to 135; left and behind from 180 up to 225.
	 */
	public void doDraw(Canvas canvas, POI focusedPOI, float x, float y) {
		if(focusedPOI != null){
			canvas.save();
			canvas.translate(x, y);
			rotation = 0;

			if (focusedPOI.leftOrRight == POI.LEFT) {
				if (focusedPOI.beforeOrBehind == POI.BEHIND) {
					rotation = (int) ((focusedPOI.screenX / (focusedPOI.screenX+1)) * 90) + 180;
				} else {
					rotation = (int) ((90 / (focusedPOI.screenX + 1)) + 270);
				}
			} else {
				if (focusedPOI.beforeOrBehind == POI.BEHIND) {
					rotation = (int) ((90 / (focusedPOI.screenX + 1)) + 90);
				} else {
					rotation = (int) ((focusedPOI.screenX / (focusedPOI.screenX+1)) * 90);
				}
			}

			canvas.rotate(rotation, halfWidth, halfHeight);
			if (arrow == null) {
				arrow = DrawableTools.convertDrawableToBitmap(fragment.getArrowDrawable());
			}
			canvas.drawBitmap(arrow, 0, 0, paint);
			canvas.restore();
		}
	}
}
