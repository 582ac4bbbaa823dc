/*
 * IPolyline over an osmdroid PathOverlay: setColor passes the color through, and getLine returns
 * the overlay itself so callers can use the native object.
 */
package com.evbezo.map.polyline;

import org.osmdroid.views.overlay.PathOverlay;

public class OSMPolyline implements IPolyline<PathOverlay> {

    private PathOverlay mPathOverlay;

    public OSMPolyline(PathOverlay overlay) {
        mPathOverlay = overlay;
    }

    @Override
    public void setColor(int color) {
        mPathOverlay.setColor(color);
    }

    @Override
    public PathOverlay getLine() {
        return mPathOverlay;
    }
}
