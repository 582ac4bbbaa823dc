/*
 * Geocoded point with its bounds and viewport, read by Gson.
 */
package com.evbezo.googleapi;

public class GeometryResult {
    public LocationResult location;
    public BoundsResult bounds;
    public BoundsResult viewport;
}
