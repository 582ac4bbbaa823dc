/*
 * Models one delivery stop that Gson fills from JSON through the annotated keys, that Android
 * components pass around as a Parcelable, and that can hold a route polyline parsed by a
 * StopRouteAsyncTask. The getters turn missing boxed values into 0, false or an empty string, so
 * callers get no null for ID, sort order, status, signature timestamp or the flags. The parcel
 * constructor and writeToParcel must read and write fields in the same order. Route parsing starts
 * in lazyParseRoute, which hands this stop to the task as its callback. onRouteParsed then stores
 * the points and notifies the registered RouteToStopListener.
 */
package com.evbezo.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.evbezo.background_workers.RouteToStopListener;
import com.evbezo.background_workers.StopRouteAsyncTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Stop implements Parcelable, StopRouteAsyncTask.OnRouteParsedListener {

    /**
     * Status codes checked by getCompleted and getViewEnabled. The values are not contiguous, so
     * test each code by its constant and not by a range.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_AT_STOP = 9;
    public static final int STATUS_PROBLEM = 2;

    /**
     * Rebuilds a Stop through the parcel constructor for Parcel readers such as readParcelable or
     * readTypedList.
     */
    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel source) {
            return new Stop(source);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /**
     * Boxed types let Gson leave a field null when its key is absent from the JSON. The getters
     * below map those nulls to defaults.
     */
    @SerializedName("ID")
    private Integer mID;
    @SerializedName("Name")
    private String mName;
    @SerializedName("ScheduledArrival")
    private Date mScheduledArrival;
    @SerializedName("ScheduledDeparture")
    private Date mScheduledDeparture;

    @SerializedName("Comment")
    private String mComment;
    @SerializedName("Phone1")
    private String mPhone1;
    @SerializedName("Phone2")
    private String mPhone2;
    @SerializedName("RefID")
    private String mRefID;
    @SerializedName("Signature")
    private String mSignature;
    @SerializedName("SignatureTimestamp")
    private String mSignatureTimestamp;
    /**
     * Carried through JSON and the parcel, but getCompleted does not read it and looks at the
     * status only.
     */
    @SerializedName("Completed")
    private Boolean mCompleted;
    @SerializedName("SignatureCompulsory")
    private Boolean mSignatureCompulsory;
    @SerializedName("SortOrder")
    private Integer mSortOrder;
    @SerializedName("Status")
    private Integer mStatus;
    @SerializedName("AskForSignature")
    private Boolean mAskForSignature;
    @SerializedName("Changed")
    private Boolean mChanged;
    @SerializedName("DriverComment")
    private String mDriverComment;
    @SerializedName("RefTime")
    private Date mRefTime;
    @SerializedName("Location")
    private Location mLocation;
    @SerializedName("Changes")
    private Integer mChanges;
    @SerializedName("CheckList")
    private String mChecklist;
    @SerializedName("DriverTasks")
    private List<Task> mTasks;

    /**
     * Not parceled, and every constructor starts it at false, so a stop rebuilt from a parcel
     * loses the flag.
     */
    private boolean mIsFirstLastStop;

    //temporarily holds the lat/lng's of the polyline connecting the previous stop with this stop
    private List<LatLng> mRoute;

    /**
     * Receives onRouteTaskFinished once onRouteParsed has stored the route. It is not parceled.
     */
    private RouteToStopListener mListener;

    public Stop() {
        mIsFirstLastStop = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
     * be added at the same position on the other, or every later value is read from the wrong
     * slot. Booleans come back as bytes, and any non-zero byte means true.
     */
    public Stop(Parcel source) {
        mIsFirstLastStop = false;
        mID = source.readInt();
        mScheduledArrival = new Date(source.readLong());
        mScheduledDeparture = new Date(source.readLong());
        mName = source.readString();
        mComment = source.readString();
        mPhone1 = source.readString();
        mPhone2 = source.readString();
        mRefID = source.readString();
        mSignature = source.readString();
        mSignatureTimestamp = source.readString();
        mCompleted = source.readByte() != 0;
        mSignatureCompulsory = source.readByte() != 0;
        mSortOrder = source.readInt();
        mStatus = source.readInt();
        mAskForSignature = source.readByte() != 0;
        mChanged = source.readByte() != 0;
        mDriverComment = source.readString();
        mRefTime = new Date(source.readLong());
        // Pairs with writeValue, which tags the value with its type so a null Location survives
        // the round trip. The app's class loader is needed to find the Location class.
        mLocation = (Location) source.readValue(Location.class.getClassLoader());
        mChanges = source.readInt();
        mChecklist = source.readString();
        // readTypedList fills an existing list, so an empty one is created first.
        mTasks = new ArrayList<>();
        source.readTypedList(mTasks, Task.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeLong(mScheduledArrival.getTime());
        dest.writeLong(mScheduledDeparture.getTime());
        dest.writeString(mName);
        dest.writeString(mComment);
        dest.writeString(mPhone1);
        dest.writeString(mPhone2);
        dest.writeString(mRefID);
        dest.writeString(mSignature);
        dest.writeString(mSignatureTimestamp);
        dest.writeByte((byte) (mCompleted ? 1 : 0));
        dest.writeByte((byte) (mSignatureCompulsory ? 1 : 0));
        dest.writeInt(mSortOrder);
        dest.writeInt(mStatus);
        dest.writeByte((byte) (mAskForSignature ? 1 : 0));
        dest.writeByte((byte) (mChanged ? 1 : 0));
        dest.writeString(mDriverComment);
        dest.writeLong(mRefTime.getTime());
        dest.writeValue(mLocation);
        dest.writeInt(mChanges);
        dest.writeString(mChecklist);
        dest.writeTypedList(mTasks);
    }


    /**
     * Returns 0 when Gson left the ID null.
     */
    public int getID() {
        return mID != null ? mID : 0;
    }

    public void setID(int id) {
        mID = id;
    }

    public Date getScheduledArrival() {
        return mScheduledArrival;
    }

    public void setScheduledArrival(Date scheduledArrival) {
        mScheduledArrival = scheduledArrival;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Date getScheduledDeparture() {
        return mScheduledDeparture;
    }

    public void setScheduledDeparture(Date scheduledDeparture) {
        mScheduledDeparture = scheduledDeparture;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getPhone1() {
        return mPhone1;
    }

    public void setPhone1(String phone1) {
        mPhone1 = phone1;
    }

    public String getPhone2() {
        return mPhone2;
    }

    public void setPhone2(String phone2) {
        mPhone2 = phone2;
    }

    public String getRefID() {
        return mRefID;
    }

    public void setRefID(String refID) {
        mRefID = refID;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    /**
     * Returns an empty string, not null, when no timestamp was set.
     */
    public String getSignatureTimestamp() {
        return mSignatureTimestamp != null ? mSignatureTimestamp : "";
    }

    public void setSignatureTimestamp(String signatureTimestamp) {
        mSignatureTimestamp = signatureTimestamp;
    }

    /**
     * True only for STATUS_COMPLETED. A null status reads as 0 (STATUS_NEW) and gives false.
     */
    public boolean getCompleted() {
        return (getStatus() == STATUS_COMPLETED);
    }

    public boolean isSignatureCompulsory() {
        // A missing flag counts as false, and askForSignature and getChanged below follow the same
        // rule.
        return mSignatureCompulsory != null ? mSignatureCompulsory : false;
    }

    public void setSignatureCompulsory(boolean signatureCompulsory) {
        mSignatureCompulsory = signatureCompulsory;
    }

    public int getSortOrder() {
        return mSortOrder != null ? mSortOrder : 0;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public int getStatus() {
        return mStatus != null ? mStatus : 0;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean askForSignature() {
        return mAskForSignature != null ? mAskForSignature : false;
    }

    public void setAskForSignature(boolean askForSignature) {
        mAskForSignature = askForSignature;
    }

    public boolean getChanged() {
        return mChanged != null ? mChanged : false;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public String getDriverComment() {
        return mDriverComment;
    }

    public void setDriverComment(String driverComment) {
        mDriverComment = driverComment;
    }

    public Date getRefTime() {
        return mRefTime;
    }

    public void setRefTime(Date refTime) {
        mRefTime = refTime;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public List<Task> getTasks() {
        return mTasks;
    }

    public void setTasks(List<Task> tasks) {
        mTasks = tasks;
    }

    //store the route to this stop temporarily
    public void setRouteTo(List<LatLng> routeTo) {
        mRoute = routeTo;
    }

    public List<LatLng> getRouteTo() {
        return mRoute;
    }

    public boolean hasTasks() {
        return mTasks != null && !mTasks.isEmpty();
    }

    /**
     * True for STATUS_AT_STOP (9) or STATUS_PROBLEM (2), and false for new, completed or any other
     * code.
     */
    public boolean getViewEnabled() {
        return getStatus() == STATUS_AT_STOP || getStatus() == STATUS_PROBLEM;
    }

    public boolean isFirstLastStop() {
        return mIsFirstLastStop;
    }

    public void setFirstLastStop(boolean firstLastStop) {
        mIsFirstLastStop = firstLastStop;
    }

    public Integer getChanges() {
        return mChanges;
    }

    public void setChanges(Integer changes) {
        mChanges = changes;
    }

    /**
     * Always appends both separators, so each phone keeps its position even when empty: phone1 "A"
     * with phone2 null gives "A::::".
     */
    public String getPhoneNumbersAsString() {
        StringBuilder s = new StringBuilder();
        s.append(mPhone1 != null ? mPhone1 : "");
        s.append("::");
        s.append(mPhone2 != null ? mPhone2 : "");
        s.append("::");
        return s.toString();
    }

    /**
     * Starts the task with this stop as its OnRouteParsedListener, then records the listener that
     * onRouteParsed will notify. A later call replaces the earlier listener.
     */
    public void lazyParseRoute(String polyline, RouteToStopListener listener) {
        new StopRouteAsyncTask(this).execute(polyline);
        mListener = listener;
    }

    /**
     * Callback from StopRouteAsyncTask. It replaces any stored route with the parsed points and,
     * only when a listener was registered, tells it the route is ready.
     */
    @Override
    public void onRouteParsed(List<LatLng> result) {
        mRoute = result;
        if (mListener != null) {
            mListener.onRouteTaskFinished();
        }
    }

    /**
     * Copies at most the first two entries into phone1 and phone2. Null or empty input changes
     * nothing, and a one-element list leaves phone2 as it was.
     */
    public void setPhoneNumbers(List<String> phonenumbers) {
        if (phonenumbers != null) {
            if (phonenumbers.size() > 0) {
                setPhone1(phonenumbers.get(0));

                if (phonenumbers.size() > 1) {
                    setPhone2(phonenumbers.get(1));
                }
            }
        }
    }

    /**
     * Builds a fresh list on each call holding only the non-null phones. It has 0 to 2 entries, so
     * a single entry may be either phone.
     */
    public List<String> getPhoneNumbers() {
        List<String> phoneNumbers = new ArrayList<>();
        if (mPhone1 != null) {
            phoneNumbers.add(mPhone1);
        }

        if (mPhone2 != null) {
            phoneNumbers.add(mPhone2);
        }

        return phoneNumbers;
    }

    /**
     * Returns one opaque colour for a completed stop and another for every other status, chosen
     * through getCompleted.
     */
    public int getColorForStopStatus() {
        if (getCompleted()) {
            return Color.argb(0xFF, 0x44, 0xAA, 0x00);
        } else {
            return Color.argb(0xFF, 0x3e, 0x30, 0x82);
        }
    }

    public String getChecklist() {
        return mChecklist;
    }

    public void setChecklist(String mChecklist) {
        this.mChecklist = mChecklist;
    }
}
