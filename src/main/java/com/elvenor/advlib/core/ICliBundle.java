package com.elvenor.advlib.core;

import android.os.Bundle;

/**
 * One ad as handed to the views: appInfo (apppackage, appname), non_standard_coin, exp_feature and
 * the ad itself.
 */
public class ICliBundle {
    public Bundle tbundle = new Bundle();
}
