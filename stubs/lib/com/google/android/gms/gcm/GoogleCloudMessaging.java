// Stand-in for Google Cloud Messaging (a device push service): registration hands back an id for this app and sender.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) {
        return mContext.getPackageName() + ":" + String.join(",", senderIds);
    }

    public void unregister() {
    }
}
