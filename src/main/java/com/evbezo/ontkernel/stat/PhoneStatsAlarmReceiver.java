/*
 * Records how many bytes the device sent and received between two alarm firings. setAlarm
 * schedules a repeating broadcast to this receiver and cancelAlarm removes it. Each onReceive
 * subtracts the totals saved in shared preferences from the system-wide traffic counters. It
 * stores the difference as a data row through ONT_DataSource, then saves the new totals as the
 * next baseline.
 */
package com.evbezo.ontkernel.stat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.evbezo.ontkernel.PhoneStatItem;
import com.evbezo.ontkernel.tour_db.ONT_DataSource;
import com.evbezo.utils.Constants;

/**
 * While polling runs, a repeating alarm reaches this receiver every COLLECT_PHONE_STATS_INTERVAL;
 * each time it records the data traffic since the last time in the phone stats table.
 */
public class PhoneStatsAlarmReceiver extends BroadcastReceiver {

    public PhoneStatsAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The baselines live in the preference file, so they carry over from one broadcast to the
        // next.
        SharedPreferences prefs = context.getSharedPreferences(Constants.ONTIME_PREF_FILE, Context.MODE_PRIVATE);
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        // A missing baseline defaults to the current counter, so the first firing records 0. For
        // example, with nothing saved and rx=5000, tx=800, both differences are 0; a later firing
        // at rx=7000, tx=1000 records 2000+200=2200.
        long traffic = rx - prefs.getLong(Constants.ONTIME_PREF_STATS_LAST_DATA_TOTAL_RX_BYTES, rx)
                + tx - prefs.getLong(Constants.ONTIME_PREF_STATS_LAST_DATA_TOTAL_TX_BYTES, tx);

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStatItem item = new PhoneStatItem();
        item.type = PhoneStatItem.TYPE_DATA;
        item.date = System.currentTimeMillis();
        // The byte count is stored as text in the data value column.
        item.dataVal = Long.toString(traffic);
        item.carrier = telephony.getNetworkOperatorName();
        item.country = telephony.getNetworkCountryIso();
        item.roaming = telephony.isNetworkRoaming() ? PhoneStatItem.ROAMING_ROAMING : PhoneStatItem.ROAMING_NOT_ROAMING;
        ONT_DataSource.getInstance(context).putPhoneStat(item);

        // The new baseline is saved only after the row is written, so the next firing measures
        // from this one; apply writes the preferences asynchronously.
        prefs.edit()
                .putLong(Constants.ONTIME_PREF_STATS_LAST_DATA_TOTAL_RX_BYTES, rx)
                .putLong(Constants.ONTIME_PREF_STATS_LAST_DATA_TOTAL_TX_BYTES, tx)
                .putLong(Constants.ONTIME_PREF_STATS_LAST_DATA_TIME, item.date)
                .apply();
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and the inexact variant lets the system batch
        // firings, so gaps can exceed COLLECT_PHONE_STATS_INTERVAL. The first firing comes one
        // interval after this call.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + Constants.COLLECT_PHONE_STATS_INTERVAL,
                Constants.COLLECT_PHONE_STATS_INTERVAL, alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager cancels by PendingIntent equality, and alarmIntent rebuilds an equal one
        // (same request code and target class), so this removes the alarm that setAlarm set.
        alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, PhoneStatsAlarmReceiver.class), 0);
    }
}
