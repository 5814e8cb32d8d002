/*
 * Loads a bitmap for a URL on the shared executor. It checks the static memory cache first, then
 * downloads and decodes the image, and if that fails it looks for an asset named after the URL's
 * last path segment. A found bitmap is posted to the callback on the main thread. If nothing is
 * found, the callback is not called. with, url and scaleType set up one request, and into or
 * asBitmap starts it.
 */
package com.elvenor.advlib.__remote__.framework.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;
import com.elvenor.advlib.trdparty.unionset.common.AbstractAdRequest;

import java.io.InputStream;

/**
 * Loads images from their URL off the main thread and keeps the latest ones in memory. When the
 * URL cannot be loaded, the image of its file name bundled in the assets is shown, if there is one;
 * else the view stays as it was.
 */
public class ImageLoaderHelper {
    /**
     * LruCache with the default sizeOf counts entries, so it holds at most 16 bitmaps.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(16);
    private String url;
    private ImageView.ScaleType scaleType;

    public static ImageLoaderHelper with() {
        return new ImageLoaderHelper();
    }

    public ImageLoaderHelper url(String url) {
        this.url = url;
        return this;
    }

    public ImageLoaderHelper scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public void into(final ImageView imageView) {
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        asBitmap(new BitmapCallback<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource) {
                imageView.setImageBitmap(resource);
            }
        });
    }

    public void asBitmap(final BitmapCallback<Bitmap> callback) {
        load(url, callback);
    }

    /**
     * Uses its own argument rather than the builder's url and passes no callback, so it only warms
     * the cache.
     */
    public void preload(String url) {
        load(url, null);
    }

    private static void load(final String url, final BitmapCallback<Bitmap> callback) {
        // A null URL does nothing, and the callback is never called.
        if (url == null) {
            return;
        }
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = CACHE.get(url);
                if (bitmap == null) {
                    byte[] bytes = NetUtils.requestBytes(url, null);
                    bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Only network images are cached; an asset fallback is decoded again on each
                    // miss.
                    if (bitmap != null) {
                        CACHE.put(url, bitmap);
                    } else {
                        bitmap = bundled(url);
                    }
                    if (bitmap == null) {
                        return;
                    }
                }
                final Bitmap loaded = bitmap;
                // With a null callback, as in preload, the work ends once the cache is filled.
                if (callback != null) {
                    HandlerUtil.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResourceReady(loaded);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap bundled(String url) {
        // Uses the text after the last slash as the asset name, so .../img/logo.png opens
        // logo.png; a URL without a slash is used whole.
        try (InputStream in = ContextUtils.getAppContext().getAssets().open(url.substring(url.lastIndexOf('/') + 1))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
