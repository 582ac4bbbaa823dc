/*
 * Serves map tiles to osmdroid from a SQLite file that has tiles and metadata tables.
 * createFromFile opens the file read-only, reads the zoom range, tile size and format from the
 * data, and keeps the open database in the new source. getInputStream then looks up one tile blob
 * per request, flipping the row number. Default zoom and size values apply when the file does not
 * provide them.
 */
package com.evbezo.map.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class SqlTileSource extends BitmapTileSourceBase {
	private static final String LOG_TAG = SqlTileSource.class.getSimpleName();
	public static final ResourceProxy.string resourceId = ResourceProxy.string.offline_mode;
    /**
     * These defaults are used when the tiles table is empty: zoom 8 to 15 and 256-pixel tiles.
     */
    public static final int minZoom = 8;
    public static final int maxZoom = 15;
    public static final int tileSizePixels = 256;

    /**
     * tiles table
     */
    public static final String TABLE_TILES = "tiles";

    /**
     * Columns of TILES table.
     */
    public static final String COL_TILES_ZOOM_LEVEL = "zoom_level";
    public static final String COL_TILES_TILE_COLUMN = "tile_column";
    public static final String COL_TILES_TILE_ROW = "tile_row";
    public static final String COL_TILES_TILE_DATA = "tile_data";

    /**
     * metadata table.
     */
    public static final String TABLE_METADATA = "metadata";

    /**
     * Rows and Columns of METADATA table..
     */
    public static final String COL_METADATA_NAME = "name";
    public static final String COL_METADATA_VALUE = "value";
    public static final String ROW_METADATA_FORMAT = "format";

    /**
     * Database of an imported map archive.
     */
    protected SQLiteDatabase database;
    /**
     * Archive file (must contain a sqlite db).
     */
    protected File archive;

    /**
     * createFromFile passes in the database it has already opened, and the source keeps it open
     * for all later tile reads.
     */
    protected SqlTileSource(int minZoom, int maxZoom, int tileSizePixels, File archive, SQLiteDatabase database,
                            String format) {
        super("SqlTiles", resourceId, minZoom, maxZoom, tileSizePixels, format);
        this.archive = archive;
        this.database = database;
    }

    /**
     * Creates a new SqlTileSource based on a specific sqlite archive file. Zoom levels, tile size and
     * tile format are read from the database.
     *
     * @param pFile                   the archive file
     * @return a new SqlTileSource for the archive.
     * @throws IllegalArgumentException if the metadata table does not contain the tile format.
     */
    public static SqlTileSource createFromFile(final File pFile) {
        String fileName = pFile.getName();
        Log.d(LOG_TAG, "Creating SqlTileSource for : " + fileName);
        String fileFormat = null;

        int minZoomLevel = minZoom;
        int maxZoomLevel = maxZoom;
        int tileSize = tileSizePixels;
        // NO_LOCALIZED_COLLATORS avoids the Android locale metadata setup, and OPEN_READONLY means
        // nothing is written to the map file.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(pFile.getAbsolutePath(),
                null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        int dbMinZoomLevel = getInt(database, "SELECT MIN(" + COL_TILES_ZOOM_LEVEL + ") FROM " + TABLE_TILES + ";");
        // getInt returns -1 for an empty table, so the defaults stay in that case; for example,
        // tiles at zooms 10 to 14 give a minimum of 10 and a maximum of 14.
        if (dbMinZoomLevel>-1)
            minZoomLevel = dbMinZoomLevel;
        Log.d(LOG_TAG, fileName + " -min zoom:" + minZoomLevel);
        int dbMaxZoomLevel = getInt(database, "SELECT MAX(" + COL_TILES_ZOOM_LEVEL + ") FROM " + TABLE_TILES + ";");
        if (dbMaxZoomLevel>-1)
            maxZoomLevel = dbMaxZoomLevel;
        Log.d(LOG_TAG, fileName + " -max zoom:" + maxZoomLevel);
        // Only one tile is read, and its decoded height alone sets tileSize.
        String sql = "SELECT " + COL_TILES_TILE_DATA + " FROM " + TABLE_TILES + " LIMIT 0,1";
        Cursor cursor = database.rawQuery(sql, new String[0]);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            InputStream is = new ByteArrayInputStream(cursor.getBlob(0));
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            tileSize = bitmap.getHeight();
            Log.d(LOG_TAG, fileName + " -tile size:" + tileSize);
        }
        cursor.close();
        fileFormat = getString(database, "SELECT " + COL_METADATA_VALUE + " FROM " + TABLE_METADATA + " WHERE " +
                COL_METADATA_NAME + "='" + ROW_METADATA_FORMAT + "'");
        // Without a format row the database is closed before throwing, so a rejected file leaves
        // no handle open.
        if (fileFormat == null) {
            database.close();
            throw new IllegalArgumentException(fileName + " does not contain the file format in the " +
                    TABLE_METADATA + " table!");
        }

        Log.d(LOG_TAG, fileName + " -tile format:" + fileFormat);
        // The format gets a leading dot, so "png" becomes ".png", the extension passed to the base
        // class.
        return new SqlTileSource(minZoomLevel, maxZoomLevel, tileSize, pFile, database,
                "." + fileFormat);
    }

    /**
     * Returns the first column of the first row, or -1 when there is no row or it is NULL.
     */
    protected static int getInt(SQLiteDatabase database, String sql) {
        Cursor cursor = database.rawQuery(sql, new String[0]);
        int i=-1;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            // MIN and MAX over an empty table give one NULL row
            if (!cursor.isNull(0))
                i=cursor.getInt(0);
        }
        cursor.close();
        return i;
    }

    /**
     * Returns the first column of the first row as text, or null when the query finds no row.
     */
    protected static String getString(SQLiteDatabase database, String sql) {
        Cursor cursor = database.rawQuery(sql, new String[0]);
        String s = null;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            s = cursor.getString(0);
        }
        cursor.close();
        return s;
    }

    public InputStream getInputStream(MapTile pTile) {
        InputStream inputStream = null;
        try {
            // Worked flip: zoom 3 has 8 rows, so tile y 2 becomes row 8 - 2 - 1 = 5, and y 0
            // becomes row 7.
            String[] columns = new String[]{COL_TILES_TILE_DATA};
            // tile rows are stored in TMS order, so the y axis is flipped
            String[] params = new String[]{Integer.toString(pTile.getX()),
                    Double.toString(Math.pow(2, pTile.getZoomLevel()) - pTile.getY() - 1),
                    Integer.toString(pTile.getZoomLevel())};
            // Column, row and zoom must all match, and only the first matching row is read.
            Cursor cursor = database.query(TABLE_TILES, columns,
                    COL_TILES_TILE_COLUMN + "=? and " + COL_TILES_TILE_ROW + "=? and " + COL_TILES_ZOOM_LEVEL + "=?",
                    params, null, null, null);

            if (cursor.getCount() != 0) {

                cursor.moveToFirst();
                inputStream = new ByteArrayInputStream(cursor.getBlob(0));
            }
            cursor.close();
            // The blob is returned wrapped in memory, and when no row matches the method falls
            // through to null.
            if (inputStream != null)
                return inputStream;
        } catch (final Throwable e) {
            // Any error is logged and turned into a null result, which callers cannot tell apart
            // from a missing tile.
            Log.d(LOG_TAG, "Error getting db stream: " + pTile + e);
        }

        return null;
    }

}
