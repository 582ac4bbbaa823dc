/*
 * Carries the tours and feed entries returned by a poll, filled by Gson from the Tours and Feed
 * keys and passed between components as a Parcelable. The parcel holds the two typed lists in a
 * fixed order, tours then feed, which the Parcel constructor reads back into fresh lists.
 * hasAlerts scans the feed for an entry of the alarm type.
 */
package com.evbezo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evbezo.logisticsapi.PollResultMessage;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PollResult implements Parcelable
{
    public static final Parcelable.Creator<PollResult> CREATOR = new Parcelable.Creator<PollResult>() {
    	public PollResult createFromParcel(Parcel source) {
    		return new PollResult(source);
    	}

    	public PollResult[] newArray(int size) {
    		return new PollResult[size];
    	}
}; 
	
    @SerializedName("Tours")
    private List<Tour> mTours;

    @SerializedName("Feed")
    private List<Feed> mFeed;
		
	public PollResult() {
	}

	/**
	 * Both lists exist before reading because readTypedList fills a given list; the read order
	 * must match writeToParcel.
	 */
	public PollResult(Parcel source) {
		mTours = new ArrayList<Tour>();
		mFeed = new ArrayList<Feed>();
		source.readTypedList(mTours, Tour.CREATOR);
		source.readTypedList(mFeed, Feed.CREATOR);
	}


    public List<Tour> getTours() {
        return mTours;
    }

    public void setTours(List<Tour> mTours) {
        this.mTours = mTours;
    }

    public List<Feed> getFeed() {
		return mFeed;
	}

	public void setFeed(List<Feed> mFeed) {
		this.mFeed = mFeed;
	}

	public List<PollResultMessage> getMessages()
	{
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(mTours);
		dest.writeTypedList(mFeed);		
	}
	
	public boolean hasAlerts() {
		// Stops at the first alarm in the feed. An empty or missing feed gives false.
		if (mFeed == null) {
			return false;
		}
		for (Feed f : mFeed) {
			if (f.getType() == Feed.TYPE_ALARM) {
				return true;
			}
		}
		return false;
	}	
}
