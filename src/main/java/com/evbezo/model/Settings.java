/*
 * Holds one name/value pair from the login result. Gson fills it from the keys Name and Value, and
 * it is passed between components as a Parcelable.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One named setting of the login result, read by AppSettings.
 */
public class Settings implements Parcelable {

    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        public Settings createFromParcel(Parcel source) {
            // Reads the name before the value, matching writeToParcel. A null string survives the
            // Parcel round trip as null.
            return new Settings(source.readString(), source.readString());
        }

        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    @SerializedName("Name")
    private String mName;

    @SerializedName("Value")
    private String mValue;

    public Settings(String name, String value) {
        mName = name;
        mValue = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    public String getName() {
        return mName;
    }

    /**
     * Returned as raw text; any conversion to a number or a flag is left to the reader.
     */
    public String getValue() {
        return mValue;
    }
}
