package com.evbezo.utils;

public class GeoHelper {
    private static final double EARTH_RADIUS_M = 6371000;

    /**
     * Distance in metres on a flat projection around the two points, close enough for the short
     * distances it is used for.
     */
    public static double EuclideanDistance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * EARTH_RADIUS_M;
    }
}
