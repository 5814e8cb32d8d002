/*
 * Runs the single-slot task flow on the shared request executor. loadAds reuses or fetches an ad,
 * stores it as the slot's unfinished ad and hands it to the view on the main thread. After the
 * play, requestAtn runs first when it is needed and chains into uploadTaskStatus, which clears the
 * stored ad and broadcasts the result to the host app.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.content.Context;
import android.os.Bundle;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.LocalBroadCastMgr;
import com.elvenor.advlib.__remote__.ui.incite.ToastUtils;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter.ISpecialPresenter;
import com.elvenor.advlib.__remote__.utils.LogMan;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;
import com.elvenor.advlib.trdparty.unionset.common.AbstractAdRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the special cash task's ad of one slot from the ad server and reports the task.
 */
public class SpecialCashTaskPrensenter implements ISpecialPresenter {
    private final SpecialCashTaskView mView;
    private final String mAdslotId;
    private final String mSource;

    public SpecialCashTaskPrensenter(SpecialCashTaskView view, String adslotId, String source) {
        this.mView = view;
        this.mAdslotId = adslotId;
        this.mSource = source;
    }

    /**
     * Calls the view's onAdLoaded once on the main thread, with null when there is no ad. With
     * holdUnfinished the slot's unfinished ad is shown again instead of a new one.
     */
    @Override
    public void loadAds(final boolean unlimited, final boolean holdUnfinished) {
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                // With holdUnfinished, the slot's stored ad is tried first; a missing or
                // unreadable one falls through to a fresh request.
                AdsObject adsObject = holdUnfinished ? SpecialCashTaskSp.getAdInfo(mAdslotId) : null;
                if (adsObject == null) {
                    adsObject = requestAd(unlimited);
                }
                // Every loaded ad, reused or new, is stored again, so it stays unfinished until
                // uploadTaskStatus clears it.
                if (adsObject != null) {
                    SpecialCashTaskSp.saveAdInfo(adsObject);
                }
                // A final copy for the inner Runnable, since adsObject is reassigned above.
                final AdsObject loaded = adsObject;
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mView.onAdLoaded(loaded);
                    }
                });
            }
        });
    }

    private AdsObject requestAd(boolean unlimited) {
        Map<String, String> params = new HashMap<>();
        params.put("adslotid", mAdslotId);
        params.put("count", "1");
        // String.valueOf turns a null source into the text "null" instead of leaving the key out.
        params.put("source", String.valueOf(mSource));
        params.put("unlimited", unlimited ? "1" : "0");
        try {
            JSONObject response = new JSONObject(NetUtils.request("/ads", params));
            // Only the first ad is used, matching count 1; a bad body or an empty ads array
            // throws, and the catch returns null.
            return new AdsObject(response.getJSONArray("ads").getJSONObject(0));
        } catch (Exception e) {
            LogMan.wqculog("特殊任务广告加载失败：" + e);
            return null;
        }
    }

    /**
     * Asks the server for a new task token, then uploads the task status with it.
     */
    @Override
    public void requestAtn(final AdsObject adsObject, final String source, final String extraParam, final boolean isTimeOut) {
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                // The token request carries only the ad's trace fields.
                Map<String, String> params = adsObject.getTraceRcvBean().toMap();
                String atn = null;
                try {
                    atn = new JSONObject(NetUtils.request("/atn", params)).getString("atn");
                } catch (Exception e) {
                    LogMan.wqculog("获取atn失败：" + e);
                }
                // When the request or its parse fails, atn stays null and the upload still runs.
                uploadTaskStatus(adsObject, atn, source, extraParam, isTimeOut);
            }
        });
    }

    /**
     * Uploads the finished task, then tells the host app by the action_special_task broadcast
     * (status "0"). The slot's ad is no longer unfinished.
     */
    @Override
    public void uploadTaskStatus(final AdsObject adsObject, final String adatn, final String source, final String extra, final boolean isTimeOut) {
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = adsObject.getTraceRcvBean().toMap();
                // valueOf sends a null token, source or extra as "null"; flag carries isTimeOut as
                // "true" or "false".
                params.put("atn", String.valueOf(adatn));
                params.put("source", String.valueOf(source));
                params.put("extra", String.valueOf(extra));
                params.put("flag", String.valueOf(isTimeOut));
                // The response is not checked: the stored ad is cleared and the broadcast sent
                // whatever the request returned.
                NetUtils.request("/task", params);
                SpecialCashTaskSp.clearAdInfo(adsObject);
                Bundle bundle = new Bundle();
                bundle.putString(SpecialCashTaskActivityWrapper.ADATN, adatn);
                bundle.putString(SpecialCashTaskActivityWrapper.SOURCE, source);
                bundle.putString(SpecialCashTaskActivityWrapper.EXTRA, extra);
                bundle.putString(SpecialCashTaskActivityWrapper.ADSLOTID, adsObject.getAdslotId());
                // The broadcast echoes the uploaded token, source and extra, adds the ad's slot
                // and sets status "0".
                bundle.putString(SpecialCashTaskActivityWrapper.STATUS, "0");
                LocalBroadCastMgr.sendMessage(mView.getLifeContext(), LocalBroadCastMgr.actionMap.get("action_special_task"), bundle);
            }
        });
    }

    @Override
    public void destroy() {
        LogMan.wqculog("特殊任务结束：" + mAdslotId);
    }

    @Override
    public void onBackPressed() {
        mView.onBackPressed();
    }

    @Override
    public void showReward(Context context) {
        // ToastUtils posts to the main thread, so any thread may call this.
        ToastUtils.showShort(context, "任务完成，提现特权已发放");
    }
}
