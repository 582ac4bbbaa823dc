package com.evbezo.background_workers;

/**
 * Told when the routes to the stops are known.
 */
public interface RouteToStopListener {
    void onRouteTaskFinished();
}
