/*
 * Holds an organisation name and a logo address. Gson fills them from the keys Organisation and
 * Logo, and the object is passed between components as a Parcelable.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The organisation the account drives for, with the address of its logo.
 */
public class Profile implements Parcelable {

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel source) {
            // Reads the organisation and then the logo, the order writeToParcel writes them and
            // the constructor takes them.
            return new Profile(source.readString(), source.readString());
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    @SerializedName("Organisation")
    private String mOrganisation;

    @SerializedName("Logo")
    private String mLogo;

    public Profile(String organisation, String logo) {
        mOrganisation = organisation;
        mLogo = logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrganisation);
        dest.writeString(mLogo);
    }

    public String getOrganisation() {
        return mOrganisation;
    }

    /**
     * May be null or empty; ActionbarLogoModule hides its custom view in either case.
     */
    public String getLogo() {
        return mLogo;
    }
}
