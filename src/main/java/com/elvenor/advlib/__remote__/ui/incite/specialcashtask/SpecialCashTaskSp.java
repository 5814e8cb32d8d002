package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.framework.UniBundle;

import org.json.JSONObject;

/**
 * The unfinished ad of each slot, kept across runs so that a later load can hold it.
 */
public class SpecialCashTaskSp {
    private static final String KEY = "special_task_ad_";

    public static void saveAdInfo(AdsObject adsObject) {
        UniBundle.putString(KEY + adsObject.getAdslotId(), adsObject.toJson());
    }

    /**
     * The slot's unfinished ad, or null.
     */
    public static AdsObject getAdInfo(String adslotId) {
        String json = UniBundle.getString(KEY + adslotId, "");
        try {
            return json.isEmpty() ? null : new AdsObject(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearAdInfo(AdsObject adsObject) {
        if (adsObject != null) {
            UniBundle.putString(KEY + adsObject.getAdslotId(), "");
        }
    }
}
