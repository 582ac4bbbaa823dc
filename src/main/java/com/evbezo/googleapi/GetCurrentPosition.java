/*
 * Picks a device position from the last fixes the GPS and network providers already hold, without
 * requesting a new fix. A fix wins when it is fresh and accurate enough, with GPS checked before
 * network. Otherwise the newer of the two known fixes is used, and with neither the result is 0,0.
 */
package com.evbezo.googleapi;

import android.location.Location;
import android.location.LocationManager;

public class GetCurrentPosition {

    /**
     * requiredAccuracy is in meters and maxFixAge in seconds; the returned Location has an empty
     * provider name and carries only latitude and longitude.
     */
    public static Location GetDeviceLatLng(LocationManager locationManager, int requiredAccuracy, int maxFixAge){

        // Verify if GPS provided location is accurate and up to date
        boolean gpsUpToDate = false;
        boolean networkUpToDate = false;
        int gpsAccuracy = 0;
        int networkAccuracy = 0;

        Location loc;
        long now = System.currentTimeMillis();
        Location lastKnownLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location lastKnownLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if(lastKnownLocationGPS != null){
            // Age is truncated to whole seconds, so with maxFixAge 60 a fix 59.9 s old counts as
            // fresh and one 60 s old does not.
            if((now - lastKnownLocationGPS.getTime()) / 1000 < maxFixAge) gpsUpToDate = true;
            gpsAccuracy =  (int)lastKnownLocationGPS.getAccuracy();
        }
        if(lastKnownLocationNetwork != null) {
            if((now - lastKnownLocationNetwork.getTime()) / 1000 < maxFixAge) networkUpToDate = true;
            networkAccuracy = (int)lastKnownLocationNetwork.getAccuracy();
        }
        double lat, lng;
        // Accuracy 0 means the fix reported none, so it never passes; the int cast truncates, e.g.
        // 12.7 m becomes 12.
        if(gpsUpToDate && gpsAccuracy <= requiredAccuracy && gpsAccuracy > 0){
            lat = lastKnownLocationGPS.getLatitude();
            lng = lastKnownLocationGPS.getLongitude();
        }
        else if(networkUpToDate && networkAccuracy <= requiredAccuracy && networkAccuracy > 0){
            lat = lastKnownLocationNetwork.getLatitude();
            lng = lastKnownLocationNetwork.getLongitude();
        }
        // otherwise take the most recent of the known locations
        else if(lastKnownLocationGPS != null && (lastKnownLocationNetwork == null || lastKnownLocationGPS.getTime() > lastKnownLocationNetwork.getTime())){
            lat = lastKnownLocationGPS.getLatitude();
            lng = lastKnownLocationGPS.getLongitude();
        }
        else if(lastKnownLocationNetwork != null){
            lat = lastKnownLocationNetwork.getLatitude();
            lng = lastKnownLocationNetwork.getLongitude();
        }
        else{
            lat = 0.0;
            lng = 0.0;
        }
        loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lng);

        return loc;
    }
}
