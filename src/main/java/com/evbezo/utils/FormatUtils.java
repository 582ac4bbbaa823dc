/*
 * Turns temperatures, numbers and dates into display strings. The temperature helpers take a
 * Kelvin value, return '-' for null, NaN or anything outside 200 to 500, and convert the rest to
 * Celsius text. The date helpers return an empty string for null and otherwise use fixed patterns.
 * The java.util.Date variants build a formatter on each call in the device's default zone, and
 * formatDate(long) writes UTC.
 */
package com.evbezo.utils;

import android.content.Context;

import com.evbezo.ontkernel.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormatUtils {

	
	/**
	 * TEMP_FORMAT shows no decimals and DEC_FORMAT always shows one, so 21.456 becomes '21' and
	 * '21.5'.
	 */
	private static DecimalFormat TEMP_FORMAT = new DecimalFormat("#");
	private static DecimalFormat DEC_FORMAT = new DecimalFormat("0.0");
	
	private static SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
	
	/**
	 * Joda prints a DateTime in that DateTime's own zone, with no conversion to the device zone.
	 */
	private static DateTimeFormatter sTimeFmt = DateTimeFormat.forPattern("HH:mm");
	private static DateTimeFormatter sDateFmt = DateTimeFormat.forPattern("dd.MM.yyyy");
	
	/**
	 * These bounds are in Kelvin, roughly -73 to 227 degrees Celsius.
	 */
	private static final float minTemp = 200f;
	private static final float maxTemp = 500f;
	
	public static String getTemperature(Context ctx, Float temperature) {
		String tempStr;
		if (temperature == null) {
			return "-";
		}

		// Validate and format, default is '-'
		if(temperature.isNaN() || temperature< minTemp || temperature > maxTemp) {
			return "-";
		}

		// 0K in C
		float zeroCelsius = 273.15f;

		// For example, 293.15 gives about 20 and prints '20.0', while 400 gives 126.85, which is
		// at least 100 and so prints '127'.
		float temp = temperature - zeroCelsius;
        if (temp < 100f) {
            tempStr = DEC_FORMAT.format(temp);
        } else {
            tempStr = TEMP_FORMAT.format(temp);
        }
		return ctx.getString(R.string.temperature, tempStr);
	}

    public static String getTempSimple(Float temperature) {
        if (temperature == null) {
            return "-";
        }

        // Validate and format, default is '-'
        if(temperature.isNaN() || temperature< minTemp || temperature > maxTemp) {
            return "-";
        }

        // 0K in C
        float zeroCelsius = 273.15f;

        float temp = temperature - zeroCelsius;
        // Always drops decimals: 300 gives 26.85 and prints '27'.
        return TEMP_FORMAT.format(temp);
    }
	
	/**
	 * Follows the same rules as the Context overload but returns the bare number without the
	 * string resource.
	 */
	public static String getTemperature(Float temperature) {
		String tempStr;
		if (temperature == null) {
			return "-";
		}

		// Validate and format, default is '-'
		if(temperature.isNaN() || temperature< minTemp || temperature > maxTemp) {
			return "-";
		}

		// 0K in C
		float zeroCelsius = 273.15f;

		float temp = temperature - zeroCelsius;
        if (temp < 100f) {
            tempStr = DEC_FORMAT.format(temp);
        } else {
            tempStr = TEMP_FORMAT.format(temp);
        }
		return tempStr;
	}
	
	/**
	 * Always prints one decimal place, so 3 gives '3.0'.
	 */
	public static String format (float val) {
		return DEC_FORMAT.format(val);
	}
	
	public static String formatTime(DateTime date) {
		if(date != null) {
			return sTimeFmt.print(date);
		} else {
			return "";
		}
	}
	
	public static String formatDate(DateTime date) {
		if(date != null) {
			return sDateFmt.print(date);
		} else {
			return "";
		}
	}

    public static String formatTimeToLocal(Date date) {
        if (date == null) {
            return "";
        }

        TimeZone tz = TimeZone.getDefault();

        // A new formatter is built on each call and set to the default zone read at that moment,
        // so the output follows the device's current zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(tz);
        return sdf.format(date);
    }

    public static String formatDateTimeToLocal(Date date) {
        if (date == null) {
            return "";
        }

        TimeZone tz = TimeZone.getDefault();

        // 'EEE' prints the short day name in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd.MM HH:mm");
        sdf.setTimeZone(tz);
        return sdf.format(date);
    }

    TimeZone tz = TimeZone.getDefault();

    public static String formatDate(long milis) {
        // The literal 'Z' is accurate only because the next line sets the zone to UTC, and
        // Locale.US keeps the digits ASCII.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("utc"));

        Date date = new Date(milis);

        return formatter.format(date);
    }
	
}
