package com.evbezo.googleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAPI2Test {
    @Test
    public void decodePolyLineAccumulatesSignedDeltas() {
        List<LatLng> points = new GoogleAPI2().decodePolyLine("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        assertEquals(new LatLng(38.5, -120.2), points.get(0));
        assertEquals(new LatLng(40.7, -120.95), points.get(1));
        assertEquals(new LatLng(43.252, -126.453), points.get(2));
        assertTrue(new GoogleAPI2().decodePolyLine("").isEmpty());
    }
}
