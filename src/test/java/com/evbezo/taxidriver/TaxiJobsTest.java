/*
 * Robolectric tests that drive TaxiDriverActivity through the App helper and check three things:
 * what the screen shows, the requests that App.requests recorded for a driver account, and the
 * account data held by App.server. The order tests log in as dora, whose login starts a showOrder
 * intent. incomingOrder delivers that intent and returns the order dialog. The job tests use
 * anna's logged-in session, open a row of the shipment list with openShipment and read the
 * fragment in the expander container with shown. Results that arrive later are awaited with
 * App.waitFor on a condition.
 */
package com.evbezo.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbezo.model.Stop;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.PollingService;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.evbezo.taxidriver.fragment.FareFragment;
import com.evbezo.taxidriver.fragment.OrderFragment;
import com.evbezo.taxidriver.fragment.PickupFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 5 to 8 and 17: incoming orders, the job screen, street pickups, the shipments list and the
 * routes of the tour's stops.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiJobsTest {
    @Test
    public void acceptedOrderOpensTheJobScreen() throws Exception {
        // The order dialog shows the pickup and destination taken from the feed message, and
        // accept starts disabled.
        AlertDialog order = incomingOrder();
        assertEquals("Limmatquai 2, 8001 Zürich", text(order, R.id.pick_up_location));
        assertEquals("Heimplatz 1, 8001 Zürich", text(order, R.id.destination_address));
        assertFalse(order.findViewById(R.id.btn_accept).isEnabled());
        // Advances the main looper's clock by ten seconds, so any task delayed by up to that long
        // runs before accept is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        order.findViewById(R.id.btn_accept).performClick();
        App.idle();
        assertFalse(order.isShowing());
        // Request contents are pipe-separated. Accepting sends only the leading code, with an
        // empty tail.
        assertEquals("1|", App.requests("dora", 500).get(0).get("content").getAsString());
        // After accepting, the job screen for that shipment replaces the order, with start
        // enabled.
        FareFragment fare = (FareFragment) shown();
        assertEquals(20, fare.getShipment().getStatus());
        assertTrue(fare.getView().findViewById(R.id.btn_shipment_start).isEnabled());
        // After a poll, the server account's tour lists the accepted order 801 as its first
        // shipment.
        App.poll();
        assertEquals(801, App.server.account("dora").getAsJsonObject("Tour").getAsJsonArray("Shipments").get(0)
                .getAsJsonObject().get("ShipmentID").getAsInt());
    }

    @Test
    public void ordersArrivingTogetherAreAllShown() throws Exception {
        ActivityController<TaxiDriverActivity> controller = App.launch();
        JsonArray feed = App.server.account("dora").getAsJsonArray("Feed");
        // The ride is a JSON string inside the feed entry, so it is parsed, changed and written
        // back. The copy gets its own entry ID and shipment number so that the two entries differ.
        JsonObject second = feed.get(0).getAsJsonObject().deepCopy();
        JsonObject ride = JsonParser.parseString(second.get("Message").getAsString()).getAsJsonObject();
        ride.addProperty("ShipmentID", 802);
        ride.addProperty("A_Str", "Bahnhofplatz 15, 8001 Zürich");
        second.addProperty("ID", 9402);
        second.addProperty("Message", ride.toString());
        feed.add(second);
        App.login("dora", "taxi");
        Intent show;
        // Every started intent is delivered in turn as a new intent to the paused activity, so
        // each order gets its chance to show a dialog.
        while ((show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            controller.pause().newIntent(show).resume();
        }
        App.idle();
        List<String> pickups = new ArrayList<>();
        // getShownDialogs also keeps dismissed dialogs, so only dialogs that are still showing and
        // have a pickup field are collected, in the order they were shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.pick_up_location) != null) {
                pickups.add(text(dialog, R.id.pick_up_location));
            }
        }
        assertEquals(Arrays.asList("Limmatquai 2, 8001 Zürich", "Bahnhofplatz 15, 8001 Zürich"), pickups);
    }

    @Test
    public void anOrderShownAgainAfterRecreationCanBeAccepted() throws Exception {
        incomingOrder();
        // recreate destroys and rebuilds the activity. The order fragment, found again by its tag,
        // must still accept and send the request for shipment 801.
        ActivityController<TaxiDriverActivity> controller = App.controller().recreate();
        App.idle();
        OrderFragment order = (OrderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("newOrder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        order.getDialog().findViewById(R.id.btn_accept).performClick();
        App.idle();
        assertEquals("1|", App.requests("dora", 500).get(0).get("content").getAsString());
        assertEquals(801, App.requests("dora", 500).get(0).get("refId").getAsInt());
    }

    @Test
    public void rejectingAnOrderNeedsConfirmation() throws Exception {
        AlertDialog order = incomingOrder();
        // close asks for confirmation first. The negative answer leaves the order open; a second
        // close confirmed with the positive answer dismisses it and sends 2|.
        order.findViewById(R.id.close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(order.isShowing());
        order.findViewById(R.id.close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(order.isShowing());
        assertEquals("2|", App.requests("dora", 500).get(0).get("content").getAsString());
    }

    @Test
    public void jobScreenStartsPicksUpAndDropsOff() throws Exception {
        // Row 0 of anna's list is shipment 701. Each button advances the status and sends the next
        // code: status 40 with 3|, then 70 with 4|, then 110 with 5|.
        TaxiDriverActivity activity = App.loggedIn().get();
        FareFragment fare = openShipment(activity, 0);
        assertEquals(701, fare.getShipment().getId());
        fare.getView().findViewById(R.id.btn_shipment_start).performClick();
        App.idle();
        assertEquals(40, fare.getShipment().getStatus());
        assertEquals("3|", App.requests("anna", 500).get(0).get("content").getAsString());

        fare.getView().findViewById(R.id.btn_shipment_pickup).performClick();
        AlertDialog pickup = pickupDialog();
        ((EditText) pickup.findViewById(R.id.input_address)).setText("Seefeldstrasse 100");
        pickup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is sent later, so the test waits until a second request has been recorded.
        App.waitFor(() -> App.requests("anna", 500).size() > 1);
        assertEquals("4|Seefeldstrasse 100|8008|Zürich|CH|47.3582|8.5529", App.requests("anna", 500).get(1).get("content").getAsString());
        fare = (FareFragment) shown();
        assertEquals(70, fare.getShipment().getStatus());

        // Drop-off without a price shows the compulsory-price message and records no request,
        // which is why the later drop-off is request index 2.
        fare.getView().findViewById(R.id.btn_shipment_dropoff).performClick();
        App.idle();
        assertEquals(activity.getString(R.string.msg_fare_price_compulsory),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((EditText) fare.getView().findViewById(R.id.txt_input_price)).setText("25");
        ((Spinner) fare.getView().findViewById(R.id.spinner_payment_types)).setSelection(2);
        fare.getView().findViewById(R.id.btn_shipment_dropoff).performClick();
        App.waitFor(() -> App.requests("anna", 500).size() > 2);
        // The drop-off carries the entered price 25 and the drop-off address with its coordinates.
        // Afterwards the list screen is shown again.
        assertEquals("5|5|25|Bahnhofplatz 15|8001|Zürich|CH|47.37817|8.54021", App.requests("anna", 500).get(2).get("content").getAsString());
        assertEquals(110, fare.getShipment().getStatus());
        assertTrue(shown() instanceof ListFragment);
    }

    @Test
    public void jobIsCancelledFromItsMenu() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        // Row 1 is shipment 702, and the cancel is confirmed with the positive button.
        openShipment(activity, 1);
        App.select(activity, R.id.menu_cancel_shipment);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(702, App.requests("anna", 500).get(0).get("refId").getAsInt());
        assertEquals("6|", App.requests("anna", 500).get(0).get("content").getAsString());
        activity.goToShipments();
        App.idle();
        // After the cancel the list holds a single shipment.
        assertEquals(1, ((ListFragment) shown()).getListAdapter().getCount());
    }

    @Test
    public void jobScreensWithoutAShipmentOrAPositionDoNothing() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        // With the job screen's shipment cleared, the cancel menu item must send nothing.
        openShipment(activity, 1).setShipment(null);
        App.select(activity, R.id.menu_cancel_shipment);
        assertTrue(App.requests("anna", 500).isEmpty());

        // For a street pickup dialog created with null arguments, computing a price leaves the
        // price field empty.
        PickupFragment.newInstance(null, null).show(activity.getSupportFragmentManager(), "StreetPickup");
        App.idle();
        Dialog pickup = ShadowDialog.getLatestDialog();
        ((EditText) pickup.findViewById(R.id.input_address)).setText("Heimplatz 1");
        pickup.findViewById(R.id.btn_compute_price).performClick();
        App.idle();
        assertEquals("", text(pickup, R.id.txt_price));

        // Clears BaseActivity's private position field by reflection, so this lookup depends on
        // that exact field name. Without a position, drop-off with a price sends no request
        // either.
        Field position = BaseActivity.class.getDeclaredField("mCurrentLocation");
        position.setAccessible(true);
        position.set(activity, null);
        FareFragment fare = openShipment(activity, 0);
        ((EditText) fare.getView().findViewById(R.id.txt_input_price)).setText("25");
        fare.getView().findViewById(R.id.btn_shipment_dropoff).performClick();
        App.idle();
        assertTrue(App.requests("anna", 500).isEmpty());
    }

    @Test
    public void streetPickupCreatesTheShipmentThatTheServerNumbers() throws Exception {
        // ben's session opens the street pickup from the menu, and the pickup address shows the
        // current position.
        TaxiDriverActivity activity = App.launch().get();
        App.login("ben", "taxi");
        App.menu(activity).performIdentifierAction(R.id.menu_street_pickup, 0);
        AlertDialog pickup = pickupDialog();
        assertEquals("Bahnhofplatz 15, 8001 Zürich, Switzerland", text(pickup, R.id.txtPickupAddress));
        AutoCompleteTextView input = (AutoCompleteTextView) pickup.findViewById(R.id.input_address);
        ((Filterable) input.getAdapter()).getFilter().filter("heimpl");
        App.waitFor(() -> input.getAdapter().getCount() == 1);
        assertEquals("Heimplatz 1, 8001 Zürich, Switzerland", input.getAdapter().getItem(0));
        input.setText("Heimplatz 1");
        pickup.findViewById(R.id.btn_compute_price).performClick();
        App.waitFor(() -> text(pickup, R.id.txt_price).length() > 0);
        // Computing a price shows the distance and travel time to the chosen destination.
        assertEquals("1.0 km     3 min", text(pickup, R.id.txt_price));
        pickup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.waitFor(() -> !App.requests("ben", 500).isEmpty());
        // The content holds code 8, then the pickup and the destination, each as street, postcode,
        // city, country and coordinates, then a generated fourteenth field. Only the first 13
        // fields are compared, and the last is matched against the job's external reference.
        String[] fields = App.requests("ben", 500).get(0).get("content").getAsString().split("\\|");
        assertEquals("8|Bahnhofplatz 15|8001|Zürich|CH|47.37817|8.54021|Heimplatz 1|8001|Zürich|CH|47.3704|8.5481",
                String.join("|", Arrays.copyOf(fields, 13)));
        FareFragment fare = (FareFragment) shown();
        assertEquals(fields[13], fare.getShipment().getExtRefStr());
        // Drop-off stays disabled until the server numbers the shipment. After a poll the id is at
        // least 10000 and drop-off is enabled.
        assertFalse(fare.getView().findViewById(R.id.btn_shipment_dropoff).isEnabled());

        App.poll();
        assertTrue(fare.getShipment().getId() >= 10000);
        assertTrue(fare.getView().findViewById(R.id.btn_shipment_dropoff).isEnabled());
    }

    @Test
    public void shipmentsAreListedByPickupTimeAndOneShowsItsRoute() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        FareFragment fare = openShipment(activity, 0);
        // Shipment 701 carries the external reference ORD-701.
        assertEquals("ORD-701", fare.getShipment().getExtRefStr());
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The route is drawn later. The map then has three markers and one polyline between the
        // pickup and destination coordinates used above.
        App.waitFor(() -> !map.getPolylines().isEmpty());
        assertEquals(3, map.getMarkers().size());
        assertEquals(Arrays.asList(new LatLng(47.37817, 8.54021), new LatLng(47.3704, 8.5481)), map.getPolylines().get(0).getPoints());
    }

    @Test
    public void theStopsOfAPolledTourGetTheirRoutes() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        // A one-element array lets the anonymous handler count routes-finished messages.
        final int[] finished = {0};
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PollingService.MSG_ROUTES_FINISHED) {
                    finished[0]++;
                }
            }
        });
        // Registers the handler's messenger with the bound polling service so that it receives
        // MSG_ROUTES_FINISHED.
        Message register = Message.obtain(null, PollingService.MSG_REGISTER_CLIENT);
        register.replyTo = client;
        new Messenger(App.service.onBind(null)).send(register);
        activity.submitDriverDataRequest(11, 30, "");
        App.idle();
        App.poll();
        // Waits for at least one routes-finished message, then for the second stop of the stored
        // tour to get its route, which is the same two points as the displayed route.
        App.waitFor(() -> finished[0] > 0);

        Stop second = ONT_DataSource.getInstance(activity).getTour().getStops().get(1);
        App.waitFor(() -> second.getRouteTo() != null);
        assertEquals(Arrays.asList(new LatLng(47.37817, 8.54021), new LatLng(47.3704, 8.5481)), second.getRouteTo());
    }

    /**
     * Logs dora in on a fresh activity and expects the login to have started a showOrder intent.
     */
    private static AlertDialog incomingOrder() throws Exception {
        ActivityController<TaxiDriverActivity> controller = App.launch();
        App.login("dora", "taxi");
        Application app = RuntimeEnvironment.getApplication();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals("showOrder", show.getAction());
        // Delivers the intent the way a running activity receives one: pause, new intent, resume.
        // The latest dialog is then checked by its incoming-order title.
        controller.pause().newIntent(show).resume();
        App.idle();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.incoming_order), text(order, R.id.title));
        return order;
    }

    /**
     * Opens the shipment list and clicks a row. performItemClick needs a row view, so one is built
     * from the adapter, and the position doubles as the row id. Returns the job screen that
     * replaces the list.
     */
    private static FareFragment openShipment(TaxiDriverActivity activity, int position) throws Exception {
        activity.goToShipments();
        App.idle();
        ListView list = ((ListFragment) shown()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        App.idle();
        return (FareFragment) shown();
    }

    private static Fragment shown() {
        return App.activity().getSupportFragmentManager().findFragmentById(R.id.expander_fragment);
    }

    /**
     * Returns the latest dialog only after waiting until its positive button is enabled.
     */
    private static AlertDialog pickupDialog() throws Exception {
        App.idle();
        AlertDialog pickup = (AlertDialog) ShadowDialog.getLatestDialog();
        App.waitFor(() -> pickup.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        return pickup;
    }

    /**
     * Throws if the id is missing from the dialog or the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
