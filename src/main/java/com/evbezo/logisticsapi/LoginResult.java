/*
 * Login response record with public fields for the account, work-hour state, vehicles, settings,
 * points of interest and profiles. It can be built empty or from a UserStatus, and two getters
 * substitute defaults when their value is missing.
 */
package com.evbezo.logisticsapi;

import com.evbezo.ontkernel.UserStatus;

import java.util.ArrayList;
import java.util.List;

class LoginResult {
    public Number AccountID;
    public Number LastWorkHourStatus;
    public String LastWorkHourTimeStamp;
    public ArrayList<LoginResultVehicle> Vehicles;
    public Number WorkHoursTot;
    public ArrayList<LoginResultSetting> Settings;
    /**
     * Has no getter or setter, so it is read through the public field.
     */
    public List<LoginResultPOI> POIs;
    public ArrayList<LoginResultProfile> Profile;

    public LoginResult()
    {
        super();
    }

    /**
     * Copies only the account id and the three work-hour values, leaving the vehicle, setting, POI
     * and profile lists null. workhours_timestamp must be non-null, or toString throws.
     */
    public LoginResult(UserStatus userStatus) {
        AccountID = userStatus.accountId;
        LastWorkHourStatus = userStatus.workhours_status;
        LastWorkHourTimeStamp = userStatus.workhours_timestamp.toString();
        WorkHoursTot = userStatus.workhours_totMin;
    }

    public Number getAccountID() {
        return AccountID;
    }

    public void setAccountID(Number accountID) {
        this.AccountID = accountID;
    }

    public Number getLastWorkHourStatus() {
        // A missing status reads back as 3 rather than null.
        return (LastWorkHourStatus == null) ? Integer.valueOf(3) : LastWorkHourStatus;
    }

    public void setLastWorkHourStatus(Number lastWorkHourStatus) {
        this.LastWorkHourStatus = lastWorkHourStatus;
    }

    public String getLastWorkHourTimeStamp() {
        return LastWorkHourTimeStamp;
    }

    public void setLastWorkHourTimeStamp(String lastWorkHourTimeStamp) {
        this.LastWorkHourTimeStamp = lastWorkHourTimeStamp;
    }

    public ArrayList<LoginResultVehicle> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(ArrayList<LoginResultVehicle> vehicles) {
        this.Vehicles = vehicles;
    }

    public Number getWorkHoursTot() {
        // A missing total reads back as 0.
        return (WorkHoursTot == null) ? Integer.valueOf(0) : WorkHoursTot;
    }

    public void setWorkHoursTot(Number workHoursTot) {
        this.WorkHoursTot = workHoursTot;
    }

    public ArrayList<LoginResultSetting> getSettings() {
        return Settings;
    }

    public ArrayList<LoginResultProfile> getProfile() {
        return Profile;
    }

    public void setProfile(ArrayList<LoginResultProfile> profile) {
        this.Profile = profile;
    }
}
