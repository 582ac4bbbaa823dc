package com.evbezo.taxidriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Messenger;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.evbezo.TestServers;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.PollingService;
import com.evbezo.ontkernel.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.DispatchServer;

/**
 * Runs the app the way the device does: the replacement servers, the polling service bound to the
 * activity (the host's part under Robolectric), and a GPS fix in Zürich.
 */
public final class App {
    public static DispatchServer server;
    public static TaxiPollingService service;
    private static ActivityController<TaxiDriverActivity> sController;

    public static ActivityController<TaxiDriverActivity> launch() throws Exception {
        quiet();
        server = TestServers.dispatch();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.37817, 8.54021));
        service = Robolectric.buildService(TaxiPollingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaxiPollingService.class), service.onBind(null));
        sController = Robolectric.buildActivity(TaxiDriverActivity.class).setup();
        idle();
        return sController;
    }

    /** Logs in through the login dialog; returns the dialog that follows (vehicles or an alert). */
    public static Dialog login(String user, String password) throws Exception {
        final AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.userName)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> login.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in as anna and takes her second vehicle; the first poll has come back. */
    public static ActivityController<TaxiDriverActivity> loggedIn() throws Exception {
        ActivityController<TaxiDriverActivity> controller = launch();
        AlertDialog vehicles = (AlertDialog) login("anna", "taxi");
        ((Spinner) vehicles.findViewById(R.id.vehiclelist)).setSelection(1);
        vehicles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return controller;
    }

    /** Has the polling service poll now, as a push or a vehicle choice does. */
    public static void poll() throws Exception {
        new Messenger(service.onBind(null)).send(android.os.Message.obtain(null, PollingService.MSG_UPDATE_DATA));
        idle();
    }

    /** The options menu as the action bar builds it, with the items of the fragments shown. */
    public static Menu menu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Selects an options menu item as the action bar does. */
    public static void select(Activity activity, int itemId) throws Exception {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(itemId));
        idle();
    }

    /** The requests the server got from the driver, with this type. */
    public static List<JsonObject> requests(String user, int type) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (server) {
            for (JsonElement r : server.account(user).getAsJsonArray("requests")) {
                if (r.getAsJsonObject().get("type").getAsInt() == type) {
                    found.add(r.getAsJsonObject());
                }
            }
        }
        return found;
    }

    public static ActivityController<TaxiDriverActivity> controller() {
        return sController;
    }

    public static TaxiDriverActivity activity() {
        return sController.get();
    }

    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Runs the main looper until the polling service's threads and the app's tasks are done. */
    public static void idle() throws Exception {
        waitFor(() -> pool("mPollingThreadPool") && pool("mSubmitDriverDataThreadPool"));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean pool(String name) {
        try {
            Field f = PollingService.class.getDeclaredField(name);
            f.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the previous run's work end and clears the static state the process would not keep. */
    private static void quiet() throws Exception {
        if (service != null) {
            idle();
        }
        Field clients = PollingService.class.getDeclaredField("sClients");
        clients.setAccessible(true);
        ((List<?>) clients.get(null)).clear();
        Field hub = BaseActivity.class.getDeclaredField("isRegisteredHub");
        hub.setAccessible(true);
        hub.set(null, false);
    }
}
