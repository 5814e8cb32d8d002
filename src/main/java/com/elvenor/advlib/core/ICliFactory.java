/*
 * Loads a slot's ads for the host app. invokeADV hands the work to the shared executor, load turns
 * the request into a query on the server's /ads path and parses the reply, and the outcome is
 * posted back to the main thread for the request's listener. A successful load becomes a
 * MultiAdObject, which keeps the context, request, style and per-ad bundles until bindView builds
 * the slot's view from them. Its stateListener is set from outside through CPCBindHelper and is
 * read only when bindView runs, so it must be bound before that.
 */
package com.elvenor.advlib.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.incite.taskcenter.TaskCenterViewFactory;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;
import com.elvenor.advlib.trdparty.unionset.common.AbstractAdRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry for the host app: requests of a slot's ads from the ad server.
 */
public class ICliFactory {
    private final Context mContext;

    public ICliFactory(Context context) {
        this.mContext = context;
        // ContextUtils is set up as soon as a factory is built, before any request runs.
        ContextUtils.init(context);
    }

    public IMultiAdRequest createNativeMultiAdRequest() {
        return new IMultiAdRequest() {
            @Override
            public void invokeADV(final AdRequestParam param) {
                // Only the network work runs off the main thread. The listener call is posted
                // back, so onADLoaded and onAdFailed always run on the main thread, and
                // param.adLoadListener must be set before the request.
                AbstractAdRequest.service.execute(new Runnable() {
                    @Override
                    public void run() {
                        final MultiAdObject adObject = load(param);
                        HandlerUtil.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A null result covers every failure of load (network, parse,
                                // non-zero code, empty list), so each gets the same message, e.g.
                                // "no ad for slot special".
                                if (adObject == null) {
                                    param.adLoadListener.onAdFailed("no ad for slot " + param.adslotID);
                                } else {
                                    param.adLoadListener.onADLoaded(adObject);
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * The slot's ads from the server, or null on an error or when there are none.
     */
    private MultiAdObject load(AdRequestParam param) {
        Map<String, String> query = new HashMap<>();
        query.put("adslotid", param.adslotID);
        query.put("type", String.valueOf(param.adType));
        query.put("count", String.valueOf(param.adCount));
        query.put("width", String.valueOf(param.width));
        query.put("height", String.valueOf(param.height));
        Bundle extras = param.extraBundle;
        // Extras go in after the fixed keys, so an extra with the same name replaces one: an extra
        // count of 3 wins over adCount. Each value is turned into text with String.valueOf, so an
        // int 1 and a string "1" both send 1.
        if (extras != null) {
            for (String key : extras.keySet()) {
                query.put(key, String.valueOf(extras.get(key)));
            }
        }
        try {
            JSONObject response = new JSONObject(NetUtils.request("/ads", query));
            JSONArray ads = response.optJSONArray("ads");
            // optInt gives 0 when code is missing, so a reply without a code counts as success as
            // long as ads holds at least one entry.
            if (response.optInt("code") != 0 || ads == null || ads.length() == 0) {
                return null;
            }
            List<ICliBundle> bundles = new ArrayList<>();
            for (int i = 0; i < ads.length(); i++) {
                bundles.add(new AdsObject(ads.getJSONObject(i)).toICliBundle());
            }
            return new MultiAdObject(mContext, param, response.optString("style"), bundles);
        } catch (Exception e) {
            return null;
        }
    }

    static class MultiAdObject implements IMultiAdObject {
        private final Context context;
        private final AdRequestParam param;
        private final String style;
        private final List<ICliBundle> bundles;
        IMultiAdObject.ADStateListener stateListener;

        MultiAdObject(Context context, AdRequestParam param, String style, List<ICliBundle> bundles) {
            this.context = context;
            this.param = param;
            this.style = style;
            this.bundles = bundles;
        }

        /**
         * Builds the view of the slot's style into container.
         */
        @Override
        public void bindView(final ViewGroup container, final ADEventListener listener) {
            new TaskCenterViewFactory()
                    .setAdsModel(bundles)
                    .setAdslotStyle(style)
                    .setRequestParam(param)
                    .setADStateListener(stateListener)
                    .get(context)
                    .getView(new Paser.OnViewListener() {
                        @Override
                        public void onSuccess(View view) {
                            // The view is added before onADExposed, so the listener finds it
                            // already in container.
                            container.addView(view);
                            listener.onADExposed();
                        }
                    });
        }
    }
}
