// Stand-in for Google Maps (com.google.android.gms.maps.model.MarkerOptions).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Title, snippet, icon and anchor are dropped, unlike Google Maps.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
