/*
 * Runs two SpecialCashTaskPrensenter instances, one per slot id, and serves as their view so it
 * can collect both load results before telling the real view. loadAds starts both loads on a
 * background executor and waits on a two-count latch until each has reported through onAdLoaded.
 * It then forwards one chosen ad to the wrapped view and remembers which presenter produced it.
 * Later status, request and reward calls go to that presenter, and the other view calls pass
 * straight through to the wrapped view. uploadTaskStatus, requestAtn and showReward rely on
 * loadAds having finished its choice, since currentPresenter is null until then.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter;

import android.content.Context;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskPrensenter;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskSp;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskView;
import com.elvenor.advlib.trdparty.unionset.common.AbstractAdRequest;

import java.util.concurrent.CountDownLatch;

public class MultiSpecialPresenter implements ISpecialPresenter, SpecialCashTaskView {
    /**
     * Created with a count of 2 in the constructor, and expects one countDown from each inner
     * presenter's onAdLoaded.
     */
    private CountDownLatch requestDataLatch;

    SpecialCashTaskView realView;

    SpecialCashTaskPrensenter laxinPresener;
    SpecialCashTaskPrensenter lahuoPresenter;

    /**
     * Assigned only at the end of the loadAds task, to the presenter whose ad was forwarded.
     */
    SpecialCashTaskPrensenter currentPresenter;

    private String source;

    private String laxinSlotid;
    private String lahuoSlotid;
    private AdsObject laxinAdsobject;
    private AdsObject lahuoAdsobject;

    public MultiSpecialPresenter(SpecialCashTaskView mView, String laxinSlotid, String lahuoSlotid, String source) {
        this.realView = mView;
        this.laxinSlotid = laxinSlotid;
        this.lahuoSlotid = lahuoSlotid;
        this.source = source;

        // Both inner presenters get this object as their view, so their onAdLoaded calls land here
        // rather than on realView.
        this.laxinPresener = new SpecialCashTaskPrensenter(this, this.laxinSlotid, source);
        this.lahuoPresenter = new SpecialCashTaskPrensenter(this, this.lahuoSlotid, source);

        this.requestDataLatch = new CountDownLatch(2);
    }

    @Override
    public void loadAds(final boolean unlimited, final boolean holdUnfinished) {
        // Runs on the shared executor because the await below blocks until both presenters have
        // reported.
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                laxinPresener.loadAds(unlimited, holdUnfinished);
                lahuoPresenter.loadAds(unlimited, holdUnfinished);
                try {
                    // If interrupted, the stack trace is printed and the choice below still runs
                    // with whatever results have arrived.
                    requestDataLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Prefers the second slot's ad unless it is null or isDoudiAd returns true. For
                // example, a second-slot ad that is present and not flagged is shown and the first
                // slot's stored info is cleared. Otherwise the first slot's ad, possibly null, is
                // shown and the second's info is cleared.
                if (lahuoAdsobject != null && !lahuoAdsobject.isDoudiAd()) {
                    realView.onAdLoaded(lahuoAdsobject);
                    currentPresenter = lahuoPresenter;
                    SpecialCashTaskSp.clearAdInfo(laxinAdsobject);
                } else {
                    realView.onAdLoaded(laxinAdsobject);
                    currentPresenter = laxinPresener;
                    SpecialCashTaskSp.clearAdInfo(lahuoAdsobject);
                }
            }
        });
    }

    @Override
    public void uploadTaskStatus(AdsObject mAdsObject, String adatn, String source, String extra, boolean isTimeOut) {
        currentPresenter.uploadTaskStatus(mAdsObject, adatn, source, extra, isTimeOut);
    }

    @Override
    public void requestAtn(AdsObject mAdsObject, String mSource, String extraParam, boolean isTimeOut) {
        currentPresenter.requestAtn(mAdsObject, mSource, extraParam, isTimeOut);
    }

    @Override
    public void destroy() {
        // Throwables are swallowed, and if the first destroy throws, the second presenter's
        // destroy is skipped.
        try {
            laxinPresener.destroy();
            lahuoPresenter.destroy();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onAdLoaded(AdsObject adsObject) {
        // The slot id decides which field is filled. A null ad or an unmatched id stores nothing
        // but still counts down, so the latch reaches zero even when a load fails.
        if (adsObject != null) {
            if (adsObject.getAdslotId().equals(laxinSlotid)) {
                laxinAdsobject = adsObject;
            } else if (adsObject.getAdslotId().equals(lahuoSlotid)) {
                lahuoAdsobject = adsObject;
            }
        }
        requestDataLatch.countDown();
    }

    @Override
    public Context getLifeContext() {
        return realView.getLifeContext();
    }

    @Override
    public void showToastMsg(String content, int type) {
        realView.showToastMsg(content, type);
    }

    @Override
    public AdsObject getAdsObject() {
        return realView.getAdsObject();
    }

    @Override
    public void onBackPressed() {
        realView.onBackPressed();
    }

    @Override
    public void showReward(Context context) {
        currentPresenter.showReward(context);
    }
}
