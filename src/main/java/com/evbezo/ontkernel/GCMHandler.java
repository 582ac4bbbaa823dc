package com.evbezo.ontkernel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * A push from the hub makes the polling service poll at once and bring the app to the front.
 */
public class GCMHandler extends NotificationsHandler {
    @Override
    public void onReceive(Context context, Bundle bundle) {
        Intent intent = new Intent("" + PollingService.MSG_UPDATE_DATA_FROM_GCM);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
