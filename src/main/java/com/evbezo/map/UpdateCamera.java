package com.evbezo.map;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Library-independent description of a camera move. Create it through newZoom or newBounds, then
 * chain the setters. Each adapter either reads the getters or calls toGmapUpdate.
 */
public class UpdateCamera{

    private int mType;
    private LatLng mPoint;
    private int mZoom;
    private LatLngBounds mBounds;
    /**
     * These defaults apply when duration or padding is never set. Duration is only exposed through
     * getDuration, and toGmapUpdate does not use it.
     */
    private long mDuration = 300;
    private int mPadding = 50;
    /**
     * Stays null unless boundToScreenSize is called, which selects the width/height overload of
     * newLatLngBounds.
     */
    private DisplayMetrics mDisplay = null;

    public static int TYPE_ZOOM = 1;
    public static int TYPE_BOUNDS = 2;

    /**
     * Builds an UpdateCamera
     * @param type TYPE_ZOOM, TYPE_BOUNDS
     */
    private UpdateCamera(int type){
        mType = type;

    }

    /**
     * Builds an UpdateCamera with type TYPE_ZOOM
     * @return UpdateCamera of type zoom
     */
    static public UpdateCamera newZoom(){
        return new UpdateCamera(TYPE_ZOOM);
    }

    /**
     * Builds an UpdateCamera with type TYPE_BOUNDS
     * @return UpdateCamera of type bounds
     */
    static public UpdateCamera newBounds(){
        return new UpdateCamera(TYPE_BOUNDS);
    }

    /**
     * Zoom level of the map
     * @param zoomLevel
     * @return
     */
    public UpdateCamera zoom(int zoomLevel){
        mZoom = zoomLevel;
        return this;
    }

    /**
     * Center point of the camera
     * @param point
     * @return
     */
    public UpdateCamera point(LatLng point){
        mPoint = point;
        return this;
    }

    /**
     * Camera is made to fit these bounds
     * @param bounds
     */
    public UpdateCamera bounds(LatLngBounds bounds){
        mBounds = bounds;
        return this;
    }

    /**
     * Animation duration hint. Might be ignored by the library
     * @param duration
     * @return
     */
    public UpdateCamera duration(long duration){
        mDuration = duration;
        return this;
    }

    /**
     * SIze in pixels to pad the bounds with
     * @param padding
     * @return
     */
    public UpdateCamera padding(int padding){
        mPadding = padding;
        return this;
    }

    /**
     * Reads the display metrics of the screen so the camera can fit the bounds to the screen size
     * @param context
     * @return this
     */
    public UpdateCamera boundToScreenSize(Context context){
        // These are the metrics of the whole default display, not of the map view.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        mDisplay = metrics;
        return this;
    }

    public int getType(){
        return mType;
    }

    public long getDuration(){
        return mDuration;
    }

    public LatLng getPoint(){
        return mPoint;
    }

    public LatLngBounds getBounds(){
        return mBounds;
    }

    public int getZoom(){
        return mZoom;
    }

    /**
     * Creates an adequate CameraUpdate to comply with GoogleAPI calls
     * @return
     */
    public CameraUpdate toGmapUpdate(){
        if(mType == TYPE_ZOOM){
            // Uses mPoint and mZoom as set, and zoom is 0 if it was never given.
            return CameraUpdateFactory.newLatLngZoom(mPoint, mZoom);
        }else if(mType == TYPE_BOUNDS){
            if(mDisplay != null){
                return CameraUpdateFactory.newLatLngBounds(mBounds, mDisplay.widthPixels, mDisplay.heightPixels, mPadding);
            }
            // Without screen metrics the bounds are fitted to the map view's own size, with
            // mPadding pixels on each side.
            return CameraUpdateFactory.newLatLngBounds(mBounds, mPadding);
        }else{
            throw new IllegalStateException("Invalid type : " + mType + "or no type specified!");
        }
    }

    public String toString(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UpdateCamera:");
        if(mType == TYPE_ZOOM){
            // Expects point() to have been set for a zoom update. Every non-zoom type prints the
            // bounds.
            stringBuilder.append("-zoom to:").append(mPoint.toString()).append("-zoom level:").append(mZoom);
        }else{
            stringBuilder.append("-zoom bounds:").append(mBounds);
        }
        return stringBuilder.toString();
    }
}
