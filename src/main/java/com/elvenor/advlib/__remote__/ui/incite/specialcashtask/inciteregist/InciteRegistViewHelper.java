/*
 * Drives the registration step of an incentive task, using views looked up by name from a Paser. A
 * status from -1 to 2 decides what is shown: below 0 hides the title and the button row, and 1 or
 * more switches the guide image. setStatus applies this again. The cash-out and register buttons
 * read the status when clicked. Register opens the ad's app once the status is 0 or more. Cash-out
 * shows a toast, opens a confirm dialog or passes the result to the presenter. init must run
 * before setStatus, because updateUI uses views that findViews sets.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask.inciteregist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.framework.imageloader.ImageLoaderHelper;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.dialog.TixianDialog;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter.ISpecialPresenter;
import com.elvenor.advlib.__remote__.utils.LogMan;

public class InciteRegistViewHelper {
    /**
     * The code compares these values with <, <= and >=, so their order matters.
     */
    public static final int STATUS_INSTALL = 0;
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_REGIST = 2;
    public static final int STATUS_UNKNOW = -1;
    /**
     * Guide images: url_installed is used below STATUS_PLAY, and url_played is used from
     * STATUS_PLAY up.
     */
    private String url_installed;
    private String url_played;
    private View registTitle;
    private View registGuideLayout;
    private ImageView registGuideImg;
    private View registBtnLayout;
    private View tixianBtn;
    private View registBtn;
    private AdsObject mAdsObject;
    private ISpecialPresenter specialPresenter;
    /**
     * Changed only by the constructor and setStatus; both click listeners read it on each click.
     */
    private int status;
    private final boolean isQttCallback;
    private Paser mPaser;
    private final String mSource;
    private final String mExtra;
    private final String mAtn;
    private TixianDialog tixianDialog;

    public InciteRegistViewHelper(AdsObject adsObject, ISpecialPresenter specialPresenter, Paser paser, String atn, String source, String extra, boolean isQttCallback, int status) {
        this.url_installed = "http://cdn.example/nsdk/res/imgstatic/img_specialcashtask_incite_regist_progress1.png";
        this.url_played = "http://cdn.example/nsdk/res/imgstatic/img_specialcashtask_incite_regist_progress2.png";
        this.mAdsObject = adsObject;
        this.specialPresenter = specialPresenter;
        this.mPaser = paser;
        this.mAtn = atn;
        this.mExtra = extra;
        this.mSource = source;
        this.isQttCallback = isQttCallback;
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = status;
        updateUI();
    }

    /**
     * findViews must come first because updateUI uses the views it sets; the listeners are
     * attached last.
     */
    public void init() {
        findViews();
        updateUI();
        addListener();
    }

    private void addListener() {
        tixianBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogMan.wqculog("点击了完成任务去提现按钮");
                // status is read at click time. Status -1 and 0 show the "play first" toast, 1
                // opens the end-task dialog, and 2 ends the task as registered.
                if (status <= 0) {
                    LogMan.wqculog("提示激活app才可以提现");
                    Toast.makeText(v.getContext(), "试玩2分钟后才可以提现哦", Toast.LENGTH_LONG).show();
                } else if (status == STATUS_PLAY) {
                    LogMan.wqculog("弹出挽留注册弹窗");
                    showCloseDialog(v.getContext());
                } else if (status == STATUS_REGIST) {
                    onTixianClicked();
                }
            }
        });

        registBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogMan.wqculog("点击了去注册按钮");
                // A status of 0 or more means the app is installed, so its launch intent is looked
                // up by package name. Any Throwable from the lookup or the start is only logged,
                // so the click then does nothing visible.
                if (status >= 0) {
                    try {
                        // Reported before the launch, so "installed" is sent even when the launch
                        // then fails.
                        InciteRegistReport.reportRegistClicked(mAdsObject, "installed");
                        LogMan.wqculog("点击了去注册按钮,开始跳转");
                        PackageManager packageManager = view.getContext().getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(mAdsObject.getPackageName());
                        view.getContext().startActivity(intent);
                    } catch (Throwable e) {
                        LogMan.wqculog("点击了去注册按钮,跳转失败了,e = " + e.getMessage());
                    }
                } else {
                    InciteRegistReport.reportRegistClicked(mAdsObject, "notinstalled");
                    LogMan.wqculog("提示安装app才可以注册");
                    Toast.makeText(view.getContext(), "请下载并安装APP后再点击注册", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showCloseDialog(Context context) {
        // Created on the first click and reused on later ones.
        if (tixianDialog == null) {
            tixianDialog = new TixianDialog();
        }
        InciteRegistReport.reportShowTixianDialog(mAdsObject);
        tixianDialog.showDialog(context, "确定要结束任务吗？此时结束任务将会为您发放0.3元现金作为奖励，若继续完成注册任务，将有机会获得1.0元现金奖励", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only WHICH_END ends the task; any other button counts as continuing. The dialog
                // is dismissed in both cases.
                if (which == TixianDialog.WHICH_END) {
                    LogMan.wqculog("点击了完成任务，放弃注册");
                    InciteRegistReport.reportEndTask(mAdsObject);
                    // The status is still 1 here, so the result is sent with the registered flag
                    // set to false.
                    onTixianClicked();
                } else {
                    InciteRegistReport.reportContinueTask(mAdsObject);
                    LogMan.wqculog("点击了继续任务");
                }
                dialog.dismiss();
            }
        });
    }

    private void onTixianClicked() {
        LogMan.wqculog("同步注册结果：registFlag = " + (status == STATUS_REGIST));
        // A callback with no atn asks the presenter for one; otherwise the status is uploaded with
        // mAtn as it is. For example, when isQttCallback is false and mAtn is null,
        // uploadTaskStatus gets null.
        if (isQttCallback && TextUtils.isEmpty(mAtn)) {
            specialPresenter.requestAtn(mAdsObject, mSource, mExtra, status == STATUS_REGIST);
        } else {
            specialPresenter.uploadTaskStatus(mAdsObject, mAtn, mSource, mExtra, status == STATUS_REGIST);
        }
    }


    private void updateUI() {
        // Below 0 the title and button row are GONE, but the image is only INVISIBLE, so it keeps
        // its space.
        registTitle.setVisibility(status >= 0 ? View.VISIBLE : View.GONE);
        registGuideImg.setVisibility(status >= 0 ? View.VISIBLE : View.INVISIBLE);
        registBtnLayout.setVisibility(status < 0 ? View.GONE : View.VISIBLE);
        // Status 0 picks the installed image, and 1 or 2 picks the played image. Status -1 still
        // loads the installed image into the hidden view.
        String url = status >= STATUS_PLAY ? url_played : url_installed;
        ImageLoaderHelper.with().url(url).into(registGuideImg);
        // Sent on every call with a status of 0 or more, so setting the same status again reports
        // it again.
        if (status >= 0) {
            InciteRegistReport.reportPlayStatus(mAdsObject, status);
        }
    }


    /**
     * The view id strings must exist in the parsed layout, and registGuideImg is cast, so that
     * view must be an ImageView.
     */
    private void findViews() {
        registGuideLayout = mPaser.getViewById("registGuideLayout");
        registTitle = mPaser.getViewById("registTitle");
        registGuideImg = (ImageView) mPaser.getViewById("registGuideImg");
        registBtnLayout = mPaser.getViewById("registBtnLayout");
        tixianBtn = mPaser.getViewById("tixianBtn");
        registBtn = mPaser.getViewById("registBtn");
    }
}
