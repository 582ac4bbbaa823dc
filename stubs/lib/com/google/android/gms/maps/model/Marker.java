// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker kept on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMap;
    private LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private BitmapDescriptor mIcon;

    public Marker(MarkerOptions options, List<Marker> map) {
        mMap = map;
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mIcon = options.icon;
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

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void showInfoWindow() {
    }
}
