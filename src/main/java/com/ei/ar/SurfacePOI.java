package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ei.ar.ARListener.ARButtonType;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;
import com.ei.tools.DrawableTools;
import com.ei.utils.GeometryUtils;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * View to display AR stuff (POIs)
 */
public class SurfacePOI extends SurfaceView implements SurfaceHolder.Callback {

    private ArrayList<? extends POI> pois;
    private ArrayList<? extends POI> reversePois;

    // reference to the ar instance
    private final AR ar;
    private final EIARFragment fragment;
    private POIThread thread;

    // x and y position last tap on screen
    private int x = 0;
    private int y = 0;

    // start x and y position at the beginning of the the movement on screen
    private int startX = 0;
    private int startY = 0;

    // minimum duration to trigger the long click
    private final int longClickTime = 750;

    // maximum distance between press and release to count as a click
    private final int gap;

    private boolean isDisplayingArrow = false;

    // true if the long click has already been handled
    private boolean longClickHandled = false;

    public SurfacePOI(EIARFragment fragment, AR aAr) {
        super(fragment.getEIActivity());
        ar = aAr;
        this.fragment = fragment;
        // 50 density-independent pixels, so 100 pixels on a density 2.0 screen.
        gap = (int) (50 * ar.density);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);

        // create thread only; it's started in surfaceCreated()
        thread = new POIThread(holder, fragment);

        setFocusable(true); // make sure we get key events
    }

    /**
     * Register to Activity onPause()
     */
    public void onPause() {
        // Blocks until the drawing thread ends; an interrupt is logged and the join retried, so
        // this never returns while the thread still draws.
        thread.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.e("Unable to pause AR in thread");
            }
        }
    }

    /**
     * A Thread cannot be restarted after it ends, so a new one is made here and started when the
     * surface is created again.
     */
    public void onResume(EIARFragment fragment) {
        // create thread only; it's started in surfaceCreated()
        thread = new POIThread(getHolder(), fragment);
    }

    /**
     * Update pois.
     *
     * @param pois
     *            the pois
     */
    public void updatePOIs(ArrayList<? extends POI> pois) {
        // Copied so the drawing thread iterates its own list while callers replace theirs.
        this.pois = new ArrayList<POI>(pois);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created again after surfaceDestroyed gets a new thread, as an ended one
        // cannot be restarted.
        if (thread.getState() != Thread.State.NEW) {
            thread = new POIThread(getHolder(), fragment);
        }
        // The flag must be set before start(), or run() would see false and end at once.
        thread.setRunning(true);
        thread.start();
    }

    /**
     * Must wait for the thread to finish, or it could lock the Surface after it is released.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        thread.setRunning(false);
        boolean retry = true;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.e("Unable to pause AR in surface");
            }
        }
    }

    public POIThread getThread() {
        return thread;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = (int) event.getX();
            startY = (int) event.getY();
            longClickHandled = false;
            // The left strip is two icons wide and split into four equal bands; this only
            // highlights the pressed band, the action fires on release.
            if (startX < thread.iconSize * 2) {
                if (startY < thread.backIconBottom) {
                    thread.setFocusButtonType(ARButtonType.BACK);
                } else if (startY < thread.unlockIconBottom) {
                    thread.setFocusButtonType(ARButtonType.UNLOCK);
                } else if (startY < thread.lockIconBottom) {
                    thread.setFocusButtonType(ARButtonType.LOCK);
                } else {
                    thread.setFocusButtonType(ARButtonType.SETTINGS);
                }
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            thread.setFocusButtonType(ARButtonType.NONE);
            x = (int) event.getX();
            y = (int) event.getY();
            // A release counts as a tap only within gap pixels of the press in both axes; longer
            // drags are ignored.
            if (Math.abs(x - startX) < gap && Math.abs(y - startY) < gap) {
                // Shorter presses are normal clicks; longer ones go to the long-click path.
                if ((event.getEventTime() - event.getDownTime()) < longClickTime) {
                    if (isDisplayingArrow) {
                        return handleArrowEvent(x, y);
                    } else {
                        return handleStandardMotionEvent(x, y);
                    }
                } else {
                    if (isDisplayingArrow) {
                        return handleLongArrowEvent(x, y);
                    } else {
                        return handleLongMotionEvent(x, y);
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            x = (int) event.getX();
            y = (int) event.getY();
            // A press held still past longClickTime fires the long click while the finger is still
            // down; longClickHandled stops the move events and the release from firing it again.
            if (Math.abs(x - startX) < gap && Math.abs(y - startY) < gap && (event.getEventTime() - event.getDownTime()) > longClickTime) {
                if (isDisplayingArrow) {
                    return handleLongArrowEvent(x, y);
                } else {
                    return handleLongMotionEvent(x, y);
                }
            }
        }
        return true;
    }

    /**
     * Handle select computed by x, y event.
     *
     * @param x
     *            the x
     * @param y
     *            the y
     *
     * @return true, if successful
     */
    private boolean handleStandardMotionEvent(int x, int y) {
        if (handleIconsEvent(x, y)) {
            //icon was clicked
        } else {
            // no icon was clicked, check if a POI was clicked
            this.reversePois = POIUtils.getReversePOIsInstance();
            handlePOIs(x, y, false);
        }
        return true;
    }

    private boolean handleLongMotionEvent(int x, int y) {
        if (longClickHandled) {
            // the long click already fired during this press
        } else if (handleIconsEvent(x, y)) {
            //icon was clicked
            longClickHandled = true;
        } else {
            // no icon was clicked, check if a POI was clicked
            handlePOIs(x, y, true);
        }
        return true;
    }

    /**
     * Walks POIs in reverse order so the topmost drawn view wins when views overlap; only the
     * first hit is handled.
     */
    private boolean handlePOIs(int x, int y, boolean isLongClick) {
        this.reversePois = POIUtils.getReversePOIsInstance();
        for (POI thePoi : reversePois) {
            if (thePoi.isDisplayable) {
                // check if we click on the POI itself
                if ((x >= thePoi.displayer.currentX) && (x <= (thePoi.displayer.currentX + thePoi.displayer.width))) {
                    if ((y >= thePoi.displayer.currentY) && (y <= (thePoi.displayer.currentY + thePoi.displayer.height))) {
                        if (isLongClick) {
                            if (!longClickHandled) {
                                longClickHandled = true;
                                ar.lockPoi(thePoi);
                                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            }
                        } else {
                            ar.listener.poiWasClicked(thePoi);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean handleArrowEvent(int x, int y) {
        if (handleIconsEvent(x, y)) {
            //icon was clicked
        } else {
            // In arrow mode only the focused POI is drawn, at a fixed spot, so only that box is
            // tested.
            if (x > thread.xFocusedPOI && x < thread.xFocusedPOI + ar.focusedPOI.displayer.width) {
                if (y > thread.yFocusedPOI && y < thread.yFocusedPOI + ar.focusedPOI.displayer.height) {
                    ar.listener.poiWasClicked(ar.focusedPOI);
                }
            }
        }

        return true;
    }

    private boolean handleLongArrowEvent(int x, int y) {
        if (!longClickHandled) {
            longClickHandled = true;
            handleArrowEvent(x, y);
        }
        return true;
    }

    /**
     * Icon bands match those in onTouchEvent and doDrawIcons: any tap in the left strip below
     * lockIconBottom counts as SETTINGS; a tap on the radar corner toggles the radar.
     */
    private boolean handleIconsEvent(int x, int y) {
        if (x < thread.iconSize * 2) {
            if (y < thread.backIconBottom) {
                ar.listener.arButtonClicked(ARButtonType.BACK);
                return true;
            }
            if (y < thread.unlockIconBottom) {
                ar.listener.arButtonClicked(ARButtonType.UNLOCK);
                return true;
            }
            if (y < thread.lockIconBottom) {
                ar.listener.arButtonClicked(ARButtonType.LOCK);
                return true;
            } else {
                ar.listener.arButtonClicked(ARButtonType.SETTINGS);
                return true;
            }
        } else if (x > ar.width - ar.radar.radarWidth && y < ar.radar.radarHeight) {
            ar.doRadar();
            return true;
        }
        return false;
    }

    /**
     * **************** POI Thread class
     * *******************************
     */
    class POIThread extends Thread {

        // thread
        private volatile boolean mRun = false;
        private final SurfaceHolder mSurfaceHolder;

        // paint
        private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint focusedButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect focusedButtonRect = new Rect();

        // icons
        private final Bitmap unlockIcon;
        private final Bitmap lockIcon;
        private final Bitmap settingsIcon;
        private final Bitmap backIcon;
        private final int iconSize;
        private final int backIconBottom;
        private final int unlockIconBottom;
        private final int lockIconBottom;
        private final Rect buttonRect;

        // arrow
        private final Arrow arrow;
        private final float xArrow;
        private final float yArrow;
        private final float xFocusedPOI;
        private final float yFocusedPOI;

        // FPS for animation
        private long time = 0;
        private long fpsTime = 0;
        private int fps = 0;
        private int currentFps = 0;
        private int fpsSum = 0;
        private final int criticalFPSThreshold = 18;
        private final int numberOfCriticalFPSThreshold = 5;
        private int numberOfCriticalFPS = 0;
        private boolean arWarned = false;

        //touch
        private ARButtonType focusButtonType = ARButtonType.NONE;

        public POIThread(SurfaceHolder surfaceHolder, EIARFragment fragment) {

            // get the surface holder
            mSurfaceHolder = surfaceHolder;

            // get icons
            this.unlockIcon = DrawableTools.convertDrawableToBitmap(fragment.getUnlockIconDrawable());
            this.lockIcon = DrawableTools.convertDrawableToBitmap(fragment.getLockIconDrawable());
            this.settingsIcon = DrawableTools.convertDrawableToBitmap(fragment.getSettingsIconDrawable());
            this.backIcon = DrawableTools.convertDrawableToBitmap(fragment.getBackIconDrawable());
            this.iconSize = this.unlockIcon.getWidth();
            // Bands split the screen height into quarters: with height 800 the limits are 200, 400
            // and 600.
            this.backIconBottom = ar.height / 4;
            this.unlockIconBottom = ar.height / 2;
            this.lockIconBottom = ar.height * 3 / 4;
            this.buttonRect = new Rect(0, 0, this.iconSize * 2, ar.height);
            this.buttonPaint.setColor(fragment.getSettingsBGColor());
            this.focusedButtonPaint.setColor(fragment.getSettingsFocusedBGColor());

            //init arrow
            this.arrow = new Arrow(fragment);
            this.xArrow = ar.halfWidth - arrow.halfWidth;
            this.yArrow = ar.halfHeight - arrow.halfHeight;
            // The focused POI is drawn right of the centred arrow and just below the radar, with a
            // 5 dp margin.
            this.xFocusedPOI = ar.halfWidth + arrow.halfWidth + 5 * ar.density;
            this.yFocusedPOI = ar.radar.radarHeight + 5 * ar.density;

            //init fps
            fpsTime = System.currentTimeMillis();
        }

        public synchronized ARButtonType getFocusButtonType() {
            return focusButtonType;
        }

        public synchronized void setFocusButtonType(ARButtonType focusButtonType) {
            this.focusButtonType = focusButtonType;
        }

        /**
         * Draws as fast as the surface allows; lockCanvas may return null, which doDraw skips.
         */
        @Override
        public void run() {
            Canvas c;
            while (mRun) {
                c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null); // no rect to limit
                    // what surface is locked for changes
                    synchronized (mSurfaceHolder) {
                        doDraw(c); // draw into the canvas we got in that shared
                        // structure
                    }

                } finally {
                    // do this in a finally so that if an exception is thrown
                    // while we are updating our Canvas, we will still unlock
                    // the Canvas and not end up with a locked Canvas which
                    // would prevent any future updates
                    if (c != null) {
                        mSurfaceHolder.unlockCanvasAndPost(c); // releases UI update
                    }
                }
            }
        }

        /**
         * Sets the mRun field which controls the thread execution
         *
         * @param b
         */
        public void setRunning(boolean b) {
            mRun = b;
        }

        /**
         * Paint all POIs on screen (Canvas)
         *
         * @param canvas
         */
        private void doDraw(Canvas canvas) {

            if (canvas == null) {
                return;
            }

            // Clears to transparent because the surface is translucent and overlays the camera
            // view.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            doDrawRadar(canvas);
            // Shows the arrow only when the device tilts more than 45 degrees from upright, the
            // view is not "above" and a POI is locked.
            if (((90 - ar.inclination) > 45) && !ar.above && ar.isAPoiLocked) {
                isDisplayingArrow = true;
                doDrawArrow(canvas);
            } else {
                isDisplayingArrow = false;
                if (pois != null) {
                    doDrawPOIs(canvas);
                }
            }
            doDrawIcons(canvas);

            // Once more than a second has passed, the frames counted are stored as the current FPS
            // and the count restarts.
            this.fps++;
            this.time = System.currentTimeMillis();
            final long dif = this.time - fpsTime;
            if (dif > 1000) {
                // fpsSum is a running sum of every second's count, not an average, so after
                // the first seconds it rarely stays below the threshold.
                this.fpsSum += this.fps;
                this.fpsTime = this.time;
                this.currentFps = this.fps;
                this.fps = 0;
                watchFPS();
            }
        }

        /**
         * Five seconds in a row below 18 FPS call onLowFPS() once, and only while the 3D effect is
         * allowed; a good second resets the count.
         */
        private void watchFPS() {
            if (!arWarned) {
                if ((currentFps < criticalFPSThreshold) || (fpsSum < criticalFPSThreshold)) {
                    numberOfCriticalFPS++;
                } else {
                    numberOfCriticalFPS = 0;
                }
                if ((numberOfCriticalFPS >= numberOfCriticalFPSThreshold) && ar.allow3DEffect) {
                    ar.onLowFPS();
                    arWarned = true;
                }
            }
        }

        /**
         * Moves and sets the displayer of each POI to its correct place and draws it on the given canvas.
         *
         * @param canvas the canvas
         */
        private void doDrawPOIs(Canvas canvas) {
            for (POI poi : pois) {
                if (poi.displayer != null) {
                    if (!poi.isDisplayable) {
                        //not displayable
                        poi.displayer.wasHidden = true;
                    } else {

                        poi.displayer.canRotate = true;

                        // Animation length follows the frame rate, half the FPS with at least 5
                        // frames: 30 FPS gives 15 frames.
                        poi.displayer.nextNumberOfRedraw = Math.max(this.currentFps / 2, 5);

                        //position
                        poi.displayer.targetX = ar.computeHorizontalPosition(poi) - poi.displayer.width / 2;
                        // Anchors the view centred horizontally and a quarter of its height above
                        // the computed point.
                        poi.displayer.targetY = ar.computeVerticalPosition(poi) - poi.displayer.height / 4;

                        // A view that drifted fully off screen re-enters from its side instead of
                        // sliding across.
                        if ((poi.displayer.currentX < -poi.displayer.width) || (poi.displayer.currentX > ar.width) || (poi.displayer.currentY < -poi.displayer.height) || (poi.displayer.currentY > ar.height)) {
                            poi.displayer.wasHidden = true;
                        }
                        if (poi.displayer.wasHidden) {
                            poi.displayer.wasHidden = false;
                            // leftOrRight 0 enters from the left edge, anything else from the
                            // right, one pixel on screen in each case.
                            if (poi.leftOrRight == POI.LEFT) {
                                poi.displayer.currentX = -poi.displayer.width + 1;
                                poi.displayer.currentY = poi.displayer.targetY;
                            } else {
                                poi.displayer.currentX = ar.width -1;
                                poi.displayer.currentY = poi.displayer.targetY;
                            }
                        }
                        poi.displayer.updateDraw();
                        // Draw POI View on given canvas(!)
                        poi.displayer.doDraw(canvas);
                    }
                }
            }
        }

        /**
         * Draws the focused POI and the arrow pointing to it on given canvas
         *
         * @param canvas the canvas
         */
        private void doDrawArrow(Canvas canvas) {
            // focused layout

            ar.focusedPOI.displayer.canRotate = false;
            // Rotation is turned off so the focused view stays upright next to the arrow.
            ar.focusedPOI.displayer.doDraw(canvas, xFocusedPOI, yFocusedPOI);
            arrow.doDraw(canvas, ar.focusedPOI, xArrow, yArrow);

        }

        private void doDrawRadar(Canvas canvas) {
            ar.radar.doDraw(canvas);
        }

        private void doDrawIcons(Canvas canvas) {
            // draw button background
            canvas.drawRect(buttonRect, buttonPaint);

            // draw focused button background
            switch (getFocusButtonType()) {
                case BACK:
                    GeometryUtils.setRect(focusedButtonRect, 0, 0, thread.iconSize * 2, thread.backIconBottom);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                case UNLOCK:
                    GeometryUtils.setRect(focusedButtonRect, 0, thread.backIconBottom, thread.iconSize * 2, thread.unlockIconBottom);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                case LOCK:
                    GeometryUtils.setRect(focusedButtonRect, 0, thread.unlockIconBottom, thread.iconSize * 2, thread.lockIconBottom);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
                case SETTINGS:
                    GeometryUtils.setRect(focusedButtonRect, 0, thread.lockIconBottom, thread.iconSize * 2, ar.height);
                    canvas.drawRect(focusedButtonRect, focusedButtonPaint);
                    break;
            }
            // draw icons
            canvas.drawBitmap(backIcon, iconSize / 2, ar.height / 8 - iconSize / 2, iconPaint);
            canvas.drawBitmap(unlockIcon, iconSize / 2, ar.height * 3 / 8 - iconSize / 2, iconPaint);
            canvas.drawBitmap(lockIcon, iconSize / 2, ar.height * 5 / 8 - iconSize / 2, iconPaint);
            canvas.drawBitmap(settingsIcon, iconSize / 2, ar.height * 7 / 8 - iconSize / 2, iconPaint);
        }

    }
}
