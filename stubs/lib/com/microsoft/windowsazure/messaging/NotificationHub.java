// Stand-in for the Azure notification hub client (a push service): registration and unregistration succeed.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
    }

    public void register(String pnsHandle, String... tags) {
    }

    public void unregister() {
    }
}
