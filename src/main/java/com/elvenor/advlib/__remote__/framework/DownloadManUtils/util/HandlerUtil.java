/*
 * Lazily creates and shares two handlers: one on the main looper and one on a background
 * HandlerThread.
 */
package com.elvenor.advlib.__remote__.framework.DownloadManUtils.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The main-thread handler and one background handler for business work, both created once.
 */
public class HandlerUtil {
    private static Handler mainHandler;
    private static Handler businessHandler;

    /**
     * Synchronized so concurrent first calls cannot create two handlers.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static synchronized Handler getBusinessHandler() {
        if (businessHandler == null) {
            // The thread is started before getLooper, which waits until the looper exists; it is
            // kept for the rest of the process.
            HandlerThread thread = new HandlerThread("advlib-business");
            thread.start();
            businessHandler = new Handler(thread.getLooper());
        }
        return businessHandler;
    }
}
