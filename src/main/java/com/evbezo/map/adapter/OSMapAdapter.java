/*
 * Implements IMapAdapter on an osmdroid MapView, expressing markers, polylines and the user's
 * position as overlays on that view. Each marker gets its own single-item ItemizedIconOverlay
 * wired to one shared click handler, and mMarkerLinks maps the OverlayItem back to its IMarker so
 * taps reach the caller's IMarkerListener. Camera requests arrive as UpdateCamera objects and are
 * translated to controller calls here, since UpdateCamera only converts itself for Google Maps.
 */
package com.evbezo.map.adapter;

import android.content.Context;
import android.view.View;

import com.evbezo.map.UpdateCamera;
import com.evbezo.map.marker.IMarker;
import com.evbezo.map.marker.IMarkerListener;
import com.evbezo.map.marker.MarkerBuilder;
import com.evbezo.map.marker.OSMarker;
import com.evbezo.map.polyline.IPolyline;
import com.evbezo.map.polyline.OSMPolyline;
import com.evbezo.map.polyline.PolylineBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class OSMapAdapter implements IMapAdapter {

    private static final String TAG = IMapAdapter.class.getSimpleName();
    private MapView mMap;
    /**
     * Created once in the constructor but only placed on the map by setMyLocationEnabled(true).
     */
    private MyLocationNewOverlay mMyLocOverlay;
    private Map<OverlayItem, IMarker> mMarkerLinks = new HashMap<>();
    private IMarkerListener mMarkerListener;
    private Context mContext;

    /**
     * Builds an adapter for the OSMLibrary
     * @param map
     * @param context
     */
    public OSMapAdapter(MapView map, Context context){
        mMap = map;
        mContext = context;
        mMyLocOverlay = new MyLocationNewOverlay(context, new GpsMyLocationProvider(context), mMap);
    }

    @Override
    public void animateCamera(UpdateCamera cameraUpdate) {
        // Sets the zoom level first, then animates to the point; the update's duration and padding
        // are not used on this path.
        if(cameraUpdate.getType() == UpdateCamera.TYPE_ZOOM){
            mMap.getController().setZoom(cameraUpdate.getZoom());
            mMap.getController().animateTo(new GeoPoint(cameraUpdate.getPoint().latitude, cameraUpdate.getPoint().longitude));
        }else if(cameraUpdate.getType() == UpdateCamera.TYPE_BOUNDS){
            ArrayList<GeoPoint> geoPoints = new ArrayList<>();
            // The box is built from the north-east and south-west corners of the LatLngBounds; any
            // other update type falls through with no camera change.
            geoPoints.add(new GeoPoint(cameraUpdate.getBounds().northeast.latitude, cameraUpdate.getBounds().northeast.longitude));
            geoPoints.add(new GeoPoint(cameraUpdate.getBounds().southwest.latitude, cameraUpdate.getBounds().southwest.longitude));
            BoundingBoxE6 boundingBoxE6 = BoundingBoxE6.fromGeoPoints(geoPoints);
            mMap.zoomToBoundingBox(boundingBoxE6);
        }
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        mMap.setBuiltInZoomControls(enabled);
    }

    @Override
    public void clear() {
        // Removes every overlay, including polylines and the location overlay, not just markers.
        mMap.getOverlayManager().clear();
        mMarkerLinks.clear();
    }

    @Override
    public IMarker addMarker(MarkerBuilder markerBuilder) {
        List<OverlayItem> pins = new ArrayList<>();
        OverlayItem item = markerBuilder.toOSMMarker(mContext);
        pins.add(item);
        // The single-item overlay is passed to OSMarker together with the view, keeping one
        // overlay per marker.
        ItemizedOverlay<OverlayItem> overlay = new ItemizedIconOverlay<>(mContext, pins, new MarkerListener());
        mMap.getOverlays().add(overlay);
        IMarker iMarker = new OSMarker(item, mMap , overlay, this);
        mMarkerLinks.put(item, iMarker);
        return iMarker;
    }

    @Override
    public IPolyline addPolyline(PolylineBuilder polylineBuilder) {
        PathOverlay line = polylineBuilder.toOSMLine(mContext);
        mMap.getOverlays().add(line);
        return new OSMPolyline(line);
    }

    @Override
    public void removePolyline(IPolyline polyline) {
        // Only accepts an OSMPolyline from addPolyline here; other IPolyline types throw
        // ClassCastException.
        mMap.getOverlays().remove(((OSMPolyline)polyline).getLine());
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if(enabled){
            // clear() removes every overlay, so the location overlay is added again when missing.
            if(!mMap.getOverlays().contains(mMyLocOverlay))
                mMap.getOverlays().add(mMyLocOverlay);
            mMyLocOverlay.enableFollowLocation();
            // A new GpsMyLocationProvider is built on each enable; the disable branch below stops
            // location but leaves the overlay on the map and does not turn off location following.
            mMyLocOverlay.enableMyLocation(new GpsMyLocationProvider(mContext));
        }else{
            mMyLocOverlay.disableMyLocation();
        }
    }

    @Override
    public void setOnMarkerClickListener(IMarkerListener listener) {
        // Only stored; MarkerListener reads the field at tap time, so it also applies to markers
        // added earlier.
        mMarkerListener = listener;
    }

    @Override
    public void onMarkerRemoved(IMarker marker) {
        mMarkerLinks.values().remove(marker);
    }

    @Override
    public View getView() {
        return mMap;
    }

    private class MarkerListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem>{
        @Override
        public boolean onItemLongPress(int index, OverlayItem item) {
            return false;
        }

        @Override
        public boolean onItemSingleTapUp(int index, OverlayItem item) {
            // Returns false with no listener, leaving the tap unconsumed, unlike the Google
            // adapter which returns true; a tap on an item not in mMarkerLinks passes null.
            return mMarkerListener != null ? mMarkerListener.onMarkerClick(mMarkerLinks.get(item)) : false;
        }
    } ;
}
