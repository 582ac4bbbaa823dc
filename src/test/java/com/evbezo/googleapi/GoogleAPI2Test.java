/*
 * Checks two location helpers: decoding an encoded polyline into LatLng points, and picking the
 * device position from the providers' last known locations. A month-old GPS location is expected
 * to lose to a fresh network location even though both report the same accuracy.
 */
package com.evbezo.googleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleAPI2Test {
    @Test
    public void decodePolyLineAccumulatesSignedDeltas() {
        // The assertions compare exact LatLng values for three points; an empty string yields an
        // empty list rather than an error.
        List<LatLng> points = new GoogleAPI2().decodePolyLine("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertEquals(new LatLng(38.5, -120.2), points.get(0));
        assertEquals(new LatLng(40.7, -120.95), points.get(1));
        assertEquals(new LatLng(43.252, -126.453), points.get(2));
        assertTrue(new GoogleAPI2().decodePolyLine("").isEmpty());
    }

    @Test
    public void aMonthOldGpsFixGivesWayToAFreshNetworkFix() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The age is 30 days, 2592000000 ms, computed from 30L so the product stays a long instead
        // of overflowing int.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 47.0, 30L * 24 * 3600 * 1000));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 47.3, 0));
        // The network location at latitude 47.3 must be returned, compared with zero tolerance.
        assertEquals(47.3, GetCurrentPosition.GetDeviceLatLng(locations, 100, 60).getLatitude(), 0);
    }

    private static Location fix(String provider, double lat, long age) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setAccuracy(10);
        // Both locations report 10 m accuracy, so only their times tell them apart.
        fix.setTime(System.currentTimeMillis() - age);
        return fix;
    }
}
