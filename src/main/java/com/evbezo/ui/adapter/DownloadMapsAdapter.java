/*
 * Backs a list of offline maps with two kinds of rows: maps already stored on the device, and maps
 * still queued or downloading through the system DownloadManager. The constructor loads the stored
 * maps, and setAvailableMaps then supplies the catalogue, which drives update detection and
 * appends pending entries. getView picks the buttons and progress for each row by the item's
 * runtime type. The remove and update listeners change storage, the download queue and the
 * adapter's own list together, so the rows follow what is on disk.
 */
package com.evbezo.ui.adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbezo.logisticsapi.maps.DownloadedMap;
import com.evbezo.logisticsapi.maps.IMapFile;
import com.evbezo.logisticsapi.maps.OfflineMap;
import com.evbezo.map.utils.DownloadMapsUtil;
import com.evbezo.map.utils.MapsStorageUtil;
import com.evbezo.ontkernel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadMapsAdapter extends ArrayAdapter<IMapFile> {

    /**
     * Catalogue of downloadable maps, compared by country name against stored maps to find
     * updates. It is empty until setAvailableMaps is called, so no update button shows before
     * that.
     */
    private List<OfflineMap> mAvailableMaps;
    private DownloadManager mDownloadManager;

    /**
     * Shows at most one decimal, and '#' drops a trailing zero: 12.0 MB prints '12' and 12.34
     * prints '12.3'.
     */
    private DecimalFormat DEC_FORMAT = new DecimalFormat("#.#");

    public DownloadMapsAdapter(Context context) {
        super(context, R.layout.download_map_list_item,
                new ArrayList<IMapFile>());
        mAvailableMaps = new ArrayList<>();
        // Stored maps are added first, so they sit above any pending rows that setAvailableMaps
        // appends later.
        addAll(MapsStorageUtil.getDownloadedMaps());
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Each call appends to the list without clearing rows added earlier.
     */
    public void setAvailableMaps(List<OfflineMap> mAvailableMaps) {
        this.mAvailableMaps = mAvailableMaps;
        addAll(DownloadMapsUtil.getPendingOfflineMaps(getContext(), mAvailableMaps));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.download_map_list_item, null);
        }

        // Recycled rows keep the visibility set for their previous item, so every button is hidden
        // first and then shown again case by case.
        View btnUpdate = view.findViewById(R.id.updateButton);
        btnUpdate.setVisibility(View.GONE);
        View btnRemove = view.findViewById(R.id.removeButton);
        btnRemove.setVisibility(View.GONE);
        View btnDownload = view.findViewById(R.id.downloadButton);
        btnDownload.setVisibility(View.GONE);

        final IMapFile mapFile = getItem(position);

        TextView mapName = (TextView) view.findViewById(R.id.mapDescription);
        mapName.setText(mapFile.toString());

        if (mapFile instanceof DownloadedMap) {
            final DownloadedMap downloadedMap = (DownloadedMap) mapFile;

            // An update exists when the catalogue has a map of the same country whose last-updated
            // time is after this map's download date.
            if (updateAvailableFor(downloadedMap)) {
                // Show update btn
                view.findViewById(R.id.updateButton).setVisibility(View.VISIBLE);
                // The stored map is paired with the first catalogue entry of the same country, and
                // that entry is what the click downloads.
                view.findViewById(R.id.updateButton).setOnClickListener(new UpdateMapClickListener(getMapFor(downloadedMap), downloadedMap));
            }

            view.findViewById(R.id.removeButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.removeButton).setOnClickListener(new RemoveMapClickListener(downloadedMap));

            // Status text and progress are hidden here because a recycled view may come from a
            // pending row that showed them.
            view.findViewById(R.id.downloadStatusTxt).setVisibility(View.GONE);

            view.findViewById(R.id.downloadMapProgress).setVisibility(View.GONE);

        } else if (mapFile instanceof OfflineMap) {
            // Map is being downloaded
            OfflineMap pendingMap = (OfflineMap) mapFile;
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.downloadMapProgress);
            progressBar.setVisibility(View.VISIBLE);
            // The DownloadManager is queried on every bind, so the progress changes only when the
            // list rebinds this row.
            DownloadStatus ds = getMapStatus(pendingMap);

            view.findViewById(R.id.downloadStatusTxt).setVisibility(View.VISIBLE);

            // Downloads that are not pending, running or paused fall through to the pending text,
            // and so do finished, failed and unknown ones.
            if (ds.isDownloading) {
                // The bar works in whole megabytes: 5.7 of 12.4 MB sets max 12 and progress 5,
                // while the text shows '5.7/12.4 MB'.
                progressBar.setMax((int) ds.mbTotal);
                progressBar.setProgress((int) ds.mbDownloaded);

                ((TextView) view.findViewById(R.id.downloadStatusTxt)).setText(DEC_FORMAT.format(ds.mbDownloaded) + "/" + DEC_FORMAT.format(ds.mbTotal) + " MB");
            } else {
                ((TextView) view.findViewById(R.id.downloadStatusTxt)).setText(R.string.status_pending);
            }
        }

        return view;
    }

    /**
     * Asks for confirmation, then deletes the stored map and removes its row. ArrayAdapter.remove
     * notifies the list by default.
     */
    private class RemoveMapClickListener implements View.OnClickListener {

        private DownloadedMap mMapToRemove;

        public RemoveMapClickListener(DownloadedMap mapToRemove) {
            mMapToRemove = mapToRemove;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getContext().getString(R.string.confirm_remove_map, mMapToRemove.getCountryName()));
            builder.setPositiveButton(R.string.remove_btn_text, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storage is cleared before the row goes, so the row disappears only after the
                    // delete call returns.
                    MapsStorageUtil.removeDownloadedMap(mMapToRemove);
                    remove(mMapToRemove);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) { // Cancel
                    // Just close dialog
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Replaces a stored map with its newer catalogue version. On confirmation it deletes the
     * stored copy, queues the download and shows the catalogue entry as a pending row.
     */
    private class UpdateMapClickListener implements View.OnClickListener {
        private OfflineMap mMapToDownload;
        private DownloadedMap mMapToRemove;

        public UpdateMapClickListener(OfflineMap oMap, DownloadedMap dMap) {
            mMapToDownload = oMap;
            mMapToRemove = dMap;
        }

        @Override
        public void onClick(View v) {
            // The catalogue entry is null when no map of that country matched, and then the click
            // is ignored.
            if (mMapToDownload == null || mMapToRemove == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getContext().getString(R.string.confirm_download_map,
                    mMapToDownload.getCountryName(),
                    mMapToDownload.getSizeInMB()));
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The old map is deleted before the new download is queued, so no
                            // stored copy of that country exists while the download runs.
                            MapsStorageUtil.removeDownloadedMap(mMapToRemove);
                            // The catalogue entry added below goes to the end of the list, where
                            // getView renders it with download status.
                            remove(mMapToRemove);

                            // Send request to download
                            mDownloadManager.enqueue(DownloadMapsUtil
                                    .createDownloadRequestFor(mMapToDownload));

                            // Add to the list as well
                            DownloadMapsAdapter.this.add(mMapToDownload);
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) { // Cancel
                            // Just close dialog
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        }
    }

    /**
     * Returns true as soon as one same-country catalogue entry is newer than the download date,
     * and false otherwise, including for an empty catalogue.
     */
    private boolean updateAvailableFor(DownloadedMap map) {
        for (OfflineMap avMap : mAvailableMaps) {
            if (avMap.getCountryName().equals(map.getCountryName())) {
                if (map.getDownloadDate().before(avMap.getLastUpdated())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first catalogue entry with the same country, or null when none matches.
     */
    private OfflineMap getMapFor(DownloadedMap map) {
        for (OfflineMap avMap : mAvailableMaps) {
            if (avMap.getCountryName().equals(map.getCountryName())) {
                return avMap;
            }
        }

        return null;
    }

    /**
     * The fields default to false and 0, which is the result when the map has no entry in the
     * download queue.
     */
    private class DownloadStatus {
        boolean isDownloading;
        float mbDownloaded;
        float mbTotal;
    }

    private DownloadStatus getMapStatus(OfflineMap pendingMap) {
        DownloadStatus ds = new DownloadStatus();

        // An empty Query returns every download the DownloadManager holds for this app. The loop
        // scans them for a URI equal to the map URL, ignoring case.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            int uriCol = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

            String uri = cursor.getString(uriCol);

            // The first matching row wins, and later rows for the same URL are never read.
            if (!pendingMap.getUrl().equalsIgnoreCase(uri)) {
                continue;
            }

            int statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int alreadyDownloadedCol = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            int downloadStatus = cursor.getInt(statusCol);
            ds.isDownloading = downloadStatus == DownloadManager.STATUS_PENDING
                    || downloadStatus == DownloadManager.STATUS_RUNNING
                    || downloadStatus == DownloadManager.STATUS_PAUSED;

            // Bytes are divided by 1024 * 1024, so 5,242,880 bytes gives 5.0 MB.
            ds.mbDownloaded = cursor.getInt(alreadyDownloadedCol) / (1024f * 1024f);
            ds.mbTotal = cursor.getInt(totalColumn) / (1024f * 1024f);

            // The cursor is closed on both exits, here and after the loop, so it is released
            // whether or not a row matched.
            cursor.close();

            return ds;
        }

        cursor.close();

        // Not in the download manager: shown as pending, not downloading
        return ds;
    }
}
