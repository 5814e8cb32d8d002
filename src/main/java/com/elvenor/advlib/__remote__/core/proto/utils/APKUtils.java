/*
 * Queries the package manager for an installed app's label or its presence, turning not-installed
 * results into an empty string or false.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class APKUtils {
    /**
     * The app's label, or "" when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false before the package manager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 ask for basic package info only; the call is used only to see whether it
            // throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
