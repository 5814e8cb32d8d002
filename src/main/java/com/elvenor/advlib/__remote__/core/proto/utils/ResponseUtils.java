package com.elvenor.advlib.__remote__.core.proto.utils;

import android.text.TextUtils;

public class ResponseUtils {
    /**
     * features is the ad's comma-separated experiment ids; an id matches only whole.
     */
    public static boolean hasExpFeature(String features, String id) {
        if (TextUtils.isEmpty(features)) {
            return false;
        }
        for (String feature : features.split(",")) {
            if (feature.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
