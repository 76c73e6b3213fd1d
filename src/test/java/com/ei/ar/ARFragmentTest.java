package com.ei.ar;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;
import com.ei.smm.controls.activities.SMMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SurfaceView shadow is replaced so that the AR surface gets a holder with a canvas to draw
 * on.
 */
@Config(shadows = ARFragmentTest.ShadowScreenSurfaceView.class)
public class ARFragmentTest extends AppTestCase {

    /** A caller's point of interest. */
    public static class Shop extends POI {
        public Shop(double latitude, double longitude, String title) {
            super(latitude, longitude, title);
        }

        @Override
        public String getLockText(Context ctx) {
            // The lock text is the POI's description.
            return description;
        }
    }

    /** A caller's AR screen, with the framework's default AR resources. */
    public static class ShopsARFragment extends EIARFragment {
        final List<POI> clicked = new ArrayList<>();
        int settingsRequests;

        @Override
        public int getARResources() {
            return R.array.lisa_ar_resources;
        }

        @Override
        public String getUnlockString() {
            return "Déverrouillé";
        }

        @Override
        public String getLocalisationPrecisionPrompt(int locationAccuracyThreshold, int currentLocationAccuracy) {
            return "Précision : " + currentLocationAccuracy + " m";
        }

        @Override
        public void onSettingsRequested() {
            settingsRequests++;
        }

        @Override
        public void userDisabled3DEffect() {
        }

        @Override
        public void poiWasClicked(POI poi) {
            clicked.add(poi);
        }
    }

    /** A caller's activity showing the AR screen. */
    public static class ShopsActivity extends SMMActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is added only on first creation; a recreated activity gets it back from
            // its saved state.
            if (savedInstanceState == null) {
                addOrReplaceSingleFragment(ShopsARFragment.class, false);
            }
        }

        @Override
        public Class<? extends EIFragment> getSlidingFragment() {
            return null;
        }

        @Override
        public int getLayoutId() {
            return R.layout.selfcare_activity_layout_single_fragment;
        }
    }

    /** Stands for the display: a surface view whose holder gives a canvas to draw on. */
    @Implements(SurfaceView.class)
    public static class ShadowScreenSurfaceView extends ShadowSurfaceView {
        private final Screen screen = new Screen();

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            // getHolder and getFakeSurfaceHolder give the same Screen, so the view and its shadow
            // share one canvas.
            return screen;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return screen;
        }
    }

    static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        private Canvas canvas;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // One 800 x 800 bitmap is kept for all frames, and lockCanvas never returns null, so
            // the drawing loop always has a canvas.
            if (canvas == null) {
                canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
            }
            return canvas;
        }
    }

    /**
     * With the user located and the device held up facing north, the POIs in view are placed and a tap on one is
     * reported; the radar keeps its own copy of the POIs.
     */
    @Test
    public void arPlacesThePOIsInViewAndReportsATap() {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is set up, so they are already in place when
        // the AR screen starts.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before setup, so it already exists when the screen looks
        // for sensors.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        ActivityController<ShopsActivity> controller = Robolectric.buildActivity(ShopsActivity.class).setup();
        ShopsActivity activity = controller.get();
        ShopsARFragment fragment = (ShopsARFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        try {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(48.8584);
            here.setLongitude(2.2945);
            here.setAccuracy(10);
            // The fix carries the current time, so it counts as fresh.
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();

            // 1 km north, 900 m north and 240 m east, 1 km south.
            Shop north = new Shop(48.8674, 2.2945, "Librairie du Nord");
            Shop northEast = new Shop(48.8665, 2.29778, "Café de l'Est");
            Shop south = new Shop(48.8494, 2.2945, "Boulangerie du Sud");
            // Each 0.009 degrees of latitude is about 1 km. 0.00328 degrees of longitude at this
            // latitude is about 240 m, so the north-east shop is sqrt(900² + 240²) ≈ 931 m away.
            ArrayList<Shop> shops = new ArrayList<>(Arrays.asList(north, northEast, south));
            fragment.updatePOIs(shops);
            // The radar draws on its own thread from its own copy, which the caller's list re-sorted on a fix leaves alone.
            assertNotSame(shops, north.ar.radar.pois);
            assertEquals(shops, north.ar.radar.pois);
            POIUtils.updateAndInitializeFromScratch();
            shadowOf(Looper.getMainLooper()).idle();
            // The distances are checked to within 5 m.
            assertEquals(1000, north.distance, 5);
            assertEquals(931, northEast.distance, 5);

            // Held upright in landscape, facing north: azimuth 270, roll 90, over two windows of readings that waver
            // either side of north.
            for (int i = 0; i < 10; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(compass).setValues(new float[] {i % 2 == 0 ? 268 : 272, 0, 90}).build());
            }
            // Readings alternating between 268 and 272 average to 270, facing north. That puts
            // both northern shops in view and the southern one behind.
            assertTrue(north.isDisplayable);
            assertTrue(northEast.isDisplayable);
            assertFalse(south.isDisplayable);

            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // The POI surface is the second child of the content view.
            SurfacePOI surface = (SurfacePOI) content.getChildAt(1);
            // The surface callback is made by hand here; it starts the drawing thread.
            surface.surfaceCreated(surface.getHolder());
            // The drawing thread moves each label toward its target over several frames. A label
            // counts as settled within 5 px in x.
            waitUntil(() -> settled(north) && settled(northEast));
            AR ar = north.ar;
            // North lies straight ahead, so its label is centred horizontally.
            assertEquals(ar.halfWidth - north.displayer.width / 2, north.displayer.targetX);
            // The north-east shop is drawn to the right of the north label's middle.
            assertTrue(northEast.displayer.targetX > north.displayer.targetX + north.displayer.width / 2);
            assertTrue(south.displayer.wasHidden);
            // The surface goes and comes back, as when the view is hidden and shown again: drawing starts again.
            surface.surfaceDestroyed(surface.getHolder());
            surface.surfaceCreated(surface.getHolder());
            assertTrue(surface.getThread().isAlive());

            // Tapping the middle of the north label's current position.
            tap(surface, north.displayer.currentX + north.displayer.width / 2, north.displayer.currentY + north.displayer.height / 2);
            assertEquals(Arrays.<POI>asList(north), fragment.clicked);
            // A finger held still on the settings button fires it once, not on every move and again on release.
            long now = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                // The point (1, ar.height - 1) is the bottom-left corner. Events come 400 ms
                // apart.
                surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 * i, actions[i], 1, ar.height - 1, 0));
            }
            assertEquals(1, fragment.settingsRequests);
            // The top of the left strip is the back button.
            tap(surface, 1, 1);
            assertTrue(activity.isFinishing());
        } finally {
            // Pausing in finally stops the screen even when an assertion fails.
            controller.pause();
        }
    }

    /** The POI store used without the AR takes the user's position before any list of points is given. */
    @Test
    public void poiStoreWithoutARStartsWithoutPoints() {
        // Starting from a null list of points.
        POIUtils.updatePOIs(null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        POIUtils.updateUserLocation(here);
        POIUtils.updateAndInitializeFromScratchWithNoAR();
        // The latitude is stored in millionths of a degree: 48.8584 × 1,000,000 = 48858400.
        assertEquals(48858400, POIUtils.getUserInstance().currentLatitude, 1);
    }

    private static boolean settled(POI poi) {
        POIGUI gui = poi.displayer;
        // A targetX of 0 means the label has not been placed yet. The label's y must match its
        // target exactly.
        return gui.targetX != 0 && !gui.wasHidden && Math.abs(gui.currentX - gui.targetX) < 5 && gui.currentY == gui.targetY;
    }

    private static void tap(SurfacePOI surface, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // UP comes 50 ms after DOWN at the same point, so the pair reads as a short tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
