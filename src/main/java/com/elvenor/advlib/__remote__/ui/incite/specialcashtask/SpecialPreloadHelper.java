/*
 * Loads an ad with no screen and announces the result by local broadcast. preloadAd posts work to
 * the business handler, where a new helper reads its settings from the intent and asks its
 * presenter to load ads. The presenter is given this helper as its view. When onAdLoaded is
 * invoked, the helper packs the intent's values, a preload marker and the ad's price into a Bundle
 * and sends it under the "action_special_task" action. The other view callbacks need a screen, so
 * they do nothing or return null.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.LocalBroadCastMgr;
import com.elvenor.advlib.__remote__.utils.LogMan;

public class SpecialPreloadHelper implements SpecialCashTaskView {
    /**
     * Bundle keys that onAdLoaded adds to the broadcast, next to the wrapper's own keys.
     */
    public static String PRELOAD = "preload";
    public static String DSP_CPM = "dsp_cpm";
    protected SpecialCashTaskPrensenter mPresenter;
    private String mAtn;
    private String mExtra = "";
    private boolean isUnlimitedReq;
    private String adslotId;
    private String mSource;
    private boolean holdUnfinished;

    public SpecialPreloadHelper(Intent intent) {
        mAtn = intent.getStringExtra(SpecialCashTaskActivityWrapper.ADATN);
        mExtra = intent.getStringExtra(SpecialCashTaskActivityWrapper.EXTRA);
        // A non-zero int decides on its own: int 2 gives false without looking at the string. A
        // missing int reads as 0 and falls through to the string, where only an exact "1" gives
        // true.
        int unlimited = intent.getIntExtra(SpecialCashTaskActivityWrapper.UNLIMITED, 0);
        if (unlimited != 0) { // passed as an int extra
            isUnlimitedReq = unlimited == 1;
        } else { // otherwise fall back to the string form
            String unlimitedStr = intent.getStringExtra(SpecialCashTaskActivityWrapper.UNLIMITED);
            isUnlimitedReq = TextUtils.equals("1", unlimitedStr);
        }
        // Only the value 1 holds unfinished tasks; a missing extra reads as 0, which gives false.
        int flag = intent.getIntExtra(SpecialCashTaskActivityWrapper.HOLD_UNFINISHED_TASK, 0);
        adslotId = intent.getStringExtra(SpecialCashTaskActivityWrapper.ADSLOTID);
        mSource = intent.getStringExtra(SpecialCashTaskActivityWrapper.SOURCE);
        holdUnfinished = flag == 1;
        // Built last because it takes adslotId and mSource, which must already be read; it gets
        // this helper as its view.
        mPresenter = new SpecialCashTaskPrensenter(this, adslotId, mSource);
    }

    public static void preloadAd(Intent intent) {
        // Both construction and the load run on the business handler, so the caller returns at
        // once.
        HandlerUtil.getBusinessHandler().post(new Runnable() {
            @Override
            public void run() {
                SpecialPreloadHelper specialPreloadHelper = new SpecialPreloadHelper(intent);
                specialPreloadHelper.preload();
            }
        });
    }

    public void preload() {
        mPresenter.loadAds(isUnlimitedReq, holdUnfinished);
    }

    @Override
    public void showToastMsg(String strMsgShow, int length) {

    }

    @Override
    public AdsObject getAdsObject() {
        return null;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAdLoaded(AdsObject adsObject) {
        LogMan.wqculog("预加载广告完成");
        // Stays -1 for a null ad, for an ad where isDoudiAd() is true, or when there is no price
        // info; a null ad, for example, broadcasts -1.
        int dsp_cpm = -1;
        if (adsObject != null && !adsObject.isDoudiAd() && adsObject.sdkPriceInfo != null) {
            dsp_cpm = adsObject.sdkPriceInfo.dspCpm;
        }
        Bundle extras = new Bundle();
        extras.putString(SpecialCashTaskActivityWrapper.ADATN, mAtn);
        extras.putString(SpecialCashTaskActivityWrapper.SOURCE, mSource);
        extras.putString(SpecialCashTaskActivityWrapper.EXTRA, mExtra);
        extras.putString(SpecialCashTaskActivityWrapper.ADSLOTID, adslotId);
        // These two values are fixed strings, not taken from the intent.
        extras.putString(SpecialCashTaskActivityWrapper.STATUS, "-1");
        extras.putString(PRELOAD, "1");
        extras.putInt(DSP_CPM, dsp_cpm);
        LogMan.wqculog("预加载广告完成,广播返回cpm:" + dsp_cpm);
        // There is no activity here, so the app context sends the message; the action comes from
        // actionMap under "action_special_task".
        LocalBroadCastMgr.sendMessage(ContextUtils.getAppContext(), LocalBroadCastMgr.actionMap.get("action_special_task"), extras);
    }

    @Override
    public Context getLifeContext() {
        // The helper has no screen of its own, so the application context stands in as its
        // lifecycle context.
        return ContextUtils.getAppContext();
    }
}
