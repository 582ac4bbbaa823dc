package com.evbezo.ontkernel;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's download manager as Robolectric gives it, with the local file name of a download
 * filled in from its local URI, as a device's download provider does.
 */
@Implements(DownloadManager.class)
public class DownloadManagerHost extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public String getString(int column) {
                if (column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)) {
                    return Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                }
                return super.getString(column);
            }
        };
    }
}
