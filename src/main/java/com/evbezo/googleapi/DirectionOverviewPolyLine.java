/*
 * Wraps an encoded polyline string that decodePolyLine turns into points.
 */
package com.evbezo.googleapi;

public class DirectionOverviewPolyLine {
	public String points;
}
