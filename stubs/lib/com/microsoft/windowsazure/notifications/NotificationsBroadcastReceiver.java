// Stand-in for the Azure notifications library: receives a push broadcast and hands its extras to the app's handler.
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotificationsManager.sHandlerClass == null) {
            return;
        }
        try {
            NotificationsManager.sHandlerClass.newInstance().onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
