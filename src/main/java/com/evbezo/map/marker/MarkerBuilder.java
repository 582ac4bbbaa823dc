/*
 * Collects marker settings through chained setters and turns them into either Google MarkerOptions
 * or an osmdroid OverlayItem, so one description serves both map types. Each setter only stores
 * its value and returns the builder, and nothing is checked until one of the to... methods runs.
 */
package com.evbezo.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class MarkerBuilder {
    private double mLat;
    private double mLng;
    private String mTitle = "";
    /**
     * -1 means no resource icon, and the converters use only values above zero.
     */
    private int mIconRes = -1;
    private String mDescription = "";
    /**
     * Both anchors start at -1, outside the 0..1 range the converters accept, so no anchor is
     * applied unless anchor() is called with values in that range.
     */
    private float mAnchorX = -1;
    private float mAnchorY = -1;
    private Bitmap mBitmap;

    public MarkerBuilder position(double lat, double lng) {
        mLat = lat;
        mLng = lng;
        return this;
    }

    public MarkerBuilder position(LatLng pos) {
        mLat = pos.latitude;
        mLng = pos.longitude;
        return this;
    }

    public MarkerBuilder title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerBuilder icon(int iconRes) {
        mIconRes = iconRes;
        return this;
    }

    public MarkerBuilder icon(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public MarkerBuilder description(String description) {
        mDescription = description;
        return this;
    }

    public MarkerBuilder anchor(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
        return this;
    }

    public MarkerOptions toGmapMarker() {
        MarkerOptions markerOpt = new MarkerOptions().position(new LatLng(mLat, mLng))
                .title(mTitle + "")
                .snippet(mDescription + "");
        if (mIconRes > 0) {
            markerOpt.icon(BitmapDescriptorFactory.fromResource(mIconRes));
        }
        // This runs after the resource icon, so when both are set the bitmap replaces it.
        if (mBitmap != null) {
            markerOpt.icon(BitmapDescriptorFactory.fromBitmap(mBitmap));
        }
        // The anchor is applied only when both values lie in 0..1 inclusive.
        if (mAnchorX >= 0 && mAnchorY >= 0 && mAnchorX <= 1 && mAnchorY <= 1) {
            markerOpt.anchor(mAnchorY, mAnchorX);
        }
        return markerOpt;
    }

    public OverlayItem toOSMMarker(Context ctx) {
        OverlayItem item = new OverlayItem(mTitle, mDescription, new GeoPoint(mLat, mLng));
        if (mIconRes > 0) {
            // The drawable is loaded through the context's resources, and a bitmap set as well
            // replaces it just below.
            item.setMarker(ctx.getResources().getDrawable(mIconRes));
        }
        if (mBitmap != null) {
            item.setMarker(new BitmapDrawable(ctx.getResources(), mBitmap));
        }
        // A hotspot is chosen only for the exact values 0, .5 and 1, and any other pair inside
        // 0..1 keeps BOTTOM_CENTER. For example, anchor(0.5, 1) gives mAnchorX .5 and mAnchorY 1
        // and so RIGHT_CENTER, while anchor(0.3, 0.3) stays BOTTOM_CENTER.
        if (mAnchorX >= 0 && mAnchorY >= 0 && mAnchorX <= 1 && mAnchorY <= 1) {
            OverlayItem.HotspotPlace hp = OverlayItem.HotspotPlace.BOTTOM_CENTER;
            if (mAnchorX == 0) {
                if (mAnchorY == 0) {
                    hp = OverlayItem.HotspotPlace.UPPER_LEFT_CORNER;
                }
                if (mAnchorY == .5) {
                    hp = OverlayItem.HotspotPlace.TOP_CENTER;
                }
                if (mAnchorY == 1) {
                    hp = OverlayItem.HotspotPlace.UPPER_RIGHT_CORNER;
                }
            }
            if (mAnchorX == .5) {
                if (mAnchorY == 0) {
                    hp = OverlayItem.HotspotPlace.LEFT_CENTER;
                }
                if (mAnchorY == .5) {
                    hp = OverlayItem.HotspotPlace.CENTER;
                }
                if (mAnchorY == 1) {
                    hp = OverlayItem.HotspotPlace.RIGHT_CENTER;
                }
            }
            if (mAnchorX == 1) {
                if (mAnchorY == 0) {
                    hp = OverlayItem.HotspotPlace.LOWER_LEFT_CORNER;
                }
                if (mAnchorY == .5) {
                    hp = OverlayItem.HotspotPlace.BOTTOM_CENTER;
                }
                if (mAnchorY == 1) {
                    hp = OverlayItem.HotspotPlace.LOWER_RIGHT_CORNER;
                }
            }
            item.setMarkerHotspot(hp);
        }
        return item;
    }

    @Override
    public String toString() {
        StringBuilder builder=new StringBuilder();
        builder.append(mTitle).append("-").append(mDescription).append(" at:(").append(mLat).append(",").append(mLng).append(")");
        return builder.toString();
    }
}
