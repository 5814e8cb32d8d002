/*
 * Shows a page listing native ads built from a cached JSON style template, with a countdown driven
 * by DateUtils. init first builds a loading spinner, then initData starts a 10-second failure
 * timer and sends the ad request. When the ads load, a flag is set, the list is bound into
 * insideLinearLayout and the spinner is swapped for the template view. An ad state event of type
 * 12 sends a local completion broadcast and closes the page. On Android O and later, if install
 * permission is missing, a dialog leads to the system setting, and onActivityResult reports what
 * the user chose.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvenor.advlib.__remote__.core.proto.utils.DateUtils;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.LocalBroadCastMgr;
import com.elvenor.advlib.__remote__.ui.incite.ToastUtils;
import com.elvenor.advlib.__remote__.ui.incite.TraceRcvBean;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.WqculogUtil;
import com.elvenor.advlib.__remote__.utils.LogMan;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.CPCBindHelper;
import com.elvenor.advlib.core.ICliFactory;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.core.IMultiAdRequest;
import com.elvenor.advlib.ui.front.RealActivityWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：米速KA补次留列表-落地页
 */
public class MiSuKaListActivityWrapper extends RealActivityWrapper {

    /**
     * Bundle keys; ADSLOTID, SOURCE and ADATN are also used to read the launching intent, while
     * STATUS and EXTRA appear only in the outgoing broadcast.
     */
    public static String TAG = "MiSuKaListActivityWrapper";
    public static String ADSLOTID = "adslotid";
    public static String SOURCE = "pkgname";
    public static String ADATN = "taskAtn";
    public static String STATUS = "status";
    public static String EXTRA = "extra";

    private static final String CONTENT_STYLE_NAME = "kaadlist"; // Json模板样式名称
    /**
     * Links the settings screen started in toInstallPermissionSettingIntent to the check in
     * onActivityResult.
     */
    public static final int REQUEST_INSTALL_PERMISSION = 1001; //请求安装权限的请求code

    private String mAdSlotId;
    private String memberId;

    /**
     * 模板实际view内容
     */
    private View realContentView;
    private LinearLayout llContent;
    private ScrollView mScrollView;
    private LinearLayout insideLinearLayout;
    private RelativeLayout mContentView;

    /**
     * 定时器显示时分秒
     */
    private TextView mTvCountDown;
    private CountDownTimer mTimer;

    private Handler mHandler;

    /**
     * 请求是否成功（用于超时判断）
     */
    private boolean isRequestSuccess;


    protected View mLoadView;

    public MiSuKaListActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        super.init();
        LogMan.wqculog("初始化米速KA网服补次留页面");
        // initView must run before initData, because the ad callback's replaceContentView uses the
        // views and template built in initView.
        initView();
        initData();

    }

    private void initView() {

        // The spinner stays centered on the root layout until replaceContentView removes it.
        ProgressBar mProgressBar = new ProgressBar(mActivity);
        mProgressBar.setIndeterminate(true);
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.MULTIPLY);
        mLoadView = mProgressBar;
        mContentView = new RelativeLayout(mActivity);
        mContentView.setBackgroundColor(Color.parseColor("#F7C5A3"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContentView.addView(mLoadView, params);

        Log.d(TAG, "initView");

        // If setting the content view fails, the failure is swallowed and the page shows nothing.
        try {
            mActivity.setContentView(mContentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Throwable e) {
        }

        // 解析Json模板生成View
        Paser paser = new Paser(mActivity);
        // The template is looked up by CONTENT_STYLE_NAME. The ids ll_content, tv_count_down and
        // back are read from it, and the back view is used without a null check.
        JsonStyleBean styleJson = JsonCache.hasLocalJsonWithRecode(CONTENT_STYLE_NAME);
        realContentView = paser.json2vieWithRecode(styleJson);
        llContent = (LinearLayout) paser.getViewById("ll_content");
        // Created here but attached only in replaceContentView, after the ads have loaded.
        mScrollView = new ScrollView(mActivity);
        mTvCountDown = (TextView) paser.getViewById("tv_count_down");

        ImageView imageView = (ImageView) paser.getViewById("back");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiSuKaListActivityWrapper.this.onBackPressed();
            }
        });
    }

    private void initData() {
        // 检查安装权限
        checkInstallPermission();

        mHandler = new Handler(Looper.getMainLooper());
        // Closes the page with a toast if no ad has loaded within 10000 ms. onAdFailed only logs,
        // so a failed request ends up closing here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRequestSuccess) {
                    Toast.makeText(mActivity, "连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        }, 10000);

        mAdSlotId = mIntent.getStringExtra(ADSLOTID);
        memberId = mIntent.getStringExtra("memberid");
        Log.d(TAG, "-- mAdSlotId = " + mAdSlotId);

        insideLinearLayout = new LinearLayout(mActivity);
        // Extra parameters are maxSize 10 and the member id from the intent, which is null if that
        // extra is absent.
        Bundle extraBundle = new Bundle();
        extraBundle.putInt("maxSize", 10);
        // 米速的用户id
        extraBundle.putString("memberid", memberId);

        ICliFactory factory = new ICliFactory(mActivity);
        // Requests slot mAdSlotId with ad type 5, banner size 100 x 200 and count 10, using
        // insideLinearLayout as the ad container.
        AdRequestParam requestParam = new AdRequestParam
                .Builder()
                .adslotID(mAdSlotId)
                .adType(5)
                .bannerSize(100, 200)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    public void onADLoaded(IMultiAdObject adModel) {
                        // This flag is what stops the timeout: the delayed runnable checks it and
                        // is not removed on success.
                        isRequestSuccess = true;
                        // 监听广告状态事件
                        CPCBindHelper.bindAdStateListener(adModel, new IMultiAdObject.ADStateListener() {
                            @Override
                            public void onAdEvent(int eventType, @NonNull Bundle data) {
                                switch (eventType) {
                                    // Every other event type falls through the switch and is
                                    // ignored.
                                    case 12: // 所有任务完成
                                        Log.i(TAG, "全部任务完成");
                                        sendTaskComplete();
                                        break;
                                }
                            }
                        });
                        // Fills insideLinearLayout, which replaceContentView then places inside
                        // the scroll view.
                        adModel.bindView(insideLinearLayout, new IMultiAdObject.ADEventListener() {
                            @Override
                            public void onAdFailed(String msg) {

                            }

                            @Override
                            public void onAdClick() {

                            }

                            @Override
                            public void onADExposed() {

                            }
                        });
                        // 加载广告成功，移除loading效果
                        replaceContentView();
                    }

                    public void onAdFailed(String msg) {
                        Log.e(TAG, "onAdFailed:" + msg);
                    }
                }).extraBundle(extraBundle)
                .adCount(10)
                .adViewContainer(insideLinearLayout)
                .build();


        IMultiAdRequest multiAdRequest = factory.createNativeMultiAdRequest();
        // If the factory returns null, no request is sent, and the 10-second timeout closes the
        // page.
        if (multiAdRequest != null) {
            multiAdRequest.invokeADV(requestParam);
        }

    }

    /**
     * Builds a JSON extra with task_name and task_complete 1, where a JSONException is only
     * printed. It broadcasts to the action mapped under action_special_task with status "0", then
     * shows a toast, logs the event and closes the page.
     */
    private void sendTaskComplete() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_name", "misu_ka_list");
            jsonObject.put("task_complete", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonExtra = jsonObject.toString();
        String mAtn = mIntent.getStringExtra(ADATN);
        String mSource = mIntent.getStringExtra(SOURCE);
        Bundle bundle = new Bundle();
        bundle.putString(ADATN, mAtn);
        bundle.putString(SOURCE, mSource);
        bundle.putString(EXTRA, jsonExtra);
        bundle.putString(ADSLOTID, mAdSlotId);
        bundle.putString(STATUS, "0");
        LocalBroadCastMgr.sendMessage(mActivity, LocalBroadCastMgr.actionMap.get("action_special_task"), bundle);
        ToastUtils.showShort(mActivity.getApplicationContext(), "任务完成");
        WqculogUtil.logEvent(mAdsObject, "KA补次留列表任务完成", "广播发送成功", "showToastMsg完成");
        onBackPressed();
    }

    /**
     * 移除loading效果，加载服务器返回Json串制造的View
     */
    private void replaceContentView() {
        // Removes the spinner before the template view is added.
        mContentView.removeAllViews();
        // The total length comes from DateUtils.getEarlyMorningCha() when the timer is created,
        // and ticks arrive every 1000 ms.
        mTimer = new CountDownTimer(DateUtils.getEarlyMorningCha(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != mTvCountDown) {
                    // Each tick recomputes the remaining time from the clock instead of using
                    // millisUntilFinished. The page closes when the text reads exactly
                    // "00 : 00 : 01", one tick before onFinish. The string must match DateUtils'
                    // format.
                    String countTimeByLong = DateUtils.getCountTimeByLong(DateUtils.getEarlyMorningCha());
                    if (TextUtils.equals("00 : 00 : 01", countTimeByLong)) {
                        onBackPressed();
                    } else {
                        mTvCountDown.setText(countTimeByLong);
                    }

                }
            }

            @Override
            public void onFinish() {
                onBackPressed();
            }
        };
        mTimer.start();
        // Nesting order: the ad list goes inside the scroll view, the scroll view inside the
        // template's ll_content, and the template into the root layout.
        mScrollView.addView(insideLinearLayout);
        llContent.addView(mScrollView);
        mContentView.addView(realContentView);
    }

    /**
     * 对安装权限处理
     */
    private void checkInstallPermission() {
        // A callback is stored only when permission is missing; otherwise permissionCallback stays
        // null and onActivityResult does nothing.
        if (!hasInstallPermission()) { // 没有权限则引导用户到权限设置
            requestInstallPermission(mActivity);
            // Assigning the callback after the dialog is shown works, because a result arrives
            // only after the user has gone through the settings screen.
            permissionCallback = new PermissionCallback() {
                @Override
                public void onSuccess() {
                    LogMan.wqculog(false, "用户开启安装权限，重新执行点击");
                    Toast.makeText(mActivity, "已开启未知来源应用安装权限", Toast.LENGTH_SHORT).show();
                    report("ENABLE_PERMISSION");
                }

                @Override
                public void onFail() {
                    LogMan.wqculog(false, "用户未开启安装权限，忽略安装");
                    Toast.makeText(mActivity, "未开启未知来源应用安装权限", Toast.LENGTH_SHORT).show();
                    report("DISABLE_PERMISSION");
                }
            };
        }
    }

    PermissionCallback permissionCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome comes from a fresh hasInstallPermission check; resultCode and data are not
        // used.
        if (requestCode == REQUEST_INSTALL_PERMISSION && permissionCallback != null) {
            if (hasInstallPermission()) {
                permissionCallback.onSuccess();
            } else {
                permissionCallback.onFail();
            }
        }
    }

    /**
     * 判断安装权限
     */
    private boolean hasInstallPermission() {
        // Below Android O there is no per-app install permission to check, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mActivity.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 8.0 请求安装权限
     */
    public void requestInstallPermission(Activity context) {
        // On versions below O nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showAlert(context,
                    "安装权限",
                    "需要打开允许安装应用，请去设置中开启此权限",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This inner version check satisfies the @RequiresApi on
                            // toInstallPermissionSettingIntent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                toInstallPermissionSettingIntent(context);
                            }
                        }
                    });
        }
    }

    /**
     * 8.0 跳转到设置-允许安装未知来源-页面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent(Activity context) {
        // Opens the unknown-sources setting for this app's own package, with the result returned
        // under REQUEST_INSTALL_PERMISSION.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        context.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
    }

    public void showAlert(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("确定", onClickListener);
        // Because the dialog cannot be cancelled, it closes only through the positive button. Each
        // display is reported as SHOW_PERMISSION_DIALOG.
        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        report("SHOW_PERMISSION_DIALOG");
    }

    interface PermissionCallback {

        void onSuccess();

        void onFail();
    }

    private void report(String action) {
        // Sends an asynchronous trace under ka_list with fixed op1 and opt_lyr values and the
        // given action as opt_action.
        Map<String, String> params = new HashMap<>(10);
        params.put("op1", "INSTALL_DIALOG");
        params.put("opt_action", action);
        params.put("opt_lyr", "android_cpc_sdk_custom");
        NetUtils.AsyncRcvReport(null, new TraceRcvBean(), "ka_list", params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs onBackPressed, which finishes the page, before the event also goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancelling the timer stops onTick and onFinish from calling back into a closed page.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // The isFinishing check prevents finishing twice, since the timer, the timeout, the back
        // key and sendTaskComplete can all reach this point. Clearing the handler also drops the
        // pending 10-second timeout.
        if (mActivity != null && !mActivity.isFinishing()) {
            mHandler.removeCallbacksAndMessages(null);
            mActivity.finish();
        }
    }
}
