/*
 * Shows a full-screen special cash task ad whose views Paser builds from a cached JSON style. The
 * style is chosen by mExtra and by an experiment feature of the ad, and the button and tip texts
 * are then set from the download status and the TipBean. updateUI must run first, because it
 * creates mBoardParser, contentView and the listener map whose "backClick", "downClick" and
 * "gameClick" entries the JSON views bind by name. A back tap goes to the presenter, a download
 * tap to a ClickBehaviorConfig chain, and a rule tap to a dialog built the same way from a second
 * JSON style. Later, afterInstalled and onPlayFinish update the same button and the register
 * helper, and onStop and onDestroy dismiss the dialog.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.presenter.chain.ClickBehaviorConfig;
import com.elvenor.advlib.__remote__.core.proto.response.presenter.helper.ClickEventHelper;
import com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog.SafeDialog;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.DownloadReportHelper;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.framework.report.flow.ReportHelper;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.inciteregist.InciteRegistViewHelper;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter.ISpecialPresenter;
import com.elvenor.advlib.__remote__.utils.LogMan;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SpecialCashTaskLayout extends BaseSpecialTaskLayout {
    /**
     * Keys of the cached JSON page styles: updateUI uses the second only when mExtra equals it,
     * the third for register ads, and the first otherwise.
     */
    public static String CONTENT_STYLE_NAME = "specialcashtask";
    public static String CONTENT_STYLE_NAME_2 = "specialcashtask2";
    public static String CONTENT_STYLE_NAME_3 = "specialcashtask3";
    /**
     * Keys of the rule dialog styles; showDialog uses the 3 variant for register ads.
     */
    public static String SPECIAL_TASK_DIALOG_STYLE = "specialcashtaskdialog";
    public static String SPECIAL_TASK_DIALOG_STYLE3 = "specialcashtaskdialog3";
    private static final String TAG = "SpecialCashTaskLayout";
    protected View contentView;

    protected AdsObject mAdsObject;
    protected Paser mBoardParser;
    private boolean isQttCallback;
    private Dialog dialog;
    /**
     * Last status passed to updateUI; the download click reports it as opt_download_status.
     */
    private int downloadStatus;
    private String mExtra;
    private String scene = "";
    private TipBean tipBean;
    private String source;
    private ISpecialPresenter mPresenter;
    /**
     * Holds the coordinates and view size that dispatchTouchEvent writes on the latest press and
     * release; the TreeMap keeps its keys sorted.
     */
    private Map<String, Integer> lastPosition = new TreeMap<>();
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so up coordinates are recorded only for a press
     * whose down this view saw.
     */
    private volatile boolean onPressedState = false;
    private Activity activity;
    private String mAtn;
    /**
     * Created in updateUI only for register ads and null otherwise; afterInstalled and
     * onPlayFinish check it before changing any status.
     */
    private InciteRegistViewHelper registViewHelper;

    public SpecialCashTaskLayout(Activity activity, String scene, String extra, String source, TipBean tipBean, ISpecialPresenter presenter, boolean isQttCallback, String atn) {
        super(activity);
        this.activity = activity;
        this.mPresenter = presenter;
        this.scene = scene;
        this.mExtra = extra;
        this.source = source;
        this.tipBean = tipBean;
        this.isQttCallback = isQttCallback;
        this.mAtn = atn;
        // The background stays black until updateUI picks one for the chosen style.
        this.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void updateUI(AdsObject adsObject, int downloadStatus) {
        this.mAdsObject = adsObject;
        this.downloadStatus = downloadStatus;
        final Map<String, OnClickListener> map = this.getListener();
        if (adsObject != null) {
            this.mBoardParser = new Paser(this.getContext(), adsObject, map);
            boolean isSpecialCashTask2 = false;
            JsonStyleBean styleJson;
            View tipText = null;
            // The mExtra check comes first, so a register ad whose extra names the second style
            // still gets the second layout.
            if (CONTENT_STYLE_NAME_2.equals(this.mExtra)) {
                isSpecialCashTask2 = true;
                styleJson = JsonCache.hasLocalJsonWithRecode(CONTENT_STYLE_NAME_2);
            } else if (this.isInciteRegistAd()) {
                styleJson = JsonCache.hasLocalJsonWithRecode(CONTENT_STYLE_NAME_3);
            } else {
                styleJson = JsonCache.hasLocalJsonWithRecode(CONTENT_STYLE_NAME);
            }

            // Every style is expected to contain downBtn and topTip, while bottomTip is looked up
            // only for styles other than the second.
            this.contentView = this.mBoardParser.json2vieWithRecode(styleJson);
            View downBtn = this.mBoardParser.getViewById("downBtn");
            View titleTip = this.mBoardParser.getViewById("topTip");
            if (isSpecialCashTask2) {
                // The second style sits on a translucent black backdrop and shows a fixed title
                // with a larger prefix instead of the TipBean title.
                this.setBackgroundColor(Color.parseColor("#8c000000"));
                SpannableString titleContent = new SpannableString("0.3 元提现特权");
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(30, true);
                // The span covers characters 0..3, the "0.3" prefix, at 30dip.
                titleContent.setSpan(absoluteSizeSpan, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((TextView) titleTip).setText(titleContent);
            } else {
                this.setBackgroundColor(Color.BLACK);
                // tipText stays null for the second style, so the switch below never sets a tip
                // there.
                tipText = this.mBoardParser.getViewById("bottomTip");
                ((TextView) titleTip).setText(this.tipBean.getTitle_tip());
            }

            // This status is handed to the register helper; only status 3 maps to STATUS_INSTALL.
            int status = InciteRegistViewHelper.STATUS_UNKNOW;
            String uploadStatus;
            try {
                // For example, status 3 reports "install" and passes STATUS_INSTALL, and for a
                // register ad the register label overwrites the play label. Any value other than 2
                // or 3 is treated as a new download and reported as "new".
                switch (downloadStatus) {
                    case 2:
                        uploadStatus = "download";
                        status = InciteRegistViewHelper.STATUS_UNKNOW;
                        ((TextView) downBtn).setText("立即安装");
                        if (!isSpecialCashTask2 && tipText != null) {
                            ((TextView) tipText).setText(this.tipBean.getInstall_tip());
                        }
                        break;
                    case 3:
                        uploadStatus = "install";
                        status = InciteRegistViewHelper.STATUS_INSTALL;
                        ((TextView) downBtn).setText("打开App玩1分钟");
                        if (!isSpecialCashTask2 && tipText != null) {
                            ((TextView) tipText).setText(this.tipBean.getPlay_tip());
                        }
                        if (this.isInciteRegistAd()) {
                            ((TextView) downBtn).setText("注册并试玩2分钟");
                        }
                        break;
                    default:
                        uploadStatus = "new";
                        status = InciteRegistViewHelper.STATUS_UNKNOW;
                        ((TextView) downBtn).setText("立即下载");
                        if (!isSpecialCashTask2 && tipText != null) {
                            ((TextView) tipText).setText(this.tipBean.getDownload_tip());
                        }
                        if (this.isInciteRegistAd()) {
                            ((TextView) downBtn).setText("注册并试玩2分钟");
                        }
                        // scene "1" starts the download automatically after a short delay
                        if (!TextUtils.isEmpty(this.scene) && this.scene.equals("1")) {
                            // The null view makes downClick fall back to getBtn() and pass false,
                            // from v != null, as the last argument of addSpecialTaskDownLoad.
                            HandlerUtil.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    map.get("downClick").onClick(null);
                                }
                            }, 1000L);
                        }
                        break;
                }
            } catch (Exception e) {
                // A failed cast or missing view inside the switch still lets the show report go
                // out, with the status "Exception".
                uploadStatus = "Exception";
            }

            downBtn.setVisibility(View.VISIBLE);
            // Replaces any earlier content, so calling updateUI again rebuilds the page from
            // scratch.
            this.removeAllViews();
            this.addView(this.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The show reports below are sent on every updateUI call that has a non-null ad.
            this.mAdsObject.onShowedReport();
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("opt_adslot_id", "" + this.mAdsObject.getAdslotId());
            reportMap.put("opt_status", uploadStatus);
            reportMap.put("opt_special_type", "" + this.getAdType());
            DownloadReportHelper.reportDownloadEvent(this.mAdsObject, "show_again", reportMap);
            ReportHelper.getInstance().trace("apkdown", "ec5", this.mAdsObject.getTraceRcvBean(), null);
            // Only DSP API ads whose native material type is 12 report video impressions here.
            if (this.mAdsObject.isDspApiAd() && this.mAdsObject.native_material.type == 12) {
                this.mAdsObject.native_material.autoReportVideoImps();
            }

            if (this.isInciteRegistAd()) {
                // Built after contentView is attached, using the status derived in the switch.
                this.registViewHelper = new InciteRegistViewHelper(this.mAdsObject, this.mPresenter, this.mBoardParser, this.mAtn, this.source, this.mExtra, this.isQttCallback, status);
                this.registViewHelper.init();
            }

        }
    }

    /**
     * True only when an ad is set and carries feature "833523"; after onDestroy clears the ad, it
     * is always false.
     */
    private boolean isInciteRegistAd() {
        return this.mAdsObject != null && this.mAdsObject.hasExpFeature("833523");
    }

    @Override
    public int getAdType() {
        // Sent as opt_special_type in both the show and click reports.
        return 1;
    }

    /**
     * Returns null if the parser is gone or the view is not a TextView, because the exception is
     * swallowed.
     */
    public TextView getBtn() {
        TextView view = null;
        try {
            view = (TextView) this.mBoardParser.getViewById("downBtn");
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Like getBtn, returns null on a missing parser or a wrong view type; the second style has no
     * tip view to update.
     */
    public TextView getTip() {
        TextView view = null;
        try {
            view = (TextView) this.mBoardParser.getViewById("bottomTip");
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Other actions record nothing but are still passed to super.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                this.onPressedState = true;
                if (this.lastPosition == null) {
                    this.lastPosition = new TreeMap<>();
                }

                this.lastPosition.put("down_x", downX == 0.0F ? 1 : (int)downX);
                this.lastPosition.put("down_y", downY == 0.0F ? 1 : (int)downY);
                this.lastPosition.put("slot_w", this.getWidth() == 0 ? 1 : this.getWidth());
                this.lastPosition.put("slot_h", this.getHeight() == 0 ? 1 : this.getHeight());
                this.lastPosition.put("ad_width", this.getWidth() == 0 ? 1 : this.getWidth());
                this.lastPosition.put("ad_height", this.getHeight() == 0 ? 1 : this.getHeight());
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // An up without a matching down leaves the map unchanged.
                if (this.onPressedState) {
                    this.onPressedState = false;
                    if (this.lastPosition == null) {
                        this.lastPosition = new TreeMap<>();
                    }

                    this.lastPosition.put("up_x", upX == 0.0F ? 1 : (int)upX);
                    this.lastPosition.put("up_y", upY == 0.0F ? 1 : (int)upY);
                    this.lastPosition.put("slot_w", this.getWidth() == 0 ? 1 : this.getWidth());
                    this.lastPosition.put("slot_h", this.getHeight() == 0 ? 1 : this.getHeight());
                    this.lastPosition.put("ad_width", this.getWidth() == 0 ? 1 : this.getWidth());
                    this.lastPosition.put("ad_height", this.getHeight() == 0 ? 1 : this.getHeight());
                }
        }

        return super.dispatchTouchEvent(event);
    }

    public void oCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        // Dismisses the dialog but keeps the reference; showDialog replaces it on its next call.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    @Override
    public void onDestroy() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

        // After this, isInciteRegistAd returns false and getBtn returns null, so later callbacks
        // cannot reach the old views.
        this.removeAllViews();
        this.contentView = null;
        this.mBoardParser = null;
        this.mAdsObject = null;
    }

    public TipBean getTipBean() {
        return this.tipBean;
    }

    /**
     * The map keys are the click names the JSON styles bind to; the rule dialog opens from the
     * "gameClick" entry.
     */
    private Map<String, OnClickListener> getListener() {
        Map<String, OnClickListener> map = new HashMap<>();
        OnClickListener backClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialCashTaskLayout.this.mPresenter.onBackPressed();
            }
        };
        OnClickListener downClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throwable is caught and printed, so failures such as a cleared ad after
                // onDestroy do not escape the click.
                try {
                    Map<String, String> reportMap = new HashMap<>();
                    reportMap.put("opt_adslot_id", "" + SpecialCashTaskLayout.this.mAdsObject.getAdslotId());
                    reportMap.put("opt_special_type", "" + SpecialCashTaskLayout.this.getAdType());
                    reportMap.put("opt_download_status", String.valueOf(SpecialCashTaskLayout.this.downloadStatus));
                    DownloadReportHelper.reportDownloadEvent(SpecialCashTaskLayout.this.mAdsObject, "click_again", reportMap);
                    ReportHelper.getInstance().trace("apkdown", "ec4", SpecialCashTaskLayout.this.mAdsObject.getTraceRcvBean(), null);
                    // The click URL depends on the click event read from v; for the automatic
                    // click from updateUI, v is null.
                    String clickUrl = SpecialCashTaskLayout.this.mAdsObject.getClickUrl(ClickEventHelper.getClickEvent(v));
                    // The chain is given the ad, deep-link handling, and the special-task download
                    // bound to this activity and the download button.
                    ClickBehaviorConfig clickBehaviorConfig = new ClickBehaviorConfig.Builder().addAdsObject(SpecialCashTaskLayout.this.mAdsObject).addHandleDeepLink().addSpecialTaskDownLoad(SpecialCashTaskLayout.this.activity, SpecialCashTaskLayout.this.getBtn(), clickUrl, null, v != null).build();
                    LogMan.wqculog(false, "downloadurl = " + clickUrl);
                    LogMan.i(TAG, "downloadurl = " + clickUrl);
                    // Without a view, the click is performed on the download button.
                    clickBehaviorConfig.doClick(v == null ? SpecialCashTaskLayout.this.getBtn() : v);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        };
        OnClickListener ruleClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialCashTaskLayout.this.showDialog();
            }
        };
        map.put("backClick", backClick);
        map.put("downClick", downClick);
        map.put("gameClick", ruleClick);
        return map;
    }

    /**
     * If the chosen dialog style is not cached, nothing is shown and the field is left as it was.
     */
    private void showDialog() {
        String layout = SPECIAL_TASK_DIALOG_STYLE;
        if (this.isInciteRegistAd()) {
            layout = SPECIAL_TASK_DIALOG_STYLE3;
        }

        JsonStyleBean styleJson = JsonCache.hasLocalJsonWithRecode(layout);
        if (styleJson != null) {
            Map<String, OnClickListener> map = new HashMap<>();
            OnClickListener closeDialog = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SpecialCashTaskLayout.this.dialog != null) {
                        SpecialCashTaskLayout.this.dialog.dismiss();
                        // Clearing the field lets onStop and onDestroy skip a dialog that is
                        // already closed.
                        SpecialCashTaskLayout.this.dialog = null;
                    }

                }
            };
            map.put("closeClick", closeDialog);
            Paser paser = new Paser(this.activity, this.mAdsObject, map);
            View baseView = paser.json2vieWithRecode(styleJson);

            try {
                // Errors here are swallowed, so the dialog still appears with the style's own
                // text.
                TextView text = (TextView)paser.getViewById("context");
                String activeRuleContent = this.tipBean.activeRuleContent;
                // A non-empty activeRuleContent replaces the text outright. Otherwise the fixed
                // phrases in the style's text are replaced by source and the TipBean names, each
                // only when its replacement is non-empty.
                if (TextUtils.isEmpty(activeRuleContent)) {
                    String str = text.getText().toString();
                    if (!TextUtils.isEmpty(this.source)) {
                        str = str.replace("示例资讯", this.source);
                    }

                    if (!TextUtils.isEmpty(this.tipBean.getActive_name())) {
                        str = str.replace("提现任务", this.tipBean.getActive_name());
                    }

                    if (!TextUtils.isEmpty(this.tipBean.getActive_name2())) {
                        str = str.replace("0.3元提现特权", this.tipBean.getActive_name2());
                    }

                    text.setText(str);
                } else {
                    text.setText(activeRuleContent);
                }
            } catch (Exception e) {
            }

            // Each call creates a new dialog and overwrites the field.
            this.dialog = new SafeDialog(this.activity);
            this.dialog.setContentView(baseView);
            // A transparent window background leaves only the inflated content visible.
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.dialog.show();
        }
    }

    @Override
    public void afterInstalled() {
        // Switches the button and tip to the play state. For register ads, the helper moves to
        // STATUS_INSTALL and the register label overwrites the play label.
        super.afterInstalled();
        this.getBtn().setText("打开App玩1分钟");
        if (this.getTip() != null) {
            this.getTip().setText(this.tipBean.getPlay_tip());
        }

        if (this.registViewHelper != null) {
            this.registViewHelper.setStatus(InciteRegistViewHelper.STATUS_INSTALL);
            this.getBtn().setText("注册并试玩2分钟");
        }

    }

    @Override
    public void onPlayFinish() {
        // Only register ads track the finished-play state, through the helper.
        super.onPlayFinish();
        if (this.registViewHelper != null) {
            this.registViewHelper.setStatus(InciteRegistViewHelper.STATUS_PLAY);
        }

    }
}
