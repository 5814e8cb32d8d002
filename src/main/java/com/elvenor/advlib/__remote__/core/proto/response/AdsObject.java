/*
 * Wraps one ad's JSON object and answers every getter by reading that JSON on each call, so the
 * object and its JSON never drift apart. Only the material type and the price are copied into
 * fields when the object is built. toICliBundle and fromICliBundle pass the ad between components
 * as a bundle whose ad_json entry holds the whole JSON. The impression and video-impression
 * reports build their parameters from the same trace bean that getTraceRcvBean fills from the
 * JSON.
 */
package com.elvenor.advlib.__remote__.core.proto.response;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvenor.advlib.__remote__.core.proto.utils.ResponseUtils;
import com.elvenor.advlib.__remote__.ui.incite.TraceRcvBean;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;
import com.elvenor.advlib.core.ICliBundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One ad of the server's response.
 */
public class AdsObject {
    /**
     * Bundle key that carries the full JSON text, so fromICliBundle can rebuild what toICliBundle
     * wrote.
     */
    private static final String KEY_AD_JSON = "ad_json";

    private final JSONObject json;
    public NativeMaterial native_material = new NativeMaterial();
    /**
     * null when the server gave no price.
     */
    public SdkPriceInfo sdkPriceInfo;
    /**
     * Guarded by the object's lock in onShowedReport, so concurrent callers send at most one
     * impression.
     */
    private boolean showReported;

    public AdsObject(JSONObject json) {
        this.json = json;
        JSONObject material = json.optJSONObject("native_material");
        if (material != null) {
            native_material.type = material.optInt("type");
        }
        JSONObject price = json.optJSONObject("price");
        if (price != null) {
            sdkPriceInfo = new SdkPriceInfo();
            // A price object without dsp_cpm yields -1, which is different from a missing price,
            // where sdkPriceInfo stays null.
            sdkPriceInfo.dspCpm = price.optInt("dsp_cpm", -1);
        }
    }

    /**
     * Returns null instead of throwing when parsing the stored text raises JSONException or a
     * NullPointerException.
     */
    public static AdsObject fromICliBundle(ICliBundle iCliBundle) {
        try {
            return new AdsObject(new JSONObject(iCliBundle.tbundle.getString(KEY_AD_JSON)));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public ICliBundle toICliBundle() {
        ICliBundle iCliBundle = new ICliBundle();
        Bundle bundle = iCliBundle.tbundle;
        // appInfo is written only for an ad that names a package, so readers of the bundle can
        // treat its presence as meaning there is an app.
        if (!TextUtils.isEmpty(getPackageName())) {
            Bundle appInfo = new Bundle();
            appInfo.putString("apppackage", getPackageName());
            appInfo.putString("appname", getAppName());
            bundle.putBundle("appInfo", appInfo);
        }
        // has is checked first so an ad without a coin adds no entry, instead of a 0 from optInt.
        if (json.has("coin")) {
            bundle.putInt("non_standard_coin", json.optInt("coin"));
        }
        bundle.putString("exp_feature", json.optString("exp_feature", null));
        bundle.putString(KEY_AD_JSON, toJson());
        return iCliBundle;
    }

    public String toJson() {
        return json.toString();
    }

    /**
     * The impression, sent once per object.
     */
    public synchronized void onShowedReport() {
        if (!showReported) {
            showReported = true;
            // Falls back to the relative path /imp when the ad carries no imp_url.
            NetUtils.asyncRequest(json.optString("imp_url", "/imp"), getTraceRcvBean().toMap());
        }
    }

    public String getAdslotId() {
        return json.optString("adslot_id");
    }

    public String getSearchId() {
        return json.optString("search_id");
    }

    public String getPackageName() {
        return json.optString("package_name", null);
    }

    public String getAppName() {
        return json.optString("app_name");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getIconUrl() {
        return json.optString("icon_url", null);
    }

    public int getCoin() {
        return json.optInt("coin");
    }

    public TraceRcvBean getTraceRcvBean() {
        TraceRcvBean bean = new TraceRcvBean();
        bean.searchId = getSearchId();
        bean.adslotId = getAdslotId();
        bean.packageName = getPackageName();
        return bean;
    }

    public boolean isDspApiAd() {
        return json.optBoolean("dsp_api");
    }

    public boolean isDoudiAd() {
        return json.optBoolean("doudi");
    }

    public boolean hasExpFeature(String id) {
        return ResponseUtils.hasExpFeature(json.optString("exp_feature", null), id);
    }

    /**
     * The click URL, marked with the click event (1 a tap of the user, 0 an automatic click).
     */
    public String getClickUrl(int clickEvent) {
        // Appends to whatever the server sent, so a click_url that already has a query is
        // expected: with ...?id=7 and a tap this gives ...?id=7&ev=1.
        return json.optString("click_url") + "&ev=" + clickEvent;
    }

    public String getDeepLink() {
        return json.optString("deeplink", null);
    }

    public class NativeMaterial {
        public int type;

        /**
         * Sends on each call. Unlike onShowedReport there is no once-only flag, and the path is
         * always /imp with kind=video added to the trace parameters.
         */
        public void autoReportVideoImps() {
            Map<String, String> params = getTraceRcvBean().toMap();
            params.put("kind", "video");
            NetUtils.asyncRequest("/imp", params);
        }
    }

    public static class SdkPriceInfo {
        public int dspCpm;
    }
}
