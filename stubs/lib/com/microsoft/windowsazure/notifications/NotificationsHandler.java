// Stand-in for the Azure notifications library: the handler an app extends to get its pushes.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
