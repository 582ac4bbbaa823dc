// Stand-in for the Azure notification hub client (a push service): it keeps the registration it is given.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    private String mPnsHandle;
    private String[] mTags = new String[0];

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
    }

    public void register(String pnsHandle, String... tags) {
        mPnsHandle = pnsHandle;
        mTags = tags;
    }

    public void unregister() {
        mPnsHandle = null;
        mTags = new String[0];
    }

    public String[] getTags() {
        return mTags;
    }
}
