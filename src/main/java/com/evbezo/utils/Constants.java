/*
 * Holds the program's shared constant settings: feature switches, service endpoints and access
 * settings, polling and location intervals, preference key names, voice-message limits and
 * phone-stats timing. Durations that have a comment are written as millisecond products, for
 * example 1000 * 60 * 10 = 600000 for POLL_TIMEOUT. The one exception is KEEP_ALIVE_TIME, which
 * carries its own TimeUnit.
 */
package com.evbezo.utils;

import java.util.concurrent.TimeUnit;

/**
 * All members are static. Final primitives and strings are compile-time constants that get inlined
 * into callers, so changing one requires recompiling the code that reads it.
 */
public class Constants {

	public static final boolean BRING_TO_FRONTEND = true;

	/**
	 * Being a compile-time false, it lets the compiler drop code guarded by if (Constants.DEBUG).
	 */
	public static final boolean DEBUG = false;

	public static final String API_URL = "http://api.backend.example/Api5";

    /**
     * Ends in a query parameter with no value, so callers append the value straight onto this
     * string.
     */
    public static final String DRIVER_CALENDAR_URL = "http://www.backend.example/Driver/calendar?guid=";

	public static final String ACCESS_KEY = "YOUR_ACCESS_KEY";

	/**
	 * Read together with KEEP_ALIVE_TIME, this pair means one second, and changing either one
	 * changes the meaning of the other.
	 */
	public static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	public static final int KEEP_ALIVE_TIME = 1;
	// 30 sec
	public static final long POLL_RETRY_AFTER_FAIL = 1000 * 30;
	// 10 minutes
	public static final int POLL_TIMEOUT = 1000 * 60 * 10;
	// 3 mins
	public static final long IF_NO_LOCATION_POLLING_MILLIS = 1000 * 60 * 3;
	// 10 seconds
	public static final long LOCATION_POLLING_MILLIS = 1000 * 10;
	// 30 meters
	public static final float LOCATION_POLLING_METERS = 30f;

	// 30 seconds
	public static final long LOCATION_UPDATE_MILLIS_FAST = 1000 * 30;
	// 3 mins
	public static final long LOCATION_UPDATE_MILLIS_SLOW = 1000 * 60 * 3;
	// 30 meters
	public static final float LOCATION_UPDATE_METERS = 30f;

	// 15 mins
	public static final long LOCATION_NOT_CHANGED_GOSLOW_MILIS = 1000 * 60 * 15;
	// 150 meters
	public static final long LOCATION_NOT_CHANGED_GOSLOW_METERS = 150;

	public static final int LOCATION_ACCURACY = 1000;

	public static final int MAX_GPS_LOCATION_AGE = 180;

	/**
	 * The key and file-name strings in this class are all distinct, so any two of them can share
	 * one key space without overwriting each other.
	 */
	public static final String ONTIME_PREF_FILE = "ONTIME_PREF_FILE";
	public static final String ONTIME_PREF_USER = "USER";
	public static final String ONTIME_PREF_PW = "PW";
	public static final String ONTIME_PREF_VEHICLE = "VHC_REF";
    public static final String ONTIME_PREF_HIDE_COMPLETED_STOPS = "HIDE_COMPLETED_STOPS";
	public static final String ONTIME_USER_GUID = "ONTIME_USER_GUID";
    public static final String ONTIME_LAST_LOGIN = "ONTIME_LAST_LOGIN";

	/**
	 * Unlike its neighbours it is not final, so it is a runtime field rather than an inlined
	 * constant. 30 * 1000 gives 30000 ms.
	 */
	public static int MAX_VOICE_MESSAGE_DURATION_IN_MS = 30 * 1000;

	// When we update the seek progress
	public static int MAX_VOICE_MESSAGE_PROGRESS_UPDATE_IN_MS = 100;

	public static final boolean COLLECT_PHONE_STATS = true;

	public static final String REPORT_CRASHES_FORM_URL = "http://stagingapi.backend.example/api/ReportCrash";

	public static final String NOTIFICATION_HUB_NAME = "YOUR_HUB_NAME";
	/**
	 * Several name=value settings are joined by semicolons in one string, and an edit to any part
	 * must keep that separator layout.
	 */
	public static final String NOTIFICATION_HUB_CONNECTION_STRING ="Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	// Stats timings

	// Phone stats
	public static final long COLLECT_PHONE_STATS_INTERVAL = 1000 * 60 * 15; // 15mins
	/**
	 * Keys for the last call, data, messages and start times of phone stats, which are collected
	 * at the interval above (1000 * 60 * 15 = 900000 ms).
	 */
	public static final String ONTIME_PREF_STATS_LAST_CALL_TIME = "STATS_LAST_CALL_TIME";
	public static final String ONTIME_PREF_STATS_LAST_DATA_TIME = "STATS_LAST_DATA_TIME";
    public static final String ONTIME_PREF_STATS_LAST_MESSAGES_TIME = "STATS_LAST_MESSAGES_TIME";
	public static final String ONTIME_PREF_STATS_LAST_START_TIME = "STATS_LAST_START_TIME";

	// Stats server data

	public static final String ONTIME_PREF_STATS_LAST_DATA_TOTAL_TX_BYTES = "STATS_LAST_DATA_TOTAL_TX_BYTES";
	/**
	 * The nine data keys form three groups (total, mobile and ONT), each with TX, RX and combined
	 * byte keys.
	 */
	public static final String ONTIME_PREF_STATS_LAST_DATA_TOTAL_RX_BYTES = "STATS_LAST_DATA_TOTAL_RX_BYTES";
	public static final String ONTIME_PREF_STATS_LAST_DATA_TOTAL_BYTES = "STATS_LAST_DATA_TOTAL_BYTES";

	public static final String ONTIME_PREF_STATS_LAST_DATA_MOBILE_TX_BYTES = "STATS_LAST_DATA_MOBILE_TX_BYTES";
	public static final String ONTIME_PREF_STATS_LAST_DATA_MOBILE_RX_BYTES = "STATS_LAST_DATA_MOBILE_RX_BYTES";
	public static final String ONTIME_PREF_STATS_LAST_DATA_MOBILE_BYTES = "STATS_LAST_DATA_MOBILE_BYTES";

	public static final String ONTIME_PREF_STATS_LAST_DATA_ONT_TX_BYTES = "STATS_LAST_DATA_ONT_TX_BYTES";
	public static final String ONTIME_PREF_STATS_LAST_DATA_ONT_RX_BYTES = "STATS_LAST_DATA_ONT_RX_BYTES";
	public static final String ONTIME_PREF_STATS_LAST_DATA_ONT_BYTES = "STATS_LAST_DATA_ONT_BYTES";
}
