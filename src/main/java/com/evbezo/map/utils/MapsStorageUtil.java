/*
 * Lists, locates and deletes offline map files in one folder under external storage; every public
 * method reaches that folder through getEvbezoFolder, which tries to create it when it is missing.
 * Download targets get the temporary extension and getDownloadedMaps reports only files with
 * FILE_EXTENSION, so a map becomes visible once its file carries that extension. The country name
 * is both the file name stem and the name read back, so it identifies a map on disk.
 */
package com.evbezo.map.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evbezo.logisticsapi.maps.DownloadedMap;
import com.evbezo.logisticsapi.maps.OfflineMap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Maps live in the EvbezoMaps folder at the external storage root. Finished maps end in
 * FILE_EXTENSION and in-progress downloads in TEMP_DLD_EXTENSION.
 */
public class MapsStorageUtil {

    public static final String FILE_EXTENSION = ".mbtiles";
    public static final String TEMP_DLD_EXTENSION = ".tilestempfile";

    private static final String FOLDER_NAME = "EvbezoMaps";
    private static final String TAG = MapsStorageUtil.class.getSimpleName();

    public static List<DownloadedMap> getDownloadedMaps() {
        File folder = getEvbezoFolder();

        List<DownloadedMap> downloadedMaps = new ArrayList<>();

        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(FILE_EXTENSION);
            }
        });

        // listFiles gives null when the folder could not be made or read.
        if (files == null) {
            return downloadedMaps;
        }

        for (File mapFile : files) {
            DownloadedMap downloadedMap = new DownloadedMap();
            // replace strips every occurrence of the extension, e.g. "France.mbtiles" gives
            // "France".
            downloadedMap.setCountryName(mapFile.getName().replace(FILE_EXTENSION, ""));
            // Size in kilobytes by integer division, e.g. 1,500,000 bytes gives 1464.
            downloadedMap.setSize(mapFile.length() / 1024);
            // The file's modification time serves as the download date.
            downloadedMap.setDownloadDate(new Date(mapFile.lastModified()));

            downloadedMaps.add(downloadedMap);
        }

        return downloadedMaps;
    }

    public static boolean isMapDownloaded(OfflineMap map) {
        // Rescans the folder on every call.
        return getDownloadedMaps().contains(map);
    }

    public static Date getLastUpdate(OfflineMap map) {
        for (DownloadedMap dMap : getDownloadedMaps()) {
            if (map.equals(dMap)) {
                return dMap.getDownloadDate();
            }
        }
        // Maps not on disk report the epoch, time zero, so any real date compares as newer.
        return new Date(0);
    }

    private static File getEvbezoFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        // mkdir makes only the last folder level; its result is only logged, and a failure shows
        // up later as listFiles returning null.
        if (!folder.exists()) {
            boolean success = folder.mkdir();
            Log.d(TAG, "Evbezo Folder creation result : " + success);
        }
        return folder;
    }

    /**
     * Returns the target of the download operation : a temporary file in the evbezo folder.
     *
     * @param map an available offline map with a valid URL and size.
     */
    public static Uri getDownloadFileFor(OfflineMap map) {
        File downloadFile = new File(getEvbezoFolder(), map.getCountryName() + TEMP_DLD_EXTENSION);
        return Uri.fromFile(downloadFile);
    }

    public static List<File> getDownloadedMapFiles() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Every entry not ending in the temporary extension passes, including files with
                // other extensions and subfolders.
                return !filename.endsWith(TEMP_DLD_EXTENSION);
            }
        };
        File[] files = getEvbezoFolder().listFiles(filter);
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from a
        // non-empty result.
        return files != null ? Arrays.asList(files) : new ArrayList<File>();
    }

    public static void removeDownloadedMap(DownloadedMap map) {
        // The file name is rebuilt from the country name; the boolean from delete is ignored, so a
        // missing file is skipped without notice.
        File downloadFile = new File(getEvbezoFolder(), map.getCountryName() + FILE_EXTENSION);
        downloadFile.delete();
    }
}
