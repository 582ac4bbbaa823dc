/*
 * Checks the polling service's round trips with the replacement server. A polled message raises an
 * alert whose OK is confirmed to the server. Requests and positions made while the server is
 * stopped are stored and sent later. A push leads to a poll and brings the activity to the front,
 * and the phone stats alarm is scheduled and later gone. Messages reach TaxiPollingService through
 * a Messenger on its binder, and App.idle then waits for the service's thread pools to drain. The
 * feed helper builds entries in the shape the server's Feed array holds.
 */
package com.evbezo.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Message;
import android.os.Messenger;

import com.evbezo.ontkernel.stat.PhoneStatsAlarmReceiver;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 4, 11, 15 and 16: polling, the request queue, pushes and the phone stats alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {
    @Test
    public void pollAlertsTheNewMessageAndOkConfirmsIt() throws Exception {
        App.loggedIn();
        // App.loggedIn returns after the first poll, so the newest dialog is the alert for the
        // feed entry that was already on the server.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bitte um 14 Uhr am Hauptbahnhof sein.", shadowOf(alert).getMessage().toString());
        assertEquals("Message from Zentrale", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // OK sends a type 51 request with the entry's ID 9001 as refId, and the server then sets
        // the entry's Status from 0 to 1.
        assertEquals(9001, App.requests("anna", 51).get(0).get("refId").getAsInt());
        assertEquals(1, App.server.account("anna").getAsJsonArray("Feed").get(0).getAsJsonObject().get("Status").getAsInt());
    }

    @Test
    public void requestsAndPositionsWaitForTheServer() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        ONT_DataSource store = ONT_DataSource.getInstance(activity);
        // The Messenger is created while the server is still running and used after it restarts.
        Messenger service = new Messenger(App.service.onBind(null));
        App.server.stop();
        try {
            activity.submitDriverDataRequest(0, 52, "offline");
            LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).simulateLocation(App.fix(47.3700, 8.5400));
            App.idle();
            // While the server is stopped, the text request and the simulated position leave
            // exactly one stored driver data request in the datasource.
            assertEquals(1, store.getDriverDataRequests().size());
        } finally {
            App.server.start();
        }
        // After the restart, message code 9 is sent to the service. Afterwards the store must be
        // empty and both items must have reached the server.
        service.send(Message.obtain(null, 9));
        App.idle();
        assertTrue(store.getDriverDataRequests().isEmpty());
        assertEquals("offline", App.requests("anna", 52).get(0).get("content").getAsString());
        JsonObject cached = App.requests("anna", 186).get(0);
        // The position from the simulated fix 47.3700 must arrive as a type 186 request whose JSON
        // content holds the latitude as the string "47.37".
        assertTrue(cached.get("content").getAsString().contains("\"Lat\":\"47.37\""));
    }

    @Test
    public void pushPollsAndBringsTheAppToTheFront() throws Exception {
        App.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        // The entry is added on the server first, so the poll that the push leads to finds it.
        App.server.account("anna").getAsJsonArray("Feed").add(feed(9002, "Neuer Auftrag wartet."));
        // The receiver only starts a service. The test hands that start intent to onStartCommand
        // itself, because Robolectric records started services without running them.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        App.idle();
        Intent push;
        // Other services may be started as well, so started-service intents are taken one by one
        // until the one with action "11".
        do {
            push = shadowOf(app).getNextStartedService();
        } while (!"11".equals(push.getAction()));
        App.service.onStartCommand(push, 0, 1);
        App.idle();
        assertEquals("Neuer Auftrag wartet.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(TaxiDriverActivity.class.getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void phoneStatsAlarmRunsWhilePolling() throws Exception {
        App.launch();
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Launch alone, before any login, schedules exactly one alarm, and its PendingIntent
        // targets PhoneStatsAlarmReceiver.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        Intent alarm = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(PhoneStatsAlarmReceiver.class.getName(), alarm.getComponent().getClassName());

        // Running the receiver directly must record STATS_LAST_DATA_TIME in the preference file.
        new PhoneStatsAlarmReceiver().onReceive(app, alarm);
        assertNotNull(app.getSharedPreferences("ONTIME_PREF_FILE", 0).getAll().get("STATS_LAST_DATA_TIME"));

        // After message code 5 no alarm may remain scheduled.
        new Messenger(App.service.onBind(null)).send(Message.obtain(null, 5));
        App.idle();
        assertFalse(shadowOf(alarms).getScheduledAlarms().iterator().hasNext());

        // Message code 4 followed by onDestroy must also leave no alarm behind.
        new Messenger(App.service.onBind(null)).send(Message.obtain(null, 4));
        App.idle();
        App.service.onDestroy();
        assertFalse(shadowOf(alarms).getScheduledAlarms().iterator().hasNext());
    }

    /**
     * Builds a feed entry with the fields the server's Feed array uses. Status starts at 0, and
     * the first test shows it becoming 1 once OK is clicked.
     */
    private static JsonObject feed(int id, String message) {
        JsonObject feed = new JsonObject();
        feed.addProperty("ID", id);
        feed.addProperty("Type", 1);
        feed.addProperty("Title", "Zentrale");
        feed.addProperty("Message", message);
        // Instant.toString gives the current time in ISO-8601 form in UTC.
        feed.addProperty("TimeStamp", java.time.Instant.now().toString());
        feed.addProperty("Status", 0);
        return feed;
    }
}
