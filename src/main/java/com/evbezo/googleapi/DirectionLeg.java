/*
 * One route leg from Directions JSON: distance, duration, start and end addresses and points, and
 * its steps.
 */
package com.evbezo.googleapi;

import java.util.List;

public class DirectionLeg {
	public DirectionDistance distance;
	public DirectionDuration duration;
	public String end_address;
	public DirectionLocation end_location;
	public String start_address;
	public DirectionLocation start_location;
	public List<DirectionStep> steps;
}
