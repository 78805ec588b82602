/*
 * Slide-up settings menu for auto reading: showWithData stores the skin loader, controller and
 * close listener, builds the menu from its layout on first use, colours the speed bar and animates
 * the menu in from below. Tapping outside the menu, on this view itself, hides it, and the exit
 * button stops the controller before hiding. hide slides the menu down and, if that animation is
 * not interrupted, makes this view GONE and calls the close listener. The speed bar has seven
 * positions mapped to speeds by speedToIndex and indexToSpeed.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.publish.ReadPresenter;
import app.reading.helper.AutoReadController;
import app.ui.ImageHelper;
import com.dralaro.reader.read.ui.widget.ProgressView;
import com.dralaro.reader.read.ui.widget.ReadSkinThemeFrameLayout;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

/**
 * 自动阅读设置菜单
 */
public class MenuAutoReadSettingLayout extends ThemeFrameLayout {

    public ReadSkinThemeFrameLayout menuLayout;
    public SkinLoader skinLoader;
    public AutoReadController autoReadCallback;
    public ProgressView speedBar;
    public OnCloseListener closeListener;
    private ObjectAnimator menuAnimator;

    /**
     * Shared by this view and the exit button; menuLayout is made clickable in initMenu so taps on
     * the menu body are consumed there and do not reach this view's hide branch.
     */
    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            if (v == MenuAutoReadSettingLayout.this) {
                hide();
            } else if (v.getId() == R.id.auto_read_exit) {
                if (autoReadCallback != null) {
                    autoReadCallback.stop();
                }
                hide();
            }
        }
    };

    public MenuAutoReadSettingLayout(Context context) {
        super(context);
        setup(context);
    }

    public MenuAutoReadSettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MenuAutoReadSettingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public MenuAutoReadSettingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        // no op
    }

    /**
     * Builds the menu once; later calls return immediately because menuLayout is set, so
     * menuLayout.setSkin only ever receives the loader from the first showWithData call.
     */
    private void initMenu() {
        if (menuLayout != null) {
            return;
        }

        setOnClickListener(clickListener);
        LayoutInflater.from(getContext()).inflate(R.layout.read_menu_auto_read_setting, this);
        menuLayout = findViewById(R.id.auto_read_menu_layout);
        menuLayout.setClickable(true);
        menuLayout.setSkin(skinLoader);

        speedBar = findViewById(R.id.auto_read_speed_bar);
        // 1 0.5, 2 1, 3 1.5, 4 2, 5 2.5, 6 3, 7 4
        speedBar.initWithLabel(1, 7, speedToIndex(AutoReadController.getSpeed()), new ProgressView.ProgressListener() {
            @Override
            public void onStartTrackingTouch(int progress) {
                // no op
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // The label prints the float with an X, e.g. index 3 gives "1.5X" and index 2
                // gives "1.0X"; the new speed is pushed to the controller on every change.
                float speed = indexToSpeed(progress);
                speedBar.setLabelText(speed + "X");
                if (autoReadCallback != null) {
                    autoReadCallback.setSpeed(speed);
                }
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                // no op
            }
        });

        View exit = findViewById(R.id.auto_read_exit);
        exit.setOnClickListener(clickListener);


    }


    private void animateMenu(boolean show) {
        if (show) {
            setVisibility(VISIBLE);
        }
        // Before the first layout pass the height is 0, so dp_144 is used as the slide distance.
        int menuHeight = menuLayout.getHeight();
        if (menuHeight == 0) {
            menuHeight = ResourceUtil.getDimen(R.dimen.dp_144);
        }
        // Cancelling the running animation sets its canceled flag, so an interrupted hide cannot
        // make the view GONE or fire onClose after a new show has started.
        if (menuAnimator != null) {
            menuAnimator.cancel();
        }
        // Show slides from menuHeight to 0 and hide from 0 to menuHeight, always starting from
        // these fixed ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout, "translationY", show ? menuHeight : 0, show ? 0 : menuHeight);
        animator.setDuration(200);
        animator.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show && !canceled) {
                    setVisibility(GONE);
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
        });
        menuAnimator = animator;
        animator.start();
    }

    /**
     * Exact comparisons work because 0.5, 1.5 and 2.5 are exactly representable in binary; any
     * other speed, such as 4 or 1.2, maps to index 7.
     */
    private int speedToIndex(float speed) {
        if (speed == 0.5d) {
            return 1;
        } else if (speed == 1f) {
            return 2;
        } else if (speed == 1.5d) {
            return 3;
        } else if (speed == 2f) {
            return 4;
        } else if (speed == 2.5d) {
            return 5;
        } else if (speed == 3f) {
            return 6;
        } else {
            return 7;
        }
    }

    /**
     * Inverse of speedToIndex; any index outside 1 to 6 returns 4.
     */
    private float indexToSpeed(int index) {
        if (index == 1) {
            return 0.5f;
        } else if (index == 2) {
            return 1f;
        } else if (index == 3) {
            return 1.5f;
        } else if (index == 4) {
            return 2f;
        } else if (index == 5) {
            return 2.5f;
        } else if (index == 6) {
            return 3f;
        } else {
            return 4f;
        }
    }

    private void updateSpeedBarColor() {
        int progressColor;
        int bgColor;
        // A shown skin supplies both colours; otherwise the track background is fixed and the
        // progress colour follows the reading background: default, green, or brown for anything
        // else.
        if (skinLoader != null && skinLoader.isSkinShown()) {
            progressColor = skinLoader.getSkin().progressBarColor;
            bgColor = skinLoader.getSkin().floatContentCardLightColor;
        } else {
            bgColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
            if (ReadConfig.isDefaultBgColor()) {
                progressColor = ResourceUtil.getColor(R.color.Reading_Bg_DefaultProgressBar);
            } else if (ReadConfig.isGreenBg()) {
                progressColor = ResourceUtil.getColor(R.color.Reading_Bg_GreenProgressBar);
            } else {
                progressColor = ResourceUtil.getColor(R.color.Reading_Bg_BrownProgressBar);
            }
        }
        speedBar.setTrackColors(progressColor, bgColor);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        return super.setNightMode(isNightMode);
    }

    public void hide() {
        if (getVisibility() == GONE) {
            return;
        }

        animateMenu(false);
    }

    /**
     * Controller and listener are replaced on each call, so the latest caller receives speed
     * changes and onClose.
     */
    public void showWithData(@NonNull ReadPresenter presenter, @NonNull AutoReadController callback, OnCloseListener listener) {
        skinLoader = presenter.contentLoader;
        autoReadCallback = callback;
        closeListener = listener;
        initMenu();
        updateSpeedBarColor();
        menuLayout.setNightMode(ReadConfig.isNightMode());
        // Only by day with a skin shown is the exit button given a rounded background in the
        // skin's card colour; otherwise its background is left as it is.
        if (!ReadConfig.isNightMode() && presenter.contentLoader.isSkinShown()) {
            // 退出按钮的背景色使用皮肤色,需要刷新背景色
            View exitButton = findViewById(R.id.auto_read_exit);
            exitButton.setBackground(ImageHelper.createRoundRect(presenter.contentLoader.getSkin().floatContentCardLightColor, AppConstants.DP_400));
        }
        animateMenu(true);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
