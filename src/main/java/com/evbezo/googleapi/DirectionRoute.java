/*
 * One route from Directions JSON: bounds, legs, encoded overview polyline and text fields.
 */
package com.evbezo.googleapi;

import java.util.List;

public class DirectionRoute {
	public DirectionBounds bounds;
	public String copyrights;
	public List<DirectionLeg> legs;
	public DirectionOverviewPolyLine overview_polyline;
	public String summary;
}
