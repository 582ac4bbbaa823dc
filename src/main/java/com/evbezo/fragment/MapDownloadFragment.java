/*
 * Lets the user choose the preferred map type and download offline maps. On start it fetches the
 * available maps in a background task, listens for DownloadManager completion broadcasts and
 * redraws the list every five seconds; onStop releases all three. The download button offers maps
 * that are neither stored nor downloading. Confirming one enqueues its download and adds it to the
 * list adapter. Each completion broadcast rebuilds the adapter from the fetched list, which the
 * task, the map dialog and the receiver all share through mAvailableMaps.
 */
package com.evbezo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evbezo.logisticsapi.LogisticsAPI2;
import com.evbezo.logisticsapi.maps.OfflineMap;
import com.evbezo.map.MapFactory;
import com.evbezo.map.utils.DownloadMapsUtil;
import com.evbezo.map.utils.MapsStorageUtil;
import com.evbezo.ontkernel.R;
import com.evbezo.ui.adapter.DownloadMapsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapDownloadFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "map_download_fragment";
	private AsyncTask<Void, Void, List<OfflineMap>> mTask;
	private List<OfflineMap> mAvailableMaps = new ArrayList<>();
	private ListView mListView;
	private DownloadMapsAdapter mAdapter;
	private Button mDownloadButton;
	/**
	 * Obtained in onAttach and used to enqueue map downloads.
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Bound to the looper of the thread that created the fragment; the timer thread posts through
	 * it so adapter updates run on that thread.
	 */
	private Handler mHandler = new Handler();
	private Timer mTimer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Sets the activity's action bar title while building the view.
		getActivity().getActionBar().setTitle(R.string.download_fragment_title);
		return inflater.inflate(R.layout.download_maps_fragment,
				null);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDownloadButton = (Button) view.findViewById(R.id.searchMapButton);
		mDownloadButton.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.mapsListView);
		// Shown in place of the list whenever the adapter has no items.
		mListView.setEmptyView(LayoutInflater.from(getActivity()).inflate(
				R.layout.maps_list_empty_view, null));
		mAdapter = new DownloadMapsAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		showDownloadSettings(view);

		// The radio group starts from the saved preference; a change saves the new type, sets the
		// activity result to OK and shows or hides the OSM-only settings.
		RadioGroup mapTypeRadiogroup = (RadioGroup) view
				.findViewById(R.id.mapTypeRadiogroup);
		if (MapFactory.MapType.GOOGLE.equals(MapFactory
				.getPreferredMapType(getActivity()))) {
			mapTypeRadiogroup.check(R.id.googleMapRadio);
		} else {
			mapTypeRadiogroup.check(R.id.osmRadio);
		}

		mapTypeRadiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						getActivity().setResult(Activity.RESULT_OK);
						if (checkedId == R.id.osmRadio) {
							MapFactory.setPreferredMapType(
									MapFactory.MapType.OSM, getActivity());
						} else {
							MapFactory.setPreferredMapType(
									MapFactory.MapType.GOOGLE, getActivity());
						}
						showDownloadSettings(getView());
					}
				});
	}

	/**
	 * GOOGLE hides the OSM-specific section; any other preferred type shows it.
	 */
	private void showDownloadSettings(View view) {
		if (MapFactory.MapType.GOOGLE.equals(MapFactory
				.getPreferredMapType(getActivity()))) {
			view.findViewById(R.id.osmSpecificLayout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.osmSpecificLayout).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start creates a fresh task, receiver registration and timer, paired with their
		// release in onStop.
		mTask = new GetAvailableMaps();
		mTask.execute();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		getActivity().registerReceiver(mDownloadReceiver, filter);
		mTimer = new Timer();
		// Starting at once and then every 5000 ms, the timer thread posts a redraw of the adapter,
		// so the list refreshes even without a broadcast; the post keeps adapter calls off the
		// timer thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (mAdapter != null)
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
						}
					});
			}
		}, 0, 5000);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mDownloadReceiver);
		if (mTask != null) {
			mTask.cancel(true);
		}
		// A cancelled Timer cannot be scheduled again, which is why onStart builds a new one.
		mTimer.cancel();
	}

	private class GetAvailableMaps extends
			AsyncTask<Void, Void, List<OfflineMap>> {

		@Override
		protected List<OfflineMap> doInBackground(Void... params) {
			// Runs off the main thread because it calls the logistics API.
			return new LogisticsAPI2().getAvailableMaps();
		}

		@Override
		protected void onPostExecute(List<OfflineMap> result) {
			super.onPostExecute(result);
			// Replaces the shared list used by the map dialog and the receiver, then enables
			// downloading once the maps are known.
			mAvailableMaps = result;
			mAdapter.setAvailableMaps(mAvailableMaps);
			mAdapter.notifyDataSetChanged();
			mDownloadButton.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.searchMapButton) {
			showAvailableMapsDialog();
		}
	}

	private void showAvailableMapsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The list is taken when the dialog opens, and a click index points into it: with maps A,
		// B and C where B is stored, the dialog shows A and C, and index 1 picks C.
		final List<OfflineMap> mapsToDownload = getNotDownloadedMaps();
		builder.setAdapter(
				new ArrayAdapter<OfflineMap>(getActivity(),
						android.R.layout.simple_dropdown_item_1line,
						mapsToDownload),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						showConfirmDownloadDialog(mapsToDownload.get(which));
					}
				});

		builder.create().show();
	}

	public void showConfirmDownloadDialog(final OfflineMap mapToDownload) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The message format gets the country name and the size in MB as its two arguments.
		builder.setMessage(getString(R.string.confirm_download_map,
				mapToDownload.getCountryName(), mapToDownload.getSizeInMB()));
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The map is added to the adapter right away so it appears in the list
						// before its download completes.
						mDownloadManager.enqueue(DownloadMapsUtil
								.createDownloadRequestFor(mapToDownload));
						mAdapter.add(mapToDownload);
						mAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Keeps a map only if it is not stored and no download for it is running, so a map enqueued
	 * earlier is not offered again.
	 */
	private List<OfflineMap> getNotDownloadedMaps() {
		List<OfflineMap> maps = new ArrayList<>();
		for (OfflineMap om : mAvailableMaps) {
			if (!MapsStorageUtil.isMapDownloaded(om)
					&& !DownloadMapsUtil.isDownloadRunningFor(om,
							getActivity())) {
				maps.add(om);
			}
		}
		return maps;
	}

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 500 ms after a completion the adapter is rebuilt from mAvailableMaps alone; the new
			// adapter is also the one the timer redraws from then on.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mAdapter = new DownloadMapsAdapter(getActivity());
					mAdapter.setAvailableMaps(mAvailableMaps);
					mListView.setAdapter(mAdapter);
				}
			}, 500);
		}
	};

}
