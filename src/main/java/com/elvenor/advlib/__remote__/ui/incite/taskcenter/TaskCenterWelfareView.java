/*
 * Inflates the cached JSON template of the slot style and fills its rootview with one ADBanner per
 * bundle, in list order, before handing the finished view to the listener.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.ui.banner.ADBanner;

import java.util.List;

/**
 * The template of the style, with one ADBanner a bundle in its rootview. Nothing is shown when the
 * style has no template.
 */
public class TaskCenterWelfareView extends AggregateView {

    public TaskCenterWelfareView(Context context, List<ICliBundle> iCliBundles, String adslotStyle) {
        super(context, iCliBundles, adslotStyle);
    }

    public TaskCenterWelfareView(Context context, List<ICliBundle> iCliBundles, String adslotStyle, IMultiAdObject.ADStateListener adStateListener) {
        super(context, iCliBundles, adslotStyle, adStateListener);
    }

    @Override
    public void getView(Paser.OnViewListener onViewListener) {
        // Looked up by the style name passed to the constructor.
        JsonStyleBean jsonStyleBean = JsonCache.hasLocalJsonWithRecode(mAdslotStyle);
        Paser paser = new Paser(mContext);
        View baseView = paser.json2vieWithRecode(jsonStyleBean);
        View rootView = paser.getViewById("rootview");
        // On this path the listener is never called: a missing template, or a rootview that is
        // absent or not a ViewGroup, just returns, so callers get no failure callback.
        if (baseView == null || !(rootView instanceof ViewGroup)) {
            return;
        }
        for (ICliBundle iCliBundle : mICliBundleList) {
            ADBanner adBanner = new ADBanner(mContext, null);
            // Each banner is filled from its bundle before it is added at full width with its own
            // height.
            adBanner.UpdateView(iCliBundle);
            ((ViewGroup) rootView).addView(adBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        onViewListener.onSuccess(baseView);
    }
}
