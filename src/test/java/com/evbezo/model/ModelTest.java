/*
 * Each check builds model objects from JSON with Gson or through setters. Parcelable ones go
 * through copy, which writes the object into a Parcel, rewinds it and reads it back with the
 * class's CREATOR. The route check also obtains the dispatch server from TestServers and waits
 * with App.waitFor until the asynchronous directions callback has run.
 */
package com.evbezo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.evbezo.TestServers;
import com.evbezo.ontkernel.R;
import com.evbezo.taxidriver.App;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The model classes as the screens and the polling service use them: parcelled into dialogs and
 * intents, sorted, and read with fields that the server left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Test
    public void parcellingKeepsEveryFieldAndTheMissingOnes() {
        // Only Type and Message are in the JSON, so the copy must still give stretch factor 1.0
        // and time shown true for the absent fields.
        Feed feed = copy(new Gson().fromJson("{\"Type\":30,\"Message\":\"{}\"}", Feed.class), Feed.CREATOR);
        assertEquals(30, feed.getType());
        assertEquals(1.0f, feed.getStretchFactor(), 0);
        assertTrue(feed.getTimeShow());

        Shipment shipment = new Gson().fromJson("{\"ShipmentID\":801,\"A_Str\":\"Limmatquai 2\"}", Shipment.class);
        // Fee and payment type are set after parsing, so the copy also checks that these two
        // values travel through the parcel.
        shipment.setFee("25");
        shipment.setPaymentType(5);
        Shipment shipmentCopy = copy(shipment, Shipment.CREATOR);
        assertEquals("25", shipmentCopy.getFee());
        assertEquals(5, shipmentCopy.getPaymentType());
        assertEquals("Limmatquai 2", shipmentCopy.getPickupAddress());

        Stop stop = new Gson().fromJson("{\"ID\":4,\"Completed\":false,\"SignatureCompulsory\":false,\"SortOrder\":1,"
                + "\"Status\":0,\"AskForSignature\":false,\"Changed\":false,\"Changes\":0,\"DriverTasks\":[],"
                + "\"Location\":{\"StreetAddress\":\"Heimplatz 1\",\"Lat\":47.3704}}", Stop.class);
        stop.setScheduledArrival(new Date());
        stop.setScheduledDeparture(new Date());
        stop.setRefTime(new Date());
        // The nested location keeps its street and latitude through the round trip, and its absent
        // ID reads 0.
        Stop stopCopy = copy(stop, Stop.CREATOR);
        assertEquals("Heimplatz 1", stopCopy.getLocation().getStreetAddress());
        assertEquals(47.3704, stopCopy.getLocation().getLat(), 0);
        assertEquals(0, stopCopy.getLocation().getID());
    }

    @Test
    public void orderingIsTheSameBothWays() {
        Shipment first = new Shipment();
        Shipment second = new Shipment();
        first.setWindowStartA(new Date(1000));
        second.setWindowStartA(new Date(1000));
        // Equal window starts compare as 0 in both directions.
        assertEquals(0, first.compareTo(second));
        assertEquals(0, second.compareTo(first));

        Feed unsorted = new Feed();
        Feed sorted = new Feed();
        sorted.setRevSortOrder(3);
        // A feed without a rev sort order sorts before one with 3, and swapping the arguments
        // gives the opposite sign.
        assertEquals(-1, unsorted.compareTo(sorted));
        assertEquals(1, sorted.compareTo(unsorted));
    }

    @Test
    public void fieldsTheServerLeftOutReadAsDefaults() {
        Feed bare = new Feed();
        // A blank feed with a null location still formats as 0m ago instead of throwing.
        assertEquals("0m ago", bare.getFormattedAge(RuntimeEnvironment.getApplication(), null));
        assertFalse(bare.isArchived());
        // updateStatus takes null without throwing.
        bare.updateStatus(null);
        assertEquals(R.drawable.no_photo, bare.getIconResource());
        assertFalse(bare.isMessage());
        assertFalse(bare.isToMe());
        // Two blank feeds are not the same, so isSame needs set fields to match.
        assertFalse(bare.isSame(new Feed()));
        assertFalse(new PollResult().hasAlerts());
        assertNull(new Location().getLatLng());
    }

    @Test
    public void routesSkipAStopWithoutCoordinates() throws Exception {
        // The directions for the stops come from the dispatch server, so it is obtained first.
        TestServers.dispatch();
        Tour tour = new Gson().fromJson("{\"Stops\":[{\"Location\":{\"Lat\":47.37817,\"Lng\":8.54021}},"
                + "{\"Location\":{\"StreetAddress\":\"unknown\"}},{\"Location\":{\"Lat\":47.3704,\"Lng\":8.5481}}]}", Tour.class);
        // A one-element array lets the lambda set a flag that App.waitFor checks until the
        // callback has run.
        final boolean[] done = {false};
        tour.startDirectionsToStops(() -> done[0] = true);
        App.waitFor(() -> done[0]);
        // The middle stop has no coordinates and gets no route; the third stop's route runs from
        // the first stop's point to its own.
        assertNull(tour.getStops().get(1).getRouteTo());
        assertEquals(Arrays.asList(new LatLng(47.37817, 8.54021), new LatLng(47.3704, 8.5481)), tour.getStops().get(2).getRouteTo());
    }

    private static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; otherwise createFromParcel would begin at the end
        // of the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
