/*
 * Builds DownloadManager requests for offline maps and reports which maps the system
 * DownloadManager is currently fetching. Running downloads are read by URI from a STATUS_RUNNING
 * query and matched to a map by exact string equality with its URL. Each query reflects the
 * DownloadManager state at the moment of the call.
 */
package com.evbezo.map.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evbezo.logisticsapi.maps.OfflineMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DownloadMapsUtil {

    public static DownloadManager.Request createDownloadRequestFor(OfflineMap map) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(map.getUrl()));
        // Restricted to Wi-Fi, so on other networks the DownloadManager holds the request instead
        // of starting it.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // The target carries the temporary extension, so getDownloadedMaps does not list the map
        // while it downloads.
        request.setDestinationUri(MapsStorageUtil.getDownloadFileFor(map));
        request.setVisibleInDownloadsUi(true);
        request.setTitle(map.getCountryName());
        return request;
    }

    public static List<OfflineMap> getPendingOfflineMaps(Context context, List<OfflineMap> availableMaps) {
        List<OfflineMap> pendingDownloads = new ArrayList<>();
        Set<String> pendingDownloadsUrls = getRunningDownloads(context);

        // Keeps the order of availableMaps; a map listed twice there appears twice in the result.
        for (OfflineMap om : availableMaps) {
            if (pendingDownloadsUrls.contains(om.getUrl())) {
                pendingDownloads.add(om);
            }
        }

        return pendingDownloads;
    }

    public static boolean isDownloadRunningFor(OfflineMap map, Context context) {
        return getRunningDownloads(context).contains(map.getUrl());
    }

    private static Set<String> getRunningDownloads(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only running rows come back; queued, paused, failed or finished downloads do not count
        // as running here.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING) );
        // A set, so several running downloads of the same URI collapse to one entry.
        Set<String> pendingDownloadsUrls = new TreeSet<>();
        while(cursor.moveToNext()) {
            int uriColIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            String downloadUri = cursor.getString(uriColIndex);
            pendingDownloadsUrls.add(downloadUri);
        }
        cursor.close();
        return pendingDownloadsUrls;
    }
}
