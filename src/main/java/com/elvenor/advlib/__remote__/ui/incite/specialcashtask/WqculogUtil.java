package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.text.TextUtils;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.utils.LogMan;

public class WqculogUtil {
    /**
     * One wqculog line of the steps, with the ad's slot when there is an ad.
     */
    public static void logEvent(AdsObject adsObject, String... steps) {
        String slot = adsObject == null ? "" : "[" + adsObject.getAdslotId() + "] ";
        LogMan.wqculog(slot + TextUtils.join(" | ", steps));
    }
}
