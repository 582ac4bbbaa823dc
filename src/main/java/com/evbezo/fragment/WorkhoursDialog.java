/*
 * Shows a dialog where a driver starts, pauses and stops work on a tour and sees running work and
 * pause totals. The tour id and a LoginResult arrive in the arguments bundle, and onCreateDialog
 * reads them, clears the totals if the last status change predates the current day, builds the
 * views and wires the buttons. Each button folds the minutes of the running segment into the
 * LoginResult, sets the new status, sends a WORKHOUR_CHANGE request through the host BaseActivity
 * and redraws through updateWorkhours. A CountDownTimer also calls updateWorkhours every 30
 * seconds, and on dismissal the timer is cancelled and the changed LoginResult is handed back to
 * the host.
 */
package com.evbezo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evbezo.logisticsapi.Utilities;
import com.evbezo.model.LoginResult;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.ontkernel.R;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class WorkhoursDialog extends DialogFragment {


    /**
     * Host activity, set in onAttach; used to send driver requests, reach the input method service
     * and receive the final LoginResult in onDismiss.
     */
    private BaseActivity mBaseActivity;
    private AlertDialog mActivityDialog;
    private View mActivityDialogView, mActivityTitleView;


    /**
     * Working state shared by every handler: a status code (0 idle, 1 working, 2 paused), the
     * start timestamp of the running segment, and the work and pause totals in whole minutes.
     */
    private LoginResult mLoginResult;
    private int mTourID;
    /**
     * Kept so onDismiss can cancel the refresh timer; it stays null until onCreateDialog starts
     * it.
     */
    private CountDownTimer mUpdaterTimer;

    /**
     * Keys of the arguments bundle written by newInstance and read in onCreateDialog.
     */
    private static String LOGIN_DATA = "loginData";
    private static String TOUR_ID = "tourID";

    /**
     * Stores the tour id and login data as fragment arguments rather than fields, so
     * onCreateDialog can read them back from getArguments.
     */
    public static WorkhoursDialog newInstance( int tourID, LoginResult loginResult) {
        WorkhoursDialog frag = new WorkhoursDialog();

        Bundle args = new Bundle();
        args.putInt(TOUR_ID, tourID );
        args.putParcelable(LOGIN_DATA, loginResult);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BaseActivity
        try {
            // A host of another type makes the cast fail, and the rethrown exception stops the
            // attach.
            mBaseActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
            // The activity is not a BaseActivity, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mLoginResult must not be null after this, because every click handler, mustResetTime and
        // updateWorkhours dereference it.
        mTourID = getArguments().getInt(TOUR_ID);
        mLoginResult =  getArguments().getParcelable(LOGIN_DATA);



        // Runs before any view is built, so the first draw already shows the cleared totals of a
        // new day.
        if (mustResetTime()){
            resetTime();
        }


        /**
         * create and show the activity dialog
         */
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        mActivityDialogView = View.inflate(getActivity(),
                R.layout.workhours_dialog, null);
        b.setView(mActivityDialogView).setCancelable(false);

        mActivityTitleView = View.inflate(getActivity(),
                R.layout.alert_dialog_title, null);
        b.setCustomTitle(mActivityTitleView);

        mActivityDialog = b.create();

        /**
         * initial activity dialog display
         */
        ((TextView) mActivityTitleView.findViewById(R.id.warning))
                .setText(R.string.activitynone);


        // This runs for 10 minutes (600000 ms) and refreshes the totals every 30 s, then closes
        // the dialog if it is still open. onDismiss cancels it however the dialog is closed.
        final CountDownTimer updaterTimer = new CountDownTimer(600000, 30000) {
            // The check covers a dialog already closed by the close button or in some other way
            // before the ten minutes ran out.
            @Override
            public void onFinish() {
                if ((mActivityDialog != null) && (mActivityDialog.isShowing()))
                    mActivityDialog.dismiss();
            }

            @Override
            public void onTick( long millisUntilFinished ) {
                // Redraws so the minutes of a running work or pause segment keep growing on screen
                // without a button press.
                updateWorkhours();
            }
        };


        /**
         * adjust dialog close button
         */
        mActivityTitleView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelled here as well as in onDismiss, so no tick can redraw between the click
                // and the dismissal.
                updaterTimer.cancel();
                mActivityDialog.dismiss();
            }
        });

        /**
         * adjust dialog play button (work start)
         */
        ((Button) mActivityDialogView.findViewById(R.id.play))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // if the last workhour activity was pause, then compute the total pause time
                        if( mLoginResult.getLastWorkhourStatus() == 2 ){
                            DateTime now = Utilities.GetNowUTC();
                            DateTime lastChangeTimestamp = new DateTime(mLoginResult.getLastWorkhoursTimestamp());
                            Duration duration = new Duration(lastChangeTimestamp, now);
                            // getStandardMinutes truncates, so a pause of 4 min 59 s adds only 4,
                            // and the leftover seconds of each closed segment are dropped.
                            mLoginResult.setPauseTot( mLoginResult.getPauseTot() + (int)(duration.getStandardMinutes()));
                        }
                        // A running work segment keeps its start, so its minutes are not lost.
                        if( mLoginResult.getLastWorkhourStatus() != 1 )
                            mLoginResult.setLastWorkhoursTimestamp( Utilities.GetNowUTCDate() );
                        // The status is set only after the totals, so the checks above still see
                        // the previous status.
                        mLoginResult.setLastWorkhourStatus( 1 );
                        // The request only reports the change; the totals stay in mLoginResult and
                        // reach the host through onDismiss.
                        mBaseActivity.submitDriverDataRequest(mTourID, DriverDataRequest.WORKHOUR_CHANGE, "START");
                        // Manual time entry is offered only while idle, the same rule
                        // updateWorkhours applies for status 1.
                        mActivityDialogView.findViewById(R.id.llEditTime).setVisibility(View.INVISIBLE);
                        updateWorkhours();
                    }
                });

        /**
         * adjust dialog pause button
         */
        ((Button) mActivityDialogView.findViewById(R.id.pause))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if( mLoginResult.getLastWorkhourStatus() == 1 ){
                            DateTime now = Utilities.GetNowUTC();
                            DateTime lastChangeTimestamp = new DateTime(mLoginResult.getLastWorkhoursTimestamp());
                            Duration duration = new Duration(lastChangeTimestamp, now);
                            // The running work segment is added to the total only when leaving
                            // status 1; pressing pause while already paused keeps the running
                            // pause segment and its start.
                            mLoginResult.setWorkhoursTot( mLoginResult.getWorkhoursTot() + (int)(duration.getStandardMinutes()));
                        }
                        // A new pause segment starts now unless a pause is already running.
                        if( mLoginResult.getLastWorkhourStatus() != 2 )
                            mLoginResult.setLastWorkhoursTimestamp( Utilities.GetNowUTCDate() );
                        mLoginResult.setLastWorkhourStatus( 2 );
                        // Reports the pause even when the status was already 2, so pressing pause
                        // twice sends two requests.
                        mBaseActivity.submitDriverDataRequest(mTourID, DriverDataRequest.WORKHOUR_CHANGE, "PAUSE");
                        mActivityDialogView.findViewById(R.id.llEditTime).setVisibility(View.INVISIBLE);
                        updateWorkhours();
                    }
                });

        /**
         * adjust dialog stop button
         */
        ((Button) mActivityDialogView.findViewById(R.id.stopactivity))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stop closes whichever segment is running; from status 0 neither branch
                        // runs and only the request is sent again.
                        if( mLoginResult.getLastWorkhourStatus() == 1 ){
                            DateTime now = Utilities.GetNowUTC();
                            DateTime lastChangeTimestamp = new DateTime(mLoginResult.getLastWorkhoursTimestamp());
                            Duration duration = new Duration(lastChangeTimestamp, now);
                            mLoginResult.setWorkhoursTot( mLoginResult.getWorkhoursTot() + (int)(duration.getStandardMinutes()));
                        }
                        if( mLoginResult.getLastWorkhourStatus() == 2 ){
                            DateTime now = Utilities.GetNowUTC();
                            DateTime lastChangeTimestamp = new DateTime(mLoginResult.getLastWorkhoursTimestamp());
                            Duration duration = new Duration(lastChangeTimestamp, now);
                            mLoginResult.setPauseTot( mLoginResult.getPauseTot() + (int)(duration.getStandardMinutes()));
                        }
                        // The timestamp is left at the start of the closed segment, which is
                        // harmless because updateWorkhours adds no running minutes in status 0 and
                        // play sets a fresh start.
                        mLoginResult.setLastWorkhourStatus( 0 );
                        mBaseActivity.submitDriverDataRequest(mTourID, DriverDataRequest.WORKHOUR_CHANGE, "STOP");
                        // Idle is the only status that shows the time entry row, matching case 0
                        // in updateWorkhours.
                        mActivityDialogView.findViewById(R.id.llEditTime).setVisibility(View.VISIBLE);
                        updateWorkhours();
                    }
                });

        ((Button) mActivityDialogView.findViewById(R.id.btn_edit_time))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String strHoursEntered = ((TextView)mActivityDialogView.findViewById(R.id.txt_hours)).getText().toString();
                        double dblHoursEntered = 0;
                        int minutesEntered = 0;
                        if( strHoursEntered.length() > 0) {
                            try{
                                // A decimal comma is read as a point, so "1,5" is 1.5 hours.
                                dblHoursEntered = Double.parseDouble( strHoursEntered.replace(',', '.') );
                            } catch ( Exception ex ){
                                return; // not a number: nothing is sent
                            }
                        } else {
                            return; // nothing entered: nothing is sent
                        }
                        // The text is in hours and is sent as whole minutes, so "1.5" gives 90 and
                        // "0.01" gives 0.
                        minutesEntered = (int)( dblHoursEntered * 60 );

                        // Hides the soft keyboard opened for the hours field before the toast is
                        // shown.
                        InputMethodManager imm = (InputMethodManager) mBaseActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((TextView)mActivityDialogView.findViewById(R.id.txt_hours)).getWindowToken(), 0);

                        Toast.makeText(mBaseActivity, getString(R.string.time_entered_sent), Toast.LENGTH_LONG).show();

                        // For example, "1,5" becomes 1.5 hours and is sent as "UPDATE 90"; the
                        // local totals in mLoginResult are not changed by this entry.
                        String txtToSubmit = "UPDATE " + minutesEntered;
                        mBaseActivity.submitDriverDataRequest(mTourID, DriverDataRequest.WORKHOUR_CHANGE, txtToSubmit);
                    }
                });


        // Shown before the timer starts, so onFinish finds the dialog showing unless it was closed
        // in the meantime.
        mActivityDialog.show();
        // Stored for onDismiss; the close button's listener cancels the same object through the
        // final local.
        mUpdaterTimer = updaterTimer;
        updaterTimer.start();
        // Draws the current status and totals once right away instead of waiting for the timer.
        updateWorkhours();
        return (mActivityDialog);
    }

    /**
     * Starts the day idle with zero totals, and the timestamp set to now keeps mustResetTime false
     * until the next day begins.
     */
    private void resetTime() {
        mLoginResult.setWorkhoursTot(0);
        mLoginResult.setPauseTot(0);
        mLoginResult.setLastWorkhourStatus(0);
        mLoginResult.setLastWorkhoursTimestamp(new Date());
    }

    /**
     * true if the last status change happened before the start of the current (UTC) day
     */
    private boolean mustResetTime() {
        DateTime now = Utilities.GetNowUTC();
        DateTime lastChangeTimestamp = new DateTime(mLoginResult.getLastWorkhoursTimestamp());
        Duration duration = new Duration(lastChangeTimestamp, now);
        // Compares the seconds since the last change with the seconds elapsed today: at 08:00
        // today (28800 s) a change at 23:00 yesterday is 32400 s old, so it resets, while a change
        // at 07:00 today is 3600 s old and does not.
        return duration.getStandardSeconds() > now.getSecondOfDay();

    }

    /**
     * update workhours if dialog is displayed
     */
    private void updateWorkhours() {


        // Returns without effect if called before onCreateDialog has built the views.
        if ((mActivityDialogView == null) || (mActivityDialog == null)) {
            return;
        }
        String timeFormat = mActivityDialogView.getContext().getString(
                R.string.time_format);

        Button playButton = (Button) mActivityDialogView.findViewById(R.id.play);
        Button pauseButton = (Button) mActivityDialogView
                .findViewById(R.id.pause);
        Button stopButton = (Button) mActivityDialogView
                .findViewById(R.id.stopactivity);

        TextView playWorkhour = (TextView) mActivityDialogView
                .findViewById(R.id.txt_play);
        TextView pauseWorkhour = (TextView) mActivityDialogView
                .findViewById(R.id.txt_pause);
        TextView title = (TextView) mActivityTitleView.findViewById(R.id.title);

        // Highlights the button of the current status with its hi drawable and dims the others; an
        // unknown status changes no icon or title, but the totals below are still drawn.
        switch ( mLoginResult.getLastWorkhourStatus() ) {
            // not working
            case 0:
                playButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_low, 0);
                pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pause_low, 0);
                stopButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_hi, 0);
                mActivityDialogView.findViewById(R.id.llEditTime).setVisibility(View.VISIBLE);
                title.setText(R.string.activitynone);
                break;
            // work has been started
            case 1:
                playButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_hi, 0);
                pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pause_low, 0);
                stopButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_low, 0);
                mActivityDialogView.findViewById(R.id.llEditTime).setVisibility(View.INVISIBLE);
                title.setText(R.string.activitywork);
                break;

            // work is on pause
            case 2:
                playButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.start_low, 0);
                pauseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pause_hi, 0);
                stopButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.stop_low,0);
                mActivityDialogView.findViewById(R.id.llEditTime).setVisibility(View.INVISIBLE);
                title.setText( R.string.activitybreak );
                break;
        }

        DateTime now = Utilities.GetNowUTC();
        DateTime lastChangeTimestamp = new DateTime( mLoginResult.getLastWorkhoursTimestamp() );
        Duration duration = new Duration(lastChangeTimestamp, now);

        // The running segment's minutes are added to the matching total for display only;
        // mLoginResult is unchanged until a button closes the segment.
        long durationMinutes = duration.getStandardMinutes();
        int totalWorkMinutes = mLoginResult.getWorkhoursTot();
        int totalPauseMinutes = mLoginResult.getPauseTot();

        // if the last status is break, then update the total pause minutes (not yet saved in the db)
        if( mLoginResult.getLastWorkhourStatus() == 2)
            totalPauseMinutes += durationMinutes;
        if( mLoginResult.getLastWorkhourStatus() == 1)
            totalWorkMinutes += durationMinutes;



        // Totals are whole minutes split into hours and minutes, so 135 minutes is passed to
        // time_format as 2 and 15.
        playWorkhour.setText(String.format(timeFormat, totalWorkMinutes / 60, totalWorkMinutes % 60));
        pauseWorkhour.setText(String.format(timeFormat, totalPauseMinutes / 60, totalPauseMinutes % 60));

    }

    @Override
    public void onDismiss(DialogInterface dialog){
        // The null check covers a dismissal before onCreateDialog stored the timer.
        if (mUpdaterTimer != null)
            mUpdaterTimer.cancel();
        // Hands the locally updated status and totals back to the host on every close, whether by
        // the close button or by the timer's onFinish.
        mBaseActivity.updateWorkhours( mLoginResult);
        super.onDismiss(dialog);
    }
}
