/*
 * Plugs one offline tile database into osmdroid's tile provider chain as a file-storage module.
 * Requests are queued and served by the base class's filesystem worker threads. Each worker runs a
 * TileLoader, which asks the SqlTileSource for the tile's stream and decodes it. A null result
 * lets the next provider in the chain try. Zoom limits come from the same tile source.
 */
package com.evbezo.map.provider;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.InputStream;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileFileStorageProviderBase;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Serves the tiles of one map database, for the zoom levels it holds. Tiles it lacks are left to
 * the next provider.
 */
public class SqlTileModuleProvider extends MapTileFileStorageProviderBase {
    private final File mFile;
    private final SqlTileSource mTileSource;

    public SqlTileModuleProvider(IRegisterReceiver registerReceiver, File file, SqlTileSource tileSource) {
        // Uses the base class's standard thread count and queue size for filesystem providers.
        super(registerReceiver, NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
        mFile = file;
        mTileSource = tileSource;
    }

    @Override
    public boolean getUsesDataConnection() {
        // Reports that tiles come only from local storage, so this module does not depend on a
        // data connection.
        return false;
    }

    @Override
    protected String getName() {
        return "SQL tiles " + mFile.getName();
    }

    @Override
    protected String getThreadGroupName() {
        return "sqltiles";
    }

    @Override
    protected Runnable getTileLoader() {
        return new TileLoader();
    }

    @Override
    public int getMinimumZoomLevel() {
        return mTileSource.getMinimumZoomLevel();
    }

    @Override
    public int getMaximumZoomLevel() {
        return mTileSource.getMaximumZoomLevel();
    }

    /**
     * The tiles are those of the database, whatever source the map asks for.
     */
    @Override
    public void setTileSource(ITileSource tileSource) {
    }

    private class TileLoader extends MapTileModuleProviderBase.TileLoader {
        @Override
        protected Drawable loadTile(MapTileRequestState state) throws CantContinueException {
            InputStream tile = mTileSource.getInputStream(state.getMapTile());
            // No stream means the database holds no tile at this position; returning null leaves
            // the request to the next provider.
            if (tile == null) {
                return null;
            }
            try {
                return mTileSource.getDrawable(tile);
            } catch (BitmapTileSourceBase.LowMemoryException e) {
                // Running out of memory while decoding becomes CantContinueException, which the
                // base loader handles as a failed request instead of a missing tile.
                throw new CantContinueException(e);
            }
        }
    }
}
