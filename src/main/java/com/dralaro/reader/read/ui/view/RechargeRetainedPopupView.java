/*
 * Builds a full-screen mask that centres a tappable recharge image above a round close button.
 * setClickListeners connects the two taps to Runnables supplied by the caller; the view itself
 * only lays out and styles these children.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class RechargeRetainedPopupView extends LinearLayout {
    public BKNImageView rechargeImage;
    public BKNImageView closeButton;


    public RechargeRetainedPopupView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RechargeRetainedPopupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RechargeRetainedPopupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        // Making the root clickable swallows taps on the mask around the image, so they do nothing
        // and do not pass to views below.
        setClickable(true);
        setGravity(Gravity.CENTER);

        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.GeneralMaskLight));
        rechargeImage = new BKNImageView(getContext());
        rechargeImage.setId(View.generateViewId());
        // CENTER does not scale the bitmap; the view is fixed at dp_270 wide and wraps its height,
        // limited by a dp_480 max height.
        rechargeImage.setScaleType(ImageView.ScaleType.CENTER);
        rechargeImage.setMaxHeight(ResourceUtil.getDimen(R.dimen.dp_480));
        LayoutParams imageParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_270), ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rechargeImage, imageParams);
        int imageSize = ResourceUtil.getDimen(R.dimen.dp_48);
        closeButton = new BKNImageView(getContext());
        // A dp_400 corner radius on a 48-unit square rounds the close button into a circle.
        closeButton.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400),
                ResourceUtil.getColor(R.color.Reading_Text_60)));
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close));
        LayoutParams buttonParams = new LayoutParams(imageSize, imageSize);
        // Places the close button dp_64 below the image; with CENTER gravity the pair stays
        // centred as a group.
        buttonParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_64);

        addView(closeButton, buttonParams);
    }

    /**
     * Calling this again replaces both listeners. A null Runnable leaves that tap with no action,
     * and before any call neither view has a listener.
     */
    public void setClickListeners(Runnable closeAction, Runnable rechargeAction) {
        closeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if(closeAction != null) {
                    closeAction.run();
                }
            }
        });
        rechargeImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if(rechargeAction != null) {
                    rechargeAction.run();
                }
            }
        });
    }
}
