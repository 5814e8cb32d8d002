package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.content.Context;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

/**
 * What SpecialCashTaskPrensenter shows its results on.
 */
public interface SpecialCashTaskView {
    void showToastMsg(String strMsgShow, int length);

    AdsObject getAdsObject();

    void onBackPressed();

    /**
     * Called once a load, with null when there is no ad.
     */
    void onAdLoaded(AdsObject adsObject);

    Context getLifeContext();
}
