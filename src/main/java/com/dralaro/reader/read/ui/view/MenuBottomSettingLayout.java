/*
 * Drives the reading screen's bottom settings panel: brightness, font size and typeface,
 * background color (with an optional skin entry), page-turn mode, and links to auto-read and
 * further settings. Each constructor calls initView to inflate the layout and attach two click
 * listeners. bind must then be called before the panel is used, because it supplies the presenter,
 * engine, callback and skin loader that the refresh methods read. User choices are written to
 * ReadConfig or ReadFontConfig, then pushed to the ReadEngine, the MenuBottomCallback and, for
 * brightness, the ReadingActivity window. While brightness follows the system, a ContentObserver
 * keeps the bar in step; it is unregistered on hide and on detach.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.publish.ReadPresenter;
import app.ui.DeviceUtil2;
import app.ui.ImageHelper;

import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.widget.ProgressView;
import com.dralaro.reader.read.ui.widget.ReadSkinThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.reader.widget.widget.CheckView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ReadEngine;
import reader.ad.ReadConfig;
import reader.ad.ReadFontConfig;
import reader.ad.ReadingUtil;
import reader.ad.SkinLoader;

/**
 * Settings panel whose selector marks are refreshed when night mode changes through the
 * setNightMode override.
 */
public class MenuBottomSettingLayout extends ReadSkinThemeFrameLayout {

    /**
     * Notifications to the host for changes the panel cannot apply to the page by itself.
     */
    public interface MenuBottomCallback {
        void onNightModeChanged(boolean isNight);

        /**
         * bgValue is the color that was applied, which is the skin's bgColor when the skin was
         * chosen. isSkin is true when the skin was switched on or off, and also when a plain color
         * was already stored but differs from the engine's current color.
         */
        void onBackgroundChanged(int bgValue, boolean isSkin);

        void onAutoReadClick();
    }

    /**
     * Null-checked before each use, so the panel still updates its own views when no engine is
     * bound.
     */
    public ReadEngine readEngine;
    public MenuBottomCallback callback;
    public ReadPresenter presenter;
    public SkinLoader skinTheme;
    /**
     * Copied from ReadConfig in initView. The color buttons pass these values to
     * applyBackgroundMode, and updateBgSelectors compares the stored color with green and brown,
     * showing the default mark for any other value.
     */
    public int defaultBgColor;
    public int greenBgColor;
    public int brownBgColor;

    public ThemeLinearLayout menuLayout;
    public ProgressView brightnessBar;
    public CheckView brightnessWithSystemCheck;
    public ViewGroup fontReduceLayout;
    public ThemeTextView fontReduceDesc;
    public ThemeImageView fontReduceIcon;
    public ViewGroup fontAddLayout;
    public ThemeTextView fontAddDesc;
    public ThemeImageView fontAddIcon;
    public TextView fontSizeText;
    public TextView typefaceText;

    /**
     * Stays null until showSkinBackgrounds builds the skin entry, so updateBgSelectors checks it
     * before use.
     */
    public ThemeImageView bgSkinSelect;
    public ThemeImageView bgDefaultSelect;
    public ThemeImageView bgGreenSelect;
    public ThemeImageView bgBrownSelect;
    public ThemeImageView bgNightSelect;

    public ThemeTextView scrollHorText;
    public ThemeImageView scrollHorSelect;
    public ThemeTextView scrollVerText;
    public ThemeImageView scrollVerSelect;

    public ThemeTextView nullTurnText;
    public ThemeImageView nullTurnSelect;

    public MenuFontLayout fontLayout;
    public MenuMoreSettingLayout moreSettingLayout;

    /**
     * Top of the brightness bar's range, used to turn progress into a 0..1 fraction and back: with
     * a maximum of 255, progress 128 is stored as 128/255 ≈ 0.502.
     */
    public int brightnessMax;
    /**
     * Created lazily by getBrightnessObserver; null means it was never created, so there is
     * nothing to unregister.
     */
    public ContentObserver brightnessObserver;
    // 在此时间之前忽略系统亮度变化的回调
    public long brightnessIgnoreUntil;

    /**
     * Field initializers such as the click listeners run right after super returns, so they
     * already exist when initView attaches them.
     */
    public MenuBottomSettingLayout(Context context) {
        super(context);
        initView(context);
    }

    public MenuBottomSettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuBottomSettingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuBottomSettingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * 资源绑定
     */
    public void bind(@NonNull ReadPresenter presenter, ReadEngine readEngine, MenuBottomCallback callback, @NonNull MenuFontLayout fontLayout, @NonNull MenuMoreSettingLayout moreSettingLayout, @NonNull MenuLockScreenLayout lockSetting) {
        // Both sub-layouts are bound with this panel as their parent. showSkinBackgrounds runs
        // before refreshAll so that bgSkinSelect already exists when refreshAll updates the
        // selector marks.
        this.presenter = presenter;
        this.readEngine = readEngine;
        this.callback = callback;
        this.fontLayout = fontLayout;
        fontLayout.bind(presenter, readEngine, this);
        this.moreSettingLayout = moreSettingLayout;
        moreSettingLayout.bind(readEngine, presenter, this, lockSetting);

        // The skin loader comes from the presenter. updateBgButtons and updateBgSelectors read it
        // without a null check, so it must be set before refreshAll runs.
        skinTheme = presenter.contentLoader;
        this.setSkinWithOption(skinTheme, false);
        // 检测皮肤背景显示逻辑
        showSkinBackgrounds();
        refreshAll();
    }

    /**
     * Color and turn-mode items use bgClickListener. The brightness check, font buttons, typeface,
     * auto-read and more-settings items use menuClickListener, which goes through ClickUtil's
     * quick-click guard.
     */
    private void initView(Context context) {
        defaultBgColor = ReadConfig.DEFAULT_BG_COLOR;
        greenBgColor = ReadConfig.GREEN_BG_COLOR;
        // brownBgColor holds the brown color. The brown button applies it and the brown selector
        // matches against it.
        brownBgColor = ReadConfig.BROWN_BG_COLOR;

        // Inflates with this view as the root, so the layout is attached directly under this
        // frame.
        LayoutInflater.from(context).inflate(R.layout.read_menu_bottom_setting, this);
        menuLayout = this.findViewById(R.id.menu_bottom_setting_layout);

        brightnessBar = menuLayout.findViewById(R.id.menu_bottom_setting_brightness);

        brightnessWithSystemCheck = menuLayout.findViewById(R.id.menu_bottom_setting_brightness_with_system);
        brightnessWithSystemCheck.setOnClickListener(menuClickListener);

        fontReduceLayout = menuLayout.findViewById(R.id.menu_bottom_setting_font_reduce);
        fontReduceLayout.setOnClickListener(menuClickListener);
        fontReduceDesc = fontReduceLayout.findViewById(R.id.menu_bottom_setting_font_reduce_desc);
        fontReduceIcon = fontReduceLayout.findViewById(R.id.menu_bottom_setting_font_reduce_icon);

        fontAddLayout = menuLayout.findViewById(R.id.menu_bottom_setting_font_add);
        fontAddLayout.setOnClickListener(menuClickListener);
        fontAddDesc = fontAddLayout.findViewById(R.id.menu_bottom_setting_font_add_desc);
        fontAddIcon = fontAddLayout.findViewById(R.id.menu_bottom_setting_font_add_icon);

        fontSizeText = menuLayout.findViewById(R.id.menu_bottom_setting_fontsize);

        // The typeface item is not kept in a field; updateBackgroundDrawables looks it up again by
        // id.
        menuLayout.findViewById(R.id.menu_bottom_setting_font_typeface_layout).setOnClickListener(menuClickListener);
        typefaceText = menuLayout.findViewById(R.id.menu_bottom_setting_font_typeface_tv);

        ViewGroup bgDefault = menuLayout.findViewById(R.id.menu_bottom_setting_bg_default);
        bgDefault.setOnClickListener(bgClickListener);
        bgDefaultSelect = bgDefault.findViewById(R.id.menu_bottom_setting_bg_default_select);
        ViewGroup bgGreen = menuLayout.findViewById(R.id.menu_bottom_setting_bg_green);
        bgGreen.setOnClickListener(bgClickListener);
        bgGreenSelect = bgGreen.findViewById(R.id.menu_bottom_setting_bg_green_select);
        ViewGroup bgBrown = menuLayout.findViewById(R.id.menu_bottom_setting_bg_brown);
        bgBrown.setOnClickListener(bgClickListener);
        bgBrownSelect = bgBrown.findViewById(R.id.menu_bottom_setting_bg_brown_select);
        ViewGroup bgNight = menuLayout.findViewById(R.id.menu_bottom_setting_bg_night);
        bgNight.setOnClickListener(bgClickListener);
        bgNightSelect = bgNight.findViewById(R.id.menu_bottom_setting_bg_night_select);

        ViewGroup scrollHor = menuLayout.findViewById(R.id.menu_bottom_setting_turnmode_scrollhor);
        scrollHor.setOnClickListener(bgClickListener);
        scrollHorText = scrollHor.findViewById(R.id.menu_bottom_setting_turnmode_scrollhor_tv);
        scrollHorSelect = scrollHor.findViewById(R.id.menu_bottom_setting_turnmode_scrollhor_select);

        ViewGroup scrollVer = menuLayout.findViewById(R.id.menu_bottom_setting_turnmode_scrollver);
        scrollVer.setOnClickListener(bgClickListener);
        scrollVerText = scrollVer.findViewById(R.id.menu_bottom_setting_turnmode_scrollver_tv);
        scrollVerSelect = scrollVer.findViewById(R.id.menu_bottom_setting_turnmode_scrollver_select);

        ViewGroup nullScroll = menuLayout.findViewById(R.id.menu_bottom_setting_turnmode_null);
        nullScroll.setOnClickListener(bgClickListener);
        nullTurnText = nullScroll.findViewById(R.id.menu_bottom_setting_turnmode_null_tv);
        nullTurnSelect = nullScroll.findViewById(R.id.menu_bottom_setting_turnmode_null_select);

        ViewGroup autoReadLayout = menuLayout.findViewById(R.id.menu_bottom_setting_auto_read_layout);
        autoReadLayout.setOnClickListener(menuClickListener);
        ViewGroup moreLayout = menuLayout.findViewById(R.id.menu_bottom_setting_more_setting_layout);
        moreLayout.setOnClickListener(menuClickListener);
    }

    /**
     * Brightness, progress colors, font, selectors, turn mode and color buttons are all rebuilt
     * from the stored configuration, so the panel reflects the saved settings rather than earlier
     * view state.
     */
    private void refreshAll() {
        // 亮度
        brightnessMax = DeviceUtil2.getMaxScreenBrightness();
        // The bar runs from 1 up to the device maximum; brightnessMax must be read first because
        // the listener divides by it.
        brightnessBar.initWithPagIcon(1, brightnessMax, 22, brightnessListener,
                "pag/reading/menu-icon-liangdu.pag",
                ResourceUtil.getColor(R.color.Reading_Text_80),
                ResourceUtil.getColor(R.color.Reading_Text_80_night));
        brightnessWithSystemCheck.setChecked(ReadConfig.isBrightnessWithSystem());

        // 进度条
        updateProgressColors();

        // 字体
        updateFontSizeState(ReadFontConfig.getFontSize());
        updateTypeface();
        // 背景色
        updateBgSelectors();
        updateTurnModeViews();
        updateBgButtons();
    }

    /**
     * 有背景皮肤时显示皮肤背景选项
     */
    private void showSkinBackgrounds() {
        // Without a skin the skin entry stays hidden and bgSkinSelect stays null.
        if (skinTheme == null || !skinTheme.hasSkin()) {
            return;
        }
        // Card backgrounds are recolored on every call while the skin is shown, before the
        // one-time setup guard below.
        if (skinTheme.isSkinShown()) {
            updateBackgroundDrawables();
        }

        final HorizontalScrollView scrollView = menuLayout.findViewById(R.id.menu_bottom_setting_bg_scrollview);
        // inited
        if (scrollView.getVisibility() == View.VISIBLE) {
            return;
        }
        scrollView.setVisibility(View.VISIBLE);

        ViewGroup bgRoot = menuLayout.findViewById(R.id.menu_bottom_setting_bg_root);
        ((ViewGroup) bgRoot.getParent()).removeView(bgRoot);
        // Wrap-content width lets the row grow wider than the screen so that it scrolls
        // horizontally.
        bgRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bgRoot.setPadding(0, 0, 0, 0);
        scrollView.addView(bgRoot);

        // The skin and the four color buttons get the same fixed width so that the widened row
        // scrolls evenly.
        int btnW = ResourceUtil.getDimen(R.dimen.dp_68);
        ViewGroup bgSkin = menuLayout.findViewById(R.id.menu_bottom_setting_bg_skin);
        bgSkin.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = bgSkin.getLayoutParams();
        lp.width = btnW;
        bgSkin.setLayoutParams(lp);
        ImageView skinBtn = bgSkin.findViewById(R.id.menu_bottom_setting_bg_skin_icon);
        skinBtn.setImageBitmap(skinTheme.getSkin().iconSkin);
        skinBtn.setOnClickListener(bgClickListener);
        ImageView skinTag = bgSkin.findViewById(R.id.menu_bottom_setting_bg_skin_tag_icon);
        skinTag.setImageBitmap(skinTheme.getSkin().iconTagSkin);
        bgSkinSelect = bgSkin.findViewById(R.id.menu_bottom_setting_bg_skin_select);

        setItemLayoutWidth(R.id.menu_bottom_setting_bg_default, false, btnW);
        setItemLayoutWidth(R.id.menu_bottom_setting_bg_green, false, btnW);
        setItemLayoutWidth(R.id.menu_bottom_setting_bg_brown, false, btnW);
        // Only the last button, night, gets the trailing margin.
        setItemLayoutWidth(R.id.menu_bottom_setting_bg_night, true, btnW);
    }

    /**
     * Gives an item a fixed width and clears its weight so LinearLayout does not stretch it. The
     * item's parent must be a LinearLayout, otherwise the cast fails.
     */
    private void setItemLayoutWidth(int viewId, boolean marginRight, int width) {
        ViewGroup layout = menuLayout.findViewById(viewId);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        lp.width = width;
        lp.weight = 0;
        if (marginRight) {
            lp.rightMargin = AppConstants.MENU_ITEM_MARGIN_RIGHT;
        }
        layout.setLayoutParams(lp);
    }

    /**
     * Uses the skin's card color while the skin is shown and the resource color otherwise, for the
     * font, typeface and turn-mode cards.
     */
    private void updateBackgroundDrawables() {
        int cardColor;
        if (skinTheme != null && skinTheme.isSkinShown()) {
            cardColor = skinTheme.getSkin().floatContentCardLightColor;
        } else {
            cardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        }
        // 字号加减按钮共用同一个背景
        GradientDrawable fontDrawable = ImageHelper.createVerticalRoundRect(cardColor, AppConstants.DP_20, true, true);
        fontReduceLayout.setBackground(fontDrawable);
        fontAddLayout.setBackground(fontDrawable);
        menuLayout.findViewById(R.id.menu_bottom_setting_font_typeface_layout)
                .setBackground(ImageHelper.createVerticalRoundRect(cardColor, AppConstants.DP_20, true, true));
        // 翻页模式按钮共用同一个背景
        GradientDrawable turnModeDrawable = ImageHelper.createVerticalRoundRect(cardColor, AppConstants.DP_20, true, true);
        menuLayout.findViewById(R.id.menu_bottom_setting_turnmode_scrollhor).setBackground(turnModeDrawable);
        menuLayout.findViewById(R.id.menu_bottom_setting_turnmode_scrollver).setBackground(turnModeDrawable);
        menuLayout.findViewById(R.id.menu_bottom_setting_turnmode_null).setBackground(turnModeDrawable);
    }

    /**
     * Only exact equality with the bounds disables a button. For example, at MIN_FONT_SIZE the
     * reduce item, its text and its icon are disabled while add stays enabled.
     */
    private void updateFontSizeState(int size) {
        fontSizeText.setText(String.valueOf(size));

        boolean minDisable = size == ReadFontConfig.MIN_FONT_SIZE;
        boolean maxDisable = size == ReadFontConfig.MAX_FONT_SIZE;
        fontReduceLayout.setEnabled(!minDisable);
        fontReduceDesc.setEnabled(!minDisable);
        fontReduceIcon.setEnabled(!minDisable);
        fontAddLayout.setEnabled(!maxDisable);
        fontAddDesc.setEnabled(!maxDisable);
        fontAddIcon.setEnabled(!maxDisable);
    }

    public void updateTypeface() {
        typefaceText.setTypeface(ReadFontConfig.getTypeface());
        typefaceText.setText(ReadFontConfig.getTypefaceName());
    }

    /**
     * Runs only in day mode; in night mode the color buttons and check drawables keep whatever was
     * set before.
     */
    private void updateBgButtons() {
        if (!ReadConfig.isNightMode()) {
            int radius = AppConstants.DP_20;
            int colorDefault, colorBrown, colorGreen;
            if (skinTheme.isSkinShown()) {
                // With the skin shown, the check box uses the skin's icons; otherwise passing null
                // returns it to its own drawables.
                brightnessWithSystemCheck.setCustomDrawables(skinTheme.getSkin().checkIcon, skinTheme.getSkin().checkedIcon);
                colorDefault = skinTheme.getSkin().btnDefaultColor;
                colorBrown = skinTheme.getSkin().btnBrownColor;
                colorGreen = skinTheme.getSkin().btnGreenColor;
            } else {
                brightnessWithSystemCheck.setCustomDrawables(null, null);
                colorDefault = ResourceUtil.getColor(R.color.Reading_Bg_Btn_ColorDefault);
                colorBrown = ResourceUtil.getColor(R.color.Reading_Bg_Btn_ColorBrown);
                colorGreen = ResourceUtil.getColor(R.color.Reading_Bg_Btn_ColorGreen);
            }
            ViewGroup bgDefault = menuLayout.findViewById(R.id.menu_bottom_setting_bg_default);
            bgDefault.setBackground(ImageHelper.createRoundRect(colorDefault, radius));
            ViewGroup bgGreen = menuLayout.findViewById(R.id.menu_bottom_setting_bg_green);
            bgGreen.setBackground(ImageHelper.createRoundRect(colorGreen, radius));
            ViewGroup bgBrown = menuLayout.findViewById(R.id.menu_bottom_setting_bg_brown);
            bgBrown.setBackground(ImageHelper.createRoundRect(colorBrown, radius));
        }
    }

    /**
     * Each of the three items is marked when ReadConfig's mode equals the number it is wired to in
     * bgClickListener (2, 3 and 1). If the stored mode is none of these, no item is marked.
     */
    private void updateTurnModeViews() {
        boolean isCheck;
        int colorNor = ResourceUtil.getColor(R.color.Reading_Text_40);
        int colorNorNight = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        int colorCheck = ResourceUtil.getColor(R.color.Reading_Text_80);
        int colorcheckNight = ResourceUtil.getColor(R.color.Reading_Text_80_night);

        isCheck = ReadConfig.getPageTurnMode() == 2;
        scrollHorText.setTextColor(isCheck ? colorCheck : colorNor);
        // Day and night text colors are both set so that the correct one shows after a theme
        // switch without running this method again.
        scrollHorText.setNightTextColor(isCheck ? colorcheckNight : colorNorNight);
        scrollHorSelect.setVisibility(isCheck ? VISIBLE : GONE);
        isCheck = ReadConfig.getPageTurnMode() == 3;
        scrollVerText.setTextColor(isCheck ? colorCheck : colorNor);
        scrollVerText.setNightTextColor(isCheck ? colorcheckNight : colorNorNight);
        scrollVerSelect.setVisibility(isCheck ? VISIBLE : GONE);
        isCheck = ReadConfig.getPageTurnMode() == 1;
        nullTurnText.setTextColor(isCheck ? colorCheck : colorNor);
        nullTurnText.setNightTextColor(isCheck ? colorcheckNight : colorNorNight);
        nullTurnSelect.setVisibility(isCheck ? VISIBLE : GONE);
    }

    /**
     * Picks the brightness bar's gradient. The skin's colors win while it is shown; otherwise it
     * uses default or green, and any other background falls through to the brown pair.
     */
    private void updateProgressColors() {
        int lightStart, lightEnd, baseLightColor;
        if (skinTheme != null && skinTheme.isSkinShown()) {
            lightStart = skinTheme.getSkin().lightStartColor;
            lightEnd = skinTheme.getSkin().lightEndColor;
            baseLightColor = skinTheme.getSkin().floatContentCardLightColor;
        } else {
            baseLightColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
            if (ReadConfig.isDefaultBgColor()) {
                lightStart = ResourceUtil.getColor(R.color.Reading_DefaultProgressBarLighting_start);
                lightEnd = ResourceUtil.getColor(R.color.Reading_DefaultProgressBarLighting_end);
            } else if (ReadConfig.isGreenBg()) {
                lightStart = ResourceUtil.getColor(R.color.Reading_GreenProgressBarLighting_start);
                lightEnd = ResourceUtil.getColor(R.color.Reading_GreenProgressBarLighting_end);
            } else {
                lightStart = ResourceUtil.getColor(R.color.Reading_BrownProgressBarLighting_start);
                lightEnd = ResourceUtil.getColor(R.color.Reading_BrownProgressBarLighting_end);
            }
        }
        brightnessBar.setGradientColors(lightStart, lightEnd, baseLightColor);
    }

    public final View.OnClickListener bgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click is tracked, whether or not it changed anything. Color clicks refresh the
            // selector marks only when applyBackgroundMode returns true.
            boolean change;
            int id = v.getId();
            if (id == R.id.menu_bottom_setting_bg_default) {
                change = applyBackgroundMode(defaultBgColor, false);
                if (change) {
                    updateBgSelectors();
                }

                ReadingUtil.trackSettingClick(getBookId(), "背景色-白");
            } else if (id == R.id.menu_bottom_setting_bg_green) {
                change = applyBackgroundMode(greenBgColor, false);
                if (change) {
                    updateBgSelectors();
                }

                ReadingUtil.trackSettingClick(getBookId(), "背景色-绿");
            } else if (id == R.id.menu_bottom_setting_bg_brown) {
                change = applyBackgroundMode(brownBgColor, false);
                if (change) {
                    updateBgSelectors();
                }

                ReadingUtil.trackSettingClick(getBookId(), "背景色-棕");
            } else if (id == R.id.menu_bottom_setting_bg_night) {
                // The night item ignores the result, which is false on every night path of
                // applyBackgroundMode.
                applyBackgroundMode(0, true);

                ReadingUtil.trackSettingClick(getBookId(), "背景色-黑");
            } else if (id == R.id.menu_bottom_setting_turnmode_scrollhor) {
                applyTurnMode(2);

                ReadingUtil.trackSettingClick(getBookId(), "左右滑动");
            } else if (id == R.id.menu_bottom_setting_turnmode_scrollver) {
                applyTurnMode(3);

                ReadingUtil.trackSettingClick(getBookId(), "竖排版");
            } else if (id == R.id.menu_bottom_setting_turnmode_null) {
                applyTurnMode(1);

                ReadingUtil.trackSettingClick(getBookId(), "无滑动");
            } else if (id == R.id.menu_bottom_setting_bg_skin_icon) {
                // DEFAULT_NIGHT_BG_COLOR serves as the marker that applyBackgroundMode reads as a
                // request for the skin background.
                change = applyBackgroundMode(ReadConfig.DEFAULT_NIGHT_BG_COLOR, false);
                if (change) {
                    updateBgSelectors();
                }

                ReadingUtil.trackSettingClick(getBookId(), "背景色-皮肤");
            }
        }
    };

    public final ClickUtil.OnAvoidQuickClickListener menuClickListener = new ClickUtil.OnAvoidQuickClickListener() {

        @Override
        public void onAvoidQuickClick(View v) {
            int id = v.getId();
            // The new state is the opposite of the box's current state, and ReadConfig is updated
            // before updateBrightnessObserver reads it.
            if (id == R.id.menu_bottom_setting_brightness_with_system) {
                boolean on = !brightnessWithSystemCheck.isChecked();
                boolean refreshProgress = true;
                if (on) {
                    ReadConfig.enableBrightnessWithSystem();
                    // With follow-system on, the reader is sent -1f instead of a stored fraction.
                    notifyReaderBrightness(-1f);
                    // Sets the window of about 300 ms, measured on the uptime clock so wall-clock
                    // changes do not affect it.
                    brightnessIgnoreUntil = SystemClock.elapsedRealtime() + 300L;
                    // Below Android R with automatic brightness on, the bar is not reset from the
                    // system value here; the observer is still registered below.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && DeviceUtil2.isAutoBrightness()) {
                        refreshProgress = false;
                    }
                } else {
                    // A negative stored value has no manual level saved, so the current system
                    // level is used. For example, system 100 with a maximum of 255 gives 100/255 ≈
                    // 0.392, which is stored and applied so the screen does not jump.
                    float brightness = ReadConfig.getBrightnessValue();
                    if (brightness < 0) {
                        brightness = (readSystemBrightness() + 0.0F) / brightnessMax;
                    }
                    ReadConfig.setBrightnessValue(brightness);
                    notifyReaderBrightness(brightness);
                }
                brightnessWithSystemCheck.setChecked(on);
                updateBrightnessObserver(refreshProgress);
            } else if (id == R.id.menu_bottom_setting_font_reduce) {
                // applyFontSize does nothing when ReadFontConfig rejects the size, for example at
                // a bound.
                applyFontSize(ReadFontConfig.getPrevFontSize());
            } else if (id == R.id.menu_bottom_setting_font_add) {
                applyFontSize(ReadFontConfig.getNextFontSize());
            } else if (id == R.id.menu_bottom_setting_font_typeface_layout) {
                fontLayout.show();
            } else if (id == R.id.menu_bottom_setting_auto_read_layout) {
                if (callback != null) {
                    callback.onAutoReadClick();
                }

                ReadingUtil.trackSettingClick(getBookId(), "自动阅读");
            } else if (id == R.id.menu_bottom_setting_more_setting_layout) {
                moreSettingLayout.show();
            }
        }
    };

    /**
     * Touching the bar saves the level and unchecks follow-system in the view.
     */
    public final ProgressView.ProgressListener brightnessListener = new ProgressView.ProgressListener() {
        @Override
        public void onStartTrackingTouch(int progress) {
            ReadConfig.setBrightnessValue((progress + 0.0F) / brightnessMax);
            brightnessWithSystemCheck.setChecked(false);
        }

        @Override
        public void onProgressChanged(int progress, boolean fromUser) {
            // The level is pushed live only for user drags, so setProgress calls from the observer
            // or from refreshes do not change the window.
            if (fromUser) {
                notifyReaderBrightness((progress + 0.0F) / brightnessMax);
            }
        }

        @Override
        public void onStopTrackingTouch(int progress) {
            ReadConfig.setBrightnessValue((progress + 0.0F) / brightnessMax);
        }
    };

    /**
     * Public entry that recomputes the bar position and re-syncs the observer.
     */
    public void updateBrightnessMode() {
        updateBrightnessObserver(true);
    }

    /**
     * Progress is either the raw system value or the stored fraction times the maximum, truncated:
     * 0.5 with a maximum of 255 gives 127.5, which becomes 127.
     */
    private void updateBrightnessObserver(boolean refreshProgress) {
        if (refreshProgress) {
            int progress = ReadConfig.isBrightnessWithSystem() ? readSystemBrightness() : (int) (ReadConfig.getBrightnessValue() * brightnessMax);
            brightnessBar.setProgress(progress);
        }
        // 跟随系统时监听系统亮度变化
        if (ReadConfig.isBrightnessWithSystem()) {
            // Unregistering before registering keeps repeated calls from adding the same observer
            // twice.
            getContext().getContentResolver().unregisterContentObserver(getBrightnessObserver());
            getContext().getContentResolver()
                    .registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, getBrightnessObserver());
        } else if (brightnessObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(getBrightnessObserver());
        }
    }

    /**
     * Creates the observer on first use. The no-argument Handler binds to the calling thread's
     * Looper, so onChange is delivered on that thread.
     */
    private ContentObserver getBrightnessObserver() {
        if (brightnessObserver == null) {
            brightnessObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Ignores changes while follow-system is off, and those inside the ignore
                    // window set when it was just switched on.
                    if (ReadConfig.isBrightnessWithSystem() && SystemClock.elapsedRealtime() > brightnessIgnoreUntil) {
                        brightnessBar.setProgress(readSystemBrightness());
                    }
                }
            };
        }
        return brightnessObserver;
    }

    private int readSystemBrightness() {
        return DeviceUtil2.getScreenBrightness();
    }

    /**
     * Applies the size only if ReadFontConfig accepts it; then the buttons are updated and the
     * engine gets the full text metrics for re-layout.
     */
    private void applyFontSize(int size) {
        if (ReadFontConfig.setFontSize(size)) {
            updateFontSizeState(size);
            if (readEngine != null) {
                readEngine.OnTextSizeChange(ReadFontConfig.getTextSizePx(), ReadFontConfig.getLineHeight(),
                        ReadFontConfig.getRowSpacingPx(), ReadFontConfig.getHorizontalPadding());
            }
        }
    }

    /**
     * Returns true only when a day-mode background was actually applied and the callback told;
     * callers then refresh the selectors. For example, with no skin and a default background,
     * clicking green makes ReadConfig.setBgColor(green) report a change, the gradient and buttons
     * are recolored, the callback receives (green, false), and the result is true.
     */
    private boolean applyBackgroundMode(int modeOrBgValue, boolean forceNight) {
        boolean showSkinChanged = false;
        // Asking for night while night is already on changes nothing.
        if (forceNight && ReadConfig.isNightMode()) {
            return false;
        }
        // Any day choice first leaves night mode, and wasNight records whether it did.
        if (!forceNight) {
            boolean wasNight = false;
            if (ReadConfig.isNightMode()) {
                wasNight = true;
                ReadConfig.setNightMode(false);
                if (readEngine != null) {
                    readEngine.setNightMode(false);
                }
                if (callback != null) {
                    callback.onNightModeChanged(false);
                }
                invalidate();
            }
            boolean isSkinMode = modeOrBgValue == ReadConfig.DEFAULT_NIGHT_BG_COLOR;
            if (skinTheme != null && skinTheme.hasSkin()) {
                if (skinTheme.isSkinShown() && isSkinMode) {
                    // The skin is already shown and night was not on, so nothing differs from the
                    // current state.
                    if (!wasNight) return false;
                    modeOrBgValue = skinTheme.getSkin().bgColor;
                } else if (isSkinMode) {
                    skinTheme.applySkin(true);
                    modeOrBgValue = skinTheme.getSkin().bgColor;
                    updateBackgroundDrawables();
                    showSkinChanged = true;
                } else if (!skinTheme.isSkinShown()) {
                    if (!ReadConfig.setBgColor(modeOrBgValue)) {
                        return false;
                    }
                } else {
                    skinTheme.applySkin(false);
                    ReadConfig.setBgColor(modeOrBgValue);
                    updateBackgroundDrawables();
                    showSkinChanged = true;
                }
            } else if (!ReadConfig.setBgColor(modeOrBgValue)) {
                if (readEngine == null || readEngine.getBgColor() == modeOrBgValue) {
                    return false;
                }
                if (callback != null) {
                    callback.onBackgroundChanged(modeOrBgValue, true);
                }
                return false;
            }
        } else {
            // Night is entered here and reported through the callback, but the result is false, so
            // the click handler does not refresh selectors.
            ReadConfig.setNightMode(true);
            if (readEngine != null) {
                readEngine.setNightMode(true);
            }
            if (callback != null) {
                callback.onNightModeChanged(true);
            }
            invalidate();
            return false;
        }
        // The day-mode color changed, so the gradient and the color buttons are recomputed for it.
        updateProgressColors();
        updateBgButtons();
        if (callback != null) {
            callback.onBackgroundChanged(modeOrBgValue, showSkinChanged);
        }
        invalidate();
        return true;
    }

    /**
     * Engine and marks are updated only when ReadConfig accepts the new mode.
     */
    private void applyTurnMode(int mode) {
        if (ReadConfig.setPageTurnMode(mode)) {
            if (readEngine != null) {
                readEngine.onPageTurnModeChange(mode);
            }
            updateTurnModeViews();
        }
    }

    /**
     * One mark at most: night wins; in day the skin mark wins while shown; otherwise green or
     * brown by exact color, and the default mark for anything else.
     */
    private void updateBgSelectors() {
        if (ReadConfig.isNightMode()) {
            bgNightSelect.setVisibility(VISIBLE);
            if (bgSkinSelect != null) {
                bgSkinSelect.setVisibility(INVISIBLE);
            }
            bgDefaultSelect.setVisibility(INVISIBLE);
            bgGreenSelect.setVisibility(INVISIBLE);
            bgBrownSelect.setVisibility(INVISIBLE);
        } else {
            bgNightSelect.setVisibility(INVISIBLE);
            if (bgSkinSelect != null) {
                if (skinTheme.isSkinShown()) {
                    bgSkinSelect.setVisibility(VISIBLE);
                    bgDefaultSelect.setVisibility(INVISIBLE);
                    bgGreenSelect.setVisibility(INVISIBLE);
                    bgBrownSelect.setVisibility(INVISIBLE);
                    return;
                } else {
                    bgSkinSelect.setVisibility(INVISIBLE);
                }
            }

            if (ReadConfig.getBgColor() == greenBgColor) {
                bgDefaultSelect.setVisibility(INVISIBLE);
                bgGreenSelect.setVisibility(VISIBLE);
                bgBrownSelect.setVisibility(INVISIBLE);
            } else if (ReadConfig.getBgColor() == brownBgColor) {
                bgDefaultSelect.setVisibility(INVISIBLE);
                bgGreenSelect.setVisibility(INVISIBLE);
                bgBrownSelect.setVisibility(VISIBLE);
            } else {
                bgDefaultSelect.setVisibility(VISIBLE);
                bgGreenSelect.setVisibility(INVISIBLE);
                bgBrownSelect.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * On a real change the marks follow the new mode, and a visible skin entry is dimmed to half
     * opacity at night.
     */
    @Override
    public boolean setNightMode(boolean isNight) {
        boolean isChanged = super.setNightMode(isNight);
        if (isChanged) {
            updateBgSelectors();
            ViewGroup bgSkin = menuLayout.findViewById(R.id.menu_bottom_setting_bg_skin);
            if (bgSkin.getVisibility() == View.VISIBLE) {
                bgSkin.setAlpha(isNight ? 0.5f : 1.0f);
            }
        }
        return isChanged;
    }

    /**
     * Hiding the panel while following system stops updates; only updateBrightnessObserver
     * registers the observer again.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 当隐藏时取消注册屏幕亮度同步监听
        if (ReadConfig.isBrightnessWithSystem() && visibility != VISIBLE) {
            getContext().getContentResolver().unregisterContentObserver(getBrightnessObserver());
        }
    }

    /**
     * The observer is unregistered on detach if it was ever created.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (brightnessObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(brightnessObserver);
        }
    }

    /**
     * Tracking falls back to book id 0 when no presenter is bound.
     */
    private int getBookId() {
        if (presenter == null) return 0;
        return presenter.bookId;
    }

    /**
     * The value reaches the window only when the presenter's view is attached and hosted by a
     * ReadingActivity; callers have already saved it to ReadConfig where they do so.
     */
    private void notifyReaderBrightness(float progress) {
        if (presenter != null && presenter.isViewAttached() && presenter.getView().getActivity() instanceof ReadingActivity) {
            ((ReadingActivity) presenter.getView().getActivity()).setScreenBrightness(progress);
        }
    }
}
