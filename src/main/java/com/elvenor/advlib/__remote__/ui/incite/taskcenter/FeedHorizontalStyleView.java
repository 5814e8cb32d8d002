/*
 * Builds the same template-and-banners view as TaskCenterWelfareView, picked by the style passed
 * in, and passes no ad-state listener.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;

import com.elvenor.advlib.core.ICliBundle;

import java.util.List;

/**
 * Differs from TaskCenterWelfareView only by its style's template.
 */
public class FeedHorizontalStyleView extends TaskCenterWelfareView {
    public FeedHorizontalStyleView(Context context, List<ICliBundle> iCliBundles, String adslotStyle) {
        super(context, iCliBundles, adslotStyle);
    }
}
