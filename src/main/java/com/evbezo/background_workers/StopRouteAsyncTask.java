package com.evbezo.background_workers;

import android.os.AsyncTask;

import com.evbezo.googleapi.GoogleAPI2;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Decodes a stop's stored route polyline off the main thread and hands the points to the listener.
 */
public class StopRouteAsyncTask extends AsyncTask<String, Void, List<LatLng>> {
    public interface OnRouteParsedListener {
        void onRouteParsed(List<LatLng> result);
    }

    private OnRouteParsedListener mListener;

    public StopRouteAsyncTask(OnRouteParsedListener listener) {
        mListener = listener;
    }

    @Override
    protected List<LatLng> doInBackground(String... params) {
        return new GoogleAPI2().decodePolyLine(params[0]);
    }

    @Override
    protected void onPostExecute(List<LatLng> result) {
        mListener.onRouteParsed(result);
    }
}
