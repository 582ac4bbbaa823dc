/*
 * Holds a feed entry (message, alarm, note, truck info or job request) that Gson fills from JSON
 * keys and that is passed between components as a Parcelable. Boxed fields keep "absent" apart
 * from zero, while the getters turn null into 0, 1.0 or another default. Display helpers build a
 * title, an icon and an age or distance line from the type code and position; update merges a
 * newer copy into this one, isSame decides whether two entries are the same item, and updateStatus
 * moves entries to the archived status 3. compareTo orders newest first, falling back to the
 * reverse sort order when a timestamp is missing.
 */
package com.evbezo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evbezo.ontkernel.R;
import com.evbezo.utils.GeoHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

public class Feed implements Parcelable, Comparable<Feed> {
    public static final int TYPE_TRUCK_INFO = 20;

    public static final int TYPE_JOB_REQUEST = 30;

    public static final int TYPE_ALARM = 6;

    public static final int TYPE_NOTE = 7;

    /**
     * Android rebuilds Feeds from a Parcel through this creator and the Parcel constructor.
     */
    public static final Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel source) {
            return new Feed(source);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    @SerializedName("ID")
    private Integer mID;
    @SerializedName("Type")
    private Integer mType;
    @SerializedName("TimeStamp")
    private Date mTimeStamp;
    @SerializedName("Expiry")
    private Date mExpiry;
    @SerializedName("Title")
    private String mTitle;
    @SerializedName("Message")
    private String mMessage;
    @SerializedName("Lat")
    private Double mLat;
    @SerializedName("Lng")
    private Double mLng;
    @SerializedName("IconURL")
    private String mIconURL;
    @SerializedName("BinaryContent")
    private String mBinaryContent;
    @SerializedName("RefID")
    private String mRefID;
    /// to flip sort order
    @SerializedName("RevSortOrder")
    private Integer mRevSortOrder;
    @SerializedName("Status")
    private Integer mStatus;
    @SerializedName("TimeShown")
    private Boolean mTimeShow;
    @SerializedName("StretchFactor")
    private Float mStretchFactor;

    /**
     * Not written to the parcel, so a Feed rebuilt from a Parcel has no stop; call setStop before
     * getTitle if a note should name its stop.
     */
    private Stop mStop;

    public Feed() {
    }

    public Feed(Parcel source) {
        // The read order must match writeToParcel exactly; a new field has to be added at the same
        // position in both.
        mID = (Integer) source.readValue(null);
        mType = (Integer) source.readValue(null);
        mTimeStamp = (Date) source.readValue(null);
        mExpiry = (Date) source.readValue(null);
        mTitle = source.readString();
        mMessage = source.readString();
        mLat = (Double) source.readValue(null);
        mLng = (Double) source.readValue(null);
        mIconURL = source.readString();
        mBinaryContent = source.readString();
        mRefID = source.readString();
        mRevSortOrder = (Integer) source.readValue(null);
        mStatus = (Integer) source.readValue(null);
        // Boxed fields travel as tagged values, so a field missing from the JSON stays null.
        mTimeShow = (Boolean) source.readValue(null);
        mStretchFactor = (Float) source.readValue(null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mID);
        dest.writeValue(mType);
        dest.writeValue(mTimeStamp);
        dest.writeValue(mExpiry);
        dest.writeString(mTitle);
        dest.writeString(mMessage);
        dest.writeValue(mLat);
        dest.writeValue(mLng);
        dest.writeString(mIconURL);
        dest.writeString(mBinaryContent);
        dest.writeString(mRefID);
        dest.writeValue(mRevSortOrder);
        dest.writeValue(mStatus);
        dest.writeValue(mTimeShow);
        dest.writeValue(mStretchFactor);
    }

    public int getID() {
        return mID != null ? mID : 0;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public int getType() {
        return mType != null ? mType : 0;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public Date getExpiry() {
        return mExpiry;
    }

    public void setExpiry(Date expiry) {
        this.mExpiry = expiry;
    }

    public String getTitle(Context ctx) {
        // Default template for types without their own string, so the title alone is returned.
        String title = "%s";

        switch (getType()) {
            case 1:
                title = ctx.getString(R.string.feed_title_msg_from);
                break;
            case 2:
                title = ctx.getString(R.string.feed_title_msg_to);
                break;
            case TYPE_NOTE:
                title = ctx.getString(R.string.feed_title_note);
                if (mStop != null) {
                    // The stop name fills the template's first placeholder; the final format below
                    // then fills whatever placeholder remains with mTitle.
                    title = String.format(title, mStop.getName());
                }
                break;
        }

        // A null title formats as an empty string.
        return String.format(Locale.US, title, mTitle != null ? mTitle : "");
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public double getLat() {
        return mLat != null ? mLat : 0;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng != null ? mLng : 0;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

    public String getIconURL() {
        return mIconURL;
    }

    public void setIconURL(String iconURL) {
        this.mIconURL = iconURL;
    }

    public String getBinaryContent() {
        return mBinaryContent;
    }

    public void setBinaryContent(String binaryContent) {
        this.mBinaryContent = binaryContent;
    }

    public String getRefID() {
        return mRefID;
    }

    public void setRefID(String mRefID) {
        this.mRefID = mRefID;
    }

    public int getRevSortOrder() {
        return mRevSortOrder != null ? mRevSortOrder : 0;
    }

    public void setRevSortOrder(int mRevSortOrder) {
        this.mRevSortOrder = mRevSortOrder;
    }

    public int getStatus() {
        return mStatus != null ? mStatus : 0;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public boolean getTimeShow() {
        // When unset, entries without a latitude show their age and positioned entries show a
        // distance, see getFormattedAge.
        return mTimeShow != null ? mTimeShow : mLat == null;
    }

    public void setTimeShow(boolean timeShow) {
        this.mTimeShow = timeShow;
    }

    public float getStretchFactor() {
        return mStretchFactor != null ? mStretchFactor : 1.0f;
    }

    public void setStretchFactor(float stretchFactor) {
        this.mStretchFactor = stretchFactor;
    }

    public void update(Feed source) {
        // The ID is always copied and becomes 0 when the source has none.
        mID = source.getID();
        if (source.getTimeStamp() != null) {
            this.mTimeStamp = source.getTimeStamp();
        }
        if (source.getExpiry() != null) {
            this.mExpiry = source.getExpiry();
        }
        // Title and stretch factor are copied even when unset in the source, so they can be
        // cleared or reset to 1.0, while the other fields are overwritten only by non-null or
        // non-zero values; type, position, icon, binary content and the time flag are left
        // unchanged.
        this.mTitle = source.mTitle;
        if (source.getMessage() != null) {
            this.mMessage = source.getMessage();
        }
        if (source.getRefID() != null) {
            this.mRefID = source.getRefID();
        }
        if (source.getRevSortOrder() != 0) {
            this.mRevSortOrder = source.getRevSortOrder();
        }
        if (source.getStatus() != 0) {
            this.mStatus = source.getStatus();
        }
        this.mStretchFactor = source.getStretchFactor();
    }

    public String getFormattedAge(Context ctx, android.location.Location point) {
        String age = "";

        // Age is shown when the time flag is set, or when no distance can be computed for lack of
        // coordinates or of a reference point.
        if (getTimeShow() || mLat == null || mLng == null || point == null) {
            Date timeNow = new Date();
            long diff = timeNow.getTime() - (getTimeStamp() != null ? getTimeStamp().getTime() : timeNow.getTime());
            // A timestamp in the future, or none, shows as "0m".
            if (diff < 0) {
                diff = 0;
            }

            // Example: a diff of 7,500,000 ms gives 2 hours with 300,000 ms left over, i.e. 5
            // minutes, shown as "2h 5m".
            long hours = diff / (60 * 60 * 1000);
            long minutes = diff % (60 * 60 * 1000) / (60 * 1000);
            if (minutes < 0) {
                minutes = 0;
            }

            if (hours > 0) {
                age = String.format(Locale.US, "%dh %dm", hours, minutes);
            } else {
                age = String.format(Locale.US, "%dm", minutes);
            }
        } else {
            int meters = (int) GeoHelper.EuclideanDistance(point.getLatitude(), point.getLongitude(), getLat(), getLng());
            // Compound assignment converts back to int and truncates: 1234 m with factor 1.5 gives
            // 1851, shown as "1km 851m".
            meters *= getStretchFactor();

            int km = meters / 1000;
            meters %= 1000;
            if (km > 0) {
                age = String.format(Locale.US, "%dkm %dm", km, meters);
            } else {
                age = String.format(Locale.US, "%dm", meters);
            }
        }

        // The age or distance string fills the feed_age resource template.
        return String.format(ctx.getResources().getString(R.string.feed_age), age);
    }

    public boolean isArchived() {
        return getStatus() == 3;
    }

    @Override
    public int compareTo(Feed another) {
        int result = 0;
        // With two timestamps the later one sorts first.
        if (mTimeStamp != null && another.getTimeStamp() != null) {
            result = -1 * mTimeStamp.compareTo(another.getTimeStamp());
        } else if (mRevSortOrder == null) {
            result = another.getRevSortOrder() != 0 ? -1 : 0;
        } else if (another.mRevSortOrder == null) {
            result = mRevSortOrder != 0 ? 1 : 0;
        } else {
            // Both orders set: the larger value sorts first, e.g. 5 against 2 gives -1.
            result = mRevSortOrder != another.getRevSortOrder() ? (mRevSortOrder < another.getRevSortOrder() ? 1 : -1) : 0;
        }
        return result;
    }

    public int getIconResource() {
        int iconId;
        // Types 2, 4, 103 and 104, the message types isToMe rejects, get the own-photo
        // placeholder; 1, 3, 101 and unknown types get the generic one.
        switch (getType()) {
            case TYPE_ALARM:
                iconId = R.drawable.alert;
                break;
            case 2:
            case 4:
            case 103:
            case 104:
                iconId = R.drawable.no_photo_my;
                break;
            case 1:
            case 3:
            case 101:
                iconId = R.drawable.no_photo;
                break;
            case TYPE_NOTE:
                iconId = R.drawable.note;
                break;
            default:
                iconId = R.drawable.no_photo;
                break;
        }
        return iconId;
    }

    public void updateStatus(android.location.Location position) {
        // status 3 means archived
        if (getStatus() == 3) {
            return;
        }

        // Truck info entries are archived on their first status update.
        if (isIdemType()) {
            mStatus = 3;
        }

        // Entries past their expiry are archived; entries without an expiry never expire here.
        if (mExpiry != null && mExpiry.getTime() < (new Date()).getTime()) {
            mStatus = 3;
        }
    }

    private boolean isIdemType() {
        return getType() == TYPE_TRUCK_INFO;
    }

    public boolean isMessage() {
        switch (getType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 101:
            case 103:
            case 104:
                return true;
            default:
                return false;
        }
    }

    /**
     * These codes are the subset of isMessage types that also get the generic no_photo icon.
     */
    public boolean isToMe() {
        switch (getType()) {
            case 1:
            case 3:
            case 101:
                return true;
            default:
                return false;
        }
    }

    public boolean isSame(Feed oldFeed) {
        // When both have IDs the IDs decide alone; otherwise a match needs the same type, a
        // message equal ignoring case and an old entry without ID, so new ID 0 against old ID 7
        // gives false.
        if ((getID() != 0) && (oldFeed.getID() != 0)) {
            return getID() == oldFeed.getID();
        } else if (getMessage() != null && getMessage().equalsIgnoreCase(oldFeed.getMessage()) &&
                getType() == oldFeed.getType() &&
                oldFeed.getID() == 0) {
            return true;
        }
        return false;
    }

    public Shipment getShipment() {
        // Only job requests carry a shipment, as JSON in the message.
        if (getType() == TYPE_JOB_REQUEST) {
            try {
                // Gson returns null for a null message; a parse error is logged and also yields
                // null.
                return new Gson().fromJson(getMessage(), Shipment.class);
            } catch (Exception e) {
                Log.d("Feed getShipment", e.getMessage());
            }
        }
        return null;
    }

    public void setStop(Stop stop) {
        this.mStop = stop;
    }

    public interface NewFeedListener {
        public void onNewFeedInserted(Feed newFeed);
    }
}
