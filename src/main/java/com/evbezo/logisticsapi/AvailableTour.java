/*
 * Tour record whose fields Gson maps from the keys ID, Name and ScheduledStart; only the id and
 * name have getters.
 */
package com.evbezo.logisticsapi;

import com.google.gson.annotations.SerializedName;

public class AvailableTour {
    @SerializedName("ID")
    private int mId;

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    @SerializedName("Name")
    private String mName;

    @SerializedName("ScheduledStart")
    private String mScheduledStart;
}
