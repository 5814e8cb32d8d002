package com.elvenor.advlib.__remote__.framework.imageloader;

/**
 * Receives a loaded image on the main thread.
 */
public abstract class BitmapCallback<T> {
    public abstract void onResourceReady(T resource);
}
