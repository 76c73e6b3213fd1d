package com.ei.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.ei.location.bo.POI;

/**
 * Base for the on-screen view of one POI; the drawing thread reads and writes its position fields
 * directly each frame.
 */
public abstract class POIGUI {

    // animation
    protected boolean canRotate = true;
    /**
     * Current and target positions are in screen pixels; the drawing thread moves
     * currentX/currentY toward targetX/targetY over nextNumberOfRedraw frames.
     */
    public int currentX = 0;
    public int currentY = 0;
    public int numberOfRedraw = 0;
    public int nextNumberOfRedraw = 8;
    protected int deltaX = 0;
    protected int deltaY = 0;
    public int targetX = 0;
    public int targetY = 0;
    /**
     * Starts true so the first visible frame places the view at a screen edge instead of animating
     * from 0,0.
     */
    public boolean wasHidden = true;

    // layout
    int width;
    int height;

    // drawing
    public View view;

    // pois
    protected POI myPOI;

    /**
     * Instantiates a new POI gui.
     *
     * @param context the context
     * @param aPoi    the a poi
     */
    protected POIGUI(Context context, POI aPoi) {
        myPOI = aPoi;
    }

    /**
     * Do draw.
     *
     * @param canvas the canvas
     */
    protected abstract void doDraw(Canvas canvas);

    /**
     * Do draw.
     *
     * @param canvas the canvas
     * @param x      the x
     * @param y      the y
     */
    protected abstract void doDraw(Canvas canvas, float x, float y);

    protected abstract void updateLayoutForDistance();

    protected abstract void updateDraw();

}
