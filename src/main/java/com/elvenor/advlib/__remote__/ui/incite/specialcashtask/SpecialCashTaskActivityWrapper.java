/*
 * Drives the special cash task page. init reads the intent, picks a presenter and shows a spinner
 * while the ad loads, and showAd then swaps in the task layout on the main thread. Install events
 * from EventBus and each onStop and onResume pair set installed, leaveTime and playFinished, which
 * decide when time away counts as play. onPlayFinish hands the upload and the reward to the
 * presenter, and onDestroy must undo the EventBus registration made in init.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.presenter.chain.ClickBehaviorConfig;
import com.elvenor.advlib.__remote__.core.proto.utils.APKUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.incite.EventBus;
import com.elvenor.advlib.__remote__.ui.incite.EventMsg;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.inciteregist.InciteRegistReport;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter.ISpecialPresenter;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter.MultiSpecialPresenter;
import com.elvenor.advlib.__remote__.ui.incite.taskcenter.MiSuKaListActivityWrapper;
import com.elvenor.advlib.ui.front.RealActivityWrapper;

import java.util.Observable;
import java.util.Observer;

/**
 * The special cash task page: loads the slot's ad, shows SpecialCashTaskLayout for an app ad or
 * SpecialLandPageTaskLayout for an ad with no app, and times the play of the installed app while
 * the user is away from the page.
 */
public class SpecialCashTaskActivityWrapper extends RealActivityWrapper implements SpecialCashTaskView, Observer {
    /**
     * These extra keys are shared with MiSuKaListActivityWrapper, so both pages read the same
     * intent extras.
     */
    public static String ADSLOTID = MiSuKaListActivityWrapper.ADSLOTID;
    public static String SOURCE = MiSuKaListActivityWrapper.SOURCE;
    public static String ADATN = MiSuKaListActivityWrapper.ADATN;
    public static String STATUS = MiSuKaListActivityWrapper.STATUS;
    public static String EXTRA = MiSuKaListActivityWrapper.EXTRA;
    /**
     * 1, as an int or a String extra, asks for an ad without the daily limit.
     */
    public static String UNLIMITED = "unlimited";
    /**
     * The int 1 shows the slot's unfinished ad again.
     */
    public static String HOLD_UNFINISHED_TASK = "hold_unfinished_task";
    /**
     * A second slot, loaded beside ADSLOTID by MultiSpecialPresenter.
     */
    public static String LAHUO_ADSLOTID = "lahuo_adslotid";
    /**
     * "1" starts the download by itself.
     */
    public static String SCENE = "scene";
    public static String IS_QTT_CALLBACK = "isQttCallback";
    /**
     * The page's texts as JSON, see TipBean.
     */
    public static String TIPS = "tips";
    private static final String REGIST_FEATURE = "833523";
    private static final long PLAY_TIME = 60 * 1000L;

    private ISpecialPresenter mPresenter;
    private BaseSpecialTaskLayout mLayout;
    private String mAtn;
    private String mSource;
    private String mExtra;
    private boolean isQttCallback;
    private boolean installed;
    private boolean playFinished;
    /**
     * elapsedRealtime at the onStop that started timing, or 0 while nothing is being timed.
     */
    private long leaveTime;

    public SpecialCashTaskActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        super.init();
        mAtn = mIntent.getStringExtra(ADATN);
        mSource = mIntent.getStringExtra(SOURCE);
        mExtra = mIntent.getStringExtra(EXTRA);
        isQttCallback = mIntent.getBooleanExtra(IS_QTT_CALLBACK, false);
        String adslotId = mIntent.getStringExtra(ADSLOTID);
        String lahuoSlotId = mIntent.getStringExtra(LAHUO_ADSLOTID);
        // An empty or missing second slot means the single-slot presenter; otherwise both slots go
        // to MultiSpecialPresenter.
        if (TextUtils.isEmpty(lahuoSlotId)) {
            mPresenter = new SpecialCashTaskPrensenter(this, adslotId, mSource);
        } else {
            mPresenter = new MultiSpecialPresenter(this, adslotId, lahuoSlotId, mSource);
        }

        FrameLayout loading = new FrameLayout(mActivity);
        loading.setBackgroundColor(Color.BLACK);
        loading.addView(new ProgressBar(mActivity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mActivity.setContentView(loading);

        // The static bus keeps a reference to this page until unRegister in onDestroy.
        EventBus.get().register(this);
        SpecialLandPageTaskLayout.preloadImages();
        // getIntExtra returns its default 0 when the extra was put as a String, so both the int 1
        // and the String "1" are checked.
        boolean unlimited = mIntent.getIntExtra(UNLIMITED, 0) == 1 || "1".equals(mIntent.getStringExtra(UNLIMITED));
        mPresenter.loadAds(unlimited, mIntent.getIntExtra(HOLD_UNFINISHED_TASK, 0) == 1);
    }

    @Override
    public void onAdLoaded(final AdsObject adsObject) {
        // MultiSpecialPresenter calls from its executor
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // SpecialCashTaskPrensenter already calls on the main thread, so its result is
                // posted once more and shown in a later message of the main looper.
                showAd(adsObject);
            }
        });
    }

    private void showAd(AdsObject adsObject) {
        if (mActivity.isFinishing()) {
            return;
        }
        // No ad: a toast, then the page closes through onBackPressed.
        if (adsObject == null) {
            showToastMsg("暂无任务，请稍后再试", Toast.LENGTH_SHORT);
            onBackPressed();
            return;
        }
        mAdsObject = adsObject;
        String packageName = adsObject.getPackageName();
        // An ad without a package name gets the landing-page layout; one with a package gets the
        // app layout, built with the intent's scene, tips and task parameters.
        if (TextUtils.isEmpty(packageName)) {
            mLayout = new SpecialLandPageTaskLayout(mActivity, mPresenter);
        } else {
            mLayout = new SpecialCashTaskLayout(mActivity, mIntent.getStringExtra(SCENE), mExtra, mSource,
                    TipBean.fromJson(mIntent.getStringExtra(TIPS)), mPresenter, isQttCallback, mAtn);
        }
        installed = APKUtils.checkApkExist(mActivity, packageName);
        // Installed gives 3; otherwise an existing APK file for the ad gives 2; otherwise 0. For
        // example, an ad whose APK was downloaded but not installed shows as 2. The package check
        // keeps landing-page ads off the APK lookup.
        int downloadStatus = installed ? 3 : !TextUtils.isEmpty(packageName) && ClickBehaviorConfig.getApkFile(mActivity, adsObject).exists() ? 2 : 0;
        mLayout.updateUI(adsObject, downloadStatus);
        mActivity.setContentView(mLayout);
        // Ads with the register feature report a register check, passing whether the scene extra
        // is "1".
        if (adsObject.hasExpFeature(REGIST_FEATURE)) {
            InciteRegistReport.reportRegistCheck(adsObject, 1, "1".equals(mIntent.getStringExtra(SCENE)));
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only event 130 carrying this ad's package counts, and only after showAd has set the ad
        // and the layout; every other post is ignored.
        if (arg instanceof EventMsg && ((EventMsg) arg).what == 130 && mAdsObject != null && mLayout != null
                && TextUtils.equals(mAdsObject.getPackageName(), (String) ((EventMsg) arg).getObj())) {
            // installed makes the next onStop start the play timer.
            installed = true;
            mLayout.afterInstalled();
        }
    }

    @Override
    public void onResume() {
        if (mLayout != null) {
            mLayout.onResume();
        }
        // Timing runs only after an onStop that found the app installed and its play unfinished.
        if (leaveTime > 0) {
            long played = SystemClock.elapsedRealtime() - leaveTime;
            boolean regist = mAdsObject.hasExpFeature(REGIST_FEATURE);
            // Example: a plain ad away for 45000 ms against 60000 needed leaves (60000 - 45000) /
            // 1000 = 15 seconds in the toast; a register ad needs 120000.
            long playTime = regist ? 2 * PLAY_TIME : PLAY_TIME;
            // Cleared before either outcome, so each away period counts once and a short visit
            // does not add to the next one: the next onStop starts again from zero.
            leaveTime = 0;
            if (regist) {
                InciteRegistReport.reportOnStopTime(mAdsObject, played);
            }
            if (played >= playTime) {
                onPlayFinish();
            } else {
                // Integer division rounds down, so 1500 ms left shows as 1 second.
                long left = (playTime - played) / 1000;
                showToastMsg("还需试玩" + left + "秒", Toast.LENGTH_SHORT);
                if (regist) {
                    InciteRegistReport.reportShowToast(mAdsObject, "" + left);
                }
            }
        }
    }

    /**
     * A register ad ends from its guide; any other ad's task is uploaded and rewarded here.
     */
    private void onPlayFinish() {
        // Set first, so a later onStop no longer restarts the timer.
        playFinished = true;
        mLayout.onPlayFinish();
        if (mAdsObject.hasExpFeature(REGIST_FEATURE)) {
            return;
        }
        // In callback mode with no token from the intent, a token is fetched first and requestAtn
        // runs the upload after it.
        if (isQttCallback && TextUtils.isEmpty(mAtn)) {
            mPresenter.requestAtn(mAdsObject, mSource, mExtra, true);
        } else {
            mPresenter.uploadTaskStatus(mAdsObject, mAtn, mSource, mExtra, true);
        }
        // The reward toast shows at once, without waiting for the upload on the executor.
        mPresenter.showReward(mActivity);
    }

    @Override
    public void onStop() {
        if (mLayout != null) {
            mLayout.onStop();
        }
        // Leaving before the install or after the play finished starts no timing.
        if (installed && !playFinished) {
            leaveTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.get().unRegister(this);
        if (mLayout != null) {
            mLayout.onDestroy();
        }
        mPresenter.destroy();
    }

    @Override
    public void onBackPressed() {
        // super may already have finished the activity; finish is called only if it has not.
        super.onBackPressed();
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    @Override
    public void showToastMsg(final String strMsgShow, final int length) {
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, strMsgShow, length).show();
            }
        });
    }

    @Override
    public AdsObject getAdsObject() {
        return mAdsObject;
    }

    @Override
    public Context getLifeContext() {
        return mActivity;
    }
}
