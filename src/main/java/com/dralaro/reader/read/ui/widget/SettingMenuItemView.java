/*
 * Builds one settings row of the reading menu: a title on the left and, on the right, a switch, an
 * arrow with text, or a capsule of three options, each created by its setter the first time that
 * setter is called. Later calls only update text, tags or checked state. Every tap goes to the
 * single OnOptionSelectListener, and the row changes its own switch or highlighted option only
 * when the listener returns true. Text colors are read once in the constructors and shared by all
 * child views. Any layout params given to the row have their height forced to getItemHeight().
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.reader.theme.ThemeView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.ui.ImageHelper;

import reader.ad.ReadConfig;
import reader.ad.SkinLoader;
import reader.ad.SwitchViewStyler;

public class SettingMenuItemView extends ThemeFrameLayout {
    /**
     * Callback for user taps. The argument is 1 or 0 for the switch's proposed state, always 0 for
     * the arrow row, or the tapped option's tag value. Returning true lets the row apply the
     * change.
     */
    public interface OnOptionSelectListener {
        boolean onOptionSelect(int index);
    }

    /**
     * Day color for the title, the arrow text and the selected option. dimTextColor is used for
     * unselected options and the arrow tint.
     */
    public int textColor;
    public int textColorNight;
    public int dimTextColor; // 未选中文字颜色
    public int dimTextColorNight;
    public OnOptionSelectListener listener;
    public ThemeTextView titleView; // 主标题
    public ReadSwitchView switchView; // 开关
    public ThemeTextView arrowTextView; // 右侧箭头文字

    public ThemeTextView optionView0; // 选项1
    public ThemeTextView optionView1; // 选项2
    public ThemeTextView optionView2; // 选项3

    public SettingMenuItemView(Context context) {
        super(context);
        initColors();
    }

    public SettingMenuItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public SettingMenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
    }

    public SettingMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initColors();
    }

    /**
     * Called from every constructor, so the color fields are set before any setter builds child
     * views. It also applies the horizontal padding that the right-aligned controls sit inside.
     */
    private void initColors() {
        textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        textColorNight = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        dimTextColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        dimTextColorNight = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        setPadding(AppConstants.PADDING_HORIZONTAL, 0, AppConstants.PADDING_HORIZONTAL, 0);
    }

    /**
     * Compares the value against each option's tag, not its position. An option is highlighted
     * only if its tag equals the value, so a value matching no tag leaves all three dimmed.
     */
    private void updateSelection(int index) {
        updateTextState(optionView0, index);
        updateTextState(optionView1, index);
        updateTextState(optionView2, index);
    }

    /** 样式应用：开关样式与选项容器背景 */
    public void applySkin(SkinLoader loader) {
        // The switch is styled only if setSwitchChecked has already created it.
        if (switchView != null) {
            int tint = ReadConfig.getStyledBgColor(loader);
            switchView.applyStateAlpha(tint);
            SwitchViewStyler.applyThemeToSwitch(loader, switchView);
        }
        // This replaces the capsule background from setOptions with a rounded rect in the skin
        // color, but only in day mode with a skin shown. In night mode the night background set in
        // setOptions stays.
        if (optionView0 != null && optionView0.getParent() != null && !isNightMode() && loader != null && loader.isSkinShown()) {
            ((ViewGroup) optionView0.getParent()).setBackground(ImageHelper.createRoundRect(loader.getSkin().bgColor, AppConstants.DP_400));
        }
    }

    private void updateTextState(ThemeTextView textView, int index) {
        if (textView == null) return;
        // Tags are stored as boxed Integers by setOptions. A missing or non-Integer tag never
        // counts as selected.
        boolean isSelected = textView.getTag() instanceof Integer && ((Integer) textView.getTag()) == index;
        textView.setTextColor(isSelected ? textColor : dimTextColor);
        textView.setNightTextColor(isSelected ? textColorNight : dimTextColorNight);
        textView.setSelected(isSelected);
    }

    public static int getItemHeight() {
        return ResourceUtil.getDimen(R.dimen.read_menu_item_line_height);
    }

    public void setOnOptionSelectListener(OnOptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置开关状态
     */
    public void setSwitchChecked(boolean isChecked) {
        // Created once and aligned to the right edge. This also installs the row's click listener,
        // replacing any listener set earlier by setArrowText.
        if (switchView == null) {
            switchView = new ReadSwitchView(getContext());
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            addView(switchView, lp);
            setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // The tap proposes the opposite state and reports it as 1 (on) or 0 (off). The
                    // switch flips only when the listener accepts, so with no listener the tap
                    // does nothing.
                    boolean newChecked = !switchView.isChecked();
                    int index = newChecked ? 1 : 0;
                    if (listener != null) {
                        if (listener.onOptionSelect(index)) {
                            switchView.setChecked(newChecked);
                        }
                    }
                }
            });
        }
        // Sets the state directly without notifying the listener, so code can sync the row without
        // triggering a callback.
        switchView.setChecked(isChecked);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Built once with the row's day and night text colors. With no horizontal gravity it sits
        // at the left, inside the padding.
        if (titleView == null) {
            titleView = new ThemeTextView(getContext());
            titleView.setTextColor(textColor);
            titleView.setNightTextColor(textColorNight);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(titleView, lp);
        }
        titleView.setText(title);
    }

    /**
     * 设置箭头文字
     */
    public void setArrowText(String secondTitle) {
        if (arrowTextView == null) {
            // A fixed-size icon on the right edge, tinted with the dim color in both day and night
            // mode.
            ThemeImageView arrow = new ThemeImageView(getContext());
            arrow.setImageResource(R.drawable.ic_arrow_right);
            arrow.setImageTintList(ColorStateList.valueOf(dimTextColor));
            arrow.setNightTintColor(dimTextColorNight);
            int arrowSize = AppConstants.DP_12;
            LayoutParams arrowLayoutParams = new LayoutParams(arrowSize, arrowSize);
            arrowLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            addView(arrow, arrowLayoutParams);
            arrowTextView = new ThemeTextView(getContext());
            arrowTextView.setTextColor(textColor);
            arrowTextView.setNightTextColor(textColorNight);
            arrowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // The right margin is the arrow width plus DP_4, so the text ends just left of the
            // icon instead of overlapping it.
            lp.rightMargin = AppConstants.DP_4 + arrowSize;
            addView(arrowTextView, lp);

            // Replaces any row click listener from setSwitchChecked. The whole row becomes the tap
            // target.
            setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (listener != null) {
                        // Always reports 0, and the return value is ignored because there is no
                        // state to update.
                        listener.onOptionSelect(0);
                    }
                }
            });
        }
        arrowTextView.setText(secondTitle);
    }

    /**
     * 设置选项
     */
    public void setOptions(int optionValue0, String option0, int optionValue1, String option1, int optionValue2, String option2, int currentValue) {
        // If any of the three views is missing, all three are built again along with a new
        // container.
        if (optionView0 == null || optionView1 == null || optionView2 == null) {
            int height = AppConstants.FLOAT_CARD_HEIGHT;
            ThemeLinearLayout container = new ThemeLinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            int maskBackgroundColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
            int maskBackgroundColorNight = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night);
            // 胶囊形状背景：圆角为高度的一半
            float capsuleRadius = height / 2f;
            Drawable capsuleBg = ImageHelper.createVerticalRoundRect(maskBackgroundColor, capsuleRadius, true, true);
            container.setBackground(capsuleBg);
            container.setNightBackground(ImageHelper.createVerticalRoundRect(maskBackgroundColorNight, capsuleRadius, true, true));
            // 添加点击事件处理
            OnClickListener optionClickListener = new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Tapping the option that is already selected sends no callback.
                    if (v.isSelected()) {
                        return;
                    }
                    // Reads the value stored by setOptions and falls back to 0 if the tag is not
                    // an Integer.
                    int optionValue = v.getTag() instanceof Integer ? (int) v.getTag() : 0;
                    // 通知监听器
                    if (listener != null && listener.onOptionSelect(optionValue)) {
                        // The highlight moves only after the listener accepts the new value.
                        updateSelection(optionValue);
                    }
                }
            };

            // 创建分隔线的颜色
            int dividerColor = ResourceUtil.getColor(R.color.DividedLine);
            int dividerColorNight = ResourceUtil.getColor(R.color.DividedLine_night);
            int optionsWidth = ResourceUtil.getDimen(R.dimen.dp_56);
            int dividerHeight = ResourceUtil.getDimen(R.dimen.dp_14);
            // 创建第一个选项文本框
            optionView0 = new ThemeTextView(getContext());
            optionView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            optionView0.setGravity(Gravity.CENTER);
            // This one params object is reused for all three options, so each gets the same fixed
            // width and the full container height.
            LinearLayout.LayoutParams option0LayoutParams = new LinearLayout.LayoutParams(optionsWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(optionView0, option0LayoutParams);
            // 第一个分隔线
            ThemeView divider0 = new ThemeView(getContext());
            divider0.setBackgroundColor(dividerColor);
            divider0.setNightBackgroundColor(dividerColorNight);
            LinearLayout.LayoutParams divider0LayoutParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.divider_line), dividerHeight);
            divider0LayoutParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(divider0, divider0LayoutParams);

            // 创建第二个选项文本框
            optionView1 = new ThemeTextView(getContext());
            optionView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            optionView1.setGravity(Gravity.CENTER);
            container.addView(optionView1, option0LayoutParams);
            // 第二个分隔线
            ThemeView divider1 = new ThemeView(getContext());
            divider1.setBackgroundColor(dividerColor);
            divider1.setNightBackgroundColor(dividerColorNight);
            // Reuses the first divider's params, so both dividers share the same thin width, the
            // same height and vertical centering.
            container.addView(divider1, divider0LayoutParams);

            // 创建第三个选项文本框
            optionView2 = new ThemeTextView(getContext());
            optionView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            optionView2.setGravity(Gravity.CENTER);
            container.addView(optionView2, option0LayoutParams);

            // 设置容器布局参数，垂直居中靠右
            LayoutParams containerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            containerLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            addView(container, containerLayoutParams);

            // 设置点击事件监听器
            optionView0.setOnClickListener(optionClickListener);
            optionView1.setOnClickListener(optionClickListener);
            optionView2.setOnClickListener(optionClickListener);
        }
        // 更新文本和索引值设置
        optionView0.setTag(optionValue0);
        optionView0.setText(option0);
        optionView1.setTag(optionValue1);
        optionView1.setText(option1);
        optionView2.setTag(optionValue2);
        optionView2.setText(option2);

        // 设置当前选中状态
        updateSelection(currentValue);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Writes the fixed item height into the caller's params object before passing it on, so
        // any height the parent asks for is replaced.
        int h = getItemHeight();
        if (params.height != h) {
            params.height = h;
        }
        super.setLayoutParams(params);
    }
}
