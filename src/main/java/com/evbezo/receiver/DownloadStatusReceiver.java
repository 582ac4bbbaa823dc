/*
 * Handles download-complete broadcasts by looking up the finished download in the system
 * DownloadManager and logging its path, status and reason. For paths ending in the temporary
 * extension from MapsStorageUtil, a successful download is renamed to the final extension and any
 * leftover temporary file is deleted. A static synchronized set of local paths, shared by every
 * instance, makes each path be processed at most once per process.
 */
package com.evbezo.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.evbezo.map.utils.MapsStorageUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloadStatusReceiver extends BroadcastReceiver
{
    private static final String TAG="DownloadManager";
    /**
     * Entries are never removed, so the set grows for the life of the process and a path seen once
     * is skipped on every later broadcast.
     */
    private static Set<String>sCompletedUris= Collections.synchronizedSet(new HashSet<String>());

    public DownloadStatusReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action=intent.getAction();
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        {
            // A missing extra gives -1, which is passed to the query unchanged.
            long id=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            DownloadManager downloadManager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query=new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor=downloadManager.query(query);

            // With no matching row nothing is logged or renamed, and the cursor is only closed.
            if(cursor.moveToFirst())
            {
                int columnIndex=cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                String uri=cursor.getString(columnIndex);

                // Each completed file is handled only once
                if(sCompletedUris.contains(uri))
                {
                    cursor.close();
                    return;
                }

                sCompletedUris.add(uri);

                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(statusIndex);
                int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(reasonIdx);
                Log.d(TAG,"-------------------------");
                Log.d(TAG,"FILE : "+uri);
                Log.d(TAG,"STATUS : "+status);
                Log.d(TAG,"REASON :"+reason);
                // Only paths with the temporary suffix are renamed or cleaned up; any other
                // completed download is just logged.
                if(uri!=null&&uri.endsWith(MapsStorageUtil.TEMP_DLD_EXTENSION))
                {
                    File download=new File(uri);
                    // Only a finished download becomes a map; a failed one leaves a partial file.
                    if(status==DownloadManager.STATUS_SUCCESSFUL&&download.exists())
                    {
                       // The new path is the old one with the temporary suffix swapped for the
                       // final one; renameTo reports failure by returning false, which is only
                       // logged.
                       boolean success=download.renameTo(new File(uri.replace(MapsStorageUtil.TEMP_DLD_EXTENSION,MapsStorageUtil.FILE_EXTENSION)));
                        Log.d(TAG,"File renamed result:"+success);
                    }
                    else
                    {
                        Log.d(TAG,"Downloaded file does not exist or the download failed.");
                    }
                    // This runs whether or not the rename worked. After a successful rename the
                    // old path is gone, so only a file left by a failed download or rename is
                    // deleted.
                    File tempFile=new File(uri);
                    if(tempFile.exists())
                    {
                        Log.d(TAG,"Removing temp file:"+tempFile.delete());
                    }
                }

            }
            // The early return above closes the cursor itself, so this is the single close on
            // every other path, including no row.
            cursor.close();

        }


    }
}
