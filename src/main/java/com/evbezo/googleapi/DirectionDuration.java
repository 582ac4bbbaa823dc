/*
 * Duration from Directions JSON: display text plus numeric value, read by Gson.
 */
package com.evbezo.googleapi;

public class DirectionDuration {
	public String text;
	public Number value;
}
