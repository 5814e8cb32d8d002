package com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog that is not shown once its activity is finishing, and whose dismiss after the window
 * is gone does not throw.
 */
public class SafeDialog extends Dialog {
    private final Activity activity;

    public SafeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void show() {
        if (!activity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed with its activity
        }
    }
}
