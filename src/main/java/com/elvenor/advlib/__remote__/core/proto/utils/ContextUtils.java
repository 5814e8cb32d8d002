/*
 * Holds the application context for the whole SDK, which UniBundle, JsonCache and
 * ImageLoaderHelper read through getAppContext, so init must run first. On the first call for an
 * application it also registers the activity-lifecycle tracker that isInBackground relies on, plus
 * a receiver that posts each newly added package's name to the event bus as event 130.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elvenor.advlib.__remote__.ui.incite.ActivityStack;
import com.elvenor.advlib.__remote__.ui.incite.EventBus;
import com.elvenor.advlib.__remote__.ui.incite.EventMsg;

public class ContextUtils {
    private static Context appContext;

    /**
     * Called by the SDK's entries; the first call of an Application keeps its context, starts
     * counting its activities and posts event 130 when the system reports a package added.
     */
    public static synchronized void init(Context context) {
        // Comparing with the stored application context makes repeat calls from the same app
        // return early, so callbacks and the receiver are registered only once.
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a package: URI the scheme-specific part is the bare package name.
                EventBus.get().post(new EventMsg(130, intent.getData().getSchemeSpecificPart()));
            }
        };
        // The registerReceiver overload that takes an export flag exists from API 33 onward.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInBackground() {
        return ActivityStack.getInstance().isInBackGround();
    }
}
