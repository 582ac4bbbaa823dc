/*
 * Runs GoogleAPI2.getDirections on a background thread and hands the DirectionResult to an
 * optional listener on the main thread once the task finishes.
 */
package com.evbezo.googleapi.async;

import android.os.AsyncTask;

import com.evbezo.googleapi.DirectionResult;
import com.evbezo.googleapi.GoogleAPI2;

public class DirectionsAsyncTask extends AsyncTask<String, Void, DirectionResult> {
    public interface DirectionsListener{
        void onDirectionsFinished(DirectionResult directionResult);
    }

    private DirectionsListener mListener;

    public DirectionsAsyncTask(DirectionsListener listener){
        mListener = listener;
    }

    @Override
    protected DirectionResult doInBackground(String... params) {
        // Needs at least two strings in execute(); with fewer, the array access throws in the
        // background thread. A new GoogleAPI2 is built for each run.
        return new GoogleAPI2().getDirections(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(DirectionResult directionResult) {
        // A null listener is allowed, and the result is then dropped.
        if (mListener != null) {
            mListener.onDirectionsFinished(directionResult);
        }
    }
}
