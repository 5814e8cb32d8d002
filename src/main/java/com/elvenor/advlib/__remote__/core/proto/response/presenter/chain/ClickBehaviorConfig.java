/*
 * Runs the action for a click on an ad. doClick tries each step in order and stops at the first
 * that applies: the deep link, then launching the installed app, then opening the URL for an ad
 * without a package, then installing an APK already on disk, and finally downloading it. The
 * download runs on the shared executor, writes the whole response to the APK file and posts back
 * to the main thread to update the button text and start the install. Every activity start goes
 * through start, which turns failures into a false result and does not throw. The Builder fills a
 * single instance that build returns.
 */
package com.elvenor.advlib.__remote__.core.proto.response.presenter.chain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.presenter.helper.ClickEventHelper;
import com.elvenor.advlib.__remote__.core.proto.utils.APKUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.utils.LogMan;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;
import com.elvenor.advlib.trdparty.unionset.common.AbstractAdRequest;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What a click on an ad does: open its deep link or its installed app, else download the APK
 * (progress on the button) and open the system install screen; an ad with no app opens its page.
 */
public class ClickBehaviorConfig {
    private AdsObject adsObject;
    private boolean handleDeepLink;
    private Activity activity;
    private TextView progressView;
    private String downloadUrl;

    /**
     * Where the ad's APK is downloaded to.
     */
    public static File getApkFile(Context context, AdsObject adsObject) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app-private
        // cache directory is used in that case.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getCacheDir(), "apk");
        }
        // The file name is the package name, for example a.b.c.apk, so a later click finds the
        // same file and installs it without downloading again.
        return new File(dir, adsObject.getPackageName() + ".apk");
    }

    public void doClick(View v) {
        // Prefers the activity given to the builder, then the clicked view's context, then the
        // application context; start adds NEW_TASK when it is not an activity.
        Context context = activity != null ? activity : v != null ? v.getContext() : ContextUtils.getAppContext();
        String packageName = adsObject.getPackageName();
        // A download URL set by the builder replaces the click URL, so no ev marker is added in
        // that case.
        String url = downloadUrl != null ? downloadUrl : adsObject.getClickUrl(ClickEventHelper.getClickEvent(v));
        // A failed deep-link start returns false and the code falls through to the app or download
        // steps rather than ending the click.
        if (handleDeepLink && !TextUtils.isEmpty(adsObject.getDeepLink()) && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(adsObject.getDeepLink())))) {
            return;
        }
        if (APKUtils.checkApkExist(context, packageName)) {
            start(context, context.getPackageManager().getLaunchIntentForPackage(packageName));
            return;
        }
        // Checked after the installed-app test, which already returns false for an empty name, so
        // this path handles ads that have no app and opens their page.
        if (TextUtils.isEmpty(packageName)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        File apk = getApkFile(context, adsObject);
        if (apk.exists()) {
            install(context, apk);
        } else {
            download(context, url, apk);
        }
    }

    private void download(final Context context, final String url, final File apk) {
        if (progressView != null) {
            progressView.setText("下载中…");
        }
        AbstractAdRequest.service.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = NetUtils.requestBytes(url, null);
                // A null response or a failed write both count as not saved, which resets the
                // button to its download text.
                final boolean saved = bytes != null && save(apk, bytes);
                // Posted to the main handler because the TextView and the activity start have to
                // be touched on the UI thread.
                HandlerUtil.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView != null) {
                            progressView.setText(saved ? "立即安装" : "立即下载");
                        }
                        if (saved) {
                            install(context, apk);
                        }
                    }
                });
            }
        });
    }

    private static boolean save(File apk, byte[] bytes) {
        // Creates the apk directory on first use; FileOutputStream cannot create missing parents.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * Returns whether the system accepted the intent, which lets doClick fall through after a
     * failed deep link.
     */
    private static boolean start(Context context, Intent intent) {
        try {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogMan.i("ClickBehaviorConfig", "cannot start " + intent + ": " + e);
            return false;
        }
    }

    /**
     * Every setter writes into the same config instance, so build returns that instance and any
     * later setter calls still change it.
     */
    public static class Builder {
        private final ClickBehaviorConfig config = new ClickBehaviorConfig();

        public Builder addAdsObject(AdsObject adsObject) {
            config.adsObject = adsObject;
            return this;
        }

        public Builder addHandleDeepLink() {
            config.handleDeepLink = true;
            return this;
        }

        /**
         * The special task's download, with its progress on progressView.
         */
        public Builder addSpecialTaskDownLoad(Activity activity, TextView progressView, String url, Runnable onDownloaded, boolean userClicked) {
            config.activity = activity;
            config.progressView = progressView;
            config.downloadUrl = url;
            return this;
        }

        public ClickBehaviorConfig build() {
            return config;
        }
    }
}
