package com.evbezo.map.adapter;

import android.view.View;

import com.evbezo.map.UpdateCamera;
import com.evbezo.map.marker.IMarker;
import com.evbezo.map.marker.IMarkerListener;
import com.evbezo.map.marker.MarkerBuilder;
import com.evbezo.map.polyline.IPolyline;
import com.evbezo.map.polyline.PolylineBuilder;

/**
 * Library-neutral map operations, implemented for Google Maps and osmdroid, with MapFactory
 * choosing one from the stored preference. Markers and polylines are tied to the adapter that
 * created them. removePolyline casts to that adapter's own polyline type, and markers are handed
 * the adapter so they can report removal through onMarkerRemoved.
 */
public interface IMapAdapter {
    /**
     * Called when the camera have to move to a specific location
     * @param cameraUpdate camera update object that contains the camera details
     */
    void animateCamera(UpdateCamera cameraUpdate);

    /**
     * In case the view supports zooming, enable the zoom controls
     * @param enabled
     */
    void setZoomControlsEnabled(boolean enabled);

    /**
     * Clear everything from the map
     */
    void clear();

    /**
     * Add a marker to the map
     * @param markerBuilder - the object which contains all the necessary information
     *                      to properly construct a marker in the underlying map library
     * @return a generic marker on which further operations can be done
     */
    IMarker addMarker(MarkerBuilder markerBuilder);

    /**
     * Add a polyline to the map
     * @param polylineBuilder builder object that knows how to create polyline objects
     * @return the newly created polyline object
     */
    IPolyline addPolyline(PolylineBuilder polylineBuilder);

    /**
     * Removes a polyline from a map, if it is present
     * @param polyline - the polyline object to remove. It is recommended that it comes
     *                 from this same adapter
     */
    void removePolyline(IPolyline polyline);

    /**
     * Sets location tracking on/off
     * @param enabled
     */
    void setMyLocationEnabled(boolean enabled);

    /**
     * Sets a listener for marker click events
     * @param listener - the listener
     */
    void setOnMarkerClickListener(IMarkerListener listener);

    /**
     * Called when a marker belonging to this map has been removed. Must change any internal
     * state that must be changed so.
     * @param marker - the marker to remove
     */
    void onMarkerRemoved(IMarker marker);

    /**
     * Returns the current view in use
     * @return the view in use
     */
    View getView();

}
