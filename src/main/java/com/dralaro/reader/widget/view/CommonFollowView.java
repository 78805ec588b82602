/*
 * Builds a follow button as a centered horizontal row holding a dp_12 add icon and a text label,
 * both colored with BranColor_Main_D at construction. setFollowState picks the label, and whether
 * the icon shows, from an integer state. The other setters restyle the text, the icon and the
 * background.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/** "+关注" 按钮的view */
public class CommonFollowView extends LinearLayout {
    public ImageView iconView;
    public TextView textView;

    public CommonFollowView(Context context) {
        this(context, null);
    }

    public CommonFollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Solid blue until a caller replaces it, for example through setBackgroundColors.
        setBackgroundColor(Color.BLUE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private void initViews() {
        // 图标
        iconView = new BKNImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getDimen(R.dimen.dp_12));
        layoutParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_3));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(layoutParams);
        // Uses the public setter, so the first icon is built the same way as later recolors.
        setIconColor(ResourceUtil.getColor(R.color.BranColor_Main_D));

        // 文字
        textView = new TextView(getContext());
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textLayoutParams);
        // The style is applied before the color, so the explicit brand color wins over the style's
        // color.
        setTextStyle(R.style.Text_Normal4);
        setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));

        addView(iconView);
        addView(textView);
    }

    /**
     * 设置关注状态：3、4显示“关注”及加号图标，1显示已关注，其余显示互相关注
     *
     * @param state 关注状态
     */
    public void setFollowState(int state) {
        String text;
        // States 3 and 4 give the follow label with the icon, and 1 gives the followed label. Any
        // other value, such as 0, 2 or a negative number, gives the mutual label. The icon shows
        // only for 3 and 4.
        if (state == 3 || state == 4) {
            text = ResourceUtil.getString(R.string.follow);
        } else if (state == 1) {
            text = ResourceUtil.getString(R.string.followed);
        } else {
            text = ResourceUtil.getString(R.string.follow_mutual);
        }
        textView.setText(text);

        int iconVisibility = state == 3 || state == 4 ? VISIBLE : GONE;
        iconView.setVisibility(iconVisibility);
    }

    /**
     * 设置icon颜色
     */
    public void setIconColor(@ColorInt int color) {
        // Builds a new tinted dp_12 vector drawable on each call rather than recoloring the
        // current one.
        VectorDrawable vectorDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, color, ResourceUtil.getDimen(R.dimen.dp_12));
        iconView.setImageDrawable(vectorDrawable);
    }

    /**
     * 设置文字theme style
     */
    public void setTextStyle(@StyleRes int style) {
        textView.setTextAppearance(getContext(), style);
    }

    /**
     * 设置背景的描边颜色和填充颜色
     */
    public void setBackgroundColors(@ColorInt int strokeColor, int fillColor) {
        // The border is dp_0_5 wide with a dp_50 corner radius.
        setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                strokeColor, ResourceUtil.getDimen(R.dimen.dp_50), fillColor));
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * 设置文字区域宽度和高度
     */
    public void setTextLayoutSize(int width, int height) {
        // Edits the existing params object in place and requests no layout, so the new size shows
        // from the next layout pass.
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

}
