/*
 * Robolectric tests of the working-hours dialog opened from the options menu: its play, pause and
 * stop buttons, the hours field with its edit button, and what closing the dialog leaves behind.
 * The state is checked in the dialog title, the drawer's workhours entry, the stored login result,
 * the server account, and the sequence of request contents that contents reads back for anna.
 */
package com.evbezo.taxidriver;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evbezo.ontkernel.R;
import com.evbezo.ontkernel.navdrawer.NavDrawerItem;
import com.evbezo.ontkernel.navdrawer.NavigationDrawerHelper;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 10: working hours.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkhoursTest {
    @Test
    public void startPauseStopAndEditedTimeReachTheServerAndTheDrawer() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.menu(activity).performIdentifierAction(R.id.menu_workhours, 0);
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.title);

        // Play and pause change the dialog title at once. The drawer entry and the status are
        // checked only after close.
        dialog.findViewById(R.id.play).performClick();
        assertEquals(activity.getString(R.string.activitywork), title.getText().toString());
        dialog.findViewById(R.id.pause).performClick();
        assertEquals(activity.getString(R.string.activitybreak), title.getText().toString());
        dialog.findViewById(R.id.close).performClick();
        App.idle();
        // Drawer item 6 is the workhours entry. After a pause it shows the pause title and the red
        // clock, and status 2 is stored both locally and on the server.
        NavDrawerItem workhours = NavigationDrawerHelper.getNavDrawerItem(6);
        assertEquals(R.string.menu_pause, workhours.getTitle());
        assertEquals(R.drawable.clock_red, workhours.getIcon());
        assertEquals(2, ONT_DataSource.getInstance(activity).getLoginResult().getLastWorkhourStatus().intValue());
        assertEquals(2, App.server.account("anna").get("LastWorkHourStatus").getAsInt());

        App.menu(activity).performIdentifierAction(R.id.menu_workhours, 0);
        App.idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.play).performClick();
        dialog.findViewById(R.id.close).performClick();
        App.idle();
        // Resuming work turns the entry back to the working title and the plain clock.
        assertEquals(R.string.menu_working, workhours.getTitle());
        assertEquals(R.drawable.clock, workhours.getIcon());

        App.menu(activity).performIdentifierAction(R.id.menu_workhours, 0);
        App.idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.stopactivity).performClick();
        ((EditText) dialog.findViewById(R.id.txt_hours)).setText("1.5");
        dialog.findViewById(R.id.btn_edit_time).performClick();
        assertEquals(activity.getString(R.string.time_entered_sent), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.close).performClick();
        App.idle();
        assertEquals(R.string.menu_stopped, workhours.getTitle());
        assertEquals(0, App.server.account("anna").get("LastWorkHourStatus").getAsInt());
        assertEquals(90, App.server.account("anna").get("WorkHoursTot").getAsInt());
        assertEquals("START,PAUSE,START,STOP,UPDATE 90", String.join(",", contents()));
    }

    @Test
    public void pressingTheRunningStateAgainKeepsItsStartAndEditedTimeNeedsANumber() throws Exception {
        TaxiDriverActivity activity = App.loggedIn().get();
        App.menu(activity).performIdentifierAction(R.id.menu_workhours, 0);
        App.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.play).performClick();
        // A repeated press of the current state keeps the stored timestamp. The 5 ms sleeps make
        // sure a fresh timestamp would differ from the old one.
        java.util.Date working = activity.getLoginResult().getLastWorkhoursTimestamp();
        Thread.sleep(5);
        dialog.findViewById(R.id.play).performClick();
        assertEquals(working, activity.getLoginResult().getLastWorkhoursTimestamp());
        dialog.findViewById(R.id.pause).performClick();
        java.util.Date paused = activity.getLoginResult().getLastWorkhoursTimestamp();
        Thread.sleep(5);
        dialog.findViewById(R.id.pause).performClick();
        assertEquals(paused, activity.getLoginResult().getLastWorkhoursTimestamp());

        dialog.findViewById(R.id.stopactivity).performClick();
        ((EditText) dialog.findViewById(R.id.txt_hours)).setText("");
        dialog.findViewById(R.id.btn_edit_time).performClick();
        ((EditText) dialog.findViewById(R.id.txt_hours)).setText("1,5");
        dialog.findViewById(R.id.btn_edit_time).performClick();
        dialog.findViewById(R.id.close).performClick();
        App.idle();
        // Each repeated press still sends a request. The empty hours field sends none, and 1,5
        // with a comma is read as 1.5 hours, which gives a single UPDATE 90.
        assertEquals("START,START,PAUSE,PAUSE,STOP,UPDATE 90", String.join(",", contents()));
    }

    /**
     * Collects the content of each request recorded for anna, in the order App.requests returns
     * them.
     */
    private static String[] contents() {
        return App.requests("anna", 60).stream().map(r -> r.get("content").getAsString()).toArray(String[]::new);
    }
}
