package com.evbezo;

import android.database.sqlite.SQLiteOpenHelper;

import com.evbezo.ontkernel.tour_db.ONT_DataSource;

import java.io.File;
import java.lang.reflect.Field;

import replacement.DispatchServer;
import replacement.GoogleServer;

/**
 * Starts the replacement servers once, points the app at them, and gives each test a fresh server
 * state and an empty local store.
 */
public final class TestServers {
    private static DispatchServer sDispatch;
    private static GoogleServer sGoogle;

    public static synchronized DispatchServer dispatch() throws Exception {
        if (sDispatch == null) {
            sDispatch = new DispatchServer(new File("stubs/server/dispatch.json"));
            System.setProperty("logisticsapi5.url", sDispatch.baseUrl() + "/Api5");
            System.setProperty("logisticsapi2.url", sDispatch.baseUrl() + "/api/");
            sGoogle = new GoogleServer(new File("stubs/server/google.json"));
            System.setProperty("googleapi.url", sGoogle.baseUrl() + "/maps/api");
        } else {
            sDispatch.reset();
        }
        forget(ONT_DataSource.class, "sInstance");
        SQLiteOpenHelper helper = (SQLiteOpenHelper) forget(Class.forName("com.evbezo.ontkernel.tour_db.OntSQLiteHelper"), "sHelper");
        if (helper != null) {
            helper.close();
        }
        return sDispatch;
    }

    /** The store singletons hold the previous test's application; each test starts without them. */
    private static Object forget(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }
}
