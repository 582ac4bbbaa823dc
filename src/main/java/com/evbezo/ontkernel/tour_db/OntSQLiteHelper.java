/*
 * Owns the on-device SQLite file that holds tour, stops, tasks, shipments, settings, poi, user,
 * driver_request and phone_stats rows, and builds every create, drop and delete statement from the
 * DBContract names. The Android framework calls onCreate when the file is new and onUpgrade when
 * its stored version is below DATABASE_VERSION; onUpgrade drops all tables and rebuilds them. The
 * erase methods clear groups of tables on a database handle the caller has already opened, leaving
 * the schema in place. One instance is shared through getInstance.
 */
package com.evbezo.ontkernel.tour_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OntSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Tasks table. _ID is "integer primary key" without autoincrement, so it aliases SQLite's
     * rowid: an id supplied on insert is kept, and a missing one is assigned by SQLite.
     */
    private static final String DATABASE_CREATE_TASK = "create table "
            + DBContract.DriverTaskEntry.TABLE_TASKS
            + "("
            + DBContract.DriverTaskEntry._ID + " integer primary key, "
            + DBContract.DriverTaskEntry.COLUMN_STOP_ID + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_SHIPMENT_ID + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_TYPE + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_STATUS + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_DESCRIPTION + " text, "
            + DBContract.DriverTaskEntry.COLUMN_DRIVER_COMMENT + " text, "
            + DBContract.DriverTaskEntry.COLUMN_Q_ACTUAL + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_Q_REQUIRED + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_COLOR_CODE + " integer, "
            + DBContract.DriverTaskEntry.COLUMN_REF_STR + " text, "
            + DBContract.DriverTaskEntry.COLUMN_NOTE + " text, "
            + DBContract.DriverTaskEntry.COLUMN_CHECKLIST + " text"
            + ");";

    /**
     * Stops table. Lat and lng are real; the time columns, sortOrder, completed,
     * signatureCompulsory and askForSignature are integers; the signature timestamp is text.
     */
    private static final String DATABASE_CREATE_STOPS = "create table "
            + DBContract.StopEntry.TABLE_STOPS
            + " ("
            + DBContract.StopEntry._ID + " integer primary key, "
            + DBContract.StopEntry.COLUMN_NUMBER + " text, "
            + DBContract.StopEntry.COLUMN_NAME + " text, "
            + DBContract.StopEntry.COLUMN_STREET + " text, "
            + DBContract.StopEntry.COLUMN_CITY + " text, "
            + DBContract.StopEntry.COLUMN_LAT + " real, "
            + DBContract.StopEntry.COLUMN_LNG + " real, "
            + DBContract.StopEntry.COLUMN_TIME_FROM + " integer, "
            + DBContract.StopEntry.COLUMN_TIME_TO + " integer, "
            + DBContract.StopEntry.COLUMN_MESSAGE + " text, "
            + DBContract.StopEntry.COLUMN_DRIVER_COMMENT + " text, "
            + DBContract.StopEntry.COLUMN_SIGNATURE + " text, "
            + DBContract.StopEntry.COLUMN_SIGNATURE_COMPULSORY + " integer, "
            + DBContract.StopEntry.COLUMN_SIGNATURE_TIMESTAMP + " text, "
            + DBContract.StopEntry.COLUMN_COMPLETED + " integer, "
            + DBContract.StopEntry.COLUMN_PHONE_NUMBERS + " text, "
            + DBContract.StopEntry.COLUMN_ROUTE + " text, "
            + DBContract.StopEntry.COLUMN_SORT_ORDER + " integer, "
            + DBContract.StopEntry.COLUMN_ASK_FOR_SIGNATURE + " integer, "
            + DBContract.StopEntry.COLUMN_REF_TIME + " integer, "
            + DBContract.StopEntry.COLUMN_STATUS + " integer "
            + ");";

    /**
     * Unlike tasks and stops, tour ids autoincrement, so SQLite tracks the highest id ever used
     * and a new tour never reuses the id of a deleted one.
     */
    private static final String DATABASE_CREATE_TOUR = "create table "
            + DBContract.TourEntry.TABLE_TOUR
            + "("
            + DBContract.TourEntry._ID + " integer primary key autoincrement, "
            + DBContract.TourEntry.COLUMN_TOUR_NAME + " text,"
            + DBContract.TourEntry.COLUMN_TOUR_DATE + " integer,"
            + DBContract.TourEntry.COLUMN_LICENSE_PLATE + " text, "
            + DBContract.TourEntry.COLUMN_STATUS + " integer "
            + ");";

    /**
     * Both name and value are text, so numeric settings come back as strings and must be parsed by
     * the reader.
     */
    private static final String DATABASE_CREATE_SETTINGS = "create table "
            + DBContract.SettingsEntry.TABLE_SETTINGS
            + "("
            + DBContract.SettingsEntry._ID + " integer primary key, "
            + DBContract.SettingsEntry.COLUMN_NAME + " text, "
            + DBContract.SettingsEntry.COLUMN_VALUE + " text"
            + ");";

    /**
     * Postcode is text, so a postcode inserted as a string keeps any leading zeros.
     */
    private static final String DATABASE_CREATE_POI = "create table "
            + DBContract.PoiEntry.TABLE_POI
            + "("
            + DBContract.PoiEntry._ID + " integer primary key autoincrement, "
            + DBContract.PoiEntry.COLUMN_NAME + " text, "
            + DBContract.PoiEntry.COLUMN_TYPE + " integer, "
            + DBContract.PoiEntry.COLUMN_LAT + " real, "
            + DBContract.PoiEntry.COLUMN_LNG + " real, "
            + DBContract.PoiEntry.COLUMN_STREET + " text, "
            + DBContract.PoiEntry.COLUMN_POSTCODE + " text, "
            + DBContract.PoiEntry.COLUMN_CITY + " text"
            + ");";

    private static final String DATABASE_CREATE_USER = "create table "
            + DBContract.UserEntry.TABLE_USER
            + "("
            + DBContract.UserEntry._ID + " integer primary key, "
            + DBContract.UserEntry.COLUMN_GUID + " text,"
            + DBContract.UserEntry.COLUMN_WORKHOUR_STATUS + " integer,"
            + DBContract.UserEntry.COLUMN_WORKHOUR_TIMESTAMP + " text, "
            + DBContract.UserEntry.COLUMN_WORKHOUR_TOTAL + " integer,"
            + DBContract.UserEntry.COLUMN_PAUSE_TOTAL + " integer,"
            + DBContract.UserEntry.COLUMN_PROFILE_IMAGE + " text,"
            + DBContract.UserEntry.COLUMN_PROFILE_ORGANISATION + " text"
            + ");";

    /**
     * Content is a single text column, so any structured payload has to be turned into a string by
     * the caller before insert.
     */
    private static final String DATABASE_CREATE_DRIVER_REQUEST = "create table "
            + DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST
            + "("
            + DBContract.DriverRequestEntry._ID + " integer primary key autoincrement, "
            + DBContract.DriverRequestEntry.COLUMN_ACCOUNT_ID + " integer, "
            + DBContract.DriverRequestEntry.COLUMN_ACCOUNT_GUID + " text, "
            + DBContract.DriverRequestEntry.COLUMN_REFID + " integer, "
            + DBContract.DriverRequestEntry.COLUMN_TYPE + " integer, "
            + DBContract.DriverRequestEntry.COLUMN_CONTENT + " text, "
            + DBContract.DriverRequestEntry.COLUMN_LAT + " real, "
            + DBContract.DriverRequestEntry.COLUMN_LNG + " real,"
            + DBContract.DriverRequestEntry.COLUMN_TIMESTAMP + " text"
            + ");";

    /**
     * Direction is text, while type, date, roaming state, duration and sent are integers, so sent
     * can be filtered with a numeric comparison such as sent = 0.
     */
    private static final String DATABASE_CREATE_PHONE_STATS = "create table "
            + DBContract.PhoneStatsEntry.TABLE_PHONE_STATS
            + "("
            + DBContract.PhoneStatsEntry._ID + " integer primary key autoincrement, "
            + DBContract.PhoneStatsEntry.COLUMN_TYPE + " integer, "
            + DBContract.PhoneStatsEntry.COLUMN_DIRECTION + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_DATE + " integer, "
            + DBContract.PhoneStatsEntry.COLUMN_PHONE_NUMBER + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_CARRIER + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_COUNTRY + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_ROAMING_STATE + " integer,"
            + DBContract.PhoneStatsEntry.COLUMN_DATA_VALUE + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_DATA_APP + " text, "
            + DBContract.PhoneStatsEntry.COLUMN_DURATION + " integer, "
            + DBContract.PhoneStatsEntry.COLUMN_SENT + " integer "
            + ");";

    /**
     * Shipments table. _ID is a rowid alias without autoincrement; the four window columns are
     * integers and the four coordinates are real.
     */
    private static final String DATABASE_CREATE_SHIPMENTS = "create table "
            + DBContract.ShipmentEntry.TABLE_SHIPMENTS
            + "("
            + DBContract.ShipmentEntry._ID + " integer primary key, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_START_A + " integer, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_END_A + " integer, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_START_B + " integer, "
            + DBContract.ShipmentEntry.COLUMN_WINDOW_END_B + " integer, "
            + DBContract.ShipmentEntry.COLUMN_NOTES_A + " text, "
            + DBContract.ShipmentEntry.COLUMN_NOTES_B + " text, "
            + DBContract.ShipmentEntry.COLUMN_STATUS + " integer, "
            + DBContract.ShipmentEntry.COLUMN_STATUS_NAME + " text, "
            + DBContract.ShipmentEntry.COLUMN_CUSTOMER_CONTACT + " text, "
            + DBContract.ShipmentEntry.COLUMN_CUSTOMER_ORG + " text, "
            + DBContract.ShipmentEntry.COLUMN_ALLOCATED + " integer, "
            + DBContract.ShipmentEntry.COLUMN_PRODUCT_LIST + " text, "
            + DBContract.ShipmentEntry.COLUMN_PICKUP_ADDRESS + " text, "
            + DBContract.ShipmentEntry.COLUMN_DROPOFF_ADDRESS + " text, "
            + DBContract.ShipmentEntry.COLUMN_PICKUP_LAT + " real, "
            + DBContract.ShipmentEntry.COLUMN_PICKUP_LNG + " real, "
            + DBContract.ShipmentEntry.COLUMN_DROPOFF_LAT + " real, "
            + DBContract.ShipmentEntry.COLUMN_DROPOFF_LNG + " real,"
            + DBContract.ShipmentEntry.COLUMN_EXT_REF_STR + " text, "
            + DBContract.ShipmentEntry.COLUMN_FEE + " text,"
            + DBContract.ShipmentEntry.COLUMN_PAYMENT_TYPE + " integer"
            + ");";

    /**
     * Drop statements used only by onUpgrade. IF EXISTS lets them run against an older file that
     * lacks some of the tables.
     */
    private static final String SQL_DELETE_TASKS =
            "DROP TABLE IF EXISTS " + DBContract.DriverTaskEntry.TABLE_TASKS;

    private static final String SQL_DELETE_STOPS =
            "DROP TABLE IF EXISTS " + DBContract.StopEntry.TABLE_STOPS;

    private static final String SQL_DELETE_TOUR =
            "DROP TABLE IF EXISTS " + DBContract.TourEntry.TABLE_TOUR;

    private static final String SQL_DELETE_SETTINGS =
            "DROP TABLE IF EXISTS " + DBContract.SettingsEntry.TABLE_SETTINGS;

    private static final String SQL_DELETE_POIS =
            "DROP TABLE IF EXISTS " + DBContract.PoiEntry.TABLE_POI;

    private static final String SQL_DELETE_USER =
            "DROP TABLE IF EXISTS " + DBContract.UserEntry.TABLE_USER;

    private static final String SQL_DELETE_DRIVER_REQUEST =
            "DROP TABLE IF EXISTS " + DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST;

    private static final String SQL_DELETE_PHONE_STATS =
            "DROP TABLE IF EXISTS " + DBContract.PhoneStatsEntry.TABLE_PHONE_STATS;

    private static final String SQL_DELETE_SHIPMENTS =
            "DROP TABLE IF EXISTS " + DBContract.ShipmentEntry.TABLE_SHIPMENTS;

    /**
     * DELETE FROM without WHERE removes every row but keeps the table. For autoincrement tables
     * such as tour, SQLite keeps the last id in sqlite_sequence, so ids keep rising after an
     * erase.
     */
    private static final String SQL_ERASE_TOUR =
            "DELETE FROM " + DBContract.TourEntry.TABLE_TOUR;

    private static final String SQL_ERASE_STOPS =
            "DELETE FROM " + DBContract.StopEntry.TABLE_STOPS;

    private static final String SQL_ERASE_TASKS =
            "DELETE FROM " + DBContract.DriverTaskEntry.TABLE_TASKS;

    private static final String SQL_ERASE_SHIPMENTS =
            "DELETE FROM " + DBContract.ShipmentEntry.TABLE_SHIPMENTS;

    private static final String SQL_ERASE_SETTINGS =
            "DELETE FROM " + DBContract.SettingsEntry.TABLE_SETTINGS;

    private static final String SQL_ERASE_POIS =
            "DELETE FROM " + DBContract.PoiEntry.TABLE_POI;

    private static final String SQL_ERASE_USER =
            "DELETE FROM " + DBContract.UserEntry.TABLE_USER;

    private static final String SQL_ERASE_DRIVER_REQUEST =
            "DELETE FROM " + DBContract.DriverRequestEntry.TABLE_DRIVER_REQUEST;

    private static final String SQL_ERASE_PHONE_STATS =
            "DELETE FROM " + DBContract.PhoneStatsEntry.TABLE_PHONE_STATS;

    /**
     * Raising DATABASE_VERSION makes the framework call onUpgrade on the next open of an older
     * file, which wipes all data. Opening a file whose stored version is higher calls onDowngrade,
     * whose default throws.
     */
    public static final String DATABASE_NAME = "ont_tour.db";
    public static final int DATABASE_VERSION = 29;

    /**
     * Shared helper, created by the first getInstance call.
     */
    private static OntSQLiteHelper sHelper = null;

    /**
     * A null cursor factory selects the default cursors. The constructor does not open the file;
     * that happens on the first getReadableDatabase or getWritableDatabase call.
     */
    protected OntSQLiteHelper(Context ctx){
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, creating it on first use; the ctx passed to later calls is
     * ignored.
     */
    public static OntSQLiteHelper getInstance(Context ctx){
        if (sHelper == null){
            sHelper = new OntSQLiteHelper(ctx);
        }
        return sHelper;
    }

    /**
     * Run by the framework inside a transaction when the file is new. The nine tables have no
     * foreign keys, so their creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_STOPS);
        db.execSQL(DATABASE_CREATE_TOUR);
        db.execSQL(DATABASE_CREATE_TASK);
        db.execSQL(DATABASE_CREATE_SETTINGS);
        db.execSQL(DATABASE_CREATE_POI);
        db.execSQL(DATABASE_CREATE_USER);
        db.execSQL(DATABASE_CREATE_DRIVER_REQUEST);
        db.execSQL(DATABASE_CREATE_PHONE_STATS);
        db.execSQL(DATABASE_CREATE_SHIPMENTS);
    }

    /**
     * Ignores oldVersion and newVersion: any upgrade, e.g. stored 28 to 29, drops all nine tables,
     * losing settings and user rows as well as tour data, then recreates them via onCreate. A new
     * table must be added both here and in onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_TOUR);
        db.execSQL(SQL_DELETE_STOPS);
        db.execSQL(SQL_DELETE_TASKS);
        db.execSQL(SQL_DELETE_SETTINGS);
        db.execSQL(SQL_DELETE_POIS);
        db.execSQL(SQL_DELETE_USER);
        db.execSQL(SQL_DELETE_DRIVER_REQUEST);
        db.execSQL(SQL_DELETE_PHONE_STATS);
        db.execSQL(SQL_DELETE_SHIPMENTS);
        onCreate(db);
    }

    /**
     * Clears tour, stops, tasks and shipments, keeping settings, poi, user, driver_request and
     * phone_stats. The statements run one by one, so if one throws, the earlier deletes stand
     * unless the caller wrapped the call in a transaction.
     */
    public void eraseTourDB(SQLiteDatabase db){
        db.execSQL(SQL_ERASE_TOUR);
        db.execSQL(SQL_ERASE_STOPS);
        db.execSQL(SQL_ERASE_TASKS);
        db.execSQL(SQL_ERASE_SHIPMENTS);
    }

    /**
     * Clears settings, poi and user rows; the tour tables are left to eraseTourDB.
     */
    public void eraseLoginData(SQLiteDatabase db){
        db.execSQL(SQL_ERASE_SETTINGS);
        db.execSQL(SQL_ERASE_POIS);
        db.execSQL(SQL_ERASE_USER);
    }

    /**
     * Clears driver_request only; the table and its autoincrement counter remain.
     */
    public void eraseDriverDataRequestData(SQLiteDatabase db){
        db.execSQL(SQL_ERASE_DRIVER_REQUEST);
    }

    /**
     * Clears phone_stats only; the table and its autoincrement counter remain, as with the other
     * erase methods.
     */
    public void erasePhoneStatsData(SQLiteDatabase db){
        db.execSQL(SQL_ERASE_PHONE_STATS);
    }

}
