/*
 * Directions reply used by routeThroughPoints: route list plus status string.
 */
package com.evbezo.googleapi;

import java.util.List;

public class MultipleWaypointsDirectionResult {
    public List<DirectionRoute> routes;
    public String status;
}
