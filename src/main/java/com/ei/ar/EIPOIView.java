/*
 * Renders one POI card as a bitmap: the background drawable with distance text and up to two
 * description lines, drawn at a given point and optionally turned about its vertical axis. The
 * constructor scales dp sizes by density, sets the owning GUI's size and builds the bitmap. The
 * bitmap is rebuilt only when the distance moves by more than 20, and each draw also advances the
 * GUI's animation while it has redraws left.
 */
package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;
import com.ei.tools.DrawableTools;
import com.ei.utils.string.CuttedStringHolder;
import com.ei.utils.string.StringCutter;

public class EIPOIView extends View{
	private char[] text;
	private char[] text2;

	private float xDistance;
	private int lastDistance;
	private char[] distanceText;
	private float yDistance;

	private final float descriptionTextSize;
	private final float distanceTextSize;

	private final Paint paint  = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Card size in dp; at density 2 the card is 352 x 220 px.
	 */
	private final float guiWidthInDP = 176;
	private final float guiHeightInDP = 110;


	private final float density;

	private float guiHeightInPx;
	private float guiWidthInPx;
	private float padding = 10;
	private float halfWidth;
	private float thirdWidth;

	private float yRotation = 0;

	private final float centerX;
	private final float centerY;
	private final Camera camera;
	private final Matrix matrix = new Matrix();
	private Bitmap bitmap;
	private final EIARFragment fragment;

	private final POI myPOI;
	private final EIPOIGUI myPOIGUI;

	public EIPOIView(EIARFragment fragment, POI poi,POIGUI poiGUI) {
		super(fragment.getEIActivity());
		this.fragment = fragment;
		myPOI = poi;
		myPOIGUI = (EIPOIGUI) poiGUI;
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		density = fragment.getEIResources().getDisplayMetrics().density;
		descriptionTextSize = 14 * density;
		distanceTextSize = 20 * density;

		computeSizeInPixel();

		poiGUI.width = (int) guiWidthInPx;
		poiGUI.height = (int) (guiHeightInPx*3/2);
		centerX = guiWidthInPx / 2;
		centerY = guiHeightInPx / 2;

		camera = new Camera();

		// lastDistance starts at 0, so a POI within 20 gets no distance text and createBitmap
		// skips drawing it.
		updateDistance();
		createBitmap();
	}

	public void doDraw(Canvas canvas, float x, float y) {

		// Draws only while part of the card is on screen: its left two thirds must reach past the
		// left edge, and x must be left of the right edge.
		if (x + thirdWidth*2 - 1 > 0 && x< myPOI.ar.width - 1) {
			canvas.save();
			canvas.translate(x, y);

			if (myPOI.ar.allow3DEffect && myPOIGUI.canRotate) {
				// Cards right of centre turn the other way.
				float rotation = yRotation;
				if (x + halfWidth > myPOI.ar.halfWidth) {
					rotation = -yRotation;
				}
				camera.save();
				camera.rotateY(rotation);
				camera.getMatrix(matrix);
				camera.restore();
				// Shifting to the card centre before the turn and back after it makes the camera
				// rotation pivot on the card's centre.
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);
				canvas.concat(matrix);
			}

			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.restore();
		}

		// The animation advances even when the card is off screen.
		if (myPOIGUI.numberOfRedraw > 0) {
			myPOIGUI.computeNextPosition();
		}
	}

	public void updateDistance() {
		if (myPOI.distance > lastDistance + 20 || myPOI.distance <  lastDistance - 20) {
			lastDistance = myPOI.distance;

			String smartText = POIUtils
					.smartDistanceText(lastDistance, fragment.getDistanceUnitString(), fragment.getKiloDistanceUnitString(), fragment.getDecimalSeparatorString(), fragment.getCloseDistanceString(),fragment.getToString());
			distanceText = smartText.toCharArray();

			createBitmap();
		}
	}

	public void updateRotation(float ratio, float verticalRatio) {
		// A ratio from 0 to 1 maps to 0 to 55 degrees, so 0.5 gives 27.5.
		yRotation = ratio * 55;
	}

	private void computeSizeInPixel() {
		this.guiHeightInPx = guiHeightInDP * density;
		this.guiWidthInPx = guiWidthInDP * density;
		padding *= density;
		this.halfWidth = guiWidthInPx / 2;
		this.thirdWidth = guiWidthInPx / 3;

		paint.setTextSize(descriptionTextSize);
		// Text is wrapped to the card width less both paddings, 352 - 40 = 312 px at density 2,
		// and only the first two lines are kept.
		CuttedStringHolder cuttedDescription = StringCutter.cutString(myPOI.description, (int) (guiWidthInPx - 2 * padding), paint);
		text = cuttedDescription.cuttedStrings.get(0).toCharArray();
		if(cuttedDescription.cuttedStrings.size() > 1){
			text2 = cuttedDescription.cuttedStrings.get(1).toCharArray();
		}

		paint.setTextSize(distanceTextSize);
		// Distance text starts where a fixed sample string would end 0.8 padding from the right
		// edge, with its baseline at 4 padding.
		xDistance = guiWidthInPx - paint.measureText("a 10000 m") - 0.8f* padding;
		yDistance = 4 * padding;
	}

	private void createBitmap() {
		bitmap = DrawableTools.convertDrawableToBitmap(fragment.getPOIBackgroundDrawable());

		Canvas c = new Canvas(bitmap);
		paint.setColor(fragment.getPOITextColor());
		paint.setStyle(Paint.Style.FILL);

		paint.setTextSize(distanceTextSize);
		if(distanceText != null){
			c.drawText(distanceText, 0, distanceText.length, xDistance,yDistance, paint);
		}

		paint.setTextSize(descriptionTextSize);
		// Description baselines sit at 7.5 and 9.5 padding, which is 150 and 190 px at density 2
		// in a 220 px card.
		c.drawText(text, 0, text.length, padding, padding* 7.5f, paint);
		if(text2 != null){
			c.drawText(text2, 0, text2.length, padding, padding* 9.5f, paint);
		}
	}
}
