/*
 * Wraps an osmdroid OverlayItem behind IMarker. It keeps the MapView and the ItemizedOverlay that
 * holds the item, so that removal can take the overlay off the map and tell the adapter. Positions
 * are returned as Google LatLng, so callers see one coordinate type.
 */
package com.evbezo.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import com.evbezo.map.adapter.IMapAdapter;
import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class OSMarker implements IMarker {
    private static final String TAG = IMarker.class.getSimpleName();
    private OverlayItem mOverlay;
    private MapView mParentMap;
    private ItemizedOverlay<OverlayItem> mParentOverlay;
    private IMapAdapter mMapAdapter;

    public OSMarker(OverlayItem item, MapView mapView, ItemizedOverlay<OverlayItem> parentOverlay, IMapAdapter adapter) {
        mOverlay = item;
        mParentMap = mapView;
        mParentOverlay = parentOverlay;
        mMapAdapter = adapter;
    }

    @Override
    public void move(Location location) {
    }

    @Override
    public void showInfoWindow() {

    }

    @Override
    public void setIcon(Context ctx,Bitmap bitmap) {
        mOverlay.setMarker(new BitmapDrawable(ctx.getResources(),bitmap));
    }

    @Override
    public void remove() {
        // This removes the whole parent overlay, not just the single item, and then invalidates
        // the view so the map redraws before the adapter is told.
        mParentMap.getOverlays().remove(mParentOverlay);
        mParentMap.invalidate();
        mMapAdapter.onMarkerRemoved(this);
    }

    @Override
    public LatLng getPosition() {
        // Converts microdegrees back to degrees; for example, 52500000 / 1000000 = 52.5.
        return new LatLng(mOverlay.getPoint().getLatitudeE6() / (double) (1000 * 1000),
                mOverlay.getPoint().getLongitudeE6() / (double) (1000 * 1000));
    }
}
