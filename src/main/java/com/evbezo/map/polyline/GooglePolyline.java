/*
 * Thin IPolyline over a Google Maps Polyline: color changes go straight to the Polyline, and
 * getLine returns the native object.
 */
package com.evbezo.map.polyline;

import com.google.android.gms.maps.model.Polyline;

public class GooglePolyline implements IPolyline<Polyline> {
    private Polyline mLine;
    public GooglePolyline(Polyline line){
        mLine=line;
    }

    @Override
    public void setColor(int color) {
        mLine.setColor(color);
    }

    @Override
    public Polyline getLine() {
        return mLine;
    }
}
