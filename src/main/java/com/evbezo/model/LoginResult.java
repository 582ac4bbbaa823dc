/*
 * Holds the server's login response, filled by Gson through the SerializedName keys, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * one field order: six tagged values, then the vehicle, settings, profile and POI lists. The
 * no-argument constructor seeds defaults, and Gson uses it when present, so keys absent from the
 * JSON keep them; an unfilled instance reads as not logged in (account id -1) yet successful. The
 * last work-hour timestamp can be set and read either as a Date or as text in the fixed pattern
 * yyyy-MM-dd'T'HH:mm:ss.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginResult implements Parcelable {

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel hands off to the
     * Parcel constructor and newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        public LoginResult createFromParcel(Parcel source) {
                return new LoginResult(source);
        }

        public LoginResult[] newArray(int size) {
                return new LoginResult[size];
        }
    };

    @SerializedName("AccountID")
    private Integer mAccountID;

    @SerializedName("AccountGUID")
    private String mAccountGuid;

    @SerializedName("LastWorkHourStatus")
    private Integer mLastWorkhourStatus;

    @SerializedName("LastWorkHourTimeStamp")
    private Date mLastWorkhoursTimestamp;

    @SerializedName("WorkHoursTot")
    private Integer mWorkhoursTot;

    @SerializedName("PauseTot")
    private Integer mPauseTot;

    @SerializedName("Vehicles")
    private List<Vehicle> mVehicles;

    @SerializedName("Settings")
    private List<Settings> mSettings;

    @SerializedName("Profile")
    private List<Profile> mProfiles;

    @SerializedName("POIs")
    private List<Poi> mPois;

    @SerializedName("success")
    private Boolean mSuccess;

    @SerializedName("errorType")
    private Integer mErrorType;

    /**
     * Names the server's numeric errorType codes; getValue gives the number back for comparison
     * with getErrorType, which returns the raw int, so a code of 3 matches LICENSE_EXPIRED.
     */
    public enum ErrorTypes {  
        NO_ERROR(0),
        LOGIN_FAILED(1),
        ACCOUNT_NOT_ACTIVATED(2),
        LICENSE_EXPIRED(3),
        LICENSES_EXCEEDED(4),
        VERSION_NOT_SUPPORTED(5);

        private final int value;
        private ErrorTypes(int value) { this.value = value; }
        public int getValue() { return value; }       
    }
        
    /**
     * The timestamp and the four lists are not defaulted and stay null until set.
     */
    public LoginResult() {
        // defaults
        this.mAccountID = -1;
        this.mAccountGuid = "";
        this.mLastWorkhourStatus = 0;
        this.mWorkhoursTot = 0;
        this.mPauseTot = 0;
        this.mSuccess = true;
        this.mErrorType = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a change to one side without the other
     * misaligns every later field. mSuccess and mErrorType are not in the parcel and are left null
     * here, so isSuccess then reports true.
     */
    public LoginResult (Parcel parcel) {   	
    	mAccountID = (Integer)parcel.readValue(null);
    	mAccountGuid = (String)parcel.readValue(null);
    	mLastWorkhourStatus = (Integer)parcel.readValue(null);
    	mLastWorkhoursTimestamp = (Date)parcel.readValue(null);
    	mWorkhoursTot = (Integer)parcel.readValue(null);
    	mPauseTot = (Integer)parcel.readValue(null);
    	// Each list is created first because readTypedList fills the list it is given rather than
    	// returning a new one.
    	mVehicles = new ArrayList<Vehicle>();
    	mSettings = new ArrayList<Settings>();
    	mProfiles = new ArrayList<Profile>();
    	mPois = new ArrayList<Poi>();
    	parcel.readTypedList(mVehicles, Vehicle.CREATOR);
    	parcel.readTypedList(mSettings, Settings.CREATOR);
    	parcel.readTypedList(mProfiles, Profile.CREATOR);
    	parcel.readTypedList(mPois, Poi.CREATOR);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue tags each value with its type, so null boxed fields and a null timestamp come
	 * back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(mAccountID);
		dest.writeValue(mAccountGuid);
		dest.writeValue(mLastWorkhourStatus);
		dest.writeValue(mLastWorkhoursTimestamp);
		dest.writeValue(mWorkhoursTot);
		dest.writeValue(mPauseTot);
		dest.writeTypedList(mVehicles);
		dest.writeTypedList(mSettings);
		dest.writeTypedList(mProfiles);
		dest.writeTypedList(mPois);
	}

    public Integer getAccountID() {
        return mAccountID;
    }

    public void setAccountID(Integer mAccountID) {
        this.mAccountID = mAccountID;
    }

    public String getAccountGuid() {
        return mAccountGuid;
    }

    public void setAccountGuid(String mAccountGUID) {
        this.mAccountGuid = mAccountGUID;
    }

    public Integer getLastWorkhourStatus() {
        return mLastWorkhourStatus;
    }

    public void setLastWorkhourStatus(Integer mLastWorkhourStatus) {
        this.mLastWorkhourStatus = mLastWorkhourStatus;
    }

    //  This is the last time the workhour status was set
    public Date getLastWorkhoursTimestamp() {
        return mLastWorkhoursTimestamp;
    }

    public void setLastWorkhoursTimestamp(Date mLastWorkhoursTimestamp) {
        this.mLastWorkhoursTimestamp = mLastWorkhoursTimestamp;
    }

    /**
     * Parses in the device's default time zone; text that does not match only prints the stack
     * trace and keeps the previous timestamp. parse reads from the start and ignores trailing
     * characters after the seconds. A new formatter per call avoids sharing a SimpleDateFormat,
     * which is not thread-safe.
     */
    public void setLastWorkhoursTimestampString(String mLastWorkhoursTimestamp) {
    	try {
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    		this.mLastWorkhoursTimestamp = sdf.parse(mLastWorkhoursTimestamp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Uses the same pattern as the setter, so the text round-trips to the second while
     * milliseconds are dropped; a null timestamp gives an empty string.
     */
    public String getLastWorkhoursTimestampString() {    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		return mLastWorkhoursTimestamp != null ? sdf.format(mLastWorkhoursTimestamp) : "";
    }	
    
    public Integer getWorkhoursTot() {
        return mWorkhoursTot;
    }

    public void setWorkhoursTot(Integer mWorkhoursTot) {
        this.mWorkhoursTot = mWorkhoursTot;
    }

    public List<Vehicle> getVehicles() {
        return mVehicles;
    }

    public void setVehicles(List<Vehicle> mVehicles) {
        this.mVehicles = mVehicles;
    }

    public List<Settings> getSettings() {
        return mSettings;
    }

    public void setSettings(List<Settings> mSettings) {
        this.mSettings = mSettings;
    }

    public List<Profile> getProfiles() {
        return mProfiles;
    }

    public void setProfiles(List<Profile> mProfiles) {
        this.mProfiles = mProfiles;
    }

    public List<Poi> getPois() {
        return mPois;
    }

    public void setPois(List<Poi> mPois) {
        this.mPois = mPois;
    }

    /**
     * @return true if the account id is positive
     */
	public boolean isLoggedIn() {
		// The default -1 reads as not logged in, and so does 0.
		return mAccountID > 0;
	}

	public boolean isSuccess() {
		// A null value counts as success, so only an explicit false reads as failure.
		return mSuccess != null ? mSuccess.booleanValue() : true;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;		
	}
	
	
	/**
	 * Returns the raw code to compare against ErrorTypes values.
	 */
	public int getErrorType() {
		return mErrorType;
	}

	public void setErrorType(int errorType) {
		this.mErrorType = errorType;
	}
	
	public Integer getPauseTot() {
		return mPauseTot;
	}

	public void setPauseTot(Integer pauseTot) {
		this.mPauseTot = pauseTot;
	}	
	
}
