/*
 * Holds driver app settings received as a list of name/value Settings and exposes them as typed
 * values. setSettings resets every field to its default and then applies the entries it
 * recognises, so the result depends only on the latest list. Flags are kept as ints, and the IDEM
 * light setting has a third, unset state.
 */
package com.evbezo.ontkernel;

import com.evbezo.model.Settings;

import java.util.List;

public final class AppSettings {

    // Returned settings-names
    public static final String SHOW_TIMES_ON_STOP = "ShowTimesOnStop";
    public static final String SHOW_JOBS_IN_STOP_LIST = "ShowJobsInStopList";
    public static final String SELECT_AFTER_LOGIN = "SelectAfterLogin";
    public static final String DISPATCHER_PHONE_NUMBER = "DispatcherPhone";
    public static final String DRIVER_APP_DYN_CONTENT = "DriverAppDynContent";
    public static final String WAIT_FOR_ACCEPT_REJECT = "WaitForAcceptReject";
    public static final String IDEM_LIGHT = "IDEMLight";

    /**
     * Default restored by resetAll when the matching setting is missing.
     */
    public static final int DEFAULT_DYN_CONTENT = 33061855;
    public static final int SUBMIT_TYPE_ASSIGNVEHICLES = 30;

    // Boolean values
    private int mShowTimesOnStop = 0;
    private int mShowJobsInStopList = 0;
    private int mSelectAfterLogin = 0;

    // String values
    private String mDispatcherPhoneNumber = "";

    // Integer values
    private int mDriverAppDynamicContent = DEFAULT_DYN_CONTENT;
    private int mWaitForAcceptReject = SUBMIT_TYPE_ASSIGNVEHICLES;

    // -1 = not set, 0 = false, 1 = true
    private int mIdemLight = -1;

    public int getShowTimesOnStop() {
        return mShowTimesOnStop;
    }

    public int getShowJobsInStopList() {
        return mShowJobsInStopList;
    }

    public int getSelectAfterLogin() {
        return mSelectAfterLogin;
    }

    public String getDispatcherPhoneNumber() {
        return mDispatcherPhoneNumber;
    }

    public int getDriverAppDynamicContent() {
        return mDriverAppDynamicContent;
    }

    public void setDriverAppDynamicContent(int content) {
        mDriverAppDynamicContent = content;
    }

    /**
     * Names match ignoring case, and unknown names are ignored. When a name repeats, the later
     * entry wins. A value that Integer.parseInt cannot read throws NumberFormatException, which
     * leaves the earlier entries applied and the rest at their defaults.
     */
    public void setSettings(List<Settings> settings) {

        mDriverAppDynamicContent = DEFAULT_DYN_CONTENT; // If none, set default
        resetAll();
        for (Settings each : settings) {
            if (each.getName().equalsIgnoreCase(SHOW_TIMES_ON_STOP)) {
                mShowTimesOnStop = (each.getValue() != null) ? Integer.parseInt(each.getValue()) : 0;
            } else if (each.getName().equalsIgnoreCase(SHOW_JOBS_IN_STOP_LIST)) {
                mShowJobsInStopList = (each.getValue() != null) ? Integer.parseInt(each.getValue()) : 0;
            } else if (each.getName().equalsIgnoreCase(SELECT_AFTER_LOGIN)) {
                mSelectAfterLogin = (each.getValue() != null) ? Integer.parseInt(each.getValue()) : 0;
            } else if (each.getName().equalsIgnoreCase(DISPATCHER_PHONE_NUMBER)) {
                mDispatcherPhoneNumber = (each.getValue() != null) ? each.getValue() : "";
            } else if (each.getName().equalsIgnoreCase(DRIVER_APP_DYN_CONTENT)) {
                mDriverAppDynamicContent = (each.getValue() != null) ? Integer.parseInt(each.getValue()) : DEFAULT_DYN_CONTENT;
            } else if (each.getName().equalsIgnoreCase(WAIT_FOR_ACCEPT_REJECT)) {
                // A null value keeps the current value, which after resetAll is
                // SUBMIT_TYPE_ASSIGNVEHICLES.
                mWaitForAcceptReject = (each.getValue() != null) ? Integer.parseInt(each.getValue()) : mWaitForAcceptReject;
            } else if (each.getName().equalsIgnoreCase(IDEM_LIGHT)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "True"
                // becomes 1, any other text such as "yes" becomes 0, and a null value leaves -1.
                mIdemLight = (each.getValue() != null) ? Boolean.parseBoolean(each.getValue()) ? 1 : 0 : -1;
            }
        }
    }

    private void resetAll() {
        mShowTimesOnStop = 0;
        mShowJobsInStopList = 0;
        mSelectAfterLogin = 0;
        mDispatcherPhoneNumber = "";
        mDriverAppDynamicContent = DEFAULT_DYN_CONTENT;
        mWaitForAcceptReject = SUBMIT_TYPE_ASSIGNVEHICLES;
        mIdemLight = -1;
    }

    public int getWaitForAcceptReject() {
        return mWaitForAcceptReject;
    }

    public boolean isIdemLight() {
        return mIdemLight == 1;
    }
    /**
     * The button shows whenever the setting arrived with a value, true or false, while isIdemLight
     * needs the value to be 1.
     */
    public boolean showIdemBtn() {
        return mIdemLight != -1;
    }
}
