/*
 * Base class for full-page hint screens. The constructor inflates common_default_page, finds an
 * image, a description and an optional jump entry, then calls the subclass hook initContent to
 * fill in defaults. setNightMode recolors the jump entry only when the mode really changes and the
 * entry is visible. showJump applies the current mode's colors when it shows the entry, so either
 * order of calls ends with matching colors.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.api.AppConstants;

import app.theme.NightModeAware;

import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 通用提示页
 */
public abstract class CommonDefaultPage extends LinearLayout implements NightModeAware {
    public View contentLayout;
    public ImageView imageView;
    public TextView descView;
    public TextView jumpView;

    /**
     * Created on the first showJump that asks for an arrow and reused after that; setNightMode
     * retints it.
     */
    public Drawable arrowDrawable;
    public boolean nightMode;    // 是否夜间模式

    public CommonDefaultPage(Context context) {
        this(context, null);
    }

    public CommonDefaultPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Called from the base constructor, before a subclass's own field initializers have run, so an
     * implementation must not depend on initialized subclass fields.
     */
    public abstract void initContent();

    private Drawable createCardBackground(boolean night) {
        int dividerWidth = ResourceUtil.getDimen(R.dimen.divider_line);
        int dividerColor = ResourceUtil.getColor(night ? R.color.DividedLine_night : R.color.DividedLine);
        // A very large fixed radius, so the entry's corners are rounded as far as the shape
        // allows; the stroke is one divider line wide.
        int cornerRadius = AppConstants.DP_400;
        int bgColor = ResourceUtil.getColor(night ? R.color.Bg_FloatContentCardLight_night : R.color.Bg_FloatContentCardLight);
        return ImageUtil.getShapeRoundBg(dividerWidth, dividerColor, cornerRadius, bgColor);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.common_default_page, this);
        contentLayout = findViewById(R.id.common_default_content_layout);
        imageView = findViewById(R.id.common_default_img);
        descView = findViewById(R.id.common_default_desc);
        jumpView = findViewById(R.id.common_default_jump_desc);
        // The hook runs last so that subclasses can use the views found above.
        initContent();
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // Returns false and changes nothing when the mode is the same; nightMode starts false, so
        // a first setNightMode(false) does nothing.
        if (nightMode == isNightMode) {
            return false;
        }
        nightMode = isNightMode;
        // The image is dimmed to half opacity at night instead of being swapped.
        imageView.setAlpha(nightMode ? 0.5f : 1F);
        descView.setTextColor(ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_40_night : R.color.Reading_Text_40));
        // Jump colors are updated only if jumpView is visible at this moment. A jump shown later
        // takes the current mode's colors in showJump.
        if (jumpView.getVisibility() == View.VISIBLE) {
            jumpView.setBackground(createCardBackground(isNightMode));
            int jumpTextColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
            jumpView.setTextColor(jumpTextColor);
            if (arrowDrawable != null) {
                arrowDrawable.setColorFilter(jumpTextColor, PorterDuff.Mode.SRC_IN);
            }
        }
        return true;
    }

    public void setImageRes(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setDescRes(int resId) {
        setDesc(ResourceUtil.getString(resId));
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setPageContent(@DrawableRes int drawId, @StringRes int resId) {
        setImageRes(drawId);
        setDescRes(resId);
    }

    public void setJumpActionRes(@StringRes int resId, Runnable action) {
        setJumpAction(ResourceUtil.getString(resId), action);
    }

    /**
     * 设置跳转操作
     *
     * @param jumpText jumpView的描述
     * @param action   点击事件
     */
    public void setJumpAction(String jumpText, Runnable action) {
        showJump(jumpText, false, action);
    }

    /**
     * 设置跳转操作
     *
     * @param jumpText  jumpView的描述
     * @param showArrow 是否显示入口箭头
     * @param action    点击事件
     */
    public void showJump(String jumpText, boolean showArrow, Runnable action) {
        // Needs both non-empty text and a non-null action; otherwise only the entry is hidden.
        if (!TextUtils.isEmpty(jumpText) && action != null) {
            jumpView.setVisibility(VISIBLE);
            jumpView.setBackground(createCardBackground(nightMode));
            int jumpTextColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
            jumpView.setTextColor(jumpTextColor);
            jumpView.setText(jumpText);
            if (showArrow) {
                // Built once and reused; tinted here for the current mode.
                if (arrowDrawable == null) {
                    // Built with the day color; the filter on the following line then retints it
                    // to the current color.
                    arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                            ResourceUtil.getColor(R.color.Reading_Text_80), AppConstants.DP_10);
                }
                arrowDrawable.setColorFilter(jumpTextColor, PorterDuff.Mode.SRC_IN);
                jumpView.setCompoundDrawables(null, null, arrowDrawable, null);
            } else {
                // Clears any arrow left by an earlier showJump that used showArrow true.
                jumpView.setCompoundDrawables(null, null, null, null);
            }
            // The listener goes on contentLayout, not on jumpView alone, and each call replaces
            // the previous listener.
            contentLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    action.run();
                }
            });
        } else {
            jumpView.setVisibility(GONE);
        }
    }
}
