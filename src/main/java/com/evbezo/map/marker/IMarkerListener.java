/*
 * Callback that receives a map-independent marker when that marker is clicked.
 */
package com.evbezo.map.marker;

public interface IMarkerListener {

    public boolean onMarkerClick(IMarker marker);
}
