/*
 * Collects points, width and color, and from these same settings emits either Google
 * PolylineOptions or an osmdroid PathOverlay. The defaults are width 10 and black.
 */
package com.evbezo.map.polyline;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

public class PolylineBuilder {
    private List<LatLng> mPoints=new ArrayList<>();
    private float mWidth=10;
    private int mColor=Color.BLACK;

    public PolylineBuilder addPoint(LatLng point){
        mPoints.add(point);
        return this;
    }
    public PolylineBuilder addPoints(List<LatLng> points){
        // Points are appended in order after any already added, and duplicates are kept.
        for (LatLng p:points){
            mPoints.add(p);
        }
        return this;
    }
    public PolylineBuilder width(float width){
        this.mWidth=width;
        return this;
    }
    public PolylineBuilder color(int color){
        mColor=color;
        return this;
    }
    public PolylineOptions toGmapLine(){
        return  new PolylineOptions()
                .width(mWidth)
                .color(mColor)
                .addAll(mPoints);
    }
    public PathOverlay toOSMLine(Context ctx){
        // The color goes into the constructor and is then set again, and the width goes onto the
        // overlay's paint as its stroke width.
        PathOverlay path=new PathOverlay(mColor,ctx);
        path.setColor(mColor);
        path.getPaint().setStrokeWidth(mWidth);
        for (LatLng p:mPoints){
            // Each LatLng is copied into a GeoPoint in list order, so the path follows the order
            // in which points were added.
            path.addPoint(new GeoPoint(p.latitude,p.longitude));
        }
        return path;
    }
}
