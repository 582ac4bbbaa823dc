/*
 * Plain holder for one driver data request. Its public fields are set directly, and its database
 * id stays -1 until setDbID assigns one.
 */
package com.evbezo.ontkernel;

public class DriverDataRequest {
    public String content = "";
    public String accountGUID;
    public int refId;
    public int type;
    public String timeStamp = "";
    public int accountId;
    public double lat;
    public double lng;

    private int dbID = -1;

    public static final int TOUR_DOWNLOADED = 80;
    public static final int WORKHOUR_CHANGE = 60;
    public static final int SELECT_VEHICLE = 30;
    public static final int TAXI = 500;
    public static final int CHANGE_TOUR = 190;

    public DriverDataRequest() {}

    public int getDbID() {
        return dbID;
    }

    public void setDbID(int id) {
        this.dbID = id;
    }
}
