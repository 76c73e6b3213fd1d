/*
 * Keeps a static POI list and a single POIUser, and maps latitude and longitude onto a flat metric
 * grid to get straight-line distances. Degrees are scaled by accuracy to integers, then multiplied
 * by meters-per-degree factors; X comes from longitude and Y from latitude.
 * updateAndInitializeFromScratch must run after the user's degree position is known, because it
 * derives the longitude factor from the user's latitude. Until it runs, degreeOfLongitude is 0 and
 * every X is zero. updateUserLocation then refreshes the user and sorts the list farthest first,
 * following POI.compareTo.
 */
package com.ei.location.bo;

import android.location.Location;

import com.ei.EIApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class POIUtils
{
	/*PointsOfInterest*/
	private static ArrayList<POI> pois = null;
	/**
	 * Rebuilt from pois on each getReversePOIsInstance call; while pois is null, the previous copy
	 * or null is returned.
	 */
	private static ArrayList<POI> reversePOIs = null;

	/**
	 * Scale from decimal degrees to integer units: 45.5 degrees becomes 45500000.
	 */
	public static int accuracy = 1000000;

	public static ArrayList<POI> getPOIsInstance()
	{
		if (pois == null) {
			pois = new ArrayList();
		}
		return pois;
	}

	/**
	 * Sorts a clone with reverseOrder, which puts the nearest POI first, the opposite of the order
	 * kept in pois.
	 */
	public static ArrayList<POI> getReversePOIsInstance()
	{
		if (pois != null) {
			reversePOIs = (ArrayList<POI>) pois.clone();
			Collections.sort(reversePOIs, Collections.reverseOrder());
		}
		return reversePOIs;
	}

	/**
	 * Stores the caller's list itself, so later sorting in updateUserLocation reorders that same
	 * list; no coordinates are projected here.
	 */
	public static void updatePOIs(ArrayList pois)
	{
		POIUtils.pois = pois;
	}

	/*User*/
	private static POIUser user = null;

	public static POIUser getUserInstance()
	{
		if (user == null) {
			user = new POIUser();
		}
		return user;
	}

	/**
	 * Uses the current degreeOfLongitude, so X is correct only after initializeDegreeOfLongitude
	 * has run.
	 */
	private static void updateUser()
	{
		getUserInstance();

		user.currentLatitude = (int) (user.currentDegLatitude * accuracy);
		user.currentLongitude = (int) (user.currentDegLongitude * accuracy);

		user.currentLocationX = updateConvertFromGPSToXY(user.currentLongitude, false);
		user.currentLocationY = updateConvertFromGPSToXY(user.currentLatitude, true);
	}

	/**
	 * A null location leaves everything untouched; POI distances are recomputed from the existing
	 * projectedX/Y values, which are not reprojected here.
	 */
	public static void updateUserLocation(Location location)
	{
		getUserInstance();
		if (location != null)
		{
			user.currentLocation = location;
			user.currentDegLatitude = location.getLatitude();
			user.currentDegLongitude = location.getLongitude();
			updateUser();
			if (pois != null)
			{
				if(!pois.isEmpty())
				{
					POIUtils.updateDistanceFromUserToPoints();
					Collections.sort(pois);
				}

			}
		}
	}

	/**
	 * Example: 850 gives "850" plus meterUnit with no decimals; 1234 gives 1.23 (with the locale's
	 * decimal mark) plus kmUnit.
	 */
	public static String distanceText( int distance,
	                                   String meterUnit,
	                                   String kmUnit ) {
		final NumberFormat numberFormat = DecimalFormat.getNumberInstance(EIApplication.getLocale());

		final StringBuilder stringBuilder = new StringBuilder();
		if (distance < 1000) {
			numberFormat.setMinimumFractionDigits(0);
			numberFormat.setMaximumFractionDigits(0);
			stringBuilder.append( numberFormat.format(distance) );
			stringBuilder.append(" ");
			stringBuilder.append(meterUnit);
		}
		else {

			numberFormat.setMinimumFractionDigits(2);
			numberFormat.setMaximumFractionDigits(2);
			stringBuilder.append( numberFormat.format(distance / 1000d));
			stringBuilder.append( " " );
			stringBuilder.append( kmUnit );
		}

		return stringBuilder.toString();
	}

	/**
	 * Description to be set in the AR points
	 *
	 * @param lessThan label shown when the distance is under 100 meters
	 * @param apprExtraLabel label prefixed to an approximate distance
	 */
	public static String smartDistanceText( int distance,
	                                        String meterUnit,
	                                        final String kmUnit,
	                                        final String separator,
	                                        final String lessThan,
	                                        String apprExtraLabel ) {
		final StringBuilder stringBuilder = new StringBuilder();

		//dans le cas ou le point est a moins de 100m
		if (distance < 100) {
			// Under 100 m no number is shown, only the lessThan label.
			stringBuilder.append("< ");
			stringBuilder.append(lessThan);
		}

		else
		if (distance < 1000) {
			stringBuilder.append(apprExtraLabel);
			stringBuilder.append(" ");
			// Integer division rounds down to a multiple of 25: 437 gives 425.
			stringBuilder.append(distance / 25 * 25);
			stringBuilder.append(meterUnit);
		}

		else {
			stringBuilder.append(apprExtraLabel);
			stringBuilder.append(" ");
			// Truncates to tenths of a kilometer: 2468 / 100 = 24, and 24 / 10f = 2.4.
			stringBuilder.append(distance / 100 / 10f);
			stringBuilder.append(kmUnit);
		}

		// Every '.' is replaced by separator, including any inside the labels.
		return stringBuilder.toString().replace(".",separator);
	}

	private static void updateDistanceFromUserToPoints()
	{
		for (final POI poi : pois)
		{
			// Casting one factor to long keeps each squared term and their sum from overflowing
			// int before the square root.
			poi.distance = (int) Math.sqrt((
					(long) (user.currentLocationX - poi.projectedX) * (user.currentLocationX - poi.projectedX) +
					(long) (user.currentLocationY - poi.projectedY) * (user.currentLocationY - poi.projectedY)));
		}
	}

	/**
	 * Unlike the private overload, this reprojects the given list, but it first runs
	 * updateAndInitializeFromScratch, which also reprocesses the static pois and the user
	 * position.
	 */
	public static void updateDistanceFromUserToPoints(ArrayList<? extends POI> pois)
	{
		updateAndInitializeFromScratch();
		for (final POI poi : pois)
		{
			poi.latitude = (int) (poi.degLatitude * accuracy);
			poi.longitude = (int) (poi.degLongitude * accuracy);
			poi.projectedY = updateConvertFromGPSToXY(poi.latitude, true);
			poi.projectedX = updateConvertFromGPSToXY(poi.longitude, false);
			poi.distance = (int) Math.sqrt((
				(long) (user.currentLocationX - poi.projectedX) * (user.currentLocationX - poi.projectedX) +
				(long) (user.currentLocationY - poi.projectedY) * (user.currentLocationY - poi.projectedY)));
		}
	}

	/*DistanceBetweenPOI*/
	public static int distanceBetweenPoints(double lat1, double lon1, double lat2, double lon2)
	{
		// Uses the longitude factor for the user's current latitude, so results are meaningful
		// only near the user; distanceBetweenPointsLocation uses Android's ellipsoid computation
		// instead.
		int projectedY1 = POIUtils.updateConvertFromGPSToXY((int) (lat1 * accuracy), true);
		int projectedX1 = POIUtils.updateConvertFromGPSToXY((int) (lon1 * accuracy), false);
		int projectedY2 = POIUtils.updateConvertFromGPSToXY((int) (lat2 * accuracy), true);
		int projectedX2 = POIUtils.updateConvertFromGPSToXY((int) (lon2 * accuracy), false);

		return (int) Math.sqrt(((long) (projectedX1 - projectedX2) * (projectedX1 - projectedX2) + (long) (projectedY1 - projectedY2) * (projectedY1 - projectedY2)));
	}

	public static float distanceBetweenPointsLocation(double lat1, double lon1, double lat2, double lon2)
	{
		float[] results = new float[1];
		// A one-element array asks only for the distance in meters.
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}

	private static void initializeProjectedPOIsCoordinates()
	{
		for (final POI poi : pois)
		{
			poi.projectedY = updateConvertFromGPSToXY(poi.latitude, true);
			poi.projectedX = updateConvertFromGPSToXY(poi.longitude, false);
		}
	}

	/**
	 * Length of one degree longitude that can be easily converted in meters.
	 */
	public static int degreeOfLongitude;
	/**
	 * Meters per degree of latitude: 110775 after truncation.
	 */
	public static int degreeOfLatitude = (int) (100000 * 1.1077515900000001d);

	private static int updateConvertFromGPSToXY(int Coordinate, boolean isLatitude)
	{
		double facteur;

		if (isLatitude)
		{
			facteur = (double) degreeOfLatitude / accuracy;
		}
		else
		{
			facteur = (double) degreeOfLongitude / accuracy;
		}

		// The compound assignment casts the double product back to int, truncating toward zero:
		// 45500000 * 110775 / 1000000 = 5040262.5 becomes 5040262.
		Coordinate *= facteur;

		return Coordinate;
	}

	private static void initializeDegreeOfLongitude()
	{
		// Meters per degree of longitude at the user's latitude: a cosine series in kilometers
		// times 1000, about 111319 at the equator and shrinking toward the poles.
		degreeOfLongitude = (int) ((111.41288d * Math.cos(Math.toRadians(user.currentDegLatitude)) -
				0.09350d * Math.cos(Math.toRadians(3 * user.currentDegLatitude)) +
				0.00012d * Math.cos(Math.toRadians(5 * user.currentDegLatitude))) * 1000d);
	}

	private static void convertCoordinatesToInt()
	{
		for (final POI poi : pois)
		{
			poi.latitude = (int) (poi.degLatitude * accuracy);
			poi.longitude = (int) (poi.degLongitude * accuracy);
		}
	}

	public static void updateAndInitializeFromScratch()
	{
		getUserInstance();
		initializeDegreeOfLongitude();

		if(pois!=null)
		{
			convertCoordinatesToInt();
			initializeProjectedPOIsCoordinates();
		}

		user.currentLatitude = (int) (user.currentDegLatitude * accuracy);
		user.currentLongitude = (int) (user.currentDegLongitude * accuracy);
		user.currentLocationX = updateConvertFromGPSToXY(user.currentLongitude, false);
		user.currentLocationY = updateConvertFromGPSToXY(user.currentLatitude, true);
		if(pois!=null)
		{
			updateDistanceFromUserToPoints();
		}
	}

	/**
	 * Fills only the integer degree fields; projected coordinates, degreeOfLongitude and distances
	 * keep their previous values.
	 */
	public static void updateAndInitializeFromScratchWithNoAR()
	{
		getUserInstance();
		user.currentLatitude = (int) (user.currentDegLatitude * accuracy);
		user.currentLongitude = (int) (user.currentDegLongitude * accuracy);
		if(pois!=null)
		{
			convertCoordinatesToInt();
		}
	}

}
