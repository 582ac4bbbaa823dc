package com.evbezo.logisticsapi;

import android.location.Location;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Utilities {
    private static final DateTimeZone GERMANY = DateTimeZone.forID("Europe/Berlin");

    /**
     * Reads an ISO time stamp given in UTC and returns it in German local time.
     */
    public static DateTime UtcToGermany(String utcTimeStamp) {
        return new DateTime(utcTimeStamp, DateTimeZone.UTC).withZone(GERMANY);
    }

    public static DateTime GetNowUTC() {
        return DateTime.now(DateTimeZone.UTC);
    }

    public static Date GetNowUTCDate() {
        return GetNowUTC().toDate();
    }

    /**
     * Distance in metres.
     */
    public static double getDistanceBetweenLocations(Location from, Location to) {
        return from.distanceTo(to);
    }
}
