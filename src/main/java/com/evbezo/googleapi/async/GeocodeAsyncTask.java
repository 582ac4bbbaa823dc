/*
 * Geocodes one string on a background thread via GoogleAPI2 and delivers the AddressResult to an
 * optional listener on the main thread.
 */
package com.evbezo.googleapi.async;

import android.os.AsyncTask;

import com.evbezo.googleapi.AddressResult;
import com.evbezo.googleapi.GoogleAPI2;

public class GeocodeAsyncTask extends AsyncTask<String, Void, AddressResult> {
    public interface GeocodeListener {
        void onGeocodeFinished(AddressResult addressResult);
    }

    private GeocodeListener mListener;

    public GeocodeAsyncTask(GeocodeListener listener){
        mListener = listener;
    }

    @Override
    protected AddressResult doInBackground(String... params) {
        // Only the first string passed to execute() is used; calling it with none throws
        // ArrayIndexOutOfBoundsException.
        return new GoogleAPI2().geocode(params[0]);
    }

    @Override
    protected void onPostExecute(AddressResult addressResult) {
        // With no listener, the result is discarded.
        if (mListener != null) {
            mListener.onGeocodeFinished(addressResult);
        }
    }
}
