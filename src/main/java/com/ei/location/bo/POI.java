package com.ei.location.bo;

import android.content.Context;

import com.ei.ar.AR;
import com.ei.ar.EIPOIGUI;
import com.ei.ar.POIGUI;
import com.ei.controls.fragments.templates.EIARFragment;

import java.io.Serializable;

/**
 * Natural order is by descending distance, so Collections.sort places the farthest point first.
 */
public abstract class POI implements Comparable<POI>, Serializable
{
	/*GlobalPosition*/
	/**
	 * Latitude of point of interest in decimal degree.
	 */
	public double degLatitude = 0;

	/**
	 * Longitude of point of interest in decimal degree.
	 */
	public double degLongitude = 0;

	/**
	 * Coordinates in degrees scaled by POIUtils.accuracy and truncated to int. For example, 48.5
	 * becomes 48500000.
	 */
	public int latitude = 0;
	public int longitude = 0;

	/*LocalPosition*/
	public int projectedX = 0;
	public int projectedY = 0;

	/*InformationsRadar*/
	public double screenX = 0; // abscissa of point of interest on the screen.
	public float screenY = 0; // ordinate of point of interest on the screen.
	public boolean isDisplayable = false; // indicate whenever the point can be displayed
	public boolean isBehindCloserPOI = true; // state of another POI against this one

	/*InformationPOI*/
	public String description = ""; // title of point of interest
	public String subDescription;
	public int distance = 0; // distance from user position to the point of interest
	public String adresse;
	public String ville;

	/**
	 * Transient fields are lost on deserialization. createGUI must be called again to restore the
	 * displayer.
	 */
	public transient POIGUI displayer; // class that customize features displayed

	public static final int BEFORE = 0;
	public static final int BEHIND = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public int leftOrRight = LEFT; // indicate whenever the point is in the right part or the left part of the screen
	public int beforeOrBehind = BEHIND; // indicate whenever the point is in front of user or behind user

	public boolean isBalloonSelected = false;
	
	public transient AR ar;

	public POI(double latitude, double longitude, String title)
	{
		degLatitude = latitude;
		degLongitude = longitude;
		description = title;
	}

	public void createGUI(EIARFragment fragment)
	{
		displayer = new EIPOIGUI(fragment,this);
	}

	public int compareTo(POI another){
		int retour;
		if (distance == another.distance) {retour = 0;}
		else if (distance < another.distance) {retour = 1;}
		else {retour = -1;}
		return retour;
	}

	public abstract String getLockText(Context ctx);

	public String getFullAddress()
	{
		// Prints "null" for an address or city that was never set.
		return adresse + "\n" + ville;
	}
}
