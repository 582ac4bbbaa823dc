/*
 * Holds a postal location with optional coordinates that Gson fills from JSON keys and that is
 * passed between components as a Parcelable. Boxed fields stay null when absent; the numeric
 * getters report 0 in that case, except getCountryID, which returns the null itself. getLatLng and
 * toString turn the stored values into a map point and a one-line address.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Location implements Parcelable {
    @SerializedName("ID")
    private Integer mID;
    @SerializedName("Lat")
    private Double mLat;
    @SerializedName("Lng")
    private Double mLng;
    @SerializedName("StreetAddress")
    private String mStreetAddress;
    @SerializedName("City")
    private String mCity;
    @SerializedName("PostCode")
    private String mPostCode;
    @SerializedName("CountryID")
    private Integer mCountryID;
    @SerializedName("RefID")
    private String mRefID;

    public Location() {
    }

    public Location(Parcel source) {
        // The read order must match writeToParcel; boxed values go through readValue, so a null
        // written there comes back as null.
        mID = (Integer) source.readValue(null);
        mLat = (Double) source.readValue(null);
        mLng = (Double) source.readValue(null);
        mStreetAddress = source.readString();
        mCity = source.readString();
        mPostCode = source.readString();
        mCountryID = (Integer) source.readValue(null);
        mRefID = source.readString();
    }

    public static final Parcelable.Creator<Location> CREATOR =
            new Parcelable.Creator<Location>() {
                @Override
                public Location createFromParcel(Parcel source) {
                    return new Location(source);
                }

                @Override
                public Location[] newArray(int size) {
                    return new Location[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mID);
        dest.writeValue(mLat);
        dest.writeValue(mLng);
        dest.writeString(mStreetAddress);
        dest.writeString(mCity);
        dest.writeString(mPostCode);
        dest.writeValue(mCountryID);
        dest.writeString(mRefID);
    }

    public int getID() {
        // 0 stands for a missing ID, as in Feed.getID.
        return mID != null ? mID : 0;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public double getLat() {
        // A missing coordinate reads as 0, which is also a real position; getLatLng tells absent
        // from zero.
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

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.mStreetAddress = streetAddress;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(String postCode) {
        this.mPostCode = postCode;
    }

    public Integer getCountryID() {
        // Returned boxed, so callers must handle null.
        return mCountryID;
    }

    public void setCountryID(Integer countryID) {
        this.mCountryID = countryID;
    }

    public String getRefID() {
        return mRefID;
    }

    public void setRefID(String refID) {
        this.mRefID = refID;
    }

    public LatLng getLatLng() {
        // Without both coordinates there is no point; Tour.setDirectionsToStops skips such stops.
        return mLat != null && mLng != null ? new LatLng(mLat, mLng) : null;
    }

    @Override
    public String toString() {
        // Empty or null parts are skipped together with their separator: "Main St 1", "1000" and
        // "Ghent" give "Main St 1, 1000 Ghent", and a city alone gives "Ghent".
        StringBuilder sb = new StringBuilder("");
        if (mStreetAddress != null && mStreetAddress.length() != 0) {
            sb.append(mStreetAddress);
            sb.append(", ");
        }
        if (mPostCode != null && mPostCode.length() != 0) {
            sb.append(mPostCode);
            sb.append(" ");
        }
        // The city is appended without a check, so StringBuilder writes a null city as the text
        // null.
        sb.append(mCity);
        return sb.toString();
    }
}
