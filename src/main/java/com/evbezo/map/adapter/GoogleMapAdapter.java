/*
 * Implements IMapAdapter on top of a GoogleMap, turning library markers into IMarker wrappers.
 * Each added marker is recorded in mMarkerLinks so that a click reported by the library with its
 * own Marker can be handed to the caller's IMarkerListener as the matching IMarker; clear and
 * onMarkerRemoved keep that map in step with what is on the map.
 */
package com.evbezo.map.adapter;

import android.view.View;

import com.evbezo.map.UpdateCamera;
import com.evbezo.map.marker.GoogleMarker;
import com.evbezo.map.marker.IMarker;
import com.evbezo.map.marker.IMarkerListener;
import com.evbezo.map.marker.MarkerBuilder;
import com.evbezo.map.polyline.GooglePolyline;
import com.evbezo.map.polyline.IPolyline;
import com.evbezo.map.polyline.PolylineBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class GoogleMapAdapter implements IMapAdapter {

    private static final String TAG = IMapAdapter.class.getSimpleName();
    private GoogleMap mMap;
    private View mMapView;
    /**
     * Library marker to wrapper; a marker not added through addMarker has no entry, so a click on
     * it reaches the listener as null.
     */
    private Map<Marker, IMarker> mMarkerLinks = new HashMap<>();
    private IMarkerListener mMarkerListener;

    /**
     * Creates an adapter for the Google maps libray
     * @param googleMap - the GoogleMap object to perform calls to
     * @param mapView - the view that shows the map
     */
    public GoogleMapAdapter(GoogleMap googleMap, View mapView){
        mMap = googleMap;
        mMapView = mapView;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override
    public void animateCamera(UpdateCamera cameraUpdate) {
        mMap.animateCamera(cameraUpdate.toGmapUpdate());
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        mMap.getUiSettings().setZoomControlsEnabled(enabled);
    }

    @Override
    public void clear() {
        mMarkerLinks.clear();
        mMap.clear();
    }

    @Override
    public IMarker addMarker(MarkerBuilder markerBuilder) {
        Marker marker = mMap.addMarker(markerBuilder.toGmapMarker());
        IMarker iMarker = new GoogleMarker(marker, this);
        mMarkerLinks.put(marker, iMarker);
        return iMarker;
    }

    @Override
    public IPolyline addPolyline(PolylineBuilder polylineBuilder) {
        return new GooglePolyline(mMap.addPolyline(polylineBuilder.toGmapLine()));
    }

    /**
     * Only accepts a GooglePolyline, as produced by addPolyline here; other IPolyline types throw
     * ClassCastException.
     */
    @Override
    public void removePolyline(IPolyline polyline) {
        ((GooglePolyline)polyline).getLine().remove();
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        mMap.setMyLocationEnabled(enabled);
    }

    @Override
    public void setOnMarkerClickListener(final IMarkerListener listener) {
        mMarkerListener = listener;
        mMap.setOnMarkerClickListener(new MarkerListener());
    }

    @Override
    public void onMarkerRemoved(IMarker marker) {
        // Removes the first entry whose value equals the marker, since the wrapper is stored as
        // the value rather than the key.
        mMarkerLinks.values().remove(marker);
    }

    @Override
    public View getView() {
        return mMapView;
    }


    private class MarkerListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The listener field is read at click time, so a later setOnMarkerClickListener
            // replaces it; with no listener it returns true, which tells Google Maps the click was
            // consumed.
            return mMarkerListener != null ? mMarkerListener.onMarkerClick(mMarkerLinks.get(marker)) : true;
        }
    }
}
