/*
 * One step of a leg: distance, duration, endpoints, travel mode, HTML instructions and its encoded
 * polyline.
 */
package com.evbezo.googleapi;

public class DirectionStep {
	public DirectionDistance distance;
	public DirectionDuration duration;
	public DirectionLocation end_location;
	public DirectionLocation start_location;
	public String travel_mode;
	public String html_instructions;
	public DirectionOverviewPolyLine polyline;
}
