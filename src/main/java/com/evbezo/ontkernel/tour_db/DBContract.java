/*
 * Defines the names of the nine tables of the tour database and their columns, with one holder
 * class per table. Each holder implements BaseColumns, which supplies _ID as "_id", and lists a
 * projection array whose order sets the column indices of a cursor queried with it. The helper's
 * create, drop and delete statements are built from these same constants, so renaming a column
 * here changes the schema text and the queries together. An existing database file only picks up
 * such a change after the version number is raised.
 */
package com.evbezo.ontkernel.tour_db;

import android.provider.BaseColumns;

class DBContract {

    /**
     * Private, so the class is never instantiated; it only groups the entry holders.
     */
    private DBContract(){}

    /**
     * Tour columns. In the schema, date and status are integers, name and plate are text, and _ID
     * autoincrements, so tour ids are assigned by the database.
     */
    static abstract class TourEntry implements BaseColumns{

        public static final String TABLE_TOUR = "tour";
        public static final String COLUMN_TOUR_NAME = "tourName";
        public static final String COLUMN_TOUR_DATE = "tourDate";
        public static final String COLUMN_LICENSE_PLATE = "licensePlate";
        public static final String COLUMN_STATUS = "status";

        /**
         * Projection for tour queries; cursor index 0 is _ID and index 4 is status.
         */
        public static final String[] TOUR_COLUMNS = {_ID,
                                                    COLUMN_TOUR_NAME,
                                                    COLUMN_TOUR_DATE,
                                                    COLUMN_LICENSE_PLATE,
                                                    COLUMN_STATUS
                                                    };

    }

    /**
     * Stop columns. COLUMN_DRIVER_COMMENT is "driver_comment" here but "driverComment" in
     * DriverTaskEntry, so each table must be used with the constant of its own holder.
     */
    static abstract class StopEntry implements BaseColumns{

        public static final String TABLE_STOPS = "stops";
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_STREET= "street";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_TIME_FROM = "timeFrom";
        public static final String COLUMN_TIME_TO= "timeTo";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_SIGNATURE = "signature";
        public static final String COLUMN_SIGNATURE_TIMESTAMP = "signatureTimestamp";
        public static final String COLUMN_SIGNATURE_COMPULSORY = "signatureCompulsory";
        public static final String COLUMN_COMPLETED = "completed";
        public static final String COLUMN_LAT = "latitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_ROUTE = "routeTo";
        public static final String COLUMN_PHONE_NUMBERS = "phoneNumbers";
        public static final String COLUMN_SORT_ORDER = "sortOrder";
        public static final String COLUMN_ASK_FOR_SIGNATURE = "askForSignature";
        public static final String COLUMN_REF_TIME = "refTime";
        public static final String COLUMN_DRIVER_COMMENT = "driver_comment";
        public static final String COLUMN_STATUS = "status";

        /**
         * The order differs from the create statement: sortOrder sits at index 2 right after
         * number, lat and lng are at 6 and 7, and status is last at 20. Cursor reads must use
         * these positions or getColumnIndex.
         */
        public static final String[] STOP_COLUMNS = {_ID,
                                                    COLUMN_NUMBER,
                                                    COLUMN_SORT_ORDER,
                                                    COLUMN_NAME,
                                                    COLUMN_STREET,
                                                    COLUMN_CITY,
                                                    COLUMN_LAT,
                                                    COLUMN_LNG,
                                                    COLUMN_TIME_FROM,
                                                    COLUMN_TIME_TO,
                                                    COLUMN_MESSAGE,
                                                    COLUMN_SIGNATURE,
                                                    COLUMN_SIGNATURE_TIMESTAMP,
                                                    COLUMN_SIGNATURE_COMPULSORY,
                                                    COLUMN_COMPLETED,
                                                    COLUMN_PHONE_NUMBERS,
                                                    COLUMN_ROUTE,
                                                    COLUMN_ASK_FOR_SIGNATURE,
                                                    COLUMN_REF_TIME,
                                                    COLUMN_DRIVER_COMMENT,
                                                    COLUMN_STATUS
                                                    };

    }

    /**
     * Task columns. stopId and shipmentId are plain integer columns, and the schema declares no
     * foreign keys between tables, so removing rows from one table leaves rows that refer to them
     * in the others.
     */
    static abstract class DriverTaskEntry implements BaseColumns{

        public static final String TABLE_TASKS = "tasks";
        public static final String COLUMN_SHIPMENT_ID = "shipmentId";
        public static final String COLUMN_STOP_ID = "stopId";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_DRIVER_COMMENT = "driverComment";
        public static final String COLUMN_Q_ACTUAL = "quantityActual";
        public static final String COLUMN_Q_REQUIRED = "quantityRequired";
        public static final String COLUMN_COLOR_CODE = "colorCode";
        public static final String COLUMN_REF_STR = "refStr";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_CHECKLIST = "checklist";

        /**
         * Cursor index 1 is shipmentId and 2 is stopId, the reverse of their order in the create
         * statement; quantityActual is 7 and quantityRequired is 8.
         */
        public static final String[] TASK_COLUMNS = {_ID,
                                                    COLUMN_SHIPMENT_ID,
                                                    COLUMN_STOP_ID,
                                                    COLUMN_TYPE,
                                                    COLUMN_STATUS,
                                                    COLUMN_DESCRIPTION,
                                                    COLUMN_DRIVER_COMMENT,
                                                    COLUMN_Q_ACTUAL,
                                                    COLUMN_Q_REQUIRED,
                                                    COLUMN_COLOR_CODE,
                                                    COLUMN_REF_STR,
                                                    COLUMN_NOTE,
                                                    COLUMN_CHECKLIST
                                                    };

    }

    /**
     * Name/value pairs. The table has an _id column and no unique constraint on name, so inserting
     * the same name twice stores two rows unless the caller updates or replaces the existing row.
     */
    static abstract class SettingsEntry implements BaseColumns{

        public static final String TABLE_SETTINGS = "settings";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_VALUE = "value";

        /**
         * Leaves out _ID, so a cursor from this projection has name at index 0 and value at index
         * 1 and carries no row id.
         */
        public static final String[] SETTINGS_COLUMNS = {COLUMN_NAME,
                                                        COLUMN_VALUE};

    }

    /**
     * Columns of the poi table. The schema stores type as an integer and the coordinates as reals,
     * with an autoincrementing _ID.
     */
    static abstract class PoiEntry implements BaseColumns {

        public static final String TABLE_POI = "poi";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_LAT = "latitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_STREET = "street";
        public static final String COLUMN_POSTCODE = "postcode";
        public static final String COLUMN_CITY = "city";

        /**
         * Also omits _ID, so index 0 is name, and latitude and longitude are 2 and 3.
         */
        public static final String[] POI_COLUMNS = {
                COLUMN_NAME,
                COLUMN_TYPE,
                COLUMN_LAT,
                COLUMN_LNG,
                COLUMN_STREET,
                COLUMN_POSTCODE,
                COLUMN_CITY
        };

    }

    /**
     * User columns. workhoursStatus, workhoursTotal and pauseTotal are integers in the schema,
     * while workhoursTimestamp is stored as text.
     */
    static abstract class UserEntry implements BaseColumns {

        public static final String TABLE_USER = "user";
        public static final String COLUMN_GUID = "guid";
        public static final String COLUMN_WORKHOUR_STATUS = "workhoursStatus";
        public static final String COLUMN_WORKHOUR_TIMESTAMP = "workhoursTimestamp";
        public static final String COLUMN_WORKHOUR_TOTAL = "workhoursTotal";
        public static final String COLUMN_PAUSE_TOTAL = "pauseTotal";
        public static final String COLUMN_PROFILE_IMAGE = "profileimage";
        public static final String COLUMN_PROFILE_ORGANISATION = "profileorganisation";

        /**
         * Index 0 is _ID, and the order matches the create statement, ending with the profile
         * image at 6 and the organisation at 7.
         */
        public static final String[] USER_COLUMNS = {
                _ID,
                COLUMN_GUID,
                COLUMN_WORKHOUR_STATUS,
                COLUMN_WORKHOUR_TIMESTAMP,
                COLUMN_WORKHOUR_TOTAL,
                COLUMN_PAUSE_TOTAL,
                COLUMN_PROFILE_IMAGE,
                COLUMN_PROFILE_ORGANISATION
        };
    }

    /**
     * Columns of driver_request. _ID autoincrements, so each inserted row gets a new id that is
     * not reused after rows are deleted.
     */
    static abstract class DriverRequestEntry implements BaseColumns {

        public static final String TABLE_DRIVER_REQUEST = "driver_request";
        public static final String COLUMN_ACCOUNT_ID = "accountId";
        public static final String COLUMN_ACCOUNT_GUID = "accountGuid";
        public static final String COLUMN_REFID = "refId";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_LAT = "latitude";
        public static final String COLUMN_LNG = "longitude";
        public static final String COLUMN_TIMESTAMP = "timestamp";

        /**
         * Here type comes before refId (indices 3 and 4), although the create statement declares
         * refId first; a cursor built with this projection follows the array's order.
         */
        public static final String[] REQUEST_COLUMNS = {
                _ID,
                COLUMN_ACCOUNT_ID,
                COLUMN_ACCOUNT_GUID,
                COLUMN_TYPE,
                COLUMN_REFID,
                COLUMN_CONTENT,
                COLUMN_LAT,
                COLUMN_LNG,
                COLUMN_TIMESTAMP
        };
    }

    /**
     * Phone statistics columns. The column behind COLUMN_DATE is named "message_date", so
     * handwritten SQL must use that string.
     */
    static abstract class PhoneStatsEntry implements BaseColumns {

        public static final String TABLE_PHONE_STATS = "phone_stats";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DIRECTION = "direction";
        public static final String COLUMN_DATE = "message_date";
        public static final String COLUMN_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_CARRIER = "carrier";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_ROAMING_STATE = "roaming_state";
        public static final String COLUMN_DATA_VALUE = "data_value";
        public static final String COLUMN_DATA_APP = "data_app";
        public static final String COLUMN_DURATION = "duration";
        public static final String COLUMN_SENT = "sent";

        /**
         * Named REQUEST_COLUMNS like the arrays in DriverRequestEntry and ShipmentEntry, so
         * references must be qualified with the holder class; index 11 is sent.
         */
        public static final String[] REQUEST_COLUMNS = {
                _ID,
                COLUMN_TYPE,
                COLUMN_DIRECTION,
                COLUMN_DATE,
                COLUMN_PHONE_NUMBER,
                COLUMN_CARRIER,
                COLUMN_COUNTRY,
                COLUMN_ROAMING_STATE,
                COLUMN_DATA_VALUE,
                COLUMN_DATA_APP,
                COLUMN_DURATION,
                COLUMN_SENT
        };
    }

    /**
     * Shipment columns. The first window column's name is "window_start_a" while the other three
     * use camelCase, and the allocated column is "AllocatedToVehicle", so code should go through
     * these constants rather than guess the names.
     */
    static abstract class ShipmentEntry implements BaseColumns{

        public static final String TABLE_SHIPMENTS = "shipments";

        public static final String COLUMN_WINDOW_START_A = "window_start_a";
        public static final String COLUMN_WINDOW_END_A = "windowEndA";
        public static final String COLUMN_WINDOW_START_B = "windowStartB";
        public static final String COLUMN_WINDOW_END_B = "windowEndB";
        public static final String COLUMN_NOTES_A = "notesA";
        public static final String COLUMN_NOTES_B = "notesB";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_STATUS_NAME = "statusName";
        public static final String COLUMN_CUSTOMER_CONTACT = "customerContact";
        public static final String COLUMN_CUSTOMER_ORG = "customerOrg";
        public static final String COLUMN_ALLOCATED = "AllocatedToVehicle";
        public static final String COLUMN_PRODUCT_LIST = "productList";
        public static final String COLUMN_PICKUP_ADDRESS = "pickupAddress";
        public static final String COLUMN_DROPOFF_ADDRESS = "dropoffAddress";
        public static final String COLUMN_PICKUP_LAT = "pickupLat";
        public static final String COLUMN_PICKUP_LNG = "pickupLng";
        public static final String COLUMN_DROPOFF_LAT = "dropoffLat";
        public static final String COLUMN_DROPOFF_LNG = "dropoffLng";
        public static final String COLUMN_EXT_REF_STR = "externalReferenceString";
        public static final String COLUMN_FEE = "fee";
        public static final String COLUMN_PAYMENT_TYPE = "paymentType";

        /**
         * Follows the create statement's order: index 0 is _ID, 7 is status, 20 is fee and 21 is
         * paymentType. Fee is stored as text in the schema.
         */
        public static final String[] REQUEST_COLUMNS = {_ID,
                COLUMN_WINDOW_START_A,
                COLUMN_WINDOW_END_A,
                COLUMN_WINDOW_START_B,
                COLUMN_WINDOW_END_B,
                COLUMN_NOTES_A,
                COLUMN_NOTES_B,
                COLUMN_STATUS,
                COLUMN_STATUS_NAME,
                COLUMN_CUSTOMER_CONTACT,
                COLUMN_CUSTOMER_ORG,
                COLUMN_ALLOCATED,
                COLUMN_PRODUCT_LIST,
                COLUMN_PICKUP_ADDRESS,
                COLUMN_DROPOFF_ADDRESS,
                COLUMN_PICKUP_LAT,
                COLUMN_PICKUP_LNG,
                COLUMN_DROPOFF_LAT,
                COLUMN_DROPOFF_LNG,
                COLUMN_EXT_REF_STR,
                COLUMN_FEE,
                COLUMN_PAYMENT_TYPE
        };

    }

}
