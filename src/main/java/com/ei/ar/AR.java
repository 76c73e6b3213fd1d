/*
 * Turns the device's heading, tilt and location into screen positions for points of interest shown
 * over a camera preview. Sensor events feed saveAndComputeOrientation, which averages readings
 * and, once heading or tilt has moved enough, runs computeDisplay; location fixes refresh
 * distances and the localised state. computeDisplay writes each POI's horizontal fraction, side,
 * front or behind and displayability, and picks the focused POI; computeHorizontalPosition and
 * computeVerticalPosition turn those fractions into pixels. onResume must run before location or
 * POI updates, since they use the surface it creates.
 */
package com.ei.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ei.compatibility.EIReflect;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;

import java.util.ArrayList;

public class AR {
	/**
	 * Horizontal view angle in degrees; tanAOV is computed once from the initial value, so later
	 * changes here don't reach computeDisplay.
	 */
	public int cameraAngle = 50;

	private AbstractCameraPreview cameraView;

	Thread refresh;

	int width = 0;
	public int halfWidth = width / 2;
	int height = 0;
	public int halfHeight = height / 2;

	private int angleFromNorth = 0;
	/**
	 * Set from the sign of the accelerometer's z value; chooses whether cards sit below or above
	 * the screen centre.
	 */
	boolean above = true;
	int inclination = 0;

	private int averager = 0;
	private int angleAverager = 0;
	private int inclinationAverager = 0;
	private final int numberOfAverageIteration = 4;

	/**
	 * A small change is applied only on every second window: the first window sets the flag and
	 * the next one applies the change. A jump of more than 90 degrees is applied at once.
	 */
	private boolean oneInclinationValueSkipped = false;
	private boolean oneAngleValueSkipped = false;

	private boolean canComputeDisplay = false;

	public int locationAccuracyThreshold = 100;

	public POIUser user = null;
	public int radius = 3000;
	public int maxRadius = 10000;
	private int localisationAccuracy;
	public boolean isLocalised = true;
	public ArrayList<? extends POI> pois = new ArrayList<>();
	public POI focusedPOI = null;
	public Radar radar = null;
	public boolean isAPoiLocked = false;

	private final double divPI = Math.PI / 180;

	/**
	 * Uses half the view angle: 50 / 2 = 25 degrees, and tan(25°) ≈ 0.466.
	 */
	private final double tanAOV = Math.tan(cameraAngle / 2 * divPI);

	SurfacePOI surface;

	int refreshTime = 80;

	private final EIARFragment fragment;
	public ARListener listener;

	private int futureAngle;
	private int futureInclination;
	boolean allowFocusedPOI = false;
	boolean allowInclination = true;

	public boolean allow3DEffect = true;
	public boolean isDisplayingArrow = false;

	private final Display display;
	private final String unlockNotification;
	final float density;

	private final Handler mainHandler;
	private View currentActivityView;

	public boolean userAlreadyWarned = false;

	public AR(EIARFragment fragment, ARListener listener, POIUser user,
			boolean is3DAllow) {

		this.fragment = fragment;
		this.listener = listener;
		this.user = user;
		this.allow3DEffect = is3DAllow;

		this.unlockNotification = fragment.getUnlockString();
		this.density = fragment.getEIResources().getDisplayMetrics().density;
		mainHandler = new Handler();

		display = fragment.getEIActivity().getWindowManager()
				.getDefaultDisplay();
		this.width = display.getWidth();
		this.height = display.getHeight();

		// Forces landscape sizes: a 1080 x 1920 display gives width 1920 and height 1080, before
		// the status bar is taken off the height.
		if (this.height > this.width) {
			int shorterSide = this.width;
			this.width = this.height;
			this.height = shorterSide;
		}

		this.height -= LayoutTools.getStatusBarHeightInPx(fragment
				.getEIActivity());
		this.halfWidth = width / 2;
		this.halfHeight = height / 2;

		this.radar = new Radar(fragment, this.user, this.pois, this.radius);
	}

	/**
	 * Replaces the activity content with the camera preview and lays the POI surface over it. The
	 * first child of the old root is kept so that onPause can put it back.
	 */
	public void onResume(EIARFragment fragment) {
		currentActivityView = ((ViewGroup) fragment.getEIActivity().getView())
				.getChildAt(0);

		surface = new SurfacePOI(fragment, this);
		EIReflect.setZOrderMediaOverlay(true, surface);

		// Uses the older camera preview below Lollipop and the camera2-based one from Lollipop on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cameraView = new CameraPreview(fragment);
		} else {
			cameraView = new Camera2Preview(fragment);
		}
		EIReflect.setZOrderMediaOverlay(false, cameraView);

		fragment.getEIActivity().setContentView(cameraView);
		fragment.getEIActivity().addContentView(surface,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		surface.setKeepScreenOn(true);

	}

	public void onPause(EIARFragment fragment) {
		surface.onPause();
		if (cameraView != null) {
			cameraView.releaseCamera();
		}
		fragment.getEIActivity().setContentView(currentActivityView);
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			saveAndComputeOrientation(event.values);
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (event.values[2] > 0) {
				above = false;
			} else {
				above = true;
			}
		}
	}

	/**
	 * Method that save the orientation and launch the update of the display.
	 * 
	 * @param values
	 *            float array of 3 values [3] = { 0:Azimuth;1:Pitch;2:Roll}
	 */
	private void saveAndComputeOrientation(float[] values) {
		// Sums four readings, then acts on the fifth call. Example: azimuth 350 is the heading (350 +
		// 90) % 360 = 80. Each heading is summed as its turn from the current one, from -180 to 179, so
		// readings either side of 0/360 average near 0 and not near 180. The reading that starts
		// each new window is not added to any sum.
		if (averager < numberOfAverageIteration) {
			angleAverager += ((int) values[0] + 90 - angleFromNorth + 540) % 360 - 180;
			inclinationAverager += (int) values[2];
			averager++;
		} else {
			averager = 0;
			// Integer division truncates toward zero, so a tilt sum of -10 averages to -2. A tilt
			// change is applied only when it is at least 4 degrees.
			futureInclination = inclinationAverager / numberOfAverageIteration;

			if (Math.abs(futureInclination - inclination) > 90
					|| oneInclinationValueSkipped) {
				oneInclinationValueSkipped = false;
				if (Math.abs(futureInclination - inclination) >= 4) {
					inclination = futureInclination;
					canComputeDisplay = true;
				}
				futureInclination = 0;
			} else {
				oneInclinationValueSkipped = true;
			}

			// The averaged turn from the current heading.
			futureAngle = angleAverager / numberOfAverageIteration;
			if (Math.abs(futureAngle) > 90
					|| oneAngleValueSkipped) {
				oneAngleValueSkipped = false;
				// Heading moves only on an averaged turn of 3 degrees or more. From 10 with a turn
				// of -15: (10 - 15 + 360) % 360 = 355.
				if (Math.abs(futureAngle) >= 3) {
					angleFromNorth = (angleFromNorth + futureAngle + 360) % 360;
					canComputeDisplay = true;
					if (radar != null) {
						radar.anglefromNorth = angleFromNorth;
					}
				}
				futureAngle = 0;
			} else {
				oneAngleValueSkipped = true;
			}
			angleAverager = 0;
			inclinationAverager = 0;
		}
		// The display is recomputed only when a window actually changed the heading or the tilt.
		if (canComputeDisplay) {
			canComputeDisplay = false;
			computeDisplay();
		}
	}

	public void onLocationChanged(Location location) {
		if (location.hasAccuracy()) {
			this.localisationAccuracy = (int) (location.getAccuracy());

			// Distances are refreshed and the list is pushed to the surface and radar before the
			// accuracy check, so they update even on a poor fix.
			POIUtils.updateUserLocation(location);
			surface.updatePOIs(pois);
			radar.updatePOIs(pois);

			Log.d("Received location accuracy = " + localisationAccuracy);
			// Accuracy is in metres, so with the threshold of 100 a 60 m fix counts. onARLocalised
			// fires only on a change from not localised, and isLocalised starts true.
			if (localisationAccuracy <= locationAccuracyThreshold) {
				Log.d("Accuracy is good.");
				if (!isLocalised) {
					listener.onARLocalised();
					isLocalised = true;
				}
				if (pois != null && !pois.isEmpty()) {
					updateDataLocation();
				}
			} else {
				Log.d("Accuracy is bad.");
				isLocalised = false;
			}
		}
	}

	/**
	 * Any exception from a POI's layout update or from computeDisplay is logged and swallowed.
	 */
	private void updateDataLocation() {

		try {
			for (POI poi : pois) {
				poi.displayer.updateLayoutForDistance();
			}
			computeDisplay();

		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Rotates the user's and each POI's projected coordinates by the heading, so that rotated x
	 * gives the sideways offset and rotated y gives front or behind. Only POIs inside radius and
	 * in front become displayable.
	 */
	private void computeDisplay() {
		int userX;
		int userY;
		double cos = Math.cos(Math.toRadians(angleFromNorth));
		double sin = Math.sin(Math.toRadians(angleFromNorth));

		// Find out the user position according to the compass
		double rotate = user.currentLocationX * cos - user.currentLocationY
				* sin;
		userX = (int) rotate;

		rotate = user.currentLocationX * sin + user.currentLocationY * cos;
		userY = (int) rotate;

		POI nearestPoi = null;

		// Starting at 1 means only a displayable POI with screenX below 1, inside the view, can
		// become the nearest to the centre.
		double nearestScreenX = 1;
		double nonSquareDistance;
		double delta;
		int poiPoint;
		for (POI poi : pois) {
			if (poi.distance < radius) {

				// Compute the angle from NORTH
				rotate = poi.projectedX * cos - poi.projectedY * sin;

				poiPoint = (int) rotate;

				// Sideways offset d, with the POI distance as hypotenuse: depth is sqrt(distance²
				// - d²), and tanAOV times the depth is the half-width of the view there. For
				// distance 500 and d 100, depth ≈ 489.9, half-width ≈ 228.4 and screenX ≈ 0.44,
				// where 0 is the centre and 1 the edge.
				delta = Math.abs(poiPoint - userX);
				nonSquareDistance = delta;
				delta = delta * delta;
				double squareDistance = poi.distance * poi.distance;

				double triangleAdjacent = Math.sqrt(squareDistance - delta);

				double deltaMax = tanAOV * triangleAdjacent;

				poi.screenX = nonSquareDistance / deltaMax;

				if (poiPoint > userX) {
					poi.leftOrRight = POI.RIGHT;
				} else {
					poi.leftOrRight = POI.LEFT;
				}

				// The rotated Y coordinate tells whether the POI is in front of or behind the user
				rotate = poi.projectedX * sin + poi.projectedY * cos;
				poiPoint = (int) rotate;

				if (poiPoint > userY) {
					poi.beforeOrBehind = POI.BEFORE;
				} else {
					poi.beforeOrBehind = POI.BEHIND;
				}

				computeVerticalDisplay(poi);

				if(poi.beforeOrBehind == POI.BEFORE){
					poi.isDisplayable = true;
				} else {
					poi.isDisplayable = false;
				}
				
				if (poi.isDisplayable && nearestScreenX > poi.screenX) {
					nearestScreenX = poi.screenX;
					nearestPoi = poi;
				}
			} else {
				poi.isDisplayable = false;
			}
		}

		// A locked POI keeps the focus; otherwise the POI nearest the centre takes it.
		if (!isAPoiLocked && nearestPoi != null) {
			focusedPOI = nearestPoi;
			if(radar != null){
				radar.updateFocusedPOI(nearestPoi);
			}	
		}
		// With nothing focused yet, the last POI in the list is used.
		if (focusedPOI == null && pois.size()!=0) {
			focusedPOI = pois.get(pois.size() - 1);
		}
	}

	/**
	 * Inclination 90 gives 0, 45 gives 1 and 0 gives 2; 60 gives 30 / 45 ≈ 0.67 in float. Negative
	 * values clamp to 2. With inclination off, screenY is left as it was.
	 */
	private void computeVerticalDisplay(POI poi) {
		if (allowInclination) {
			if (inclination >= 0) {
				poi.screenY = (90 - inclination) / 45F;
			} else {
				poi.screenY = 2;
			}
		}
	}

	/**
	 * Maps screenX outward from the centre: with halfWidth 960, a right-side POI at 0.44 lands at
	 * 960 + 422 = 1382.
	 */
	int computeHorizontalPosition(POI poi) {

		if (poi.leftOrRight == POI.LEFT) {
			return (int) (halfWidth - poi.screenX * halfWidth);
		} else {
			return (int) (halfWidth + poi.screenX * halfWidth);
		}
	}

	/**
	 * screenY 0 is the centre; 1 reaches the bottom edge when above is true and the top edge when
	 * it is false.
	 */
	int computeVerticalPosition(POI poi) {
		if (allowInclination) {
			if (above) {
				return (int) (halfHeight + halfHeight * poi.screenY);
			} else {
				return (int) (halfHeight - halfHeight * poi.screenY);
			}
		} else {
			return halfHeight;
		}
	}

	/**
	 * Posted through mainHandler, so it runs on the thread that built this AR. It creates each
	 * POI's GUI, then refreshes the layouts and the display.
	 */
	private final Runnable updatePOILayout = new Runnable() {
		public void run() {
			for (POI poi : pois) {
				addPOIToDisplay(poi);
			}
			try {
				updateDataLocation();
			} catch (Exception e) {
				Log.v("Unable to update POI data location.");
			}
		}
	};

	private void addPOIToDisplay(POI poi) {
		poi.createGUI(fragment);
		poi.displayer.updateLayoutForDistance();
	}

	public void lockNotification(POI focusedPOI) {
		Toast toast = Toast.makeText(fragment.getEIActivity(),
				focusedPOI.getLockText(fragment.getEIActivity()),
				Toast.LENGTH_LONG);
		toast.show();
	}

	public void unlockNotification() {
		Toast toast = Toast.makeText(fragment.getEIActivity(),
				unlockNotification, Toast.LENGTH_LONG);
		toast.show();
	}

	public void doRadar() {
		if (!radar.sonarEnable) {
			radar.enableSonar();
		}
	}

	public void updatePOIs(ArrayList<? extends POI> listOfPOI) {
		isAPoiLocked = false;
		initializePOI(listOfPOI);
		if (radar != null) {
			radar.updatePOIs(listOfPOI);
		}
	}

	/**
	 * Gives each POI a back-reference to this AR, which its GUI reads for screen size and
	 * settings. GUI creation waits for the handler, while the surface gets the list at once.
	 */
	private void initializePOI(ArrayList<? extends POI> listOfPOI) {
		this.pois = listOfPOI;

		int maxDistance = 0;

		for (POI poi : listOfPOI) {
			maxDistance = Math.max(maxDistance, poi.distance);
			poi.ar = this;
		}

		mainHandler.post(updatePOILayout);
		surface.updatePOIs(listOfPOI);
	}

	/**
	 * The locked POI stays focused across computeDisplay calls until updatePOIs clears the lock.
	 */
	public void lockPoi(POI poi) {
		if (radar != null) {
			radar.focusedPOI = poi;
		}
		focusedPOI = poi;
		isAPoiLocked = true;
		lockNotification(poi);
	}

	/**
	 * Warns the fragment at most once in this AR's lifetime.
	 */
	public void onLowFPS() {
		if (!userAlreadyWarned) {
			fragment.onLowFPS();
			userAlreadyWarned = true;
		}
	}
}
