/*
 * Shows short toasts from any thread by posting them to the main handler.
 */
package com.elvenor.advlib.__remote__.ui.incite;

import android.content.Context;
import android.widget.Toast;

import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;

public class ToastUtils {
    /**
     * Shows on the main thread, whichever thread calls.
     */
    public static void showShort(final Context context, final String msg) {
        // The toast is made when the main looper runs this post, not at call time.
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
