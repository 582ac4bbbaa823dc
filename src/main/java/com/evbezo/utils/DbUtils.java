/*
 * Provides an on-disk database file seeded from a packaged raw resource. getDefaultOSMDb resolves
 * the file in the app's external files directory and, only when the file is absent, calls
 * copyDatabase to stream the resource into it. A failed copy deletes the target, so the next call
 * tries again.
 */
package com.evbezo.utils;

import android.content.Context;

import com.evbezo.ontkernel.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbUtils {

    private static final String DB_NAME = "empty";

    public static void copyDatabase(Context ctx, File dbFile) {

        // The resource is opened before the try so the finally block can close it whether or not
        // the copy succeeds.
        InputStream localDatabase = ctx.getResources().openRawResource(R.raw.osm_empty);

        OutputStream remoteDatabase = null;

        try {
            if (!dbFile.exists()) {
                dbFile.createNewFile();
            }
            remoteDatabase = new FileOutputStream(dbFile);
            // Copies in 1024-byte chunks, and the loop ends when read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = localDatabase.read(buffer)) > 0) {
                remoteDatabase.write(buffer, 0, length);
            }
            remoteDatabase.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Deletes the empty or partial file so getDefaultOSMDb does not return it as a ready
            // database.
            dbFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is no database, and an existing file would never be copied again
            dbFile.delete();
        } finally {
            try {
                if (remoteDatabase != null) {
                    remoteDatabase.close();
                }
                localDatabase.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static File getDefaultOSMDb(Context ctx) {
        // The file's existence is the only readiness check: an existing file is returned as is,
        // without comparing it to the resource.
        File dbFile = new File(ctx.getExternalFilesDir(null), DB_NAME);
        if (!dbFile.exists()) {
            copyDatabase(ctx, dbFile);
        }

        return dbFile;
    }
}
