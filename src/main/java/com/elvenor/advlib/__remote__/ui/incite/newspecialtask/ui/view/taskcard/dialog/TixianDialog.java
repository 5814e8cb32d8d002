/*
 * Builds and shows a two-button alert and maps each button to a fixed code before calling the
 * caller's listener, so the caller never sees the platform's own button codes; the listener must
 * not be null.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to end the task now: the listener gets which 1 for "end task", 0 for "continue".
 */
public class TixianDialog {
    public static final int WHICH_END = 1;
    public static final int WHICH_CONTINUE = 0;

    public void showDialog(Context context, String text, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("结束任务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The platform passes its BUTTON_POSITIVE code in which; the listener gets
                        // WHICH_END instead.
                        listener.onClick(dialog, WHICH_END);
                    }
                })
                .setNegativeButton("继续任务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button reports WHICH_CONTINUE; cancelling the dialog by
                        // back or an outside touch calls the listener with neither code.
                        listener.onClick(dialog, WHICH_CONTINUE);
                    }
                })
                .show();
    }
}
