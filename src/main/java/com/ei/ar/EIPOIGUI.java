/*
 * Animates a POI card toward a target over a set number of redraws and hands drawing to its
 * EIPOIView. updateDraw splits the gap into equal steps, and the view calls computeNextPosition
 * after each draw.
 */
package com.ei.ar;

import android.graphics.Canvas;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;

public class EIPOIGUI extends POIGUI {

	public EIPOIGUI(EIARFragment fragment, POI myPOI) {
		super(fragment.getEIActivity(), myPOI);
		view = new EIPOIView(fragment, myPOI, this);
	}

	protected void updateLayoutForDistance(){
		((EIPOIView) view).updateDistance();
	}

	protected void updateDraw() {
		numberOfRedraw = nextNumberOfRedraw;
		deltaX = (targetX - currentX) / numberOfRedraw;
		deltaY = (targetY - currentY) / numberOfRedraw;
	}

	public void computeNextPosition() {
		currentX += deltaX;
		currentY += deltaY;

		numberOfRedraw --;
		
		// The card centre's offset from the screen centre over half the screen width: with
		// halfWidth 960, card width 300 and currentX 330 this gives 480 / 960 = 0.5.
		float rotationValue = Math.abs(myPOI.ar.halfWidth - width/2 - currentX)/(float)myPOI.ar.halfWidth;
		((EIPOIView)view).updateRotation(rotationValue, 0);
	}

	@Override
	protected void doDraw(Canvas canvas) {
		((EIPOIView) view).doDraw(canvas, currentX, currentY);
	}

	@Override
	protected void doDraw(Canvas canvas, float x, float y) {
		((EIPOIView) view).doDraw(canvas, x, y);
	}
}
