/*
 * Draws one ad as a horizontal row of icon, title and action button, built in code in that child
 * order. UpdateView takes an ICliBundle, turns it into an AdsObject, fills the row and reports the
 * impression. The shared click handler then tells the state listener and runs the click through
 * ClickBehaviorConfig. The listener set with setStateListener is optional, and every call to it is
 * guarded.
 */
package com.elvenor.advlib.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.response.presenter.chain.ClickBehaviorConfig;
import com.elvenor.advlib.__remote__.core.proto.utils.APKUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.PixelUtils;
import com.elvenor.advlib.__remote__.framework.imageloader.ImageLoaderHelper;
import com.elvenor.advlib.core.ICliBundle;
import com.elvenor.advlib.core.ICliUtils;

/**
 * One ad in a row: icon, title and a button. A tap anywhere tells the listener (type 0) and
 * clicks through ClickBehaviorConfig.
 */
public class ADBanner extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mButton;
    private ICliUtils.BannerStateListener mStateListener;
    private ICliBundle mICliBundle;
    private AdsObject mAdsObject;

    public ADBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = PixelUtils.dp2px(context, 12);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);

        mIcon = new ImageView(context);
        mIcon.setBackground(shape("#FFB74D"));
        int iconSize = PixelUtils.dp2px(context, 44);
        // Child order is icon, title, button; TestViews.title reads the title as child 1, so keep
        // this order.
        addView(mIcon, new LayoutParams(iconSize, iconSize));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTitle.setTextSize(15);
        // Width 0 with weight 1 lets the title take the space left between icon and button.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.setMargins(pad, 0, pad, 0);
        addView(mTitle, titleParams);

        mButton = new TextView(context);
        mButton.setTextColor(Color.WHITE);
        mButton.setTextSize(13);
        mButton.setPadding(pad, pad / 2, pad, pad / 2);
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first matching
        // entry, and the empty state set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, shape("#B8321A"));
        states.addState(new int[0], shape("#FF5A3C"));
        mButton.setBackground(states);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a successful UpdateView, or after one that failed, do nothing.
                // mICliBundle is set together with mAdsObject, so it is non-null here.
                if (mAdsObject == null) {
                    return;
                }
                if (mStateListener != null) {
                    mStateListener.onADEventTriggered(0, mICliBundle.tbundle);
                }
                new ClickBehaviorConfig.Builder().addAdsObject(mAdsObject).addHandleDeepLink().build().doClick(v);
            }
        };
        setOnClickListener(click);
        // The button gets the same handler because it takes its own clicks, which would not reach
        // the row's listener.
        mButton.setOnClickListener(click);
    }

    private GradientDrawable shape(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(PixelUtils.dp2px(getContext(), 6));
        return drawable;
    }

    public void setStateListener(ICliUtils.BannerStateListener listener) {
        this.mStateListener = listener;
    }

    /**
     * Shows the ad of the bundle and sends its impression.
     */
    public void UpdateView(ICliBundle iCliBundle) {
        mICliBundle = iCliBundle;
        // A failed conversion still replaces the fields, so the old texts stay on screen but
        // clicks stop.
        mAdsObject = AdsObject.fromICliBundle(iCliBundle);
        if (mAdsObject == null) {
            if (mStateListener != null) {
                mStateListener.onADDeliveredResult(false, "no ad");
            }
            return;
        }
        mTitle.setText(mAdsObject.getTitle());
        boolean installed = APKUtils.checkApkExist(getContext(), mAdsObject.getPackageName());
        // No package name picks 查看, an installed package picks 去试玩, and otherwise 立即下载, the label
        // the download tests look for.
        mButton.setText(mAdsObject.getPackageName() == null ? "查看" : installed ? "去试玩" : "立即下载");
        ImageLoaderHelper.with().url(mAdsObject.getIconUrl()).into(mIcon);
        // The impression is reported before the listener hears delivered and then shown, in that
        // order.
        mAdsObject.onShowedReport();
        if (mStateListener != null) {
            mStateListener.onADDeliveredResult(true, "");
            mStateListener.onADShown();
        }
    }
}
