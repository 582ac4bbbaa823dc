package com.evbezo.ontkernel;

import android.os.AsyncTask;

import com.evbezo.logisticsapi.LogisticsAPI5;
import com.evbezo.model.LoginResult;

/**
 * Logs in on the dispatch server off the main thread. The listener gets the result, or null when
 * the server gave no answer.
 */
public class UserLoginTask extends AsyncTask<Void, Void, LoginResult> {
    public interface AuthenticationListener {
        void onAuthenticationResult(LoginResult result);
    }

    private final String mUserName;
    private final String mPassword;
    private final String mAppVersion;
    private final AuthenticationListener mListener;

    public UserLoginTask(String userName, String password, String appVersion, AuthenticationListener listener) {
        mUserName = userName;
        mPassword = password;
        mAppVersion = appVersion;
        mListener = listener;
    }

    @Override
    protected LoginResult doInBackground(Void... params) {
        return new LogisticsAPI5().Login(mUserName, mPassword, mAppVersion);
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        mListener.onAuthenticationResult(result);
    }
}
