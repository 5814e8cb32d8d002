/*
 * Abstract base holding the context, bundle list, slot style, optional ad state listener and
 * request parameters that a concrete task-center view is built from.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;

import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;

import java.util.List;

/**
 * @Description 定义单个fragment的构造方法
 */

public abstract class AggregateView implements IAggregateTaskCenterView {

    public Context mContext;
    public List<ICliBundle> mICliBundleList;
    public String mAdslotStyle;
    public IMultiAdObject.ADStateListener mAdStateListener;
    public AdRequestParam mRequestParam;


    /**
     * This constructor leaves mAdStateListener null; the four-argument one also sets the listener.
     */
    public AggregateView(Context context, List<ICliBundle> iCliBundles, String adslotStyle) {
        this.mContext = context;
        this.mICliBundleList = iCliBundles;
        this.mAdslotStyle = adslotStyle;
    }

    public AggregateView(Context context, List<ICliBundle> iCliBundles, String adslotStyle, IMultiAdObject.ADStateListener adStateListener) {
        this.mICliBundleList = iCliBundles;
        this.mAdslotStyle = adslotStyle;
        this.mContext = context;
        this.mAdStateListener = adStateListener;
    }

    /**
     * Neither constructor sets mRequestParam, so it stays null until this is called.
     */
    public void setRequestParam(AdRequestParam requestParam) {
        this.mRequestParam = requestParam;
    }
}
