/*
 * Checks the tour database's data source: storing and erasing the login result, storing a polled
 * tour with its stops, tasks and shipments, updating one shipment and the tour header, keeping
 * driver data requests in a queue, and reading back a stop's route with a listener told when it is
 * ready. setUp obtains the dispatch server so logins and polls work, and takes the data source
 * instance for the application. Each test expects to start from an empty store.
 */
package com.evbezo.ontkernel.tour_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evbezo.TestServers;
import com.evbezo.logisticsapi.CheckList;
import com.evbezo.logisticsapi.LogisticsAPI5;
import com.evbezo.model.LoginResult;
import com.evbezo.model.PollResult;
import com.evbezo.model.Shipment;
import com.evbezo.model.Stop;
import com.evbezo.model.Task;
import com.evbezo.model.Tour;
import com.evbezo.ontkernel.DriverDataRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ONT_DataSourceTest {
    private ONT_DataSource mStore;

    @Before
    public void setUp() throws Exception {
        TestServers.dispatch();
        mStore = ONT_DataSource.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginResultRoundTripWithoutVehicles() {
        assertNull(mStore.getLoginResult());
        LoginResult login = new LogisticsAPI5().Login("anna", "taxi", "1.0");
        mStore.putLoginResult(login);
        // These values change after putLoginResult and are written by putUserDetails, so the
        // stored 2 and 75 come from the second call.
        login.setLastWorkhourStatus(2);
        login.setWorkhoursTot(75);
        mStore.putUserDetails(login);

        LoginResult stored = mStore.getLoginResult();
        assertEquals(101, stored.getAccountID().intValue());
        assertEquals(login.getAccountGuid(), stored.getAccountGuid());
        assertEquals(2, stored.getLastWorkhourStatus().intValue());
        assertEquals(75, stored.getWorkhoursTot().intValue());
        assertEquals(login.getLastWorkhoursTimestampString(), stored.getLastWorkhoursTimestampString());
        assertEquals("+41441234567", stored.getSettings().get(0).getValue());
        assertEquals(2, stored.getPois().size());
        assertEquals("Bahnhofplatz 15", stored.getPois().get(0).getStreetAddress());
        assertEquals(login.getProfiles().get(0).getLogo(), stored.getProfiles().get(0).getLogo());
        // Vehicles are not stored, so they read back as null although the login had two.
        assertNull(stored.getVehicles());

        // After eraseLoginInfo the next read gives null again.
        mStore.eraseLoginInfo();
        assertNull(mStore.getLoginResult());
    }

    @Test
    public void tourRoundTripWithStopsTasksAndShipments() {
        LoginResult login = new LogisticsAPI5().Login("anna", "taxi", "1.0");
        PollResult poll = new LogisticsAPI5().Poll(login.getAccountID(), login.getAccountGuid(), 0, 0, 0, false);
        Tour tour = poll.getTours().get(0);
        Task task = new Task();
        task.setId(31);
        task.setDescription("Koffer");
        // GSON.toJson turns the text into a JSON string literal before CheckList.fromJson reads
        // it; the stored checklist must end up with no items.
        task.setCheckList(CheckList.fromJson(LogisticsAPI5.GSON.toJson("{\"items\":[]}")));
        tour.getStops().get(1).setTasks(Collections.singletonList(task));
        // Written with true here; with false below, a header with id 0 replaces the tour id while
        // the two stored shipments stay.
        mStore.updateTour(tour, true);

        Tour stored = mStore.getTour();
        assertEquals(5000, mStore.getTourId());
        assertEquals(tour.getName(), stored.getName());
        // Stops come back in order with ids 1 and 2, and the second stop's longitude must match
        // within 1e-9.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(stored.getStops().get(0).getID(), stored.getStops().get(1).getID()));
        assertEquals(8.54810, stored.getStops().get(1).getLocation().getLng(), 1e-9);
        assertEquals("Koffer", stored.getStops().get(1).getTasks().get(0).getDescription());
        assertTrue(stored.getStops().get(1).getTasks().get(0).getCheckList().getItems().isEmpty());
        assertEquals(2, stored.getShipments().size());
        Shipment shipment = stored.getShipments().get(0);
        assertEquals("ORD-701", shipment.getExtRefStr());
        // The first stored shipment matches the second polled one, so shipments are read back in a
        // different order than they were polled.
        assertEquals(tour.getShipments().get(1).getWindowStartA(), shipment.getWindowStartA());

        shipment.setStatus(40);
        // Inserting the changed shipment again overwrites the stored one: the count stays 2 and
        // its status reads 40.
        mStore.insertShipment(shipment);
        Tour header = new Tour();
        header.setID(0);
        mStore.updateTour(header, false);
        stored = mStore.getTour();
        assertEquals(0, stored.getID());
        assertEquals(2, stored.getShipments().size());
        assertEquals(40, stored.getShipments().get(0).getStatus());

        mStore.eraseTourDB();
        // After eraseTourDB getTour still returns a Tour, with an empty shipment list rather than
        // null.
        assertTrue(mStore.getTour().getShipments().isEmpty());
    }

    @Test
    public void requestQueueKeepsOrderUntilRemoved() {
        // Types 60, 52 and 30 are pushed in that order and must come back in it.
        for (int type : new int[]{60, 52, 30}) {
            DriverDataRequest r = new DriverDataRequest();
            r.type = type;
            r.content = "t" + type;
            mStore.pushDriverDataRequest(r);
        }
        List<DriverDataRequest> queued = mStore.getDriverDataRequests();
        assertEquals(Arrays.asList(60, 52, 30), Arrays.asList(queued.get(0).type, queued.get(1).type, queued.get(2).type));
        // Removing the middle request by its database id leaves the first and third, so t30 moves
        // to index 1.
        mStore.removeDDR(queued.get(1).getDbID());
        queued = mStore.getDriverDataRequests();
        assertEquals(2, queued.size());
        assertEquals("t30", queued.get(1).content);
    }

    @Test
    public void storedRouteIsDecodedAndReported() throws InterruptedException {
        Tour tour = new Tour();
        tour.setID(9);
        Stop stop = new Stop();
        stop.setID(4);
        tour.getStops().add(stop);
        // The tour with stop 4 is stored first so the route can be saved against that stop.
        mStore.updateTour(tour, true);
        List<LatLng> route = Arrays.asList(new LatLng(47.37817, 8.54021), new LatLng(47.3704, 8.5481), new LatLng(47.36, 8.55302));
        stop.setRouteTo(route);
        mStore.updateStopRoutes(stop);

        final int[] reported = {0};
        // The listener counts reports; the loop idles the main looper every 10 ms, for at most 500
        // rounds or about five seconds, until the first report arrives.
        mStore.setRouteListener(() -> reported[0]++);
        // The stop is read before its route is ready; the last check expects this same object to
        // carry the decoded route once the report came.
        Stop read = mStore.getTour().getStops().get(0);
        for (int i = 0; i < 500 && reported[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one report, and the route equals the three stored points.
        assertEquals(1, reported[0]);
        assertEquals(route, read.getRouteTo());
    }
}
