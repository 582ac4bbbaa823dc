// Stand-in for the Google Maps renderer (com.google.android.gms.maps.GoogleMap): it draws nothing and keeps the markers,
// polylines and camera it is given, so a run can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraUpdate mCamera;

    public void setMapType(int type) {
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public CameraUpdate getCamera() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, mPolylines);
        mPolylines.add(line);
        return line;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    /**
     * Ignored here; Google Maps would show the device location.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The listener is dropped, so it never runs, unlike Google Maps, which calls it on each marker
     * tap.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
