/*
 * Carries an ad request's settings. They are filled through Builder and read field by field by
 * ICliFactory when it builds the query and picks the listener. The fields are package-private, so
 * only code in this package reads them. adCount starts at 1, while adType, width and height stay 0
 * unless set.
 */
package com.elvenor.advlib.core;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * What an ad request asks for, and who hears its result.
 */
public class AdRequestParam {
    String adslotID;
    int adType;
    int width;
    int height;
    int adCount = 1;
    ADLoadListener adLoadListener;
    Bundle extraBundle;
    ViewGroup adViewContainer;

    public interface ADLoadListener {
        void onADLoaded(IMultiAdObject adModel);

        void onAdFailed(String msg);
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    /**
     * Builder writes into one AdRequestParam made up front, and build returns that same object, so
     * setters called after build still change it.
     */
    public static class Builder {
        private final AdRequestParam param = new AdRequestParam();

        public Builder adslotID(String adslotID) {
            param.adslotID = adslotID;
            return this;
        }

        public Builder adType(int adType) {
            param.adType = adType;
            return this;
        }

        public Builder bannerSize(int width, int height) {
            param.width = width;
            param.height = height;
            return this;
        }

        public Builder adLoadListener(ADLoadListener listener) {
            param.adLoadListener = listener;
            return this;
        }

        public Builder extraBundle(Bundle extraBundle) {
            param.extraBundle = extraBundle;
            return this;
        }

        public Builder adCount(int adCount) {
            param.adCount = adCount;
            return this;
        }

        public Builder adViewContainer(ViewGroup container) {
            param.adViewContainer = container;
            return this;
        }

        public AdRequestParam build() {
            return param;
        }
    }
}
