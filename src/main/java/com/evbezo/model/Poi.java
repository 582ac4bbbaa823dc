/*
 * Carries a point of interest that Gson reads from server JSON through the SerializedName keys. It
 * is passed between Android components as a Parcelable. CREATOR and writeToParcel must agree field
 * by field; otherwise values land in the wrong fields when the object is read back.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A point of interest shown on the map. The type picks its icon.
 */
public class Poi implements Parcelable {

    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {
        public Poi createFromParcel(Parcel source) {
            // The reads must follow the write order exactly. The two doubles come back as lat and
            // then lng, so swapping either side would silently move the point.
            return new Poi(source.readString(), source.readInt(), source.readDouble(), source.readDouble(),
                    source.readString(), source.readString(), source.readString());
        }

        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };

    /**
     * Each key must match the server's spelling exactly, including "Streetaddr" below. A key
     * missing from the JSON leaves its field at null or zero.
     */
    @SerializedName("Name")
    private String mName;

    @SerializedName("Type")
    private int mType;

    @SerializedName("Lat")
    private double mLat;

    @SerializedName("Lng")
    private double mLng;

    @SerializedName("Streetaddr")
    private String mStreetAddress;

    @SerializedName("PostCode")
    private String mPostCode;

    @SerializedName("City")
    private String mCity;

    public Poi(String name, int type, double lat, double lng, String streetAddress, String postCode, String city) {
        mName = name;
        mType = type;
        mLat = lat;
        mLng = lng;
        mStreetAddress = streetAddress;
        mPostCode = postCode;
        mCity = city;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Written in the constructor's argument order, which CREATOR reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mType);
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeString(mStreetAddress);
        dest.writeString(mPostCode);
        dest.writeString(mCity);
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public String getCity() {
        return mCity;
    }
}
