/*
 * Sends SDK broadcasts that only the host app's own receivers get, and maps one short key to its
 * full action string.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

/**
 * Broadcasts of the SDK to the host app, kept inside the app's package.
 */
public class LocalBroadCastMgr {
    /**
     * singletonMap is immutable, so this holds exactly one mapping.
     */
    public static final Map<String, String> actionMap = Collections.singletonMap("action_special_task", "com.elvenor.advlib.ACTION_SPECIAL_TASK");

    public static void sendMessage(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in the app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
