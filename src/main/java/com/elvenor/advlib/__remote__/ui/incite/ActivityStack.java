package com.elvenor.advlib.__remote__.ui.incite;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; none started means the app is in the background.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private Application application;
    private int startedCount;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public boolean isInBackGround() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        count(activity, 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        count(activity, -1);
    }

    private void count(Activity activity, int delta) {
        // a new Application (a new run of the app in the same process) counts from zero
        if (activity.getApplication() != application) {
            application = activity.getApplication();
            startedCount = 0;
        }
        startedCount += delta;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
