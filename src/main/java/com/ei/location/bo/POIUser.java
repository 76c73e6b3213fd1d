package com.ei.location.bo;

import android.location.Location;

/**
 * Position of the user, kept by POIUtils for the augmented reality and the radar.
 */
public class POIUser {

    /** last known location */
    public Location currentLocation = null;

    /** latitude and longitude in decimal degrees */
    public double currentDegLatitude = 0;
    /**
     * These stay at zero until a location arrives, so at that point 0,0 cannot be told apart from
     * a real position.
     */
    public double currentDegLongitude = 0;

    /** latitude and longitude in degrees scaled by POIUtils.accuracy and truncated to int */
    public int currentLatitude = 0;
    public int currentLongitude = 0;

    /** projected coordinates of the user, as for the POIs */
    public int currentLocationX = 0;
    public int currentLocationY = 0;
}
