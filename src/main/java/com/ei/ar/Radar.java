package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.Display;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.tools.DrawableTools;

import java.util.ArrayList;

/***
 * This class draws on the screen a little radar with all POI around. Please note that this class is not a subclass of
 * {@link POIGUI}
 *
 */
public class Radar {

    // focus
    POI focusedPOI = null;

    // painting
    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint dotFocusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint sonarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // computing
    public boolean sonarEnable = true;
    int radius = 3000;
    float anglefromNorth = 0.0f;
    int sonar = 0;
    private float cx = 0.0f;
    private float cy = 0.0f;
    private float cx2 = 0.0f;
    private float cy2 = 0.0f;
    private float angle = 0.0f;
    private double cosAngle = 0;
    private double sinAngle = 0;

    // DATA
    POIUser user;
    ArrayList<? extends POI> pois;

    private final Bitmap radarImage;
    final int radarWidth, radarHeight;
    final int translate;
    float r;

    public Radar(EIARFragment fragment, POIUser user, ArrayList<? extends POI> pois, int radius) {
        this.user = user;
        // Copied so later changes to the caller's list do not change what the radar draws
        // mid-frame.
        this.pois = new ArrayList<POI>(pois);
        this.radius = radius;
        this.radarImage = DrawableTools.convertDrawableToBitmap(fragment.getRadarDrawable());

        radarWidth = this.radarImage.getWidth();
        radarHeight = this.radarImage.getHeight();

        float density = fragment.getEIResources().getDisplayMetrics().density;

        this.sonarPaint.setColor(fragment.getSonarColor());
        this.sonarPaint.setStyle(Style.STROKE);
        this.sonarPaint.setStrokeWidth(density * 4);

        this.dotPaint.setColor(fragment.getRadorDotColor());
        this.dotPaint.setStyle(Style.STROKE);
        this.dotPaint.setStrokeWidth(density * 3);

        this.dotFocusedPaint.setColor(fragment.getRadarDotFocusedColor());
        this.dotFocusedPaint.setStyle(Style.STROKE);
        this.dotFocusedPaint.setStrokeWidth(density * 3);

        // the radar is placed depending on the screen size
        Display display = fragment.getEIActivity().getWindowManager().getDefaultDisplay();
        // Uses the longer screen side so the radar sits at the right edge in either orientation.
        if (display.getWidth() > display.getHeight()) {
            this.translate = display.getWidth() - radarWidth;
        } else {
            this.translate = display.getHeight() - radarWidth;
        }

        // Integer division, so an odd width loses half a pixel: width 181 gives r = 90.
        this.r = (radarWidth / 2);
    }

    /**
     * Update pois.
     *
     * @param pois the pois
     */
    public void updatePOIs(ArrayList<? extends POI> pois) {
        this.pois = new ArrayList<POI>(pois);
    }

    /***
     * Updates the radar radius.
     *
     * @param radius new radius
     */
    public void updateRadius(int radius) {
        this.radius = radius;
    }

    /***
     * Sets the POI currently displayed in focus or at the center of the AR. Note that if POI displayed on the radar is same as focused POI the POI is drawn with a different
     * color
     *
     */
    void updateFocusedPOI(POI aPOI) {
        this.focusedPOI = aPOI;
    }

    /***
     * Enable the sonar effect (the circle that expands around the user's position).
     */
    void enableSonar() {
        sonarEnable = true;
        sonar = 0;
    }

    /**
     * Draws the radar in the top-right corner; save/restore keeps the translation from affecting
     * the rest of the frame.
     */
    public void doDraw(Canvas canvas) {
        // compute angle for rotation:
        computeSinCos();
        canvas.save();
        canvas.translate(translate, 0);
        // 1- draw Radar image
        canvas.drawBitmap(radarImage, 0, 0, radarPaint);
        // 2 - compute and draw sonar wave of radar
        if (++sonar < 18) {
            // Sonar ring grows over 17 frames from radius 2 to 2 + 17r/18; with r = 90 the last
            // ring is 87 pixels.
            canvas.drawCircle(r, r, (2 + sonar * r / 18), sonarPaint);
        } else {
            // After the 18th frame the sonar stops for good until enableSonar() resets the
            // counter.
            sonarEnable = false;
        }

        for (POI aPoi : pois) {
            // POIs at or beyond the radius are never plotted, so every dot stays inside the circle
            // of radius r.
            if (aPoi.distance < radius) {
                // threat sonar only if poiplottable
                if (sonarEnable && !(((float) aPoi.distance / radius) * (r) < (2 + sonar * r / 18))) {
                    continue;
                }
                // compute the X and Y value in the radar place
                // (center of the radar is 0,0) for the POI
                cx2 = ((float) (aPoi.projectedX - user.currentLocationX) / radius) * (r);
                cy2 = ((float) (user.currentLocationY - aPoi.projectedY) / radius) * (r);

                // draw on the radar
                if ((focusedPOI != null) && (focusedPOI == aPoi)) {
                     computeRotation(cx2,cy2);
                    // 4 - style focused dot
                    canvas.drawPoint(cx, cy, dotFocusedPaint);
                } else {
                    // 3- draw normal POI on canvas
                    computeRotation(cx2,cy2);
                    canvas.drawPoint(cx, cy, dotPaint);
                }
            }
        }
        canvas.restore();
    }

    private void computeSinCos() {
        this.angle = anglefromNorth;
        this.cosAngle = Math.cos(Math.toRadians(angle));
        this.sinAngle = Math.sin(Math.toRadians(angle));
    }

    private void computeRotation(float cx2, float cy2) {
        // Rotates the dot by the heading so the radar turns with the device; uses the sin and cos
        // cached once per frame by computeSinCos().
        cx = (float) ((cx2) * cosAngle +
                (cy2) * sinAngle);
        cy = (float) ((cy2) * cosAngle -
                (cx2) * sinAngle);

        // Shifts from radar-centred coordinates to bitmap coordinates; uses the width for both
        // axes, so the radar image is treated as square.
        cx+=radarWidth/2;
        cy+=radarWidth/2;
    }
}
