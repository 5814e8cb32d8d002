package com.elvenor.advlib.core;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The loaded ads of one request, shown in the slot's style.
 */
public interface IMultiAdObject {
    void bindView(ViewGroup container, ADEventListener listener);

    interface ADStateListener {
        void onAdEvent(int eventType, Bundle data);
    }

    interface ADEventListener {
        void onAdFailed(String msg);

        void onAdClick();

        void onADExposed();
    }
}
