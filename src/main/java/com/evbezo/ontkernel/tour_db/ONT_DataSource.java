/*
 * Keeps the app's offline state in SQLite through one shared OntSQLiteHelper: the logged-in user
 * with settings and POIs, the current tour with its stops, per-stop tasks and shipments, the queue
 * of outgoing driver requests, and phone statistics. Every public method is synchronized on the
 * single instance, so callers on different threads never interleave writes. Multi-table
 * replacements (login data, tour content) run in one transaction that commits only when every
 * insert has run, so an exception leaves the previous rows in place. Dates are stored as epoch
 * milliseconds and routes as encoded polylines, and each reader converts them back.
 */
package com.evbezo.ontkernel.tour_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbezo.background_workers.RouteToStopListener;
import com.evbezo.logisticsapi.CheckList;
import com.evbezo.logisticsapi.LogisticsAPI5;
import com.evbezo.model.Location;
import com.evbezo.model.LoginResult;
import com.evbezo.model.Poi;
import com.evbezo.model.Profile;
import com.evbezo.model.Settings;
import com.evbezo.model.Shipment;
import com.evbezo.model.Stop;
import com.evbezo.model.Task;
import com.evbezo.model.Tour;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.ontkernel.PhoneStatItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The local store: the login result, the tour with its stops, tasks and shipments, and the queue
 * of driver requests still to be sent. One instance serves the activity and the polling service.
 */
public class ONT_DataSource {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ONT_DataSource sInstance;

    private final OntSQLiteHelper mHelper;
    private RouteToStopListener mRouteListener;

    private ONT_DataSource(Context ctx) {
        // The application context is used so the singleton keeps no reference to the activity or
        // service that first asked for it.
        mHelper = OntSQLiteHelper.getInstance(ctx.getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized ONT_DataSource getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ONT_DataSource(ctx);
        }
        return sInstance;
    }

    /**
     * Stops read back by getTour report their decoded routes to this listener.
     */
    public void setRouteListener(RouteToStopListener listener) {
        mRouteListener = listener;
    }

    private SQLiteDatabase db() {
        // Opened on each call. The helper hands back its already opened database, so this costs
        // little.
        return mHelper.getWritableDatabase();
    }

    // ---- login result -------------------------------------------------------------------------

    /**
     * Replaces the stored user, settings and POIs. Vehicles are not kept, so a result read back
     * has none and the vehicle dialog asks the server again.
     */
    public synchronized void putLoginResult(LoginResult result) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Old user, settings and POI rows are removed first, inside the transaction, so a
            // failed insert restores them instead of leaving a mix of two logins.
            mHelper.eraseLoginData(db);
            ContentValues user = workhourValues(result);
            user.put(DBContract.UserEntry._ID, result.getAccountID());
            user.put(DBContract.UserEntry.COLUMN_GUID, result.getAccountGuid());
            // Only the first profile's logo and organisation are kept; with no profiles, both
            // columns stay null.
            if (result.getProfiles() != null && !result.getProfiles().isEmpty()) {
                user.put(DBContract.UserEntry.COLUMN_PROFILE_IMAGE, result.getProfiles().get(0).getLogo());
                user.put(DBContract.UserEntry.COLUMN_PROFILE_ORGANISATION, result.getProfiles().get(0).getOrganisation());
            }
            db.insert(DBContract.UserEntry.TABLE_USER, null, user);
            if (result.getSettings() != null) {
                for (Settings s : result.getSettings()) {
                    ContentValues v = new ContentValues();
                    v.put(DBContract.SettingsEntry.COLUMN_NAME, s.getName());
                    v.put(DBContract.SettingsEntry.COLUMN_VALUE, s.getValue());
                    db.insert(DBContract.SettingsEntry.TABLE_SETTINGS, null, v);
                }
            }
            if (result.getPois() != null) {
                for (Poi p : result.getPois()) {
                    ContentValues v = new ContentValues();
                    v.put(DBContract.PoiEntry.COLUMN_NAME, p.getName());
                    v.put(DBContract.PoiEntry.COLUMN_TYPE, p.getType());
                    v.put(DBContract.PoiEntry.COLUMN_LAT, p.getLat());
                    v.put(DBContract.PoiEntry.COLUMN_LNG, p.getLng());
                    v.put(DBContract.PoiEntry.COLUMN_STREET, p.getStreetAddress());
                    v.put(DBContract.PoiEntry.COLUMN_POSTCODE, p.getPostCode());
                    v.put(DBContract.PoiEntry.COLUMN_CITY, p.getCity());
                    db.insert(DBContract.PoiEntry.TABLE_POI, null, v);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the working-hours status, its time stamp and the totals of the logged-in user.
     */
    public synchronized void putUserDetails(LoginResult result) {
        // Matches the row by account ID. If nobody is logged in, no row matches and nothing
        // changes.
        db().update(DBContract.UserEntry.TABLE_USER, workhourValues(result), DBContract.UserEntry._ID + "=?",
                new String[]{String.valueOf(result.getAccountID())});
    }

    private static ContentValues workhourValues(LoginResult result) {
        ContentValues v = new ContentValues();
        v.put(DBContract.UserEntry.COLUMN_WORKHOUR_STATUS, result.getLastWorkhourStatus());
        v.put(DBContract.UserEntry.COLUMN_WORKHOUR_TIMESTAMP, result.getLastWorkhoursTimestampString());
        v.put(DBContract.UserEntry.COLUMN_WORKHOUR_TOTAL, result.getWorkhoursTot());
        v.put(DBContract.UserEntry.COLUMN_PAUSE_TOTAL, result.getPauseTot());
        return v;
    }

    /**
     * Returns null when nobody is logged in.
     */
    public synchronized LoginResult getLoginResult() {
        SQLiteDatabase db = db();
        LoginResult result = null;
        // Values are read by position, so the indices below must follow the order of USER_COLUMNS.
        Cursor c = db.query(DBContract.UserEntry.TABLE_USER, DBContract.UserEntry.USER_COLUMNS, null, null, null, null, null);
        if (c.moveToFirst()) {
            result = new LoginResult();
            result.setAccountID(c.getInt(0));
            result.setAccountGuid(c.getString(1));
            result.setLastWorkhourStatus(c.getInt(2));
            // An empty timestamp string is treated like a missing one and leaves the field unset.
            if (!c.isNull(3) && c.getString(3).length() > 0) {
                result.setLastWorkhoursTimestampString(c.getString(3));
            }
            result.setWorkhoursTot(c.getInt(4));
            result.setPauseTot(c.getInt(5));
            List<Profile> profiles = new ArrayList<>();
            // A profile is rebuilt when either profile column has a value, so a user stored
            // without profiles reads back with an empty list, never null.
            if (!c.isNull(6) || !c.isNull(7)) {
                profiles.add(new Profile(c.getString(7), c.getString(6)));
            }
            result.setProfiles(profiles);
        }
        c.close();
        // Without a user row, settings and POIs are not read and the caller gets null.
        if (result == null) {
            return null;
        }
        List<Settings> settings = new ArrayList<>();
        c = db.query(DBContract.SettingsEntry.TABLE_SETTINGS, DBContract.SettingsEntry.SETTINGS_COLUMNS, null, null, null, null, null);
        while (c.moveToNext()) {
            settings.add(new Settings(c.getString(0), c.getString(1)));
        }
        c.close();
        result.setSettings(settings);
        List<Poi> pois = new ArrayList<>();
        c = db.query(DBContract.PoiEntry.TABLE_POI, DBContract.PoiEntry.POI_COLUMNS, null, null, null, null, null);
        while (c.moveToNext()) {
            pois.add(new Poi(c.getString(0), c.getInt(1), c.getDouble(2), c.getDouble(3), c.getString(4), c.getString(5), c.getString(6)));
        }
        c.close();
        result.setPois(pois);
        return result;
    }

    public synchronized void eraseLoginInfo() {
        mHelper.eraseLoginData(db());
    }

    // ---- tour -----------------------------------------------------------------------------------

    /**
     * Stores the tour. With withContent its stops, their tasks and its shipments replace the stored
     * ones; without, only the tour itself is written and the stored content stays.
     */
    public synchronized void updateTour(Tour tour, boolean withContent) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The tour table always holds a single row: the previous tour is removed even when
            // withContent is false.
            db.delete(DBContract.TourEntry.TABLE_TOUR, null, null);
            ContentValues v = new ContentValues();
            v.put(DBContract.TourEntry._ID, tour.getID());
            v.put(DBContract.TourEntry.COLUMN_TOUR_NAME, tour.getName());
            v.put(DBContract.TourEntry.COLUMN_TOUR_DATE, millis(tour.getTimeStamp()));
            // A tour without a vehicle stores a null plate.
            v.put(DBContract.TourEntry.COLUMN_LICENSE_PLATE, tour.getVehicle() != null ? tour.getVehicle().getLicensePlate() : null);
            v.put(DBContract.TourEntry.COLUMN_STATUS, tour.getStatus());
            db.insert(DBContract.TourEntry.TABLE_TOUR, null, v);
            if (withContent) {
                // The three content tables are cleared together so no task or shipment from the
                // previous tour survives next to the new stops.
                db.delete(DBContract.StopEntry.TABLE_STOPS, null, null);
                db.delete(DBContract.DriverTaskEntry.TABLE_TASKS, null, null);
                db.delete(DBContract.ShipmentEntry.TABLE_SHIPMENTS, null, null);
                for (Stop stop : tour.getStops()) {
                    insertStop(db, stop);
                }
                for (Shipment shipment : tour.getShipments()) {
                    db.insert(DBContract.ShipmentEntry.TABLE_SHIPMENTS, null, shipmentValues(shipment));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized int getTourId() {
        Cursor c = db().query(DBContract.TourEntry.TABLE_TOUR, new String[]{DBContract.TourEntry._ID}, null, null, null, null, null);
        // Returns 0 when no tour is stored, the same ID getTour gives an empty tour.
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    /**
     * Returns the stored tour, or an empty one with ID 0. Each stop with a stored route starts
     * decoding it and tells the route listener when it is done.
     */
    public synchronized Tour getTour() {
        SQLiteDatabase db = db();
        Tour tour = new Tour();
        Cursor c = db.query(DBContract.TourEntry.TABLE_TOUR, DBContract.TourEntry.TOUR_COLUMNS, null, null, null, null, null);
        if (c.moveToFirst()) {
            tour.setID(c.getInt(0));
            tour.setName(c.getString(1));
            tour.setTimeStamp(date(c, 2));
            // Column 3 is not read back here.
            tour.setStatus(c.getInt(4));
        }
        c.close();
        List<Stop> stops = new ArrayList<>();
        List<String> routes = new ArrayList<>();
        // Stops come back ordered by sort order, not by insertion.
        c = db.query(DBContract.StopEntry.TABLE_STOPS, DBContract.StopEntry.STOP_COLUMNS, null, null, null, null,
                DBContract.StopEntry.COLUMN_SORT_ORDER);
        while (c.moveToNext()) {
            Stop stop = new Stop();
            stop.setID(c.getInt(0));
            stop.setRefID(c.getString(1));
            stop.setSortOrder(c.getInt(2));
            stop.setName(c.getString(3));
            Location location = new Location();
            location.setStreetAddress(c.getString(4));
            location.setCity(c.getString(5));
            location.setLat(c.getDouble(6));
            location.setLng(c.getDouble(7));
            stop.setLocation(location);
            stop.setScheduledArrival(date(c, 8));
            stop.setScheduledDeparture(date(c, 9));
            stop.setComment(c.getString(10));
            stop.setSignature(c.getString(11));
            stop.setSignatureTimestamp(c.getString(12));
            stop.setSignatureCompulsory(c.getInt(13) != 0);
            // The stored numbers are joined with "::"; the -1 limit keeps trailing empty parts, so
            // "123::" splits to ["123", ""], and the first two parts become the phone list.
            stop.setPhoneNumbers(Arrays.asList(c.getString(15).split("::", -1)).subList(0, 2));
            // Routes are collected in a list parallel to stops (same index), because decoding is
            // started only after every cursor is closed.
            routes.add(c.getString(16));
            stop.setAskForSignature(c.getInt(17) != 0);
            stop.setRefTime(date(c, 18));
            stop.setDriverComment(c.getString(19));
            stop.setStatus(c.getInt(20));
            // Each stop runs its own task query on the same database while the stop cursor is
            // still open.
            stop.setTasks(getTasks(db, stop.getID()));
            stops.add(stop);
        }
        c.close();
        tour.setStops(stops);
        List<Shipment> shipments = new ArrayList<>();
        c = db.query(DBContract.ShipmentEntry.TABLE_SHIPMENTS, DBContract.ShipmentEntry.REQUEST_COLUMNS, null, null, null, null, null);
        while (c.moveToNext()) {
            Shipment s = new Shipment();
            s.setId(c.getInt(0));
            s.setWindowStartA(date(c, 1));
            s.setWindowEndA(date(c, 2));
            s.setWindowStartB(date(c, 3));
            s.setWindowEndB(date(c, 4));
            s.setNotesA(c.getString(5));
            s.setNotesB(c.getString(6));
            s.setStatus(c.getInt(7));
            s.setStatusName(c.getString(8));
            s.setCustomerContact(c.getString(9));
            s.setCustomerOrg(c.getString(10));
            s.setAllocatedToVehicle(c.getInt(11) != 0);
            s.setProductList(c.getString(12));
            s.setPickupAddress(c.getString(13));
            s.setDropoffAddress(c.getString(14));
            // Coordinates are nullable Doubles, so an unknown pickup or drop-off point reads back
            // as null rather than 0.
            s.setPickupLat(c.isNull(15) ? null : c.getDouble(15));
            s.setPickupLng(c.isNull(16) ? null : c.getDouble(16));
            s.setDropoffLat(c.isNull(17) ? null : c.getDouble(17));
            s.setDropoffLng(c.isNull(18) ? null : c.getDouble(18));
            s.setExtRefStr(c.getString(19));
            s.setFee(c.getString(20));
            s.setPaymentType(c.getInt(21));
            shipments.add(s);
        }
        c.close();
        tour.setShipments(shipments);
        // Decoding starts last, once the whole tour is built; stops without a stored route are
        // skipped, and results arrive through whatever listener setRouteListener last set.
        for (int i = 0; i < stops.size(); i++) {
            if (routes.get(i) != null) {
                stops.get(i).lazyParseRoute(routes.get(i), mRouteListener);
            }
        }
        return tour;
    }

    /**
     * Adds the shipment, or replaces the stored one with the same id.
     */
    public synchronized void insertShipment(Shipment shipment) {
        // CONFLICT_REPLACE turns a clash on the shipment's _ID into a delete of the old row
        // followed by an insert of the new one.
        db().insertWithOnConflict(DBContract.ShipmentEntry.TABLE_SHIPMENTS, null, shipmentValues(shipment),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the stop's route as an encoded polyline.
     */
    public synchronized void updateStopRoutes(Stop stop) {
        // A stop without a route leaves its stored route untouched instead of clearing it.
        if (stop.getRouteTo() == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put(DBContract.StopEntry.COLUMN_ROUTE, encodeRoute(stop.getRouteTo()));
        db().update(DBContract.StopEntry.TABLE_STOPS, v, DBContract.StopEntry._ID + "=?", new String[]{String.valueOf(stop.getID())});
    }

    public synchronized void eraseTourDB() {
        mHelper.eraseTourDB(db());
    }

    private static void insertStop(SQLiteDatabase db, Stop stop) {
        Location location = stop.getLocation();
        ContentValues v = new ContentValues();
        // The server's stop ID is used as the row ID, which is how tasks below and
        // updateStopRoutes find this stop again.
        v.put(DBContract.StopEntry._ID, stop.getID());
        v.put(DBContract.StopEntry.COLUMN_NUMBER, stop.getRefID());
        v.put(DBContract.StopEntry.COLUMN_SORT_ORDER, stop.getSortOrder());
        v.put(DBContract.StopEntry.COLUMN_NAME, stop.getName());
        // With no location, street, city and coordinates are left out and stay null.
        if (location != null) {
            v.put(DBContract.StopEntry.COLUMN_STREET, location.getStreetAddress());
            v.put(DBContract.StopEntry.COLUMN_CITY, location.getCity());
            v.put(DBContract.StopEntry.COLUMN_LAT, location.getLat());
            v.put(DBContract.StopEntry.COLUMN_LNG, location.getLng());
        }
        v.put(DBContract.StopEntry.COLUMN_TIME_FROM, millis(stop.getScheduledArrival()));
        v.put(DBContract.StopEntry.COLUMN_TIME_TO, millis(stop.getScheduledDeparture()));
        v.put(DBContract.StopEntry.COLUMN_MESSAGE, stop.getComment());
        v.put(DBContract.StopEntry.COLUMN_SIGNATURE, stop.getSignature());
        v.put(DBContract.StopEntry.COLUMN_SIGNATURE_TIMESTAMP, stop.getSignatureTimestamp());
        v.put(DBContract.StopEntry.COLUMN_SIGNATURE_COMPULSORY, stop.isSignatureCompulsory());
        v.put(DBContract.StopEntry.COLUMN_COMPLETED, stop.getCompleted());
        v.put(DBContract.StopEntry.COLUMN_PHONE_NUMBERS, stop.getPhoneNumbersAsString());
        // When there is no route, the column is left unset and stays null, so getTour skips
        // decoding for this stop.
        if (stop.getRouteTo() != null) {
            v.put(DBContract.StopEntry.COLUMN_ROUTE, encodeRoute(stop.getRouteTo()));
        }
        v.put(DBContract.StopEntry.COLUMN_ASK_FOR_SIGNATURE, stop.askForSignature());
        v.put(DBContract.StopEntry.COLUMN_REF_TIME, millis(stop.getRefTime()));
        v.put(DBContract.StopEntry.COLUMN_DRIVER_COMMENT, stop.getDriverComment());
        v.put(DBContract.StopEntry.COLUMN_STATUS, stop.getStatus());
        db.insert(DBContract.StopEntry.TABLE_STOPS, null, v);
        if (stop.getTasks() != null) {
            for (Task task : stop.getTasks()) {
                ContentValues t = new ContentValues();
                t.put(DBContract.DriverTaskEntry._ID, task.getId());
                t.put(DBContract.DriverTaskEntry.COLUMN_SHIPMENT_ID, task.getShipmentId());
                // Each task is tied to its stop through the stop ID; getTasks reads them back by
                // this column.
                t.put(DBContract.DriverTaskEntry.COLUMN_STOP_ID, stop.getID());
                t.put(DBContract.DriverTaskEntry.COLUMN_TYPE, task.getType());
                t.put(DBContract.DriverTaskEntry.COLUMN_STATUS, task.getStatus());
                t.put(DBContract.DriverTaskEntry.COLUMN_DESCRIPTION, task.getDescription());
                t.put(DBContract.DriverTaskEntry.COLUMN_DRIVER_COMMENT, task.getDriverComment());
                t.put(DBContract.DriverTaskEntry.COLUMN_Q_ACTUAL, task.getQuantityActual());
                t.put(DBContract.DriverTaskEntry.COLUMN_Q_REQUIRED, task.getQuantityRequired());
                t.put(DBContract.DriverTaskEntry.COLUMN_COLOR_CODE, task.getColor());
                t.put(DBContract.DriverTaskEntry.COLUMN_REF_STR, task.getReference());
                t.put(DBContract.DriverTaskEntry.COLUMN_NOTE, task.getNote());
                // Kept in the server's form, a JSON string holding the list, which is what
                // CheckList's deserializer reads.
                t.put(DBContract.DriverTaskEntry.COLUMN_CHECKLIST,
                        task.getCheckList() != null ? LogisticsAPI5.GSON.toJson(task.getCheckList().toJson()) : null);
                db.insert(DBContract.DriverTaskEntry.TABLE_TASKS, null, t);
            }
        }
    }

    private static List<Task> getTasks(SQLiteDatabase db, int stopId) {
        List<Task> tasks = new ArrayList<>();
        // Only the tasks of this stop, with columns read by position in TASK_COLUMNS order.
        Cursor c = db.query(DBContract.DriverTaskEntry.TABLE_TASKS, DBContract.DriverTaskEntry.TASK_COLUMNS,
                DBContract.DriverTaskEntry.COLUMN_STOP_ID + "=?", new String[]{String.valueOf(stopId)}, null, null, null);
        while (c.moveToNext()) {
            Task task = new Task();
            task.setId(c.getInt(0));
            task.setShipmentId(c.getInt(1));
            task.setStopId(c.getInt(2));
            task.setType(c.getInt(3));
            task.setStatus(c.getInt(4));
            task.setDescription(c.getString(5));
            task.setDriverComment(c.getString(6));
            task.setQuantityActual(c.getInt(7));
            task.setQuantityRequired(c.getInt(8));
            task.setColor(c.getInt(9));
            task.setReference(c.getString(10));
            task.setNote(c.getString(11));
            // A null checklist column stays null; otherwise the stored JSON goes back through
            // CheckList.fromJson.
            task.setCheckList(c.isNull(12) ? null : CheckList.fromJson(c.getString(12)));
            tasks.add(task);
        }
        c.close();
        return tasks;
    }

    private static ContentValues shipmentValues(Shipment s) {
        ContentValues v = new ContentValues();
        // The server's shipment ID is the row ID, which lets insertShipment replace a shipment in
        // place.
        v.put(DBContract.ShipmentEntry._ID, s.getId());
        // Missing window dates become null through millis.
        v.put(DBContract.ShipmentEntry.COLUMN_WINDOW_START_A, millis(s.getWindowStartA()));
        v.put(DBContract.ShipmentEntry.COLUMN_WINDOW_END_A, millis(s.getWindowEndA()));
        v.put(DBContract.ShipmentEntry.COLUMN_WINDOW_START_B, millis(s.getWindowStartB()));
        v.put(DBContract.ShipmentEntry.COLUMN_WINDOW_END_B, millis(s.getWindowEndB()));
        v.put(DBContract.ShipmentEntry.COLUMN_NOTES_A, s.getNotesA());
        v.put(DBContract.ShipmentEntry.COLUMN_NOTES_B, s.getNotesB());
        v.put(DBContract.ShipmentEntry.COLUMN_STATUS, s.getStatus());
        v.put(DBContract.ShipmentEntry.COLUMN_STATUS_NAME, s.getStatusName());
        v.put(DBContract.ShipmentEntry.COLUMN_CUSTOMER_CONTACT, s.getCustomerContact());
        v.put(DBContract.ShipmentEntry.COLUMN_CUSTOMER_ORG, s.getCustomerOrg());
        v.put(DBContract.ShipmentEntry.COLUMN_ALLOCATED, s.getAllocatedToVehicle());
        v.put(DBContract.ShipmentEntry.COLUMN_PRODUCT_LIST, s.getProductList());
        v.put(DBContract.ShipmentEntry.COLUMN_PICKUP_ADDRESS, s.getPickupAddress());
        v.put(DBContract.ShipmentEntry.COLUMN_DROPOFF_ADDRESS, s.getDropoffAddress());
        v.put(DBContract.ShipmentEntry.COLUMN_PICKUP_LAT, s.getPickupLat());
        v.put(DBContract.ShipmentEntry.COLUMN_PICKUP_LNG, s.getPickupLng());
        v.put(DBContract.ShipmentEntry.COLUMN_DROPOFF_LAT, s.getDropoffLat());
        v.put(DBContract.ShipmentEntry.COLUMN_DROPOFF_LNG, s.getDropoffLng());
        v.put(DBContract.ShipmentEntry.COLUMN_EXT_REF_STR, s.getExtRefStr());
        v.put(DBContract.ShipmentEntry.COLUMN_FEE, s.getFee());
        v.put(DBContract.ShipmentEntry.COLUMN_PAYMENT_TYPE, s.getPaymentType());
        return v;
    }

    // ---- driver requests ------------------------------------------------------------------------

    public synchronized void pushDriverDataRequest(DriverDataRequest request) {
        ContentValues v = new ContentValues();
        v.put(DBContract.DriverRequestEntry.COLUMN_ACCOUNT_ID, request.accountId);
        v.put(DBContract.DriverRequestEntry.COLUMN_ACCOUNT_GUID, request.accountGUID);
        v.put(DBContract.DriverRequestEntry.COLUMN_TYPE, request.type);
        v.put(DBContract.DriverRequestEntry.COLUMN_REFID, request.refId);
        v.put(DBContract.DriverRequestEntry.COLUMN_CONTENT, request.content);
        v.put(DBContract.DriverRequestEntry.COLUMN_LAT, request.lat);
        v.put(DBContract.DriverRequestEntry.COLUMN_LNG, request.lng);
        v.put(DBContract.DriverRequestEntry.COLUMN_TIMESTAMP, request.timeStamp);
        // The new row ID is kept on the request so it can later be passed to removeDDR. SQLite
        // insert returns -1 when the row could not be written.
        request.setDbID((int) db().insert(DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST, null, v));
    }

    /**
     * The queued requests, oldest first.
     */
    public synchronized List<DriverDataRequest> getDriverDataRequests() {
        List<DriverDataRequest> requests = new ArrayList<>();
        // Ordering by row ID returns requests in the order pushDriverDataRequest stored them.
        Cursor c = db().query(DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST, DBContract.DriverRequestEntry.REQUEST_COLUMNS,
                null, null, null, null, DBContract.DriverRequestEntry._ID);
        while (c.moveToNext()) {
            DriverDataRequest r = new DriverDataRequest();
            r.setDbID(c.getInt(0));
            r.accountId = c.getInt(1);
            r.accountGUID = c.getString(2);
            r.type = c.getInt(3);
            r.refId = c.getInt(4);
            r.content = c.getString(5);
            r.lat = c.getDouble(6);
            r.lng = c.getDouble(7);
            r.timeStamp = c.getString(8);
            requests.add(r);
        }
        c.close();
        return requests;
    }

    public synchronized void removeDDR(int dbId) {
        // Deletes one queued request by the row ID that pushDriverDataRequest set on it.
        db().delete(DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST, DBContract.DriverRequestEntry._ID + "=?",
                new String[]{String.valueOf(dbId)});
    }

    // ---- phone stats ----------------------------------------------------------------------------

    public synchronized void putPhoneStat(PhoneStatItem item) {
        ContentValues v = new ContentValues();
        v.put(DBContract.PhoneStatsEntry.COLUMN_TYPE, item.type);
        v.put(DBContract.PhoneStatsEntry.COLUMN_DIRECTION, item.direction);
        v.put(DBContract.PhoneStatsEntry.COLUMN_DATE, item.date);
        v.put(DBContract.PhoneStatsEntry.COLUMN_PHONE_NUMBER, item.phoneNumber);
        v.put(DBContract.PhoneStatsEntry.COLUMN_CARRIER, item.carrier);
        v.put(DBContract.PhoneStatsEntry.COLUMN_COUNTRY, item.country);
        v.put(DBContract.PhoneStatsEntry.COLUMN_ROAMING_STATE, item.roaming);
        v.put(DBContract.PhoneStatsEntry.COLUMN_DATA_VALUE, item.dataVal);
        v.put(DBContract.PhoneStatsEntry.COLUMN_DATA_APP, item.dataApp);
        v.put(DBContract.PhoneStatsEntry.COLUMN_DURATION, item.duration);
        v.put(DBContract.PhoneStatsEntry.COLUMN_SENT, item.sent);
        // As with driver requests, the row ID is written back onto the item.
        item.setDbID((int) db().insert(DBContract.PhoneStatsEntry.TABLE_PHONE_STATS, null, v));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static Long millis(Date date) {
        // Null stays null, so an absent date is stored as SQL NULL rather than 0.
        return date != null ? date.getTime() : null;
    }

    private static Date date(Cursor c, int column) {
        // The reverse of millis: a NULL column gives a null Date, not the epoch.
        return c.isNull(column) ? null : new Date(c.getLong(column));
    }

    /**
     * Google's encoded polyline format, the one GoogleAPI2.decodePolyLine reads.
     */
    private static String encodeRoute(List<LatLng> points) {
        StringBuilder sb = new StringBuilder();
        // The first point is encoded as a difference from (0, 0), and every later point as a
        // difference from the one before it.
        long lastLat = 0;
        long lastLng = 0;
        for (LatLng p : points) {
            // Coordinates are rounded to 1e-5 degrees; a latitude of 0.001 becomes 100.
            long lat = Math.round(p.latitude * 1e5);
            long lng = Math.round(p.longitude * 1e5);
            encodeValue(sb, lat - lastLat);
            encodeValue(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long value) {
        // The value is doubled to free the low bit, and negatives are inverted so that bit marks
        // the sign: 1 becomes 2 and -1 becomes 1.
        long v = value < 0 ? ~(value << 1) : value << 1;
        // The value is emitted in 5-bit groups, low group first; 0x20 on a group means another
        // group follows, and 63 shifts each group into printable characters. For 100: v=200, the
        // first group is 200&31=8, giving 40+63=103 'g'; then v=6 gives 6+63=69 'E', so the result
        // is "gE".
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
