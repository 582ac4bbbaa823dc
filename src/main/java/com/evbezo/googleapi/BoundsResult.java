/*
 * Northeast and southwest corners of a geocoded area, read by Gson.
 */
package com.evbezo.googleapi;

public class BoundsResult {
    public LocationResult northeast;
    public LocationResult southwest;
}
