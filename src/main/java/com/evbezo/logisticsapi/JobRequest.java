/*
 * Request record with string destination, location, extra info and time fields, plus a shipment id
 * and a DateTime timestamp. getTime turns the raw Time string into a DateTime through
 * Utilities.UtcToGermany and caches the result.
 */
package com.evbezo.logisticsapi;

import org.joda.time.DateTime;

public class JobRequest {
    private String Destination;
    private DateTime mTime;
    private DateTime mTimeStamp;
    private String Time;
    private String Location;
    private String ExtraInfo;
    private int ShipmentId;

    public String getLocation() {
        return Location;
    }

    public void setLocation(String mLocation) {
        this.Location = mLocation;
    }

    public String getExtraInfo() {
        return ExtraInfo;
    }

    public void setExtraInfo(String mExtraInfo) {
        this.ExtraInfo = mExtraInfo;
    }

    public int getShipmentID() {
        return ShipmentId;
    }

    public void setShipmentID(int mShipmentID) {
        this.ShipmentId = mShipmentID;
    }

    public DateTime getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(DateTime mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public DateTime getTime() {
        // Converted on the first call and cached in mTime, after which Time is not read again. If
        // the conversion returns null, it is retried on the next call.
        if (mTime == null) {
            mTime = Utilities.UtcToGermany(Time);
        }
        return mTime;
    }

    public String getDestination() {
        return Destination;
    }

    public void setDestination(String destination) {
        this.Destination = destination;
    }
}
