/*
 * Drives the login dialog and the vehicle choice through the App helper against the replacement
 * dispatch server. Each test checks what one outcome leaves behind: stored preferences, the login
 * result, the action bar logo, error texts in the dialog, the dialog that follows, and the
 * requests the server recorded. Each test starts from App.launch or App.loggedIn, which first
 * clear the static client list and hub flag. Server effects are read with App.requests filtered by
 * request type, and type 30 requests carry the chosen vehicle's refId.
 */
package com.evbezo.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbezo.ontkernel.R;
import com.evbezo.ontkernel.navdrawer.BaseNavDrawerPopulator;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 2 and 3: the login dialog and the vehicle selection.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginStoresTheAccountAndOpensTheVehicleSelection() throws Exception {
        TaxiDriverActivity activity = App.launch().get();
        TextView user = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.userName);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags on the field
        // do not matter; the user field must have the plain text class.
        assertEquals(InputType.TYPE_CLASS_TEXT, user.getInputType() & InputType.TYPE_MASK_CLASS);
        // App.login fills both fields, clicks OK, waits until the dialog's progress view is no
        // longer visible and returns the newest dialog, which for this account is the vehicle
        // selection.
        Dialog next = App.login("anna", "taxi");
        assertNotNull(next.findViewById(R.id.vehiclelist));
        SharedPreferences prefs = activity.getSharedPreferences("ONTIME_PREF_FILE", 0);
        assertEquals("6f1d2c3a-0101-4e5f-9a7b-000000000101", prefs.getString("ONTIME_USER_GUID", ""));
        assertEquals("anna", prefs.getString("USER", ""));
        // Only the GUID and the user name go into the preference file, never the password.
        assertFalse(prefs.contains("PW"));
        // The login result is kept by the ONT_DataSource singleton, so it can be read without
        // going through the activity.
        assertEquals(101, ONT_DataSource.getInstance(activity).getLoginResult().getAccountID().intValue());
        // the organisation's logo is shown in the action bar
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertTrue(activity.getActionBar().getCustomView() instanceof ImageView);
    }

    @Test
    public void loginErrorsAreShownInTheDialog() throws Exception {
        App.launch();
        Dialog login = ShadowDialog.getLatestDialog();
        TextView error = (TextView) login.findViewById(R.id.loginerror);

        // assertSame shows that a wrong password opens no new dialog; the failure text appears in
        // the error view of the same login dialog.
        assertSame(login, App.login("anna", "wrong"));
        assertEquals(login.getContext().getString(R.string.loginfailure), error.getText().toString());

        // A blank user name is reported through setError on the user field itself, not in the
        // error view.
        App.login(" ", "taxi");
        assertEquals(login.getContext().getString(R.string.error_validation_username_mandatory),
                ((TextView) login.findViewById(R.id.userName)).getError().toString());

        // With the server stopped, the login cannot connect. The finally restarts it even when
        // App.login throws, for example when waitFor times out after its 1000 tries, so the server
        // is running again for the checks that follow.
        App.server.stop();
        try {
            App.login("anna", "taxi");
        } finally {
            App.server.start();
        }
        assertEquals(login.getContext().getString(R.string.noconnection), error.getText().toString());
        assertTrue(login.isShowing());
    }

    @Test
    public void severalVehiclesAreOfferedWithTheLastChoicePreselected() throws Exception {
        TaxiDriverActivity activity = App.launch().get();
        // VHC_REF holds the last vehicle chosen. With 12 stored, the spinner must preselect
        // position 1, and clicking OK without changing it sends 12 as the refId of the first type
        // 30 request.
        activity.getSharedPreferences("ONTIME_PREF_FILE", 0).edit().putInt("VHC_REF", 12).commit();
        AlertDialog vehicles = (AlertDialog) App.login("anna", "taxi");
        Spinner list = (Spinner) vehicles.findViewById(R.id.vehiclelist);
        assertEquals(2, list.getCount());
        assertEquals(1, list.getSelectedItemPosition());
        vehicles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(vehicles.isShowing());
        assertEquals(12, App.requests("anna", 30).get(0).get("refId").getAsInt());
        // The license plate comes from the vehicle that was taken, here the one with refId 12.
        assertEquals("ZH 654321", activity.getLicensePlate());
        // polling resumed: the tour chosen for the vehicle came back and was acknowledged
        assertEquals("auto", App.requests("anna", 80).get(0).get("content").getAsString());
    }

    @Test
    public void changeVehicleAfterARestartLogsInAgain() throws Exception {
        App.loggedIn();
        // A second activity built in the same process stands for a restart in which the static
        // login state survives, so the logo comes back without a new login.
        TaxiDriverActivity restarted = Robolectric.buildActivity(TaxiDriverActivity.class).setup().get();
        App.idle();
        assertTrue(restarted.getActionBar().getCustomView() instanceof ImageView);
        ScreenTest.clickDrawer(restarted, BaseNavDrawerPopulator.CHANGE_VEHICLE);
        Spinner list = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.vehiclelist);
        // The two vehicles are loaded in the background after Change vehicle, so the count is
        // polled with waitFor instead of being read once.
        App.waitFor(() -> list.getCount() == 2);

        // a new process knows no password: the driver logs in again first
        java.lang.reflect.Field password = com.evbezo.fragment.LoginFragment.class.getDeclaredField("sPassword");
        password.setAccessible(true);
        // Setting the static password to an empty string imitates a new process. Change vehicle
        // must then open the login dialog and not the vehicle list.
        password.set(null, "");
        TaxiDriverActivity newProcess = Robolectric.buildActivity(TaxiDriverActivity.class).setup().get();
        App.idle();
        ScreenTest.clickDrawer(newProcess, BaseNavDrawerPopulator.CHANGE_VEHICLE);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.userName));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVehicleCanBeChosenWhileThePollingServiceIsAway() throws Exception {
        App.launch();
        AlertDialog vehicles = (AlertDialog) App.login("anna", "taxi");
        // Every bound connection is told that the polling service disconnected, so the OK click
        // below happens while the activity has no service. The dialog must still close.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), TaxiPollingService.class));
        }
        vehicles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(vehicles.isShowing());
    }

    @Test
    public void aSingleVehicleIsTakenAtOnce() throws Exception {
        TaxiDriverActivity activity = App.launch().get();
        // With exactly one vehicle, the selection closes without any click, and the vehicle's
        // refId 21 is sent at once as a type 30 request.
        Dialog vehicles = App.login("ben", "taxi");
        assertFalse(vehicles.isShowing());
        assertEquals(21, App.requests("ben", 30).get(0).get("refId").getAsInt());
        assertEquals("ZH 777", activity.getLicensePlate());
    }

    @Test
    public void noVehicleShowsTheAlertAndTheLoginAgain() throws Exception {
        App.launch();
        App.login("carl", "taxi");
        // With no vehicles, an alert takes the place of the selection. Confirming it must bring
        // back the login dialog, and no type 30 request is sent for this account.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(alert.getContext().getString(R.string.msg_no_vehicles), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.userName));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(App.requests("carl", 30).isEmpty());
    }
}
