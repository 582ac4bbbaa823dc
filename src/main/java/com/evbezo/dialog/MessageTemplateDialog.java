/*
 * Shows a string-array resource as a pick-one list dialog and passes the text of the chosen entry
 * to the caller's callback.
 */
package com.evbezo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lists the message templates of a string array; the one picked goes to the listener.
 */
public class MessageTemplateDialog {
    public interface OnMessageSelected {
        void onMessageSelected(String msg);
    }

    public static void show(Context context, int arrayResId, final OnMessageSelected listener) {
        final String[] templates = context.getResources().getStringArray(arrayResId);
        new AlertDialog.Builder(context)
                .setItems(templates, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row in the same array given to
                        // setItems, so it always names one of the templates.
                        listener.onMessageSelected(templates[which]);
                    }
                })
                .show();
    }
}
