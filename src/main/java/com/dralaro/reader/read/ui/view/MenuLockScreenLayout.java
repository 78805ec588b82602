/*
 * Slides a panel up from the bottom with four screen-light timeout choices, and fades the
 * more-settings panel out while it is open. show() inflates the views on first use and highlights
 * the option that matches ReadConfig.getScreenLightTime(). Choosing a new option saves it through
 * ReadConfig, has the screen-lock helper reset its timeout, restyles the options, refreshes the
 * more-settings entry and hides the panel. Tapping outside the content or on the close button only
 * hides it.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.publish.ReadPresenter;

import com.dralaro.reader.read.ui.widget.ReadSkinThemeLinearLayout;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.ScreenLockHelper;
import reader.ad.SkinLoader;

/**
 * Bottom panel for picking the screen-light timeout. bind() must run before show(), because the
 * views take skinLoader and hide() animates moreSettingLayout.
 */
public class MenuLockScreenLayout extends ThemeFrameLayout {
    /**
     * Null until the first show(). initViews uses it as the marker that the layout is already
     * inflated.
     */
    public ReadSkinThemeLinearLayout contentLayout;
    public TextView textSystem, textFive, textFifteen, textAlways;
    /**
     * Day and night colour pairs. The 80 colours style the selected option and the 40 colours
     * style the others.
     */
    public int textColor40, textColor40Night, textColor80, textColor80Night;

    /**
     * lockScreenController, moreSettingLayout and skinLoader are all set by bind() and are used
     * once the panel is shown or an option is clicked.
     */
    public ScreenLockHelper lockScreenController;
    public MenuMoreSettingLayout moreSettingLayout;
    public SkinLoader skinLoader;

    public MenuLockScreenLayout(Context context) {
        super(context);
        init(context);
    }

    public MenuLockScreenLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuLockScreenLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuLockScreenLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {}

    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View view) {
            // The outer layout only gets clicks that land outside contentLayout, because
            // contentLayout is made clickable in initViews and takes taps on the panel body
            // itself.
            if (view == MenuLockScreenLayout.this) {
                hide();
                return;
            }
            int id = view.getId();
            // 0 跟随系统，-1 常亮，其余为分钟数
            if (id == R.id.menu_lock_screen_close) {
                hide();
            } else if (id == R.id.menu_lock_screen_system) {
                applyLockOption(view, 0);
            } else if (id == R.id.menu_lock_screen_five) {
                applyLockOption(view, 5);
            } else if (id == R.id.menu_lock_screen_fifteen) {
                applyLockOption(view, 15);
            } else if (id == R.id.menu_lock_screen_always) {
                applyLockOption(view, -1);
            }
        }
    };

    private void applyLockOption(@NonNull View optionView, int timeoutValue) {
        // Picking the option that is already selected, or a value that
        // ReadConfig.setScreenLightTime rejects, just closes the panel and changes nothing else.
        if (optionView.isSelected() || !ReadConfig.setScreenLightTime(timeoutValue)) {
            hide();
            return;
        }
        // The timeout is reset only after the new value is saved, so the helper works from the new
        // setting.
        lockScreenController.resetScreenTimeout();
        updateSelection(optionView);
        // Keeps the more-settings panel's screen item in line with the new value before that panel
        // fades back in.
        moreSettingLayout.refreshScreenItem();
        hide();
    }

    private void initViews() {
        // Inflation and listener setup happen once. Later show() calls reuse the views.
        if (contentLayout != null) {
            return;
        }
        textColor40 = ResourceUtil.getColor(R.color.Reading_Text_40);
        textColor40Night = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        textColor80 = ResourceUtil.getColor(R.color.Reading_Text_80);
        textColor80Night = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        // Clicks on the outer layout itself go to the same listener, which treats them as a
        // dismiss.
        setOnClickListener(clickListener);
        LayoutInflater.from(getContext()).inflate(R.layout.read_menu_lock_screen_setting, this);
        contentLayout = (ReadSkinThemeLinearLayout) findViewById(R.id.menu_lock_screen_layout);
        contentLayout.setClickable(true);
        contentLayout.setSkin(skinLoader);
        ImageView close = contentLayout.findViewById(R.id.menu_lock_screen_close);
        close.setOnClickListener(clickListener);
        textSystem = contentLayout.findViewById(R.id.menu_lock_screen_system);
        textSystem.setOnClickListener(clickListener);
        textFive = contentLayout.findViewById(R.id.menu_lock_screen_five);
        textFive.setOnClickListener(clickListener);
        textFifteen = contentLayout.findViewById(R.id.menu_lock_screen_fifteen);
        textFifteen.setOnClickListener(clickListener);
        textAlways = contentLayout.findViewById(R.id.menu_lock_screen_always);
        textAlways.setOnClickListener(clickListener);
        if (ReadConfig.isNightMode()) {
            // Night mode is read once, at inflation. After that, option colours follow
            // isNightMode() each time they are restyled.
            contentLayout.setNightMode(true);
        }
    }

    private void animateVisibility(boolean show) {
        if (show) {
            // The panel becomes visible before the slide-in starts. When hiding, it stays visible
            // until the end listener sets it GONE.
            setVisibility(VISIBLE);
        }
        int height = contentLayout.getHeight();
        // Right after the first inflation the content has not been laid out and reports height 0,
        // so a computed menu height is used to slide from instead.
        if (height == 0) {
            height = FloatCardDrawables.getMenuHeight(4);
        }
        // Showing moves the content from one panel height below its place up to 0 over 200 ms.
        // Hiding reverses this.
        ObjectAnimator heightAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", show ? height : 0, show ? 0 : height);
        heightAnim.setDuration(200);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(moreSettingLayout, "alpha", show ? 1 : 0, show ? 0 : 1);
        alphaAnim.setDuration(100);
        if (show) {
            // On show the more-settings fade is delayed 100 ms, so it runs during the second half
            // of the slide. On hide it fades back in over the first 100 ms.
            alphaAnim.setStartDelay(100);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnim, alphaAnim);
        set.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    setVisibility(GONE);
                }
            }
        });
        set.start();
    }

    private void updateSelection(View selectedView) {
        // All four options are restyled, so at most one ends up selected and bold. A view that is
        // none of them leaves all four unselected.
        updateTextStyle(textSystem, textSystem == selectedView);
        updateTextStyle(textFive, textFive == selectedView);
        updateTextStyle(textFifteen, textFifteen == selectedView);
        updateTextStyle(textAlways, textAlways == selectedView);
    }

    private void updateTextStyle(TextView textView, boolean selected) {
        // A null view is skipped and left unchanged.
        if (textView == null) {
            return;
        }
        textView.setSelected(selected);
        int color;
        // Selected: the 80 colour for the current mode and fake bold. Unselected: the 40 colour
        // and regular weight.
        if (selected) {
            color = isNightMode() ? textColor80Night : textColor80;
            textView.getPaint().setFakeBoldText(true);
        } else {
            color = isNightMode() ? textColor40Night : textColor40;
            textView.getPaint().setFakeBoldText(false);
        }
        textView.setTextColor(color);
    }

    public void hide() {
        animateVisibility(false);
    }

    public void bind(@NonNull ReadPresenter presenter, MenuMoreSettingLayout settingLayout) {
        // The screen-lock helper comes from the presenter's view, and the skin loader is the
        // presenter's contentLoader.
        this.lockScreenController = presenter.getView().getScreenLockHelper();
        moreSettingLayout = settingLayout;
        skinLoader = presenter.contentLoader;
    }

    public void show() {
        initViews();
        int savedTime = ReadConfig.getScreenLightTime();
        // Maps the saved value to a view. -1 selects textAlways, 5 selects textFive, 15 selects
        // textFifteen, and any other value, including 0, selects textSystem. For example, a saved
        // 10 highlights the system option.
        updateSelection(savedTime == -1 ? textAlways : (savedTime == 5 ? textFive : (savedTime == 15 ? textFifteen : textSystem)));
        animateVisibility(true);
    }
}
