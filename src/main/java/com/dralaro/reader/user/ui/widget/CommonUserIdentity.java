/*
 * Shows at most one small identity badge, either an icon or a short text label, stacked in the
 * same frame and both hidden until applyIdentity picks one. Type 2 shows the ic_author icon at a
 * fixed size and type 4 shows the official label. Any other type shows a fan icon only when
 * fansInLoyal is set and ReaderRewardHelper returns a usable drawable and size. Every branch
 * leaves at most one of the two children visible.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.reward.ReaderRewardHelper;
import app.ui.ImageHelper;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 用户标识，可配置标签和图标
 */
public class CommonUserIdentity extends ThemeFrameLayout {

    public ThemeTextView labelView; // 标签
    public ThemeImageView iconView; // 图标

    public CommonUserIdentity(Context context) {
        this(context, null);
    }

    public CommonUserIdentity(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Fixed pixel sizes. labelW and height stay with the label for its lifetime, while the
        // icon's size can be replaced on each call.
        int height = ResourceUtil.getDimen(R.dimen.dp_16);
        int labelW = ResourceUtil.getDimen(R.dimen.dp_30);
        int iconW = ResourceUtil.getDimen(R.dimen.dp_38);

        iconView = new ThemeImageView(getContext());
        iconView.setVisibility(GONE);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(iconW, height));
        iconView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_author));

        labelView = new ThemeTextView(getContext());
        labelView.setLayoutParams(new ViewGroup.LayoutParams(labelW, height));
        // The label gets a rounded background with a dp_3 radius, and its text is centred and
        // sized in raw pixels.
        labelView.setBackground(ImageUtil.getShapeRoundBg(0, 0,
                ResourceUtil.getDimen(R.dimen.dp_3), ResourceUtil.getColor(R.color.BranColor_Main_Main)));
        labelView.setVisibility(GONE);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));

        // The icon is added first, so the label would draw over it if both were visible.
        addView(iconView);
        addView(labelView);
    }

    /**
     * Passes fansInLoyal as false, so any type other than 2 or 4 ends with both children hidden.
     */
    public void setIdentityType(int identityType) {
        applyIdentity(identityType, -1, false, false, false, false);
    }

    public void applyIdentity(int identityType, int fansLevel, boolean fansIsAuthor,
                              boolean fansIsEditor, boolean fansIsOfficial, boolean fansInLoyal) {
        switch (identityType) {
            // The size is re-applied through setLayoutParams so any size left by an earlier fan
            // icon is replaced and a relayout is requested.
            case 2: {
                ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                lp.width = ResourceUtil.getDimen(R.dimen.dp_38);
                lp.height = ResourceUtil.getDimen(R.dimen.dp_16);
                iconView.setLayoutParams(lp);
                iconView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_author));
                iconView.setVisibility(VISIBLE);
                labelView.setVisibility(GONE);
                break;
            }
            // Only the label text is set here; the label keeps the fixed size and background it
            // got in initView.
            case 4:
                labelView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                labelView.setText(ResourceUtil.getString(R.string.user_home_identity_official));
                break;

            default:
                if (fansInLoyal) {
                    // Read as {drawable resource id, width, height}. The length check runs first,
                    // so a short array never reaches the index reads.
                    int[] iconState = ReaderRewardHelper.getFansIconInfo(fansLevel, fansIsAuthor,
                            fansIsEditor, fansIsOfficial);
                    if (iconState.length != 3 || iconState[0] == -1) {
                        labelView.setVisibility(GONE);
                        iconView.setVisibility(GONE);
                    } else {
                        // The fan icon's size overwrites the icon params. A later type 2 call
                        // returns them to iconW by height.
                        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                        lp.width = iconState[1];
                        lp.height = iconState[2];
                        iconView.setImageDrawable(ImageHelper.loadVectorDrawable(iconState[0]));
                        iconView.setVisibility(VISIBLE);
                        labelView.setVisibility(GONE);
                    }
                } else {
                    // Without the loyal flag the fan level is ignored and nothing is shown.
                    labelView.setVisibility(GONE);
                    iconView.setVisibility(GONE);
                }
                break;
        }
    }
}
