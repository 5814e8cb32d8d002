package com.elvenor.advlib.ui.front;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

/**
 * A page of the SDK, run inside ProxyActivity, which hands it every call. onBackPressed does not
 * finish the page: a wrapper that closes on back finishes mActivity itself.
 */
public class RealActivityWrapper {
    protected Activity mActivity;
    protected Intent mIntent;
    protected AdsObject mAdsObject;

    public RealActivityWrapper(Activity activity) {
        this.mActivity = activity;
        this.mIntent = activity.getIntent();
    }

    public void init() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onBackPressed() {
    }
}
