/*
 * Latitude and longitude as doubles inside a geocoding geometry.
 */
package com.evbezo.googleapi;

public class LocationResult {
    public double lat;
    public double lng;
}
