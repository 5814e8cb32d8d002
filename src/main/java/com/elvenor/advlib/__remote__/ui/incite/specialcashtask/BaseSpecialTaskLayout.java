package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

/**
 * The content of the special cash task page. The hooks are called by its activity wrapper.
 */
public abstract class BaseSpecialTaskLayout extends RelativeLayout {

    public BaseSpecialTaskLayout(Context context) {
        super(context);
    }

    /**
     * downloadStatus: 3 installed, 2 APK downloaded, else new.
     */
    public abstract void updateUI(AdsObject adsObject, int downloadStatus);

    public abstract int getAdType();

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The ad's app was installed while the page showed.
     */
    public void afterInstalled() {
    }

    /**
     * The user played the ad's app for the task's time.
     */
    public void onPlayFinish() {
    }
}
