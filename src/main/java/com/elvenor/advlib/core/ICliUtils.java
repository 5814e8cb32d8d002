package com.elvenor.advlib.core;

import android.os.Bundle;

public interface ICliUtils {
    /**
     * Events of a banner; event type 0 is a click.
     */
    interface BannerStateListener {
        void onADShown();

        void onADDeliveredResult(boolean success, String errDesc);

        void onADEventTriggered(int types, Bundle bundle);
    }
}
