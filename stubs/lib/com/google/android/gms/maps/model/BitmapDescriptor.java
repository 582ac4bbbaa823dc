// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor): the icon of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
