/*
 * Runs one process-wide LocationListener that passes GPS and network fixes on to registered
 * observers. A provider counts as usable only when its permission is granted and the
 * LocationManager knows it. Updates are requested when the first observer is added and removed
 * when the last one leaves. A cached last location, filtered by age, provider and accuracy,
 * decides which incoming fixes are forwarded. A newly added observer is told at once about the
 * cached or last-known fix if it is still within the maximum age.
 */
package com.ei.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.utils.Log;

import java.util.ArrayList;

public class EILocationProvider implements LocationListener
{
	/**
	 * Default age limit of 5 * 60 * 1000 = 300000 ms; isValidLocation uses customLocationMaxAge
	 * instead once an instance exists.
	 */
	private static final int LOCATION_MAX_AGE = 5 * 60 * 1000; // 5 minutes in ms
	/**
	 * Compared in meters with getAccuracy() in setLastLocation, where a non-GPS fix under this
	 * value can replace a cached non-GPS fix.
	 */
	private static final float NETWORK_ACCEPTABLE_ACCURACY = 40f; // network provider is good enough under 40m

	public interface EILocationObserver
	{
		void onLocationChanged(Location location);
		void onProviderDisabled(String provider);
		void onProviderEnabled(String provider);
		void onStatusChanged(String provider, int status, Bundle extras);
	}

	/**
	 * Created lazily by getInstance; isValidLocation reads its max age from here and falls back to
	 * the constant while this is null.
	 */
	public static EILocationProvider instance;
	/**
	 * Holds no duplicates because addObserver refuses an observer already present; whether it is
	 * empty decides when updates start and stop.
	 */
	private final ArrayList<EILocationObserver> observers = new ArrayList<>();
	private LocationManager locationManager = null;
	/**
	 * Set only by initProviders; while false, the provider is neither subscribed by addObserver
	 * nor queried by getLastLocation.
	 */
	private boolean gpsProvider = false;
	private boolean networkProvider = false;
	private int customLocationMaxAge = LOCATION_MAX_AGE;

	/**
	 * Cached fix shared by addObserver, getLastLocation and onLocationChanged; it is cleared
	 * whenever it is found older than the max age.
	 */
	private Location lastLocation = null;

	private EILocationProvider(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		initProviders(context);
	}

	/**
	 * GPS needs the fine permission and network the coarse one, each with a non-null provider;
	 * otherwise the flag is reset to false, so calling this again after permissions change can
	 * switch a provider either way.
	 */
	private void initProviders(Context context)
	{

		if ( ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION  ) == PackageManager.PERMISSION_GRANTED && locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
		{
			gpsProvider = true;
			Log.d("Found GPS provider");

		}
		else
		{
			gpsProvider = false;
			Log.d("GPS provider not found Or no Permission");
		}
		if ( ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION  ) == PackageManager.PERMISSION_GRANTED && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null )
		{
			networkProvider = true;
			Log.d("Found Network provider");
		}
		else
		{
			networkProvider = false;
			Log.d("Network provider not found Or no Permission");
		}
	}

	/**
	 * Milliseconds; because the static isValidLocation reads it from the singleton, it changes the
	 * age check for every caller.
	 */
	public void setCustomLocationMaxAge(int customLocationMaxAge) { this.customLocationMaxAge = customLocationMaxAge; }


	/**
	 * Not synchronized; the context of the first call is the one used to fetch the LocationManager
	 * and check permissions.
	 */
	public static EILocationProvider getInstance(Context context)
	{
		if (instance == null) {
			instance = new EILocationProvider(context);
		}
		return instance;
	}

	public void addObserver(EILocationObserver eiLocationObserver)
	{
		// Zero time and distance ask the providers for every update they produce.
		addObserver(eiLocationObserver, 0, 0);
	}

	/**
	 * minTime and minDistance only count for the first observer, because updates are requested
	 * only while the list is empty; later observers share that subscription.
	 */
	public void addObserver(EILocationObserver eiLocationObserver, long minTime, float minDistance)
	{
		// no double observer
		if (observers.contains(eiLocationObserver)) {
			return;
		}

		Log.v("Adding observer " + eiLocationObserver);

		// first observer for listening
		if (observers.isEmpty())
		{
			// From Android M, permissions can be granted after the singleton was built, so when no
			// provider is usable the check is redone, with the observer itself as context when it
			// is one.
			if (!gpsProvider && !networkProvider && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.v("init providers");
				initProviders(eiLocationObserver instanceof Context ? (Context) eiLocationObserver : EIApplication.getResourcesContext());
			}

			if (gpsProvider) {
				Log.v("request GPS location");
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
			}
			if (networkProvider) {
				Log.v("request network location");
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
			}
		}

		// Registered before the cached-fix callback so the observer is already in the list when
		// onLocationChanged runs.
		observers.add(eiLocationObserver);

		// initial notification location (from cache)
		final Location location = getLastLocation();
		if (location != null)
		{
			Log.v("Last location - latitude: " + location.getLatitude() + " longitude: " + location.getLongitude() + " accuracy: " + location.getAccuracy());
			eiLocationObserver.onLocationChanged(location);
		}
	}

	public void removeObserver(EILocationObserver eiLocationObserver) {
		Log.v("Removing observer " + eiLocationObserver);
		observers.remove(eiLocationObserver);

		// Updates stop only when the last observer leaves; removing one while others remain
		// changes nothing at the LocationManager.
		if (observers.isEmpty() && locationManager != null) {
			locationManager.removeUpdates(this);
			Log.v("No more observers, stop updates");
		}
	}

	public Location getLastLocation() {
		return getLastLocation(true);
	}

	/**
	 * Get last location from cache
	 * Do not query provider on parameter
	 * @param queryProviders query the providers when no valid cached location exists
	 */
	private Location getLastLocation(boolean queryProviders) {
		// drop an expired cached location
		if (lastLocation != null && !isValidLocation(lastLocation)) {
			lastLocation = null;
		}

		// The network fix is read first with isFirstQuery set, so it replaces the cache even when
		// null; the GPS fix then goes through the normal quality filter against it.
		if (queryProviders && lastLocation == null)
		{
			if (networkProvider) {
				setLastLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), true);
			}
			if (gpsProvider) {
				setLastLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
			// a last known fix that is already expired is no current location either
			if (lastLocation != null && !isValidLocation(lastLocation)) {
				lastLocation = null;
			}
		}

		return lastLocation;
	}

	private Location setLastLocation(Location location) {
		return setLastLocation(location, false);
	}

	/**
	 * Set last location from a new one if not already set or if new one is better
	 * @param location
	 * @param isFirstQuery set the location unconditionally, even if null
	 * @return the cached location after the update
	 */
	private Location setLastLocation(Location location, boolean isFirstQuery)
	{
		// The first query overwrites the cache unconditionally; after that, a null fix never
		// changes the cache.
		if (isFirstQuery) {
			lastLocation = location;

		} else if (location != null) {
			if (lastLocation == null) {
				lastLocation = location;

			} else if (!isValidLocation(lastLocation)) {
				if (isNewerLocation(location, lastLocation))
					lastLocation = location;
				else if (isFineLocation(lastLocation))
					lastLocation = null;

			} else if (isNewerLocation(location, lastLocation)) {
				// quality filter
				if (lastLocation.hasAccuracy() && location.hasAccuracy()) {
					if (isFineLocation(location)) {
						lastLocation = location;

					} else if (((!isFineLocation(lastLocation) && location.getAccuracy() < NETWORK_ACCEPTABLE_ACCURACY) || location.getAccuracy() < lastLocation.getAccuracy())) {
						lastLocation = location;
					}

				} else if (location.hasAccuracy()) {
					// Only the new fix reports accuracy, so it is preferred; when the new fix has
					// none, the cached fix stays.
					lastLocation = location;
				}
			}
		}

		return lastLocation;
	}

	/**
	 * "Fine" means only that the fix came from the GPS provider, whatever accuracy it reports.
	 */
	public static boolean isFineLocation(Location location) {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider());
	}

	public static boolean isValidLocation(Location location) {
		// Example with the default limit: a fix whose getTime() is 300000 ms before now is valid,
		// one 300001 ms old is not.
		return (System.currentTimeMillis() - location.getTime()) <= (instance == null ? LOCATION_MAX_AGE : instance.customLocationMaxAge);
	}
	public static boolean isNewerLocation(Location location1, Location location2) {
		// Equal timestamps count as newer, so a fix with the same time can still replace the
		// cached one.
		return location1.getTime() >= location2.getTime();
	}

	public boolean areLocationServicesAvailable() {
		return (gpsProvider || networkProvider);
	}
	public boolean isFineLocationEnabled() {
		// Requires both that GPS was usable at init and that it is currently switched on in the
		// system.
		return (gpsProvider && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}
	public boolean isCoarseLocationEnabled() {
		return (networkProvider && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	//region Location
	@Override
	public void onLocationChanged(Location location)
	{
		// Compares with the cache without querying providers; a fix with exactly the same latitude
		// and longitude is dropped unannounced, even if its accuracy differs.
		synchronized(this)
		{
			// Log new location (debug)
			final Location lastLocation = getLastLocation(false); // do not query provider here
			if (lastLocation != null) {
				Log.v("Last location - latitude: " + lastLocation.getLatitude() + " longitude: " + lastLocation.getLongitude() + " accuracy: " + lastLocation.getAccuracy());
				if (lastLocation.getLatitude() == location.getLatitude() && lastLocation.getLongitude() == location.getLongitude()) {
					Log.v("Last location == new location : abort");
					return; // coordinate no change (dont broadcast)
				}
			}
			if (location != null) {
				Log.v("New location - latitude: " + location.getLatitude() + " longitude: " + location.getLongitude() + " accuracy: " + location.getAccuracy());
			}

			// Update cache or keep old location if is newer and offers better accuracy
			final Location lastUpdatedLocation = setLastLocation(location);

			// Notify observer of new location ?
			if (lastUpdatedLocation == location) {
				// Reference comparison: observers hear only about a fix that setLastLocation
				// actually cached, never one the filter rejected.
				Log.e("EILocationChanged: onLocationChanged: notify observer");
				synchronized (this) {
					// Iterating a copy lets an observer add or remove itself inside the callback
					// without breaking the loop.
					for (final EILocationObserver eiLocationObserver : new ArrayList<>(observers)) {
						eiLocationObserver.onLocationChanged(location);
					}
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		for (final EILocationObserver eiLocationObserver : new ArrayList<>(observers)) {
			eiLocationObserver.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		if (!observers.isEmpty()) {
			// Re-subscribes the re-enabled provider with zero interval and distance, but only
			// while someone is observing.
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}

		for (final EILocationObserver eiLocationObserver : new ArrayList<>(observers)) {
			eiLocationObserver.onProviderEnabled(provider);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// The same re-subscription happens when a provider reports AVAILABLE; other statuses are
		// only forwarded.
		if (!observers.isEmpty() && status == LocationProvider.AVAILABLE) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}

		for (final EILocationObserver eiLocationObserver : new ArrayList<>(observers)) {
			eiLocationObserver.onStatusChanged(provider, status, extras);
		}
	}
	//endregion
}
