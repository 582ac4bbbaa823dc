/*
 * Runs vehicle selection after login as a dialog that cannot be cancelled. onAttach caches the
 * activity's login result, and onStart either uses its vehicle list or runs a UserLoginTask whose
 * callback stores the new result and calls onVehiclesLoaded. A single vehicle is selected at once,
 * a longer list fills the spinner with the saved vehicle preselected, and an empty list sends the
 * driver back to login. onSelect reports the chosen vehicle to the activity, stores its license
 * plate and saves its ID in preferences before dismissing.
 */
package com.evbezo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbezo.model.LoginResult;
import com.evbezo.model.Vehicle;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.ontkernel.R;
import com.evbezo.ontkernel.UserLoginTask;
import com.evbezo.ontkernel.VehicleBaseAdapter;
import com.evbezo.utils.Constants;

import java.util.List;

public class SelectVehicleFragment extends DialogFragment implements
        UserLoginTask.AuthenticationListener {
    private static final String TAG = SelectVehicleFragment.class
            .getSimpleName();

    /**
     * Set in onAttach and used for requests, preferences and dialogs; a host that is not a
     * BaseActivity makes onAttach throw.
     */
    BaseActivity mCurrentActivity;

    private Spinner mSelectVHC;
    private ProgressBar mProgress;
    private TextView mVehicleSelectTxt;
    private LinearLayout mProgressPanel;
    private LinearLayout mSelectVehiclePanel;
    /**
     * Null until a list of two or more vehicles is loaded; onShow uses it to decide whether OK
     * starts disabled.
     */
    private VehicleBaseAdapter vehicleAdapter;

    private AlertDialog mSelectVehicleDialog;
    private Button mOkButton;

    /**
     * Source of the vehicle list that OK indexes into. It may be null after onAttach, in which
     * case onStart loads it.
     */
    private LoginResult loginResult;

    public SelectVehicleFragment() {
        Log.d(TAG, "Created");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            Log.d(TAG, "onAttach");
            mCurrentActivity = (BaseActivity) activity;
            loginResult = mCurrentActivity.getLoginResult();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BaseActivity");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater
                .inflate(R.layout.select_vehicle_dialog, null);
        View titleView = inflater.inflate(R.layout.alert_dialog_title, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView).setCustomTitle(titleView);
        titleView.findViewById(R.id.warning).setVisibility(View.GONE);
        titleView.findViewById(R.id.close).setVisibility(View.GONE);
        titleView.findViewById(R.id.img_background)
                .setVisibility(View.VISIBLE);

        mSelectVehiclePanel = (LinearLayout) dialogView
                .findViewById(R.id.vehicleselectionpanel);
        mProgressPanel = (LinearLayout) dialogView
                .findViewById(R.id.progressbar_panel);
        mProgress = (ProgressBar) dialogView.findViewById(R.id.progress);
        mVehicleSelectTxt = (TextView) dialogView
                .findViewById(R.id.selectvehicle);
        mSelectVHC = (Spinner) dialogView.findViewById(R.id.vehiclelist);
        // The spinner stays disabled until onVehiclesLoaded fills it.
        mSelectVHC.setEnabled(false);
        // A listener here makes the builder create the positive button. The handler set on the
        // button in onShow replaces the default one, which dismisses the dialog on every click, so
        // OK only closes the dialog through onSelect.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // replaced by the button's own click listener in onShow
                    }
                })
                .setNegativeButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            // Exit is the only way out besides a valid selection; the activity
                            // decides what exiting does.
                            public void onClick(DialogInterface dialog, int id) {
                                SelectVehicleFragment.this.mCurrentActivity
                                        .onExitClick(dialog);
                            }
                        });
        // The dialog is not cancelable, the back key is swallowed below and outside touches are
        // ignored, so no cancel path reaches the fragment.
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        mVehicleSelectTxt.setText(R.string.vehicleselection);
        mSelectVehicleDialog = builder.create();
        mSelectVehicleDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else
                    return false;
            }
        });

        mSelectVehicleDialog.setCanceledOnTouchOutside(false);
        mSelectVehicleDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.d(TAG, "onShowDialog()");
                mOkButton = mSelectVehicleDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                mOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected item ID is used as an index into the login result's list.
                        // The bounds check makes OK do nothing when that index falls outside the
                        // list.
                        int sel = (int) mSelectVHC.getSelectedItemId();
                        if (sel >= 0
                                && sel < loginResult.getVehicles().size()) {
                            onSelect(loginResult.getVehicles().get(sel));
                        }
                    }
                });

                // OK starts disabled while no list is shown; onVehiclesLoaded enables it once the
                // spinner is filled.
                if (vehicleAdapter == null || vehicleAdapter.getCount() == 0)
                    mOkButton.setEnabled(false);
            }
        });
        return mSelectVehicleDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reuses the vehicles from the login result when present, otherwise fetches them; both
        // paths end in onVehiclesLoaded.
        if (this.loginResult == null || this.loginResult.getVehicles() == null)
            loadVehicles();
        else
            onVehiclesLoaded(this.loginResult.getVehicles());
    }

    /**
     * Shows the waiting text, submits the SELECT_VEHICLE request, then stores the plate, falling
     * back to the vehicle name when the plate is null or empty. The ID is written with commit,
     * which returns only after the write, so the choice is saved before the activity is told the
     * dialog finished.
     */
    private void onSelect(Vehicle v) {
        mProgress.setVisibility(View.VISIBLE);
        mVehicleSelectTxt.setText(R.string.vehiclewait);
        mVehicleSelectTxt.setVisibility(View.VISIBLE);
        mCurrentActivity.submitDriverDataRequest(v.getID(), DriverDataRequest.SELECT_VEHICLE, "");
        String license = v.getLicensePlate();
        if (license == null || license.length() == 0)
            license = v.getName();
        mCurrentActivity.setLicensePlate(license);

        SharedPreferences appSettings = mCurrentActivity.getSharedPreferences(Constants.ONTIME_PREF_FILE, 0);
        SharedPreferences.Editor editor = appSettings.edit();
        editor.putInt(Constants.ONTIME_PREF_VEHICLE, v.getID());
        editor.commit();
        getDialog().dismiss();
        mCurrentActivity.onVehicleSelectDialogFinished(loginResult);
    }

    void loadVehicles() {
        SharedPreferences appSettings = mCurrentActivity.getSharedPreferences(Constants.ONTIME_PREF_FILE, 0);
        // The stored user name defaults to an empty string when absent. The password is the one
        // of this run's login, empty after a restart.
        String userName = appSettings.getString(Constants.ONTIME_PREF_USER, "");
        String password = LoginFragment.sPassword;
        // Without it the driver logs in again, and the vehicle is picked after that login.
        if (password.length() == 0) {
            mSelectVehicleDialog.dismiss();
            mCurrentActivity.showLoginDialog();
            return;
        }
        // Keeps the spinner disabled while the login task runs.
        this.mSelectVHC.setEnabled(false);

        // This fragment is passed as the listener, so the task's result arrives in
        // onAuthenticationResult.
        new UserLoginTask(userName, password,
                mCurrentActivity.getAppVersion(), this).execute();
    }

    void onVehiclesLoaded(List<Vehicle> vhc) {
        // Null and empty lists both take the no-vehicles branch at the end.
        if (vhc != null && vhc.size() != 0) {
            if (vhc.size() != 1) {
                Log.d(TAG, "onVehiclesLoaded: Vehicle count=" + vhc.size());
                vehicleAdapter = new VehicleBaseAdapter(mCurrentActivity, vhc);
                mSelectVHC.setAdapter(vehicleAdapter);
                // The saved vehicle ID defaults to 0 when nothing was stored, and the first
                // vehicle with a matching ID is preselected. For example, saved ID 42 with IDs 7,
                // 42, 9 gives index 1, and no match leaves the spinner at its default. The list
                // searched is the login result's, the same list passed in on both call paths.
                int vhcRef = -1;
                SharedPreferences appSettings = getActivity()
                        .getSharedPreferences(Constants.ONTIME_PREF_FILE, 0);
                vhcRef = appSettings.getInt(Constants.ONTIME_PREF_VEHICLE, 0);
                int index = -1;
                for (int i = 0; i < this.loginResult.getVehicles().size(); i++)
                    if (this.loginResult.getVehicles().get(i).getID() == vhcRef) {
                        index = i;
                        break;
                    }
                if (index >= 0)
                    mSelectVHC.setSelection(index);
                mProgressPanel.setVisibility(View.GONE);
                mSelectVehiclePanel.setVisibility(View.VISIBLE);
                mSelectVHC.setEnabled(true);
                // The button is null until the show listener has run, so it is enabled here only
                // if it already exists; otherwise onShow checks the adapter itself.
                if (mOkButton != null)
                    mOkButton.setEnabled(true);
            } else {
                Log.d(TAG, "onVehiclesLoaded: One vehicle");
                // With one vehicle there is nothing to choose, so it is selected without showing
                // the list.
                onSelect(vhc.get(0));
            }
        } else {
            Log.d(TAG, "onVehiclesLoaded: No vehicles");
            // Confirming the alert closes this dialog and returns to login.
            this.mCurrentActivity.showAlertDialog(R.string.msg_no_vehicles,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            mSelectVehicleDialog.dismiss();
                            mCurrentActivity.showLoginDialog();
                        }
                    });
        }
    }

    /**
     * Replaces the cached result before loading so later OK clicks index the new vehicle list.
     */
    @Override
    public void onAuthenticationResult(LoginResult result) {
        this.loginResult = result;
        onVehiclesLoaded(result.getVehicles());
    }
}
