/*
 * Wraps a Google Maps Marker behind IMarker so map code can move it, restyle it, open its info
 * window or remove it without using the Google type, and it reports each removal back to the
 * owning map adapter.
 */
package com.evbezo.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.evbezo.map.adapter.IMapAdapter;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class GoogleMarker implements IMarker{
	private static final String TAG=IMarker.class.getSimpleName();
	private Marker mMarker;
	private IMapAdapter mMap;
	public GoogleMarker(Marker marker,IMapAdapter map){
		mMarker=marker;
		mMap=map;
	}
    @Override
    public void remove() {
        mMarker.remove();
        // The adapter is told only after the native marker is gone, and it receives this wrapper
        // so it can drop its own reference to it.
        mMap.onMarkerRemoved(this);
    }

    @Override
    public LatLng getPosition() {
        return mMarker.getPosition();
    }
    @Override
    public void setIcon(Context ctx,Bitmap bmp) {
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
    }
    @Override
    public void showInfoWindow() {
        mMarker.showInfoWindow();
    }
    @Override
    public void move(Location location) {
        mMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
    }
}
