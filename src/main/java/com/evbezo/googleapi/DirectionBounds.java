/*
 * Northeast and southwest corners of a route's bounding box from Directions JSON.
 */
package com.evbezo.googleapi;

public class DirectionBounds {
	public DirectionLocation northeast;
	public DirectionLocation southwest;
}
