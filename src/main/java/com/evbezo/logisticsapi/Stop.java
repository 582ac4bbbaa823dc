/*
 * Models one stop on a route: address, scheduled times, position, signature data, phone numbers,
 * driver tasks and a numeric status code. Name, street and city setters turn null or the text
 * "null" into an empty string, while other setters store values as given. The route leading to the
 * stop can be set directly or decoded in the background: lazyParseRoute hands the encoded string
 * to a StopRouteAsyncTask that reports back through onRouteParsed, which stores the points and
 * notifies the registered listener. Status drives two derived flags: 1 means completed, and 2 or 9
 * means the view is enabled.
 */
package com.evbezo.logisticsapi;

import com.evbezo.background_workers.RouteToStopListener;
import com.evbezo.background_workers.StopRouteAsyncTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Class that represents a stop in a route.
 */

public class Stop implements StopRouteAsyncTask.OnRouteParsedListener {
	private int number = 0;
	private int id = 0;
	private int sortOrder = 0;
	private String name = "";
	private String street = "";
	private String city = "";
	private DateTime scheduledArrival;
	private DateTime scheduledDeparture;
	/**
	 * Starts at (0.0, 0.0) rather than null, so getLatLng never returns null unless a caller sets
	 * null.
	 */
	private LatLng positionLatLng = new LatLng(0.0, 0.0);
	private String mComment = "";
    private String signature = "";
	private byte[] signatureB;
	private String signatureTimeStamp = "";
	/**
	 * Stays null until setRouteTo is called or background parsing delivers its result.
	 */
	private List<LatLng> routeTo;
	private boolean signatureCompulsory = false;
	private List<String> phoneNumbers = new ArrayList<String>();
	private boolean mIsFirstLastStop = false;
	private DateTime mRefTime;
    private List<DriverTask> mDriverTasks;
    private String mDriverComment = "";
    private int mLocationID;
	/**
	 * Read by getCompleted (1) and getViewEnabled (2 or 9); other values make both false.
	 */
	private int mStatus = 0;
	/**
	 * Callback set by lazyParseRoute and called once the decoded route has been stored.
	 */
	private RouteToStopListener mListener;
	private boolean mAskForSignature;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNumber(int number) {
		this.number = number;
    }

	public int getNumber() {
		return this.number;
	}

	public void setName(String name) {
        // Comparison ignores case, so "NULL" or "Null" also becomes an empty name.
        if (name != null && !name.equalsIgnoreCase("null")) {
        	this.name = name;
		} else {
        	this.name = "";
		}
    }

	public String getName() {
		return this.name;
	}

	public void setStreet(String street) {
        if (street != null && !street.equalsIgnoreCase("null")) {
            this.street = street;
        } else {
            this.street = "";
        }
	}

	public String getStreet() {
		return this.street;
	}

	public void setCity(String city) {
        if (city != null && !city.equalsIgnoreCase("null")) {
            this.city = city;
        } else {
            this.city = "";
        }
	}

	public String getCity() {
		return this.city;
	}

	public DateTime getScheduledArrival() {
        return this.scheduledArrival;
    }

	public String getArrivalAsString() {
		// Formats in 24-hour hours and minutes, for example 14:05.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
		return fmt.print(this.scheduledArrival);
	}

    public void setScheduledArrival(DateTime timeFrom) {
        this.scheduledArrival = timeFrom;
    }

	public DateTime getScheduledDeparture() {
        return this.scheduledDeparture;
    }

	public String getDepartureAsString() {
		DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
		return fmt.print(this.scheduledDeparture);
	}

	public void setScheduledDeparture(DateTime timeTo) {
        this.scheduledDeparture = timeTo;
    }

	/**
	 * True only when status equals 1.
	 */
	public boolean getCompleted() {
		return mStatus == 1;
	}

	public String getComment() {
		return this.mComment;
	}

	public void setComment(String comment) {
        this.mComment = comment;
	}

	public List<String> getPhoneNumbers() {
		return this.phoneNumbers;
	}

	public void setPhoneNumbers(List<String> phoneNumbers) {
		// Keeps the caller's list rather than a copy, so trimming below also changes the caller's
		// list.
		this.phoneNumbers = phoneNumbers;
		if (this.phoneNumbers != null) {
			try {
				// Remove last if its empty
				int lastIdx = phoneNumbers.size() - 1;
				// Removes at most one trailing empty entry, e.g. ["123", ""] becomes ["123"] but
				// ["", ""] becomes [""]; any exception, such as a null last element or a list that
				// cannot be changed, is swallowed and leaves the list as it was.
				if (lastIdx >= 0 && this.phoneNumbers.get(lastIdx).length() == 0) {
					this.phoneNumbers.remove(lastIdx);
				}
			} catch (Exception ignored) {
			}
		}
	}

	public String getSignature() {
        return this.signature;
    }

	public void setSignature(String signature) {
        this.signature = signature;
	}

	public byte[] getSignatureB() {
        return this.signatureB;
    }

	public void setSignatureB(byte[] signature_b) {
        this.signatureB = signature_b;
	}

	public String getSignatureTimestamp() {
        return this.signatureTimeStamp;
    }

	public void setSignatureTimestamp(String timestamp) {
        this.signatureTimeStamp = timestamp;
	}

	public void setLatLng(LatLng position) {
		this.positionLatLng = position;
	}

	public LatLng getLatLng() {
		return this.positionLatLng;
	}

	public boolean hasTasks () {
		// False for both a null and an empty task list.
		return (mDriverTasks != null && !mDriverTasks.isEmpty());
	}

	public void setRouteTo(List<LatLng> route) {
		this.routeTo = route;
	}

	public List<LatLng> getRouteTo() {
		return this.routeTo;
	}

	/**
	 * Sets the position in which the stop is visited.
     */
	public void setSortOrder(int pos) {
		this.sortOrder = pos;
	}

	/**
	 * Returns the position in which the stop is visited.
     */
	public int getSortOrder() {
		return this.sortOrder;
	}

	public boolean isSignatureCompulsory() {
		return this.signatureCompulsory;
	}

	public void setSignatureCompulsory(boolean value) {
		this.signatureCompulsory = value;
	}

	public boolean isFirstLastStop() {
		return mIsFirstLastStop;
	}

	public void setFirstLastStop(boolean valus) {
		mIsFirstLastStop = valus;
	}

	public String getPhoneNumbersAsString() {
		StringBuilder builder = new StringBuilder();

		// Every entry is followed by "::", so ["1", "2"] gives "1::2::" and an empty list gives
		// ""; the list must not be null.
		for(String details : this.phoneNumbers) {
			builder.append(details);
			builder.append("::");
		}

		return builder.toString();
	}

    public List<DriverTask> getDriverTasks() {
        return this.mDriverTasks;
    }

    public void setDriverTasks(List<DriverTask> tasks) {
        this.mDriverTasks = tasks;
    }

	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int value) {
		mStatus = value;
	}

	public boolean askForSignature() {
		return mAskForSignature;
	}

	public void setAskForSignature(boolean askForSignature) {
		this.mAskForSignature = askForSignature;
	}

	public void lazyParseRoute(String encodedStr, RouteToStopListener listener) {
		// This stop is passed as the task's callback, so onRouteParsed below receives the decoded
		// points.
		new StopRouteAsyncTask(this).execute(encodedStr);
		// The listener is stored after the task starts; onRouteParsed checks for null before
		// calling it.
		mListener = listener;
	}

	@Override
	public void onRouteParsed(List<LatLng> result) {
		// Replaces any route set earlier with the decoded points before the listener is told.
		this.routeTo = result;
		if (mListener != null)
			mListener.onRouteTaskFinished();
	}

	public DateTime getRefTime() {
		return mRefTime;
	}

	public void setRefTime(DateTime ref) {
		mRefTime = ref;
	}

	public String getDriverComment() {
		return mDriverComment;
	}

	public void setDriverComment(String comment) {
		this.mDriverComment = comment;
	}

	public int getLocationID() {
		return mLocationID;
	}

	public void setLocationID(int value) {
		mLocationID = value;
	}

	public boolean getViewEnabled() {
		// True only for status 9 or 2.
		return (mStatus == 9 || mStatus == 2);
	}
}
