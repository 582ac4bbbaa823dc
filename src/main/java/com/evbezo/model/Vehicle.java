/*
 * Describes a vehicle from the login result. Gson fills it from its JSON keys, and it is passed
 * between components as a Parcelable. Unlike the other models, it rebuilds itself from a Parcel in
 * its own constructor, which CREATOR calls.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle the account may drive, as the login result lists it.
 */
public class Vehicle implements Parcelable {

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    /**
     * Boxed, so an ID absent from the JSON stays null instead of being indistinguishable from 0.
     */
    @SerializedName("ID")
    private Integer mID;

    @SerializedName("LicensePlate")
    private String mLicensePlate;

    @SerializedName("Name")
    private String mName;

    @SerializedName("RefID")
    private String mRefID;

    @SerializedName("Type")
    private String mType;

    public Vehicle(Parcel parcel) {
        // readValue pairs with the writeValue in writeToParcel, which records a type tag, so a
        // null id comes back as null.
        mID = (Integer) parcel.readValue(null);
        mLicensePlate = parcel.readString();
        mName = parcel.readString();
        mRefID = parcel.readString();
        mType = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mID);
        dest.writeString(mLicensePlate);
        dest.writeString(mName);
        dest.writeString(mRefID);
        dest.writeString(mType);
    }

    public int getID() {
        // Falls back to 0 for a missing id, so callers never unbox a null.
        return mID != null ? mID : 0;
    }

    public String getLicensePlate() {
        return mLicensePlate;
    }

    public String getName() {
        return mName;
    }
}
