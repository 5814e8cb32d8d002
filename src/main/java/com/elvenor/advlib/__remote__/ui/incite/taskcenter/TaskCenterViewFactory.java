/*
 * Chooses and builds the AggregateView subclass for an ad slot style, using values collected
 * through chained setters. get checks the style by prefix in a fixed order, and the first match
 * wins. Unknown styles fall back to TaskCenterWelfareView with style "taskcenterwelfare". Only
 * some branches receive the request parameters or the state listener.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;

import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;

import java.util.List;

public class TaskCenterViewFactory {
    /**
     * Prefixes that get matches with startsWith, so a style such as "taskcenterdaily2" still
     * selects the daily view.
     */
    public static final String TASKCENTER_WELFARE_03 = "taskcenterbenifits";
    public static final String TASKCENTER_WELFARE_04 = "onlineretailers";
    public static final String TASKCENTER_WELFARE_05 = "newonlineretailers";
    public static final String FEED_HORIZONTAL_STYLE = "feedhorizontalad";
    public static final String TASKCENTER_DAILY = "taskcenterdaily";
    public static final String TASKCENTER_WELFARE = "taskcenterwelfare";
    public static final String TASKCENTER_HOLIDAY_ACTIVITY = "taskcenterholiday";
    public static final String TASKCENTER_GUESSAPP = "guessapp";
    public static final String TASKCENTER_FEED_MSG = "taskcenterfeedmsg";
    public static final String TASKCENTER_SECOND_STAY = "taskcentersecondstay";

    public String adslotStyle;
    public AdRequestParam requestParam;
    public List<ICliBundle> iCliBundleList;
    public IMultiAdObject.ADStateListener mAdStateListener;

    public TaskCenterViewFactory setAdsModel (List<ICliBundle> iCliBundleList) {
        this.iCliBundleList = iCliBundleList;
        return this;
    }

    public TaskCenterViewFactory setAdslotStyle (String adslotStyle) {
        this.adslotStyle = adslotStyle;
        return this;
    }

    public TaskCenterViewFactory setRequestParam(AdRequestParam requestParam) {
        this.requestParam = requestParam;
        return this;
    }

    public TaskCenterViewFactory setADStateListener(IMultiAdObject.ADStateListener stateListener) {
        this.mAdStateListener = stateListener;
        return this;
    }

    /**
     * adslotStyle must be set before this call. A null style makes the first startsWith throw a
     * NullPointerException.
     */
    public AggregateView get(Context ctx) {
        AggregateView view;
        if (adslotStyle.startsWith(TASKCENTER_DAILY)) {
            //任务中心日常
            view = new TaskCenterWelfareView(ctx, iCliBundleList, adslotStyle);
        } else if (adslotStyle.startsWith(TASKCENTER_WELFARE)) {
            //任务中心福利
            if (adslotStyle.equals("taskcenterwelfare02")) {
                // Only the exact style "taskcenterwelfare02" is rewritten, and the field itself
                // changes. The new value still starts with "taskcenterwelfare", so a repeat call
                // takes this branch again.
                adslotStyle = "taskcenterwelfare02new";
            }
            view = new TaskCenterWelfareView(ctx, iCliBundleList, adslotStyle);
            view.setRequestParam(requestParam);
        }else if (adslotStyle.startsWith(TASKCENTER_WELFARE_03)){
            view = new TaskCenterWelfareNewView(ctx, iCliBundleList, adslotStyle);
        }
        else if (adslotStyle.startsWith(TASKCENTER_WELFARE_04)) {
            view = new TaskCenterOnlineRetailers(ctx, iCliBundleList, adslotStyle);
        }else if(adslotStyle.startsWith(FEED_HORIZONTAL_STYLE)){
            view = new FeedHorizontalStyleView(ctx, iCliBundleList, adslotStyle);
        }else if (adslotStyle.startsWith(TASKCENTER_HOLIDAY_ACTIVITY)){
            view = new TaskCenterWelfareView(ctx, iCliBundleList, adslotStyle);
        }else if (adslotStyle.startsWith(TASKCENTER_FEED_MSG)){
            view = new TaskCenterFeedMsg(ctx, iCliBundleList, adslotStyle);
            view.setRequestParam(requestParam);
        }else if (adslotStyle.startsWith(TASKCENTER_WELFARE_05)) {
            view = new NewTaskCenterOnlineRetailers(ctx, iCliBundleList, adslotStyle,mAdStateListener);
        } else if (adslotStyle.startsWith(TASKCENTER_SECOND_STAY)) {
            // Besides the state listener, this view gets the request parameters, from which it
            // reads "maxSize" to decide how many rows to show first.
            view = new TaskCenterSecondStay(ctx, iCliBundleList, adslotStyle,mAdStateListener);
            view.setRequestParam(requestParam);
        }
        else {
            // Any unmatched style builds the welfare view with the default "taskcenterwelfare"
            // style, without request parameters.
            view = new TaskCenterWelfareView(ctx, iCliBundleList, "taskcenterwelfare");
        }
        return view;
    }
}
