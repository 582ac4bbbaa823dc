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
    public List<LoginResultPOI> POIs;
    public ArrayList<LoginResultProfile> Profile;

    public LoginResult()
    {
        super();
    }

    /**
     * Copies only four fields, so Vehicles, Settings, POIs and Profile stay null.
     * workhours_timestamp must be non-null for toString.
     */
    public LoginResult(UserStatus mUserStatus) {
        AccountID = mUserStatus.accountId;
        LastWorkHourStatus = mUserStatus.workhours_status;
        LastWorkHourTimeStamp = mUserStatus.workhours_timestamp.toString();
        WorkHoursTot = mUserStatus.workhours_totMin;
    }

    public Number getAccountID() {
        return AccountID;
    }

    public void setAccountID(Number accountID) {
        this.AccountID = accountID;
    }

    public Number getAastWorkHourStatus() {
        // A missing status reads as 3 rather than null.
        return (LastWorkHourStatus == null) ? Integer.valueOf(3) : LastWorkHourStatus;
    }

    public void setAastWorkHourStatus(Number aastWorkHourStatus) {
        this.LastWorkHourStatus = aastWorkHourStatus;
    }

    public String getAastWorkHourTimeStamp() {
        return LastWorkHourTimeStamp;
    }

    public void setAastWorkHourTimeStamp(String aastWorkHourTimeStamp) {
        this.LastWorkHourTimeStamp = aastWorkHourTimeStamp;
    }

    public ArrayList<LoginResultVehicle> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(ArrayList<LoginResultVehicle> vehicles) {
        this.Vehicles = vehicles;
    }

    public Number getWorkHoursTot() {
        // A missing total reads as 0, so callers always get a Number.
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
