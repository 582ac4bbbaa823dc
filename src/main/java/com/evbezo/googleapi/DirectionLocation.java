/*
 * Latitude and longitude pair from Directions JSON, held as Number.
 */
package com.evbezo.googleapi;

public class DirectionLocation {
	public Number lat;
	public Number lng;
}
