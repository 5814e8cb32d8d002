/*
 * Inherits getView unchanged and, unlike the three-argument subclasses, also forwards an ad-state
 * listener to the base constructor along with the style.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;

import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.IMultiAdObject;

import java.util.List;

/**
 * Differs from TaskCenterWelfareView only by its style's template.
 */
public class NewTaskCenterOnlineRetailers extends TaskCenterWelfareView {
    public NewTaskCenterOnlineRetailers(Context context, List<ICliBundle> iCliBundles, String adslotStyle, IMultiAdObject.ADStateListener adStateListener) {
        super(context, iCliBundles, adslotStyle, adStateListener);
    }
}
