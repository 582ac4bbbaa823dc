/*
 * Reverse-geocodes one LatLng on a background thread via GoogleAPI2 and passes the AddressResult
 * to an optional listener on the main thread, in the same shape as the geocode task but keyed by
 * coordinates.
 */
package com.evbezo.googleapi.async;

import android.os.AsyncTask;

import com.evbezo.googleapi.AddressResult;
import com.evbezo.googleapi.GoogleAPI2;
import com.google.android.gms.maps.model.LatLng;

public class ReverseGeocodeAsyncTask extends AsyncTask<LatLng, Void, AddressResult> {
    public interface ReverseGeocodeListener{
        void onReverseGeocodeFinished(AddressResult addressResult);
    }

    private ReverseGeocodeListener mListener;

    public ReverseGeocodeAsyncTask(ReverseGeocodeListener listener){
        mListener = listener;
    }

    @Override
    protected AddressResult doInBackground(LatLng... params) {
        // Only the first LatLng is used and any extras are ignored; passing none throws
        // ArrayIndexOutOfBoundsException.
        return new GoogleAPI2().reverseGeocode(params[0]);
    }

    @Override
    protected void onPostExecute(AddressResult addressResult) {
        // The result is dropped when no listener was given.
        if (mListener != null) {
            mListener.onReverseGeocodeFinished(addressResult);
        }
    }
}
