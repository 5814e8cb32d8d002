/*
 * Builds a fixed page in code: a white title bar with a back icon and title, and below it a
 * colored page holding a remotely loaded top image, a decoration view and an ADBanner inside that
 * view. The presenter handles the back tap, updateUI feeds the ad to the banner, and preloadImages
 * can load the top image into the cache ahead of time.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.core.proto.utils.PixelUtils;
import com.elvenor.advlib.__remote__.framework.imageloader.BitmapCallback;
import com.elvenor.advlib.__remote__.framework.imageloader.ImageLoaderHelper;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.IdPaser;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.presenter.ISpecialPresenter;
import com.elvenor.advlib.ui.banner.ADBanner;

import java.lang.ref.WeakReference;

public class SpecialLandPageTaskLayout extends BaseSpecialTaskLayout {

    /**
     * Created by drawLayout from the constructor, so it exists before updateUI can be called.
     */
    private ADBanner flAd;
    private ISpecialPresenter prensenter;

    public SpecialLandPageTaskLayout(Context context, ISpecialPresenter prensenter) {
        super(context);
        this.prensenter = prensenter;
        drawLayout(context);
    }

    private void drawLayout(Context context) {

        FrameLayout flTitlebar = new FrameLayout(context);
        // The generated id lets the page area reference the title bar in its BELOW rule.
        final int titlebarID = IdPaser.getInstance().generateViewId();
        flTitlebar.setId(titlebarID);
        flTitlebar.setBackgroundColor(Color.WHITE);
        // The title bar is full width and 50dp tall.
        addView(flTitlebar, LayoutParams.MATCH_PARENT, PixelUtils.dp2px(context, 50));

        ImageView ivBack = new ImageView(context);

        FrameLayout.LayoutParams ivBackParams = new FrameLayout.LayoutParams(PixelUtils.dp2px(context, 24), PixelUtils.dp2px(context, 24));
        ivBackParams.gravity = Gravity.CENTER_VERTICAL;
        ivBackParams.leftMargin = PixelUtils.dp2px(context, 20);
        flTitlebar.addView(ivBack, ivBackParams);
        // The back icon is loaded by URL and stretched to fill its 24dp square.
        ImageLoaderHelper.with().scaleType(ImageView.ScaleType.FIT_XY).url("http://cdn.adres.example/nsdk/res/imgstatic/specialtask_back_1.png").into(ivBack);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prensenter.onBackPressed();
            }
        });

        TextView tvTitle = new TextView(context);
        tvTitle.setText("提现特权");
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.parseColor("#323232"));
        FrameLayout.LayoutParams tvTitleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleParams.gravity = Gravity.CENTER;
        flTitlebar.addView(tvTitle, tvTitleParams);

        // 设置背景色，作为上半部分图片没加载出来的补救;
        FrameLayout flPage = new FrameLayout(context);
        RelativeLayout.LayoutParams flPageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flPageParams.addRule(RelativeLayout.BELOW, titlebarID);
        flPage.setBackgroundColor(Color.parseColor("#FF751F"));
        addView(flPage, flPageParams);

        ImageView ivTips = new ImageView(context);
        ivTips.setScaleType(ImageView.ScaleType.FIT_XY);
        flPage.addView(ivTips);

        // The image is fetched as a bitmap instead of directly into the view, so the callback can
        // size the view from the image's aspect ratio.
        ImageLoaderHelper.with().url("http://cdn.adres.example/nsdk/res/imgstatic/cpc_special_landpage_top.png").asBitmap(new BitmapCallbackImp(ivTips));

        // rectangle 特殊处理
        RectangleDecorationView decorationView = new RectangleDecorationView(context);
        FrameLayout.LayoutParams decorationViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The decoration starts 130dp below the top of the page area, above the top image in
        // drawing order.
        decorationViewParams.topMargin = PixelUtils.dp2px(context, 130);
        flPage.addView(decorationView, decorationViewParams);

        flAd = new ADBanner(context, null);
        flAd.setClipChildren(false);
        FrameLayout.LayoutParams flAdParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The banner is inset on every side by the decoration's outer rectangle width plus 5dp,
        // placing it inside that rectangle.
        int margin = decorationView.getOuterRectWidth() + PixelUtils.dp2px(context, 5);
        flAdParams.setMargins(margin, margin, margin, margin);
        decorationView.addView(flAd, flAdParams);
    }

    @Override
    public void updateUI(AdsObject adsObject, int downloadStatus) {

        flAd.UpdateView(adsObject.toICliBundle());
    }

    @Override
    public int getAdType() {
        // Type 3 distinguishes this landing-page layout from the cash task layout's type 1.
        return 3;
    }

    public static void preloadImages() {
        // Uses the same URL as the top image, so drawLayout's later load of that image can be
        // served from the cache.
        ImageLoaderHelper.with().preload("http://cdn.adres.example/nsdk/res/imgstatic/cpc_special_landpage_top.png");
    }

    static class BitmapCallbackImp extends BitmapCallback<Bitmap> {

        /**
         * Held weakly so that a pending load does not keep the view alive after the page goes
         * away.
         */
        WeakReference<ImageView> weakReference;

        BitmapCallbackImp(ImageView imageView) {
            weakReference = new WeakReference<>(imageView);
        }

        @Override
        public void onResourceReady(Bitmap resource) {
            ImageView ivTips = weakReference.get();
            if (ivTips != null && resource != null) {
                int screenWidth = PixelUtils.getScreenWidth(ContextUtils.getAppContext());
                // Scales the image to screen width while keeping its proportions: a 750 by 400
                // bitmap on a 1080-pixel screen gives a rate of 1.44 and a height of 576.
                float widthRate = 1f * screenWidth / resource.getWidth();
                int height = (int) (resource.getHeight() * widthRate);
                FrameLayout.LayoutParams ivTipsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ivTipsParams.width = screenWidth;
                ivTipsParams.height = height;
                ivTips.setLayoutParams(ivTipsParams);
                ivTips.setImageBitmap(resource);
            }
        }
    }
}
