/*
 * Common marker operations that the Google and osmdroid marker wrappers both implement, so callers
 * need not know which map is in use.
 */
package com.evbezo.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public interface IMarker {
    void move(Location location);
    void setIcon(Context ctx, Bitmap bitmap);
    LatLng getPosition();
    void showInfoWindow();
    void remove();
}
