// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker kept on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMap;
    private LatLng mPosition;

    public Marker(MarkerOptions options, List<Marker> map) {
        mMap = map;
        mPosition = options.position;
    }

    public void remove() {
        mMap.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /**
     * The icon is dropped; Google Maps redraws the marker with it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void showInfoWindow() {
    }
}
