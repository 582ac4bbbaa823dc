// Stand-in for the Azure notifications library: remembers which handler gets the pushes.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    static Class<? extends NotificationsHandler> sHandlerClass;

    public static <T extends NotificationsHandler> void handleNotifications(Context context, String gcmAppId, Class<T> handlerClass) {
        sHandlerClass = handlerClass;
    }
}
