/*
 * Hosts SDK pages. onCreate builds the RealActivityWrapper named in the intent, and lifecycle,
 * key, result and back calls are then forwarded to it, most after the activity's own handling.
 */
package com.elvenor.advlib.ui.front;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;

/**
 * Runs the page (a RealActivityWrapper) whose class name is the intent's extra EXTRA_WRAPPER.
 */
public class ProxyActivity extends Activity {
    public static final String EXTRA_WRAPPER = "wrapper";
    private RealActivityWrapper mWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtils.init(this);
        try {
            // The class needs a public constructor taking an Activity. A missing extra, an unknown
            // class or one that is not a RealActivityWrapper ends in finish, and init is skipped.
            mWrapper = (RealActivityWrapper) Class.forName(getIntent().getStringExtra(EXTRA_WRAPPER))
                    .getConstructor(Activity.class).newInstance(this);
        } catch (Exception e) {
            finish();
            return;
        }
        mWrapper.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWrapper != null) {
            mWrapper.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWrapper != null) {
            mWrapper.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWrapper != null) {
            mWrapper.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The wrapper sees the key first; when it returns true, the activity's default handling is
        // skipped.
        return mWrapper.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the page only if the wrapper finishes the activity.
        mWrapper.onBackPressed();
    }
}
