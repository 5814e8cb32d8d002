/*
 * Shows try-the-app ad tasks from a cached JSON layout and times how long the user stays away
 * after clicking one. Once that play time has passed, it grants a coin reward and replaces the
 * finished row. getView drops packages already completed today, inflates the layout, fills the
 * first rows, and registers an event-bus observer and lifecycle callbacks. A banner click stores
 * its package. When the host activity stops with the app in background, a delayed message is
 * queued for that task's remaining time. On the next start, a still-pending message means the user
 * came back early, while a task already marked complete is rewarded, removed and replaced by the
 * next unshown bundle.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.APKUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.DateUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.PixelUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.ResponseUtils;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.behavior.AddCoinBehavior;
import com.elvenor.advlib.__remote__.ui.incite.ActivityStack;
import com.elvenor.advlib.__remote__.ui.incite.EventBus;
import com.elvenor.advlib.__remote__.ui.incite.EventMsg;
import com.elvenor.advlib.__remote__.ui.incite.ToastUtils;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.ICliUtils;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.ui.banner.ADBanner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TaskCenterSecondStay extends AggregateView implements Observer {
    /**
     * Tasks currently on screen, keyed by package. Only bundles whose appInfo has a non-empty
     * package get an entry. Whether the map is empty also decides if a new row gets a divider.
     */
    private final HashMap<String, SecondStayTask> nowTaskMap = new HashMap<>();
    protected Paser mPaser;
    protected View baseView;
    /**
     * Key given to DateUtils.isNewDay to decide when the stored list of completed packages is
     * reset.
     */
    private static String SECOND_STAY_TASK = "second_stay_task";
    private static final int MSG_WHAT_OPEN_APP = 100;
    protected ViewGroup mWelfareContainerView;
    /**
     * Package of the last clicked banner. Click events set it, and the stop and start callbacks
     * read it. Each start of the host activity clears it, so a timer only begins when a stop
     * follows a fresh click.
     */
    private String nowClickTaskPackage;
    /**
     * The message fires once the remaining play time has passed. It only marks the task complete
     * and shows a toast naming the host app; the coins are granted on the host activity's next
     * start.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_OPEN_APP) {
                if (!TextUtils.isEmpty(nowClickTaskPackage)) {
                    SecondStayTask secondStayTask = nowTaskMap.get(nowClickTaskPackage);
                    if (secondStayTask != null) {
                        secondStayTask.setTaskComplete(true);
                        String appName = APKUtils.getAppName(mContext, mContext.getPackageName());
                        ToastUtils.showShort(mContext, "试玩时间到，返回\"" + appName + "\"领取奖励");
                    }
                }
            }
        }
    };
    /**
     * Number of bundles shown at first. taskComplete reads index nowPos - 1 after a removal, which
     * is the first bundle not yet shown.
     */
    private int nowPos = 0;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public TaskCenterSecondStay(Context context, List<ICliBundle> list, String adslotStyle, IMultiAdObject.ADStateListener stateListener) {
        super(context, list, adslotStyle, stateListener);
    }

    @Override
    public void getView(Paser.OnViewListener onViewListener) {
        filterICliBundleList();
        // With nothing left, the client gets code 12 at once, but the layout is still inflated
        // below with no rows.
        if (mICliBundleList.size() == 0) {
            notificationClient(12, 0);
            EventBus.get().unRegister(this);
        }
        // The view comes only from a cached JSON style. Without one, onViewListener is never
        // called and no rows are built.
        JsonStyleBean jsonStyleBean = JsonCache.hasLocalJsonWithRecode(mAdslotStyle);
        if (jsonStyleBean != null) {
            mPaser = new Paser(mContext, null, null);
            baseView = mPaser.json2vieWithRecode(jsonStyleBean);
            if (baseView != null) {
                onViewListener.onSuccess(baseView);
                // Rows go into the view with id "rootview". If that view is not a ViewGroup, no
                // rows are added and mWelfareContainerView stays null.
                View viewGroup = mPaser.getViewById("rootview");
                if (viewGroup instanceof ViewGroup) {
                    mWelfareContainerView = (ViewGroup) viewGroup;
                    // Example: with no maxSize extra and 5 bundles, showSize and nowPos are 2, and
                    // rows are built for bundles 0 and 1.
                    int showSize = getClientShowSize(mICliBundleList.size());
                    nowPos = showSize;
                    List<ICliBundle> showList = mICliBundleList.subList(0, showSize);
                    fillAllViews(showList);
                }
            }
        }
        // With no task left there is nothing to time, so the bus stays unsubscribed.
        if (mICliBundleList.size() > 0) {
            registerActivity();
        }
    }

    /**
     * Completed packages are remembered for one day only. On a new day the stored string is reset
     * to empty before filtering. Packages are matched as whole entries of the comma-joined string.
     */
    private void filterICliBundleList() {
        String completeTask = "";
        if (!DateUtils.isNewDay(SECOND_STAY_TASK)) {
            completeTask = UniBundle.getString("sp_complete_second_stay_task", "");
        }
        UniBundle.putString("sp_complete_second_stay_task", completeTask);
        Iterator<ICliBundle> iterator = mICliBundleList.iterator();
        while (iterator.hasNext()) {
            ICliBundle iCliBundle = iterator.next();
            Bundle appInfo = iCliBundle.tbundle.getBundle("appInfo");
            if (appInfo != null) {
                String packageName = appInfo.getString("apppackage");
                // Adding commas on both sides matches whole entries only. For the stored string
                // ",a.b", the check ",a.b," contains ",a.b," but not ",a.bc,".
                if ((completeTask + ",").contains("," + packageName + ",")) {
                    iterator.remove();
                }
            } else {
                // A bundle without appInfo has no package to track, so it is dropped.
                iterator.remove();
            }
        }
    }

    /**
     * Timing relies on this activity's start and stop callbacks. With a non-Activity context
     * nothing is registered, so no task can be marked complete. A later call replaces the callbacks
     * of an earlier one, and the activity's destroy removes them.
     */
    private void registerActivity() {
        EventBus.get().register(this);
        if (mContext instanceof Activity) {
            Activity aty = (Activity) mContext;
            aty.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (aty == activity) {
                        //当前页面展示
                        if (!TextUtils.isEmpty(nowClickTaskPackage)) {
                            SecondStayTask secondStayTask = nowTaskMap.get(nowClickTaskPackage);
                            if (secondStayTask != null) {
                                // A pending message means the user came back before the time ran
                                // out. The time away is subtracted: 30000 ms left minus 12000 ms
                                // away leaves 18000, and the toast asks for 18 more seconds.
                                if (handler.hasMessages(MSG_WHAT_OPEN_APP)) {
                                    handler.removeMessages(MSG_WHAT_OPEN_APP);

                                    long allPlay = secondStayTask.getLeftPlayTime();
                                    long leftPlayTime = allPlay - (System.currentTimeMillis() - secondStayTask.getLastStartupTime());
                                    secondStayTask.setLeftPlayTime(leftPlayTime);
                                    if (leftPlayTime > 0) {
                                        ToastUtils.showShort(mContext, "还需打开" + secondStayTask.getAppName() + "并试玩" + (leftPlayTime / 1000) + "秒");
                                    }
                                } else if (secondStayTask.isTaskComplete()) {
                                    //设置任务完成
                                    final String packageName = nowClickTaskPackage;
                                    // The package is copied first because nowClickTaskPackage is
                                    // cleared just below. The reward then runs on the main handler
                                    // 200 ms after this callback.
                                    HandlerUtil.getMainHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            taskComplete(packageName, secondStayTask);
                                        }
                                    }, 200);

                                }
                            }
                        }
                        nowClickTaskPackage = null;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (aty == activity) {
                        //当前页面退后台
                        boolean fromBackGround = ActivityStack.getInstance().isInBackGround() || ContextUtils.isInBackground();
                        if (!TextUtils.isEmpty(nowClickTaskPackage)) {
                            if (fromBackGround && APKUtils.checkApkExist(mContext, nowClickTaskPackage)) {
                                SecondStayTask secondStayTask = nowTaskMap.get(nowClickTaskPackage);
                                if (secondStayTask != null) {
                                    secondStayTask.setLastStartupTime(System.currentTimeMillis());
                                    // The delay is the task's remaining time: 15 or 30 seconds at
                                    // first, less any time already spent before an early return.
                                    handler.sendEmptyMessageDelayed(MSG_WHAT_OPEN_APP, secondStayTask.getLeftPlayTime());
                                }
                            }
                        }

                    }

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (aty == activity) {
                        EventBus.get().unRegister(TaskCenterSecondStay.this);
                        // Drops any pending timer so it cannot fire after this page is destroyed.
                        handler.removeCallbacksAndMessages(null);
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            };
            aty.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * The "maxSize" extra from the request parameters sets how many rows are shown first; the
     * default is 2 and the result is capped at the list size. Example: maxSize 3 with 2 bundles
     * gives 2.
     */
    private int getClientShowSize(int size) {
        int showSize = 2;
        if (mRequestParam != null && mRequestParam.getExtraBundle() != null) {
            showSize = mRequestParam.getExtraBundle().getInt("maxSize", 2);
        }
        return Math.min(showSize, size);
    }

    private void fillAllViews(List<ICliBundle> iCliBundleList) {
        // One params object is shared by every divider of the first fill: full width, 0.5 dp high,
        // with 12 dp side margins.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.dp2px(mContext, 0.5f));
        marginLayoutParams.setMargins(PixelUtils.dp2px(mContext, 12), 0, PixelUtils.dp2px(mContext, 12), 0);
        for (int j = 0; j < iCliBundleList.size(); j++) {
            fillView(iCliBundleList.get(j), marginLayoutParams);
        }
    }

    private void fillView(ICliBundle iCliBundle, ViewGroup.MarginLayoutParams marginLayoutParams) {
        LinearLayout containLinearLayout = new LinearLayout(mContext);
        containLinearLayout.setOrientation(LinearLayout.VERTICAL);

        Bundle bundle = iCliBundle.tbundle.getBundle("appInfo");
        String packageName = null;
        if (bundle != null) {
            packageName = bundle.getString("apppackage");
            if (!TextUtils.isEmpty(packageName)) {
                // The tag lets removeItem find this row by package. Rows without a package cannot
                // be removed that way.
                containLinearLayout.setTag(packageName);
            }
        }
        // taskComplete passes null, so the same divider params are built here for a replacement
        // row.
        if (marginLayoutParams == null) {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PixelUtils.dp2px(mContext, 0.5f));
            marginLayoutParams.setMargins(PixelUtils.dp2px(mContext, 12), 0, PixelUtils.dp2px(mContext, 12), 0);
        }
        // This check runs before addTaskModel, so the very first row has no divider.
        if (!nowTaskMap.isEmpty()) {
            //如果不是第一个广告
            View divView = new View(mContext);
            divView.setBackgroundColor(Color.parseColor("#F5F5F5"));
            containLinearLayout.addView(divView, marginLayoutParams);
        }

        addTaskModel(packageName, iCliBundle);
        ADBanner adBanner = new ADBanner(mContext, null);
        final String finalPackageName = packageName;
        adBanner.setStateListener(new ICliUtils.BannerStateListener() {
            @Override
            public void onADShown() {

            }

            @Override
            public void onADDeliveredResult(boolean success, String errDesc) {

            }

            @Override
            public void onADEventTriggered(int types, Bundle bundle1) {
                // Type 0 is handled as a click. A later click on another row replaces the stored
                // package, so only one task is timed at a time.
                if (types == 0) {
                    //点击
                    if (!TextUtils.isEmpty(finalPackageName)) {
                        nowClickTaskPackage = finalPackageName;
                    }
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adBanner.UpdateView(iCliBundle);
        containLinearLayout.addView(adBanner, layoutParams);

        mWelfareContainerView.addView(containLinearLayout, layoutParams);

    }

    private void addTaskModel(String packageName, ICliBundle iCliBundle) {
        if (!TextUtils.isEmpty(packageName) && iCliBundle != null) {
            SecondStayTask secondStayTask = new SecondStayTask();
            secondStayTask.setiCliBundle(iCliBundle);
            Bundle bundle = iCliBundle.tbundle.getBundle("appInfo");
            if (bundle != null) {
                String appName = bundle.getString("appname");
                if (!TextUtils.isEmpty(appName)) {
                    secondStayTask.setAppName(appName);
                }
            }
            int coin = iCliBundle.tbundle.getInt("non_standard_coin");
            secondStayTask.setCoin(coin);
            // Bundles with this experiment feature need 15 seconds of play; all others need 30.
            if (ResponseUtils.hasExpFeature(iCliBundle.tbundle.getString("exp_feature"), "728265")) {
                secondStayTask.setLeftPlayTime(15 * 1000L);
            } else {
                secondStayTask.setLeftPlayTime(30 * 1000L);
            }
            // A second bundle with the same package replaces the earlier entry.
            nowTaskMap.put(packageName, secondStayTask);
        }
    }

    private void taskComplete(String packageName, SecondStayTask secondStayTask) {
        //当前任务完成，跟据 packageName 删除内存和页面
        if (secondStayTask.getiCliBundle() != null) {
            // Coins are granted first, and only when the task holds a bundle. Then the row is
            // removed and the client gets code 11 with the task's coin.
            AdsObject adsObject = AdsObject.fromICliBundle(secondStayTask.getiCliBundle());
            AddCoinBehavior.addCoinWithInciteGame(mContext, adsObject);
        }
        removeItem(packageName);
        notificationClient(11, secondStayTask.getCoin());

        int listSize = mICliBundleList.size();
        if (listSize > 0) {
            // Example: 5 bundles with nowPos 2. Completing a shown task leaves 4, and get(1) is
            // the bundle that was at index 2, the first one not yet shown.
            if (listSize >= nowPos) {
                ICliBundle iCliBundle = mICliBundleList.get(nowPos - 1);
                fillView(iCliBundle, null);
            }
        } else {
            //全部任务完成
            notificationClient(12, 0);
            EventBus.get().unRegister(this);
        }
    }

    /**
     * Removes the task from the list, the map and the container. Its package is then appended to
     * the stored string so it is filtered out for the rest of the day: "" becomes ",a", then
     * ",a,b".
     */
    private void removeItem(String packageName) {
        SecondStayTask secondStayTask = nowTaskMap.get(packageName);
        if (secondStayTask != null) {
            mICliBundleList.remove(secondStayTask.getiCliBundle());
        }
        nowTaskMap.remove(packageName);
        View view = mWelfareContainerView.findViewWithTag(packageName);
        if (view != null) {
            mWelfareContainerView.removeView(view);
        }

        String completeTask = UniBundle.getString("sp_complete_second_stay_task", "");
        completeTask = completeTask + "," + packageName;
        UniBundle.putString("sp_complete_second_stay_task", completeTask);

    }

    /**
     * The bundle always carries "coin"; for code 12 it is 0.
     */
    private void notificationClient(int code, int coin) {
        //code 12 全部完成，11 领取成功
        if (mAdStateListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("coin", coin);
            mAdStateListener.onAdEvent(code, bundle);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof EventMsg) {
            EventMsg msg = (EventMsg) arg;
            if (130 == msg.what) {
                String pkgName = (String) msg.getObj();
                if (nowTaskMap.containsKey(pkgName)) {
                    String appName = APKUtils.getAppName(mContext, mContext.getPackageName());
                    ToastUtils.showShort(mContext, "请返回\"" + appName + "\"，并点击试玩");
                }
            }
        }
    }
}
