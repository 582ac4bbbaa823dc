/*
 * Models one phone usage record (message, call or data traffic) and renders it as a one-line JSON
 * object whose keys depend on its type; each int code starts at 1 and indexes its label array at
 * code minus one.
 */
package com.evbezo.ontkernel;

import com.evbezo.utils.FormatUtils;

public class PhoneStatItem {

	/**
	 * These codes must stay in the same order as TYPE_STRINGS, because toJSONString looks labels
	 * up by code minus one.
	 */
	public static int 			TYPE_MESSAGE		= 1;
	public static int 			TYPE_CALL			= 2;
	public static int 			TYPE_DATA			= 3;

	public static int 			DIRECTION_MESSAGE_SENT			= 1;
	public static int 			DIRECTION_MESSAGE_RECEIVED		= 2;

	public static int 			DIRECTION_CALL_INCOMING			= 1;
	public static int 			DIRECTION_CALL_OUTBOUND			= 2;
	public static int 			DIRECTION_CALL_MISSED			= 3;

	/**
	 * Same 1-based rule as the type codes, matched against ROAMING_STRINGS.
	 */
	public static int 			ROAMING_ROAMING					= 1;
	public static int 			ROAMING_NOT_ROAMING				= 2;
	public static int 			ROAMING_WIFI					= 3;

	public static String 		TYPE_MESSAGE_STR 		= "SMS";
	public static String 		TYPE_CALL_STR 			= "Call";
	public static String 		TYPE_DATA_STR 			= "Data";
	public static String[]		TYPE_STRINGS			= { TYPE_MESSAGE_STR, TYPE_CALL_STR, TYPE_DATA_STR };

	public static String 		DIRECTION_SENT_STR 		= "Sent";
	public static String 		DIRECTION_RECEIVED_STR 	= "Received";
	public static String[]		DIRECTION_MESSAGE_STRINGS = { DIRECTION_SENT_STR, DIRECTION_RECEIVED_STR };

	public static String 		DIRECTION_INCOMING_STR 	= "Incoming";
	public static String 		DIRECTION_OUTBOUND_STR 	= "Outbound";
	public static String 		DIRECTION_MISSED_STR 	= "Missed";
	public static String[]		DIRECTION_CALL_STRINGS = { DIRECTION_INCOMING_STR, DIRECTION_OUTBOUND_STR, DIRECTION_MISSED_STR };

	public static String 		ROAMING_STR				= "Roaming";
	public static String 		NOT_ROAMING_STR			= "Not roaming";
	public static String 		WIFI_STR				= "WiFi";
	public static String[]		ROAMING_STRINGS = { ROAMING_STR, NOT_ROAMING_STR, WIFI_STR };

	/**
	 * Starts at -1 and changes only through setDbID; it is not written to the JSON.
	 */
	private int				dbID			= -1;
	
	public int 				type			= TYPE_CALL;
	/**
	 * Free text, written to the JSON as is rather than mapped through the direction codes.
	 */
	public String 			direction		= "-";
	public long 			date			= -1;
	public int 				duration		= 0;
	public String 			phoneNumber		= "-";
	public String 			carrier			= "-";
	public String 			country			= "-";
	/**
	 * Must be 1, 2 or 3 before toJSONString runs; the default -1 gives index -2 and throws.
	 */
	public int 				roaming			= -1;
	public String			dataVal			= "-";
	public String			dataApp			= "-";
	public int				sent			= 0;
	
	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String toJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// For example, type 2 gives TYPE_STRINGS[1], "Call"; a type outside 1 to 3 throws
		// ArrayIndexOutOfBoundsException.
		sb.append("\"Type\":").append("\"").append(TYPE_STRINGS[type - 1]).append("\",");
		if (type == TYPE_MESSAGE || type == TYPE_CALL) {			
			sb.append("\"Direction\":").append("\"").append(direction).append("\",");
			sb.append("\"PhoneNumber\":").append("\"").append(phoneNumber).append("\",");
			// Duration is an int but is quoted like every other value.
			if (type == TYPE_CALL)
				sb.append("\"Duration\":").append("\"").append(duration).append("\",");
		}
		else if (type == TYPE_DATA) {
			sb.append("\"Traffic\":").append("\"").append(dataVal).append("\",");
			sb.append("\"App\":").append("\"").append(dataApp).append("\",");
		}
		// Each earlier field ends with a comma so these shared fields can follow; only Roaming,
		// the last, omits it before the closing brace.
		sb.append("\"Date\":").append("\"").append(FormatUtils.formatDate(date)).append("\",");
		sb.append("\"Carrier\":").append("\"").append(carrier).append("\",");
		sb.append("\"Country\":").append("\"").append(country).append("\",");
		sb.append("\"Roaming\":").append("\"").append(ROAMING_STRINGS[roaming - 1]).append("\"");
		sb.append("}");
		return sb.toString();
	}
}
