/*
 * Declares what a special cash task screen asks of its presenter: load ads, report task status and
 * requests, tear down, handle back presses and show the reward.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter;

import android.content.Context;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

public interface ISpecialPresenter {

    void loadAds(boolean unlimited, boolean holdUnfinished);

    void uploadTaskStatus(AdsObject mAdsObject, String adatn, String source, String extra, boolean isTimeOut);

    void requestAtn(AdsObject mAdsObject, String mSource, String extraParam, boolean isTimeOut);

    void destroy();

    void onBackPressed();

    void showReward(Context context);
}
