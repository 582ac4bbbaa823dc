/*
 * Drives the map settings screen inside Robolectric, with DownloadManagerHost registered as the
 * download manager's shadow so queries report each download's local file. Helpers open the
 * settings through TaxiDriverActivity, choose a map type and build the restarted activity, copy
 * map files from the server's /files path into the maps folder on external storage, and read the
 * id of the queued download. The download tests play the download manager's part by hand: they
 * write the target file, set the request's status and broadcast ACTION_DOWNLOAD_COMPLETE. App.idle
 * and App.waitFor let background work finish before each check.
 */
package com.evbezo.ontkernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evbezo.map.MapFactory;
import com.evbezo.map.utils.MapsStorageUtil;
import com.evbezo.model.Shipment;
import com.evbezo.ontkernel.navdrawer.BaseNavDrawerPopulator;
import com.evbezo.taxidriver.App;
import com.evbezo.taxidriver.TaxiDriverActivity;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12: the map type, the OSM map from offline tiles, and the offline maps. The taxi app hides
 * the Map settings drawer item (TaxiDriverActivity.updateNavDrawer), so the tests go through the
 * activity's handler for that item's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerHost.class)
public class MapSettingsTest {
    @Test
    public void mapTypeSwitchesBothWays() throws Exception {
        // choose returns the restarted activity with the OSM map, whose MapView is the first child
        // of map_parent.
        TaxiDriverActivity osm = choose(App.launch().get(), R.id.osmRadio);
        MapView map = (MapView) ((ViewGroup) osm.findViewById(R.id.map_parent)).getChildAt(0);
        // The OSM map starts at zoom 15 with an icon overlay; the my-location overlay appears only
        // after setMyLocationEnabled(true).
        assertEquals(15, map.getZoomLevel());
        assertTrue(has(map, ItemizedIconOverlay.class));
        assertEquals(map, osm.getMap().getView());
        osm.getMap().setMyLocationEnabled(true);
        assertTrue(has(map, MyLocationNewOverlay.class));
        Shipment ride = new Shipment();
        ride.setPickupLat(47.37817);
        ride.setPickupLng(8.54021);
        ride.setDropoffLat(47.3704);
        ride.setDropoffLng(8.5481);
        // Clicking a shipment with pickup and drop-off coordinates asks for a route, which is
        // added later, so waitFor repeats the check until a PathOverlay is on the map.
        osm.onShipmentsItemClick(ride, true);
        App.waitFor(() -> has(map, PathOverlay.class));

        // Choosing the Google map again removes map_parent, puts a SupportMapFragment in R.id.map,
        // and getMap then returns that fragment's view.
        TaxiDriverActivity google = choose(osm, R.id.googleMapRadio);
        assertTrue(google.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertEquals(null, google.findViewById(R.id.map_parent));
        assertEquals(google.getSupportFragmentManager().findFragmentById(R.id.map).getView(), google.getMap().getView());
    }

    @Test
    public void osmMapReadsTilesOfADownloadedMap() throws Exception {
        App.launch();
        // The map file is copied before the activity is built, so it is already in the folder when
        // the OSM map starts.
        download("Liechtenstein", new File(maps(), "Liechtenstein.mbtiles"));
        // Stores OSM as the preferred type so the activity built next shows the MapView without a
        // detour through the settings.
        MapFactory.setPreferredMapType(MapFactory.MapType.OSM, RuntimeEnvironment.getApplication());
        TaxiDriverActivity activity = Robolectric.buildActivity(TaxiDriverActivity.class).setup().get();
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.map_parent)).getChildAt(0);
        // Tile zoom 10, x 536, y 693 is held in the downloaded file; the first request starts
        // loading it, and waitFor repeats the request until it returns a drawable.
        MapTile tile = new MapTile(10, 536, 693);
        map.getTileProvider().getMapTile(tile);
        App.waitFor(() -> map.getTileProvider().getMapTile(tile) != null);
        Drawable drawable = map.getTileProvider().getMapTile(tile);
        // The pixel at 128,128 must have the colour read from the file, which shows the tile came
        // from the offline map.
        assertEquals(Color.rgb(200, 230, 201), ((BitmapDrawable) drawable).getBitmap().getPixel(128, 128));
    }

    @Test
    public void offlineMapsAreListedDownloadedAndRemoved() throws Exception {
        App.launch();
        download("Andorra", new File(maps(), "Andorra.mbtiles"));
        ActivityController<MapSettingsActivity> controller = osmSettings();
        Activity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.mapsListView);
        // At first only the already installed Andorra map is listed.
        assertEquals(1, list.getAdapter().getCount());

        // The search dialog offers just the server's maps that are not installed; choosing the one
        // item and confirming queues a download and adds a second row.
        screen.findViewById(R.id.searchMapButton).performClick();
        AlertDialog offered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, offered.getListView().getAdapter().getCount());
        assertTrue(offered.getListView().getAdapter().getItem(0).toString().startsWith("Liechtenstein"));
        shadowOf(offered).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(2, list.getAdapter().getCount());

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = queuedDownload(downloads);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request's destination is a file ending in .tilestempfile, which the test fills as
        // the download manager would.
        File target = new File(shadowOf(request).getDestination().getPath());
        assertTrue(target.getName().endsWith(".tilestempfile"));
        download("Liechtenstein", target);
        // Success plus the completion broadcast with the download id makes the screen move the
        // temporary file into the maps folder; the extra second on the main looper lets delayed
        // work run.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        App.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File installed = new File(maps(), "Liechtenstein.mbtiles");
        assertTrue(installed.exists());
        assertFalse(target.exists());

        ListView refreshed = (ListView) screen.findViewById(R.id.mapsListView);
        int row = 0;
        // Searches the rows for the installed map rather than relying on its position.
        while (!refreshed.getAdapter().getItem(row).toString().startsWith("Liechtenstein")) {
            row++;
        }
        View item = refreshed.getAdapter().getView(row, null, refreshed);
        // An installed map's row shows a visible remove button, and confirming its dialog deletes
        // the file.
        assertEquals(View.VISIBLE, item.findViewById(R.id.removeButton).getVisibility());
        item.findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(installed.exists());
        // Runs the screen through pause, stop and destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aFailedDownloadLeavesNoMapAndItsRowShowsPending() throws Exception {
        App.launch();
        ActivityController<MapSettingsActivity> controller = osmSettings();
        Activity screen = controller.get();
        // The first offered map is chosen without checking its name.
        screen.findViewById(R.id.searchMapButton).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();

        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = queuedDownload(downloads);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        // Writes a few bytes so there is a target file for the failure path to remove.
        Files.write(target.toPath(), new byte[]{'S', 'Q', 'L'});
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        App.idle();
        // After the failed status the temporary file is gone and no map is installed under the
        // country name.
        assertFalse(target.exists());
        assertFalse(new File(maps(), "Liechtenstein.mbtiles").exists());

        // With the download removed from the manager, the last row of the list shows the pending
        // status text.
        downloads.remove(id);
        ListView list = (ListView) screen.findViewById(R.id.mapsListView);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(screen.getString(R.string.status_pending), ((TextView) row.findViewById(R.id.downloadStatusTxt)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void noMapsWhenTheMapsFolderCannotBeMade() throws Exception {
        // An empty file takes the maps folder's name, so the folder cannot be made and both lists
        // come back empty instead of failing.
        Files.write(new File(Environment.getExternalStorageDirectory(), "EvbezoMaps").toPath(), new byte[0]);
        assertTrue(MapsStorageUtil.getDownloadedMaps().isEmpty());
        assertTrue(MapsStorageUtil.getDownloadedMapFiles().isEmpty());
    }

    /**
     * True when any overlay on the map is an instance of the given class, subclasses included.
     */
    private static boolean has(MapView map, Class<?> overlayClass) {
        for (Object overlay : map.getOverlays()) {
            if (overlayClass.isInstance(overlay)) {
                return true;
            }
        }
        return false;
    }

    private static File maps() {
        // mkdirs creates the folder when needed and does nothing when it already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), "EvbezoMaps");
        folder.mkdirs();
        return folder;
    }

    /** What the host's download manager does: fetch the map the server offers into the file. */
    private static void download(String country, File to) throws Exception {
        // Copies the map file the server offers for the country over any file already at the
        // target.
        try (InputStream in = new URL(App.server.baseUrl() + "/files/" + country + ".mbtiles").openStream()) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static ActivityController<MapSettingsActivity> settings(TaxiDriverActivity activity) throws Exception {
        // Goes through the activity's handler for the map settings item, checks it started
        // MapSettingsActivity for a result, then builds that screen from the same intent.
        activity.onNavMenuItemClicked(BaseNavDrawerPopulator.MAP_SETTINGS);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapSettingsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapSettingsActivity> screen = Robolectric.buildActivity(MapSettingsActivity.class, intent).setup();
        // Lets the screen's startup work finish before the caller uses it.
        App.idle();
        return screen;
    }

    /** The map settings with the OSM map chosen, once the server's maps are in. */
    private static ActivityController<MapSettingsActivity> osmSettings() throws Exception {
        ActivityController<MapSettingsActivity> controller = settings(App.activity());
        Activity screen = controller.get();
        ((RadioGroup) screen.findViewById(R.id.mapTypeRadiogroup)).check(R.id.osmRadio);
        // The search button stays disabled until the server's map list is in, so this waits for it
        // to become enabled.
        App.waitFor(() -> screen.findViewById(R.id.searchMapButton).isEnabled());
        return controller;
    }

    /** The id of the one download the map settings queued. */
    private static long queuedDownload(DownloadManager downloads) {
        Cursor queued = downloads.query(new DownloadManager.Query());
        // Reads the first row only; each test queues a single download before calling this.
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        queued.close();
        return id;
    }

    /** Picks a map type in the map settings, closes them, and runs the activity they restart. */
    private static TaxiDriverActivity choose(TaxiDriverActivity activity, int radio) throws Exception {
        ActivityController<MapSettingsActivity> controller = settings(activity);
        Activity screen = controller.get();
        ((RadioGroup) screen.findViewById(R.id.mapTypeRadiogroup)).check(radio);
        // Closing through the menu finishes the screen with a result code, which is then passed
        // back to the calling activity.
        App.menu(screen).performIdentifierAction(R.id.menu_close, 0);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Receiving that result makes the activity finish and start itself again with a restart
        // intent.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), shadowOf(screen).getResultCode(), null);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart intent builds a fresh activity that shows the chosen map type.
        TaxiDriverActivity restarted = Robolectric.buildActivity(TaxiDriverActivity.class, restart).setup().get();
        App.idle();
        assertNotNull(restarted);
        return restarted;
    }
}
