/*
 * Gives out view ids from View.generateViewId through a shared instance.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils;

import android.view.View;

public class IdPaser {
    private static final IdPaser INSTANCE = new IdPaser();

    public static IdPaser getInstance() {
        return INSTANCE;
    }

    public int generateViewId() {
        // View.generateViewId returns a value unique within the process that does not clash with
        // aapt-generated ids.
        return View.generateViewId();
    }
}
