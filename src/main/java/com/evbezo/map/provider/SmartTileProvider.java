/*
 * Builds an osmdroid tile provider chain for offline maps. The base tile source is the default
 * SQLite map database. One SQLite module is then added per downloaded map file, followed by a
 * filesystem provider and an archive provider for the MAPQUESTOSM source. Providers are appended
 * to the array in this order.
 */
package com.evbezo.map.provider;

import android.content.Context;

import com.evbezo.map.utils.MapsStorageUtil;
import com.evbezo.utils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

public class SmartTileProvider extends MapTileProviderArray {
    private static final String TAG = SmartTileProvider.class.getSimpleName();

    public SmartTileProvider(final IRegisterReceiver pRegisterReceiver, Context context) {
        super(SqlTileSource.createFromFile(DbUtils.getDefaultOSMDb(context)), pRegisterReceiver);
        // getAllDbProviders skips any downloaded file that fails to open or lacks a tile format,
        // so one bad file does not stop the others from loading.
        mTileProviderList.addAll(getAllDbProviders(pRegisterReceiver, context));

        MapTileFilesystemProvider fileSystemProvider =
                new MapTileFilesystemProvider(pRegisterReceiver, TileSourceFactory.MAPQUESTOSM);
        mTileProviderList.add(fileSystemProvider);

        MapTileFileArchiveProvider archiveProvider =
                new MapTileFileArchiveProvider(pRegisterReceiver, TileSourceFactory.MAPQUESTOSM);
        mTileProviderList.add(archiveProvider);

    }

    private List<MapTileModuleProviderBase> getAllDbProviders(IRegisterReceiver pRegisterReceiver, Context context) {
        List<MapTileModuleProviderBase> providers = new ArrayList<MapTileModuleProviderBase>();
        for (File f : getAllDbFiles()) {
            try {
                providers.add(new SqlTileModuleProvider(pRegisterReceiver, f, SqlTileSource.createFromFile(f)));
            } catch (Exception ex) {
                // The failure is only printed, and the loop moves on to the next file.
                ex.printStackTrace();
            }
        }
        return providers;
    }

    private List<File> getAllDbFiles() {
        return MapsStorageUtil.getDownloadedMapFiles();
    }
}
