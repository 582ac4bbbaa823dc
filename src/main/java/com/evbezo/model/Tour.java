/*
 * Holds one delivery tour as read by Gson through the SerializedName keys, and as passed between
 * Android components through Parcel. Its stops can be given road routes: startDirectionsToStops
 * runs RouteAsyncTask, whose background thread calls setDirectionsToStops. That method requests
 * routes from GoogleAPI2 in overlapping chunks and stores each route on the stop it leads to, and
 * the listener is then told on the UI thread. The status and scheduled start drive the checks
 * isClosed and mustShowDriverAcknowlegdement.
 */
package com.evbezo.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.evbezo.background_workers.RouteToStopListener;
import com.evbezo.googleapi.GoogleAPI2;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tour implements Parcelable {

    @SerializedName("ID")
    private Integer mID;

    @SerializedName("TimeStamp")
    private Date mTimeStamp;

    @SerializedName("Name")
    private String mName;

    @SerializedName("ScheduledStart")
    private Date mScheduledStart;

    @SerializedName("ScheduledEnd")
    private Date mScheduledEnd;

    /**
     * Starts as an empty list because the Parcel constructor fills it in place with readTypedList
     * and getActualStops iterates it.
     */
    @SerializedName("Stops")
    private List<Stop> mStops = new ArrayList<Stop>();

    @SerializedName("Vehicle")
    private Vehicle mVehicle;

    @SerializedName("Shipments")
    private List<Shipment> mShipments = new ArrayList<Shipment>();

    @SerializedName("Changes")
    private Integer mChanges;

    @SerializedName("Status")
    private Integer mStatus;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together or every later field is read from the wrong bytes. Status and shipments are not
     * part of the parcel, so they keep their defaults here.
     */
    public Tour(Parcel parcel) {
        mID = parcel.readInt();
        mTimeStamp = new Date(parcel.readLong());
        mName = parcel.readString();
        mScheduledStart = new Date(parcel.readLong());
        mScheduledEnd = new Date(parcel.readLong());
        mVehicle = (Vehicle) parcel.readValue(null);
        mChanges = parcel.readInt();
        parcel.readTypedList(mStops, Stop.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // mID, mChanges and the three dates are unboxed or dereferenced here, so each must be set
        // before the tour is parcelled, or this throws NullPointerException.
        parcel.writeInt(mID);
        parcel.writeLong(mTimeStamp.getTime());
        parcel.writeString(mName);
        parcel.writeLong(mScheduledStart.getTime());
        parcel.writeLong(mScheduledEnd.getTime());
        parcel.writeValue(mVehicle);
        parcel.writeInt(mChanges);
        parcel.writeTypedList(mStops);
    }

    public static final Parcelable.Creator<Tour> CREATOR = new Parcelable.Creator<Tour>() {

        @Override
        public Tour createFromParcel(Parcel parcel) {
            return new Tour(parcel);
        }

        @Override
        public Tour[] newArray(int size) {
            return new Tour[size];
        }
    };


    public Tour() {

    }

    /**
     * An unset ID reads as 0.
     */
    public int getID() {
        return (mID != null) ? mID : 0;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Date mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String getName() {
        return mName;
    }

    public void setName(String Name) {
        this.mName = Name;
    }

    public Date getScheduledStart() {
        return mScheduledStart;
    }

    public void setScheduledStart(Date ScheduledStart) {
        this.mScheduledStart = ScheduledStart;
    }

    public Date getScheduledEnd() {
        return mScheduledEnd;
    }

    public void setScheduledEnd(Date scheduledEnd) {
        this.mScheduledEnd = scheduledEnd;
    }

    public List<Stop> getStops() {
        return mStops;
    }

    /**
     * Builds a new list of the stops not yet completed, in tour order. Changing the returned list
     * does not touch mStops, unlike getStops, which returns the live list.
     */
    public List<Stop> getActualStops() {
        List<Stop> ret = new ArrayList<>();
        for (Stop s : this.mStops){
            if (!s.getCompleted())
                ret.add(s);
        }
        return ret;
    }

    public void setStops(List<Stop> stops) {
        this.mStops = stops;
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.mVehicle = vehicle;
    }

    public List<Shipment> getShipments() {
        return mShipments;
    }

    public void setShipments(List<Shipment> shipments) {
        this.mShipments = shipments;
    }

    public Integer getChanges() {
        return mChanges;
    }

    public void setChanges(Integer changes) {
        this.mChanges = changes;
    }

    /**
     * Returns at once. Routes are written into the Stop objects on a background thread and the
     * listener is called afterwards on the UI thread, so stop routes should not be read before
     * that callback.
     */
    public void startDirectionsToStops(RouteToStopListener listener) {

        new RouteAsyncTask(listener).execute();

    }


    // Requests routes in chunks of up to ten stops, each chunk starting at the previous chunk's last stop
    private void setDirectionsToStops() {

        GoogleAPI2 googleAPI2 = new GoogleAPI2();
        int index = 0;
        // A chunk runs from index to index + 9 inclusive, so it covers up to ten stops. With 15
        // stops the chunks are 0–9 and 9–14, and the loop then ends because index 14 is the last
        // stop. With zero or one stop no request is made.
        int numPoints = 9;
        while (index < mStops.size() - 1) {
            int end = index + numPoints;
            if (end > mStops.size() - 1)
                end = mStops.size() - 1;

            List<LatLng> points = new ArrayList<>(numPoints);
            // The stop behind each point, so routes reach the right stops when some are left out
            List<Integer> stopIndexes = new ArrayList<>(numPoints);
            // Stops whose location gives no LatLng are skipped, so points and stopIndexes stay the
            // same length and route i leads from point i to point i + 1.
            for (int i = index; i <= end; i++) {
                LatLng point = this.mStops.get(i).getLocation().getLatLng();
                if (point != null) {
                    points.add(point);
                    stopIndexes.add(i);
                }
            }
            List<List<LatLng>> routes = googleAPI2.routeThroughPoints(points);
            if (routes != null) {
                for (int i = 0; i < routes.size(); i++) {
                    try {
                        // Route i ends at the stop behind point i + 1, so a chunk's first stop
                        // gets no route from that chunk and keeps whatever the previous chunk
                        // stored there. An index past the end throws and is caught, which drops
                        // that route.
                        this.mStops.get(stopIndexes.get(i + 1)).setRouteTo(routes.get(i));
                    }
                    catch (Exception e){
                    }
                }
            }
            // The next chunk starts at this chunk's last stop so the route into the following stop
            // begins from it.
            index = end;
        }

    }

    public boolean isClosed() {
        Date now = new Date();
        // True only when the scheduled start is more than four hours (14,400,000 ms) ahead of now.
        // A start five hours away gives 18,000,000 ms and true, while a past start or no start
        // gives false.
        return getScheduledStart() != null && getScheduledStart().getTime() - now.getTime() > 1000 * 3600 * 4;
    }

    /**
     * An inner class so doInBackground can call the enclosing tour's setDirectionsToStops; it
     * keeps a reference to that tour while it runs.
     */
    class RouteAsyncTask extends AsyncTask<Void, Void, Void> {

        RouteToStopListener mListener;

        public RouteAsyncTask(RouteToStopListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Tour.this.setDirectionsToStops();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mListener.onRouteTaskFinished();
        }

    }

    /**
     * Follows the same pattern as RouteAsyncTask, running setDirectionsToShipments instead.
     */
    class ShipmentRouteAsyncTask extends AsyncTask<Void, Void, Void> {

        RouteToStopListener mListener;

        public ShipmentRouteAsyncTask(RouteToStopListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Tour.this.setDirectionsToShipments();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            mListener.onRouteTaskFinished();
        }

    }

    public void setDirectionsToShipments() {

        new GoogleAPI2();

    }

    /**
     * An unset status reads as 0.
     */
    public int getStatus() {
        return (mStatus != null) ? mStatus : 0;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public boolean mustShowDriverAcknowlegdement() {
        // A status below 11, including an unset status read as 0, means the acknowledgement is
        // shown.
        return (getStatus() < 11);
    }

}
