// Stand-in for Google Maps (com.google.android.gms.maps.model.Polyline): a line kept on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> mMap;
    private final List<LatLng> mPoints;
    private int mColor;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        mMap = map;
        mPoints = options.points;
        mColor = options.color;
    }

    public void remove() {
        mMap.remove(this);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
