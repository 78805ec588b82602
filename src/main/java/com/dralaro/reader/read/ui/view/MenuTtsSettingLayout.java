/*
 * Bottom sheet for text-to-speech playback: speed bar, sleep timer, previous and next chapter,
 * play/pause, voice choice and exit. show() takes the presenter's skin, the engine, the controller
 * and a close listener. It builds the views once, then syncs colours, timer text, the play icon
 * and the chapter buttons with the controller. The voice and timing pickers are full-size hidden
 * children that open over the card; closeSubMenu() closes whichever is open. hide() closes them
 * and slides the card down. Only when a hide animation completes is the view set to GONE and
 * closeListener called.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.publish.ReadPresenter;

import com.dralaro.reader.read.ui.widget.ProgressView;
import com.dralaro.reader.read.ui.widget.ReadSkinThemeFrameLayout;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.ui.ImageHelper;

import tts.TtsController;

import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.ReadingUtil;
import reader.ad.SkinLoader;

import app.reader.chapter.ReadingThemeSkin;

import reader.ReadEngine;

/**
 * 功能: 听书菜单.
 */
public class MenuTtsSettingLayout extends ThemeFrameLayout {

    // region # Fields

    public ReadEngine readEngine;

    /**
     * Non-null once the views are built, so it also marks that initViews() has run.
     */
    public ReadSkinThemeFrameLayout menuLayout;

    /**
     * Positions 1 to 7 of the bar map to speeds through indexToSpeed().
     */
    public ProgressView speedBar;
    public TextView timingText;
    public TextView voiceText;
    public ImageView playPauseIcon;
    public ImageView preChapterIcon;
    public ImageView nextChapterIcon;

    public TtsController ttsController;
    public MenuTtsVoiceLayout voiceLayout;
    public MenuTtsTimingLayout timingLayout;

    /**
     * The presenter's content loader from the latest show(); updateProgressColors() reads it.
     */
    public SkinLoader skinLoader;

    /**
     * The last speed picked on the bar, which speedUpdateTask sends.
     */
    public float speed;
    /**
     * Whether playback was running when the current drag started; it is passed to updateSpeed with
     * the speed.
     */
    public boolean playing;

    /**
     * True while a hide animation runs. It is cleared when that animation ends or when another one
     * replaces it.
     */
    private boolean hiding;
    /**
     * The last started slide animation, kept so that the next show or hide can cancel it.
     */
    private ObjectAnimator visibilityAnimator;

    /**
     * Called once for each hide animation that completes.
     */
    public interface CloseListener {
        void onClose();
    }

    public CloseListener closeListener;

    /**
     * Debounced speed update. Each progress change removes any pending run and posts a new one 200
     * ms later, so a fast drag ends in a single call. Releasing the bar runs it at once.
     */
    public final Runnable speedUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (ttsController != null) {
                ttsController.updateSpeed(speed, playing);
            }
        }
    };

    // endregion

    // region # Constructors / Lifecycle

    public MenuTtsSettingLayout(Context context) {
        super(context);
        init(context);
    }

    public MenuTtsSettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuTtsSettingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuTtsSettingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Built once, on the first show(). It reads ttsController and skinLoader, so show() must
     * assign them first. The voice and timing sub-menus stay bound to the controller and skin of
     * that first show.
     */
    private void initViews() {
        if (menuLayout != null) {
            return;
        }

        // The backdrop, which is this view, hides the sheet when tapped.
        setOnClickListener(clickListener);
        LayoutInflater.from(getContext()).inflate(R.layout.read_menu_tts_setting, this);

        menuLayout = findViewById(R.id.tts_menu_layout);
        menuLayout.setClickable(true); // 拦截点击事件
        menuLayout.setSkin(skinLoader);

        // The voice picker is created hidden, bound to the card, controller and skin, and later
        // opened from the voice row.
        voiceLayout = new MenuTtsVoiceLayout(getContext());
        voiceLayout.bindTtsManager(menuLayout, ttsController, skinLoader);
        voiceLayout.setVisibility(GONE);
        // -1 is MATCH_PARENT in both directions, so each sub-menu covers this whole view.
        addView(voiceLayout, new ViewGroup.LayoutParams(-1, -1));

        timingLayout = new MenuTtsTimingLayout(getContext());
        timingLayout.bindTtsManager(menuLayout, ttsController, skinLoader);
        timingLayout.setVisibility(GONE);
        addView(timingLayout, new ViewGroup.LayoutParams(-1, -1));

        speedBar = findViewById(R.id.tts_speed_bar);
        // Seeded from the controller, so releasing the bar without moving it sends the current
        // speed.
        speed = ttsController.getSpeed();
        // Range 1 to 7, starting at the stored speed. For example, 1.25 starts at position 4, and
        // a speed outside the table starts at 7.
        speedBar.initWithLabel(1, 7, speedToIndex(ttsController.getSpeed()), new ProgressView.ProgressListener() {
            @Override
            public void onStopTrackingTouch(int progress) {
                speedBar.removeCallbacks(speedUpdateTask);
                speedUpdateTask.run();
            }

            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // For example, position 2 shows "0.75X" and position 3 shows "1.0X", because the
                // float is printed as it is.
                speed = indexToSpeed(progress);
                speedBar.setLabelText(speed + "X");
                speedBar.removeCallbacks(speedUpdateTask);
                speedBar.postDelayed(speedUpdateTask, 200);
            }

            @Override
            public void onStartTrackingTouch(int progress) {
                playing = ttsController.isPlaying();
            }
        });

        // 定时
        ViewGroup timingLayout = findViewById(R.id.tts_timing_layout);
        timingText = timingLayout.findViewById(R.id.tts_timing);
        timingLayout.setOnClickListener(clickListener);

        // 上章
        ViewGroup preChapterLayout = findViewById(R.id.tts_pre_chapter_layout);
        preChapterIcon = preChapterLayout.findViewById(R.id.tts_pre_chapter_icon);
        preChapterLayout.setOnClickListener(clickListener);

        // 下章
        ViewGroup nextChapterLayout = findViewById(R.id.tts_next_chapter_layout);
        nextChapterIcon = nextChapterLayout.findViewById(R.id.tts_next_chapter_icon);
        nextChapterLayout.setOnClickListener(clickListener);

        // 播放暂停
        ViewGroup playPauseLayout = findViewById(R.id.tts_play_pause_layout);
        playPauseIcon = playPauseLayout.findViewById(R.id.tts_play_pause);
        playPauseLayout.setOnClickListener(clickListener);

        // 声音
        ViewGroup voiceLayout = findViewById(R.id.tts_voice_layout);
        voiceText = voiceLayout.findViewById(R.id.tts_voice);
        // Set once at build time; updateVoiceText() refreshes it later.
        updateVoiceText();
        voiceLayout.setOnClickListener(clickListener);

        // 退出
        findViewById(R.id.tts_exit).setOnClickListener(clickListener);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        return super.setNightMode(isNightMode);
    }

    /**
     * Book id used for tracking, or 0 when no readEngine is set.
     */
    private int getBookId() {
        return readEngine == null ? 0 : readEngine.getBookId();
    }

    /**
     * Does nothing while the sheet is not visible; show() refreshes the chapter buttons itself.
     */
    public void refreshControls() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        updateChapterButtons();
    }

    private void updateChapterButtons() {
        // Previous is disabled on the first chapter and next on the last.
        preChapterIcon.setEnabled(!ttsController.isFirstChapter());
        nextChapterIcon.setEnabled(!ttsController.isLastChapter());
    }

    // 根据书籍主题同步播放条进度色
    private void updateProgressColors() {
        int backgroundColor;
        int trackColor;
        // A shown skin supplies both colours. Otherwise fixed resource colours are used, and the
        // track colour is picked by background: default first, then green, else brown.
        if (skinLoader != null && skinLoader.isSkinShown()) {
            ReadingThemeSkin skin = skinLoader.getSkin();
            backgroundColor = skin.floatContentCardLightColor;
            trackColor = skin.progressBarColor;
        } else {
            backgroundColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
            trackColor = ReadConfig.isDefaultBgColor()
                    ? ResourceUtil.getColor(R.color.Reading_Bg_DefaultProgressBar)
                    : ReadConfig.isGreenBg()
                    ? ResourceUtil.getColor(R.color.Reading_Bg_GreenProgressBar)
                    : ResourceUtil.getColor(R.color.Reading_Bg_BrownProgressBar);
        }
        speedBar.setTrackColors(trackColor, backgroundColor);
    }

    /**
     * Closes at most one sub-menu per call, checking voice before timing. Returns true if it
     * closed one and false if neither was open.
     */
    public boolean closeSubMenu() {
        if (voiceLayout != null && voiceLayout.getVisibility() == VISIBLE) {
            voiceLayout.hide();
            return true;
        }
        if (timingLayout != null && timingLayout.getVisibility() == VISIBLE) {
            timingLayout.hide();
            return true;
        }
        return false;
    }

    // endregion

    // region # Run

    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            if (v == MenuTtsSettingLayout.this) {
                hide();
            } else {
                int id = v.getId();
                if (id == R.id.tts_timing_layout) {
                    // This is the timing sub-menu field, not the row.
                    timingLayout.show();
                } else if (id == R.id.tts_pre_chapter_layout) {
                    ttsController.playPreviousChapter();
                    ReadingUtil.trackSettingClick(getBookId(), "TTS-上一章");
                } else if (id == R.id.tts_next_chapter_layout) {
                    ttsController.playNextChapter();
                    ReadingUtil.trackSettingClick(getBookId(), "TTS-下一章");
                } else if (id == R.id.tts_play_pause_layout) {
                    // The new state is the opposite of the one just read, and the icon is set
                    // before the controller call. For example, while playing, the icon changes to
                    // play and pause() runs.
                    boolean playing = !ttsController.isPlaying();
                    updatePlayPauseIcon(playing);
                    if (playing) {
                        ttsController.play();
                    } else {
                        ttsController.pause();
                    }
                } else if (id == R.id.tts_voice_layout) {
                    voiceLayout.show();
                } else if (id == R.id.tts_exit) {
                    // The sheet slides away after the controller exits; closeListener fires only
                    // when the slide completes.
                    ttsController.exit(true);
                    hide();
                    ReadingUtil.trackSettingClick(getBookId(), "TTS-退出语音朗读");
                }
            }
        }
    };

    // endregion

    // region # Public Methods

    public void hide() {
        // Prevents a second slide-out, and a second closeListener call, when the menu is already
        // hidden or hiding.
        if (getVisibility() == GONE || hiding) {
            return;
        }
        // Any open sub-menu is hidden along with the sheet.
        timingLayout.hide();
        voiceLayout.hide();
        animateVisibility(false);
    }

    public void show(@NonNull ReadPresenter presenter, @NonNull ReadEngine readEngine, @NonNull TtsController ttsController, CloseListener closeListener) {
        this.skinLoader = presenter.contentLoader;
        this.readEngine = readEngine;
        this.ttsController = ttsController;
        this.closeListener = closeListener;
        initViews();
        updateProgressColors();
        updateTimingText();
        updatePlayPauseIcon(this.ttsController.isPlaying());
        updateChapterButtons();
        // Set on every show, both on and off.
        menuLayout.setNightMode(ReadConfig.isNightMode());
        // Only in day mode with a skin shown does the exit button get a rounded background in the
        // skin's light card colour. Otherwise it keeps whatever background it already has,
        // possibly one set by an earlier show.
        if (!ReadConfig.isNightMode() && presenter.contentLoader != null && presenter.contentLoader.isSkinShown()) {
            findViewById(R.id.tts_exit).setBackground(ImageHelper.createRoundRect(presenter.contentLoader.getSkin().floatContentCardLightColor, AppConstants.DP_400));
        }
        animateVisibility(true);
    }

    public void updatePlayPauseIcon(boolean playing) {
        // Shows the pause icon while playing and the play icon while paused.
        playPauseIcon.setImageResource(playing ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
    }

    public void updateTimingText() {
        timingText.setText(ttsController.getTimingText());
    }

    public void updateVoiceText() {
        voiceText.setText(ttsController.getVoiceName());
    }

    // endregion

    // region # Private Methods

    private void animateVisibility(final boolean visible) {
        // hiding is cleared before cancel(), because cancel() also fires onAnimationEnd on the old
        // animator. With hiding false, that callback does not set GONE or call closeListener.
        hiding = false;
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
        }
        hiding = !visible;
        if (visible) {
            // 方便动画属性的获取
            setVisibility(VISIBLE);
        }

        int height = menuLayout.getHeight();
        if (height == 0) {
            // Before layout the height is 0, so the dp_200 dimension is used as the slide
            // distance.
            height = ResourceUtil.getDimen(R.dimen.dp_200);
        }

        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(menuLayout, "translationY",
                visible ? height : 0, visible ? 0 : height);
        translationAnimator.setDuration(200);
        translationAnimator.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Both checks are needed. A show animation ending must not hide the sheet, and a
                // hide cancelled by a later animation has already had hiding cleared.
                if (!visible && hiding) {
                    hiding = false;
                    setVisibility(GONE);
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
        });
        visibilityAnimator = translationAnimator;
        translationAnimator.start();
    }

    /**
     * Steps of 0.25 starting from 0.5 at position 1, so speed = 0.25 × index + 0.25. Any other
     * index, including 7, gives 2.
     */
    private float indexToSpeed(int index) {
        if (index == 1) {
            return 0.5f;
        }
        if (index == 2) {
            return 0.75f;
        }
        if (index == 3) {
            return 1f;
        }
        if (index == 4) {
            return 1.25f;
        }
        if (index == 5) {
            return 1.5f;
        }
        if (index == 6) {
            return 1.75f;
        }
        return 2f;
    }

    /**
     * Inverse of indexToSpeed() using exact comparison. These constants are exact binary
     * fractions, so an equal float matches. Any other speed, such as 1.1, gives 7.
     */
    private int speedToIndex(float speed) {
        if (speed == 0.5) {
            return 1;
        }
        if (speed == 0.75) {
            return 2;
        }
        if (speed == 1f) {
            return 3;
        }
        if (speed == 1.25) {
            return 4;
        }
        if (speed == 1.5) {
            return 5;
        }
        if (speed == 1.75) {
            return 6;
        }
        return 7;
    }
    // endregion
}
