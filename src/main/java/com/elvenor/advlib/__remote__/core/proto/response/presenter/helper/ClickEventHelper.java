package com.elvenor.advlib.__remote__.core.proto.response.presenter.helper;

import android.view.View;

public class ClickEventHelper {
    public static final int EVENT_AUTO = 0;
    public static final int EVENT_TAP = 1;

    /**
     * A tap of the user on v, or an automatic click when there is no view.
     */
    public static int getClickEvent(View v) {
        return v == null ? EVENT_AUTO : EVENT_TAP;
    }
}
