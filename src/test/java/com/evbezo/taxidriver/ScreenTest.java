/*
 * Checks the map screen around the map itself: the drawer and the options menu at start, the
 * phone, night mode, locate-me, hide-stops, about and back actions, logout with unsent data, and
 * leaving from the login dialog. Menu actions go through App.menu or App.select, and drawer
 * actions go through clickDrawer, which finds a row by its item ID. Logout is checked against the
 * replacement server after BaseActivity's hub flag, read by reflection, has turned true and then
 * false again. StopsSubscriber collects the visibility events posted on the default EventBus.
 */
package com.evbezo.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.evbezo.ontkernel.R;
import com.evbezo.ontkernel.StopsVisibilityChangedEvent;
import com.evbezo.ontkernel.navdrawer.BaseNavDrawerPopulator;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1, 13 and 14: the start screen, the menus and dialogs of the map screen, logout and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    @Test
    public void startShowsDrawerMenuAndLoginWithPollingBound() throws Exception {
        TaxiDriverActivity activity = App.launch().get();
        // The drawer helper joins the row texts with ", ", so this checks both the items and their
        // order.
        assertEquals("Map, Shipments, Feed, Not working, Change vehicle, Logout, About", drawer(activity));
        Menu menu = App.menu(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // The options menu already holds the fragments' items at start, while the login dialog is
        // still showing.
        assertEquals("[Phone, Locate me, Night mode, Hide completed stops, Working hours, Feed, Text message, Note,"
                + " Voice message, Street pickup]", titles.toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.userName) != null);
        // Exactly one bound connection shows that the activity bound the polling service as soon
        // as it started.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void phoneNightModeLocateMeHideStopsAboutAndBack() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        Menu menu = App.menu(activity);
        Application app = RuntimeEnvironment.getApplication();

        menu.performIdentifierAction(R.id.menu_phone, 0);
        // The dispatcher row of the phone dialog starts an ACTION_DIAL intent with the
        // dispatcher's number.
        ShadowDialog.getLatestDialog().findViewById(R.id.phonedispatcher).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41441234567", dial.getDataString());

        // The same MenuItem is kept across both presses, so the checks see its title toggle in
        // place.
        MenuItem night = menu.findItem(R.id.menu_night_mode);
        menu.performIdentifierAction(R.id.menu_night_mode, 0);
        assertEquals(activity.getString(R.string.day_mode), night.getTitle().toString());
        // Night mode dims the window to a screen brightness of 0.1, checked within 1e-6.
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        menu.performIdentifierAction(R.id.menu_night_mode, 0);
        assertEquals(activity.getString(R.string.night_mode), night.getTitle().toString());

        menu.performIdentifierAction(R.id.menu_locate_me, 0);
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Locate me centres the camera on the GPS fix set at launch (latitude 47.37817) at zoom
        // 15.
        assertEquals(47.37817, map.getCamera().target.latitude, 1e-9);
        assertEquals(15, map.getCamera().zoom, 0);

        StopsSubscriber subscriber = new StopsSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            App.select(activity, R.id.menu_recent_stops);
        } finally {
            // Unregistering in finally keeps the subscriber from receiving events after this
            // selection.
            EventBus.getDefault().unregister(subscriber);
        }
        // The posted event is checked, and the default preference HIDE_COMPLETED_STOPS stores the
        // same state.
        assertTrue(subscriber.events.get(0).isChecked());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("HIDE_COMPLETED_STOPS", false));

        clickDrawer(activity, BaseNavDrawerPopulator.ABOUT);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Taxi Driver Gen. 1.0 Build 1", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("Logged in as anna", ((TextView) about.findViewById(R.id.login)).getText().toString());

        clickDrawer(activity, BaseNavDrawerPopulator.FEED);
        // The first back press from the feed hides the feed fragment. The second, with nothing
        // left to hide, only shows the back_pressed toast.
        activity.onBackPressed();
        App.idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.expander_fragment).isVisible());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutWithUnsentDataAsksThenLogsOut() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        // Logout starts only after the hub flag is true, so seeing it false later shows that
        // logout unregistered the hub.
        App.waitFor(() -> hubRegistered());
        App.server.stop();
        try {
            // With the server stopped, this text request stays unsent, and that makes logout ask
            // for confirmation first.
            activity.submitDriverDataRequest(0, 52, "unsent");
            App.idle();
            clickDrawer(activity, BaseNavDrawerPopulator.LOGOUT);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.dialog_messages_not_send), shadowOf(confirm).getMessage().toString());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            App.idle();
        } finally {
            App.server.start();
        }
        App.waitFor(() -> !hubRegistered());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.userName) != null);
        // After logout the login result is cleared, the stored GUID is empty and no alarm remains
        // scheduled.
        assertNull(ONT_DataSource.getInstance(activity).getLoginResult());
        assertEquals("", activity.getSharedPreferences("ONTIME_PREF_FILE", 0).getString("ONTIME_USER_GUID", ""));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Once the server runs again, a poll delivers what logout queued: a type 60 request with
        // STOP and a type 130 request with logout. The unsent text request arrives exactly once.
        App.poll();
        assertEquals("STOP", App.requests("anna", 60).get(0).get("content").getAsString());
        assertEquals("logout", App.requests("anna", 130).get(0).get("content").getAsString());
        assertEquals(1, App.requests("anna", 52).size());
    }

    @Test
    public void exitFromTheLoginDialogEndsTheApp() throws Exception {
        TaxiDriverActivity activity = App.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(activity.isFinishing());
        assertEquals(TaxiPollingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Records each StopsVisibilityChangedEvent in order, so a test can check what was posted.
     */
    public static class StopsSubscriber {
        final List<StopsVisibilityChangedEvent> events = new ArrayList<>();

        /**
         * de.greenrobot EventBus finds handlers by the method name onEvent and the event's
         * parameter type.
         */
        public void onEvent(StopsVisibilityChangedEvent event) {
            events.add(event);
        }
    }

    /**
     * Reads BaseActivity's static isRegisteredHub by reflection. A reflection failure becomes an
     * AssertionError, so the test fails instead of hiding the error.
     */
    private static boolean hubRegistered() {
        try {
            java.lang.reflect.Field f = com.evbezo.ontkernel.BaseActivity.class.getDeclaredField("isRegisteredHub");
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String drawer(TaxiDriverActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row view is built with getView and no view to reuse, so its text is read
            // without the rows being laid out on screen.
            items.add(((TextView) drawer.getAdapter().getView(i, null, drawer)).getText().toString());
        }
        return String.join(", ", items);
    }

    static void clickDrawer(TaxiDriverActivity activity, int code) throws Exception {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Rows are matched by item ID, not by position, and the code is passed as the click's
            // id. If no row matches, nothing is clicked.
            if (drawer.getAdapter().getItemId(i) == code) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, code);
            }
        }
        // App.idle lets the work started by the click finish before the caller checks the result.
        App.idle();
    }
}
