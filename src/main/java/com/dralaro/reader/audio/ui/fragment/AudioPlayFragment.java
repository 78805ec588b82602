/*
 * Builds an audiobook playback screen entirely in code: a cover animation, title, author and
 * chapter lines, a four-item function menu, a seek bar with time labels, a five-cell transport
 * row, two recommendation cards and a floating add-to-shelf button. Book, chapter list, current
 * chapterId and subscribeStatus live on mPresenter, and the fragment both reads and writes them.
 * Playback is started through startAudio, and player callbacks come back through playerListener.
 * That listener is attached in startAudio and onResume and removed in onPause. The loaded cover
 * feeds both the PAG animation images and a hue-based tint for the whole page.
 */
package com.dralaro.reader.audio.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import analytics.AnalyticsHelper;

import app.bookshelf.sync.BookShelfManager;

import ui.dialog.DialogCallback;

import app.api.AppConstants;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.dialog.DialogManager;

import app.fee.FeeHelper;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.login.LoginChecker;

import reader.audio.control.AudioItem;
import reader.audio.control.PlayerController;
import reader.audio.control.PlayerEvents;
import reader.audio.control.PlayerListener;

import app.audio.presenter.AudioPlayPresenter;

import push.PushManager;
import push.PushSwitchHelper;

import app.reading.helper.ReadingUiHelper;

import app.bookinfo.TextMeasureUtil;

import app.ui.BitmapUtil;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.NumberParser;

import com.dralaro.reader.audio.ui.view.AudioProgressView;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.sdk.pag.BKNPAGView;
import com.dralaro.reader.sdk.pag.PAGViewWithColor;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.holder.BookHorizontalItemView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.List;

import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGImage;

/**
 * 听书页
 */
public class AudioPlayFragment extends BaseFragment<AudioPlayPresenter> {

    public static final String BUNDLE_BOOK_NAME_KEY = "BUNDLE_BOOK_NAME";
    public static final String BUNDLE_BOOK_COVER_KEY = "BUNDLE_BOOK_COVER";
    public static final String AUTO_PLAY_KEY = "AUTO_PLAY";
    /**
     * Set in onCreateView and passed to FeeHelper.isRecentAction when request code 1 or 2 returns;
     * the result helps decide whether the book is added to the shelf automatically.
     */
    public long startTimeMillis;
    public BasePageView pageView;
    public FrameLayout rootLayout;
    public View maskView;
    public LinearLayout contentLayout;
    public BKNTextView ttsTimingText;
    public BKNTextView titleText;
    public BKNTextView authorText;
    public BKNTextView extraText;
    public AudioProgressView progressView;
    public BKNTextView currentTimeText;
    public BKNTextView totalTimeText;
    public LinearLayout speedLayout;
    public LinearLayout timingLayout;
    public LinearLayout catalogLayout;
    public LinearLayout moreLayout;
    public BKNImageView preButton;
    public BKNImageView nextButton;
    public FrameLayout playContainer;
    public BKNImageView playIcon;
    public BKNTextView preText;
    public BKNTextView nextText;
    public BKNPAGView loadingPagView;
    /**
     * Scratch layout params, reassigned to a new instance before each addView so every child keeps
     * its own params; frameParams below is used the same way.
     */
    public LinearLayout.LayoutParams linearParams;
    public FrameLayout.LayoutParams frameParams;
    public Drawable pauseDrawable;
    public Drawable playDrawable;
    public LinearLayout menuLayout;
    public PAGViewWithColor playPagView;
    /**
     * Colour replacement for the looping animation, keyed by layer name. It stays null until the
     * cover colour has been extracted, and while null the animation keeps its built-in colours.
     */
    public Pair<String, Integer>[] themeColors;
    public BookHorizontalItemView firstRecommendView;
    public BookHorizontalItemView secondRecommendView;
    public LinearLayout addShelfLayout;
    public BKNTextView addShelfText;
    public BKNImageView addShelfIcon;
    /**
     * Last position and duration reported by the player, in the units NumberParser.formatTime
     * receives. A totalDuration of 0 means no duration is known yet, which blocks seeking and the
     * 15-second skips.
     */
    public int currentProgress = 0;
    public int totalDuration = 0;
    public int itemWidth;
    public int smallSpacing;
    public int topPadding;
    /**
     * Page tint: it starts as a resource colour and is replaced by the cover-derived colour. It is
     * also passed to the timing, speed and more sheets so they match the page.
     */
    public int cardBgColor;
    public int coverWidth;
    public int coverHeight;
    public int textColorDark;
    public int textColorMid;
    public int textColorDim;
    public int textColorLight;
    /**
     * Keeps the last notification prompt so that buffering callbacks do not open a second prompt
     * while this one is still showing.
     */
    public DialogManager updateDialog;
    public BKNTextView speedText;
    /**
     * True while the user drags the seek bar. updateProgressDisplay ignores player updates during
     * the drag so the thumb is not pulled back.
     */
    public boolean isDragging = false;
    public boolean hasEntered = false;
    /**
     * Set by bindBookData. onEnterAnimationComplete checks it so that auto-play starts only after
     * the book data has been bound.
     */
    public boolean dataLoaded = false;
    /**
     * startPag plays once when playback starts and loopPag then repeats. isLoopPlaying records
     * that this switch has happened, so later plays go straight to the loop.
     */
    public PAGFile startPag;
    public PAGFile loopPag;
    public boolean isLoopPlaying = false;
    // 添加进度条拖动监听器
    public final AudioProgressView.OnProgressChangeListener progressListener = (progress, isDragging) -> {
        // The drag state is recorded first so that player progress updates are suppressed
        // mid-drag; progress is a 0–100 percent of the bar.
        this.isDragging = isDragging;
        // With no known duration the bar snaps back to 0 and no seek is sent.
        if (totalDuration == 0) {
            progressView.setProgress(0);
        } else {
            // Example: totalDuration 240 and progress 25 give 240*25/100 = 60 for the label; on
            // release the seek is sent as the fraction 0.25f.
            currentProgress = totalDuration * progress / 100;
            currentTimeText.setText(NumberParser.formatTime(currentProgress));
            // 如果用户停止拖动，则跳转到指定进度
            if (!isDragging) {
                PlayerController.setProgress(progress / 100f);
            }
        }
    };
    /**
     * Receives callbacks from PlayerController. Because it is registered in startAudio and
     * onResume and removed in onPause, these handlers run only while the page is in front. Most
     * forward to the UI helpers below; some also write back presenter state.
     */
    public final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onProgressUpdate(int currentPosition, int duration) {
            updateProgressDisplay(currentPosition, duration);
        }

        @Override
        public void onStateChanged() {
            // Refreshes the label under the timing icon with the controller's current title text;
            // onResume does the same after re-attaching.
            ttsTimingText.setText(PlayerController.getCurrentBookTitle());
        }

        @Override
        public void onPlayStateChanged(boolean isPlaying, boolean isLoading) {
            updatePlayState(isPlaying, isLoading);
        }

        @Override
        public void onBufferingChanged(int percent, boolean isBuffering) {
            // Acts only when buffering begins, and not while a prompt from showUpdateDialog is
            // still showing.
            if (isBuffering == false) {
                return;
            }
            if (updateDialog != null && updateDialog.isShowing()) {
                return;
            }
            // Non-VIP books only. subscribeStatus -1 starts a status check and skips this event; 0
            // opens the prompt; 1 opens it only when system notifications are off. The status is
            // written back by request code 36 and by the prompt's push switch callback.
            if (mPresenter.book != null && !mPresenter.book.isVipLevelBook()) {
                if (mPresenter.subscribeStatus == -1) {
                    mPresenter.checkSubscribeStatus();
                    return;
                }

                if (mPresenter.subscribeStatus == 0) {
                    showUpdateDialog();
                    return;
                }

                if (mPresenter.subscribeStatus == 1) {
                    // 未开启通知
                    if (!PushSwitchHelper.areNotificationsEnabled()) {
                        showUpdateDialog();
                    }
                }
            }
        }

        @Override
        public void onChapterChanged(int percent) {
            setProgressPosition(percent);
        }

        @Override
        public void onError() {
            // After a player error, playback of the whole book restarts from the presenter's data;
            // nothing happens before the book has loaded.
            if (mPresenter.book == null) {
                return;
            }
            PlayerController.startPlayback(mPresenter.bookId, mPresenter.book.title,
                    mPresenter.book.coverUrl, mPresenter.book.author,
                    mPresenter.chapters, mPresenter.isPaid);
        }

        @Override
        public void onAddedToShelf() {
            refreshAddShelfButton();
        }

        @Override
        public void onChapterIdChanged(int chapterId) {
            // Keeps the presenter's chapter in step with the player before resetProgressUi reads
            // it for the chapter name and the neighbour buttons.
            mPresenter.chapterId = chapterId;
            resetProgressUi();
        }

        @Override
        public void onPlaylistLoaded(List<AudioItem> chapters) {
            // Replaces the presenter's chapter list, so previous/next lookups use the player's
            // playlist.
            mPresenter.chapters = chapters;
            updateNavButtons();
        }

        @Override
        public void onFinished() {
            // Passes the listener itself, the object registered with PlayerController, to
            // PlayerEvents.notifyStopped.
            PlayerEvents.notifyStopped(this);
        }
    };

    /**
     * There are three visual states. Loading (not playing but loading) hides the play icon, runs
     * the loading animation and stops the cover animation. Playing shows the pause icon and starts
     * the cover animation. Idle shows the play icon and stops it. Playing while loading counts as
     * playing, and in both non-loading states the loading view is stopped and hidden.
     */
    private void updatePlayState(boolean isPlaying, boolean isLoading) {
        if (isPlaying == false && isLoading) {
            playIcon.setVisibility(View.INVISIBLE);
            loadingPagView.setVisibility(View.VISIBLE);
            loadingPagView.play();
            stopPagAnimation();
        } else {
            playIcon.setVisibility(View.VISIBLE);
            if (isPlaying) {
                playIcon.setImageDrawable(pauseDrawable);
                //播放动画
                playStartAnimation();
            } else {
                playIcon.setImageDrawable(playDrawable);
                //停止动画
                stopPagAnimation();
            }
            loadingPagView.stop();
            loadingPagView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Request code 35 logs and shows the current speed with an X suffix; for example, speed
        // 1.5 becomes the label "1.5X".
        if (requestCode == 35) {
            trackButtonClickEvent("倍速(" + PlayerController.getSpeed() + ")");
            speedText.setText(PlayerController.getSpeed() + "X");
        } else if (requestCode == 36) {
            if (data != null) {
                // Request code 36: a true AUDIO_UPDATE_NOTIFY extra sets status 1, and a false or
                // missing extra sets 0. A null intent leaves the status unchanged.
                int subscribeStatus = data.getBooleanExtra("AUDIO_UPDATE_NOTIFY", false) ? 1 : 0;
                mPresenter.subscribeStatus = subscribeStatus;
            }
        } else if (requestCode == 37) {
            if (data != null) {
                // Request code 37: -1 means no chapter came back. Any other id becomes the current
                // chapter and plays from its start.
                int selected = data.getIntExtra("chapterId", -1);
                if (selected != -1) {
                    mPresenter.chapterId = selected;
                    playFromBeginning();
                }
            }
        } else if (requestCode == 2 || requestCode == 1) {
            // Request codes 1 and 2 add the book only when it is not on the shelf yet,
            // FeeHelper.isRecentAction accepts this page's start time, and the book has loaded.
            // The chapter count is the playlist size, or 0 without a list. Only a return of 1 from
            // addBook refreshes the button.
            if (!BookShelfManager.isOnShelf(mPresenter.bookId) && FeeHelper.isRecentAction(mPresenter.bookId, startTimeMillis) && mPresenter.book != null) {
                int added = BookShelfManager.addBook(mPresenter.bookId, mPresenter.bookName, mPresenter.bookCoverUrl, mPresenter.chapters != null ? mPresenter.chapters.size() : 0, false, false, 2);
                if (added == 1) {
                    refreshAddShelfButton();
                }
            }
        }
    }

    public boolean isCurrentBook(int bookId) {
        return mPresenter.bookId == bookId;
    }

    /**
     * Switches the page view to its error state.
     */
    public void refreshPageView() {
        pageView.showError();
    }

    /**
     * Fills the views from mPresenter.book, which must be non-null here, and marks the data as
     * loaded for auto-play. The author line gets a trailing arrow only when an author id exists,
     * matching the click handler that opens that author's page. Each recommendation card is hidden
     * when its section is null.
     */
    public void bindBookData() {
        dataLoaded = true;
        pageView.setEmptyState(false);
        titleText.setText(mPresenter.book.title);
        authorText.setText(mPresenter.book.author);
        if (!TextUtils.isEmpty(mPresenter.book.authorId)) {
            Drawable arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, textColorMid);
            arrowDrawable.setBounds(0, 0, AppConstants.SPACE_SMALL, AppConstants.SPACE_SMALL);
            authorText.setCompoundDrawables(null, null, arrowDrawable, null);
        } else {
            authorText.setCompoundDrawables(null, null, null, null);
        }
        if (mPresenter.recommendSection != null) {
            firstRecommendView.setVisibility(View.VISIBLE);
            firstRecommendView.bindData(mPresenter.recommendSection, mPresenter);
        } else {
            firstRecommendView.setVisibility(View.GONE);
        }
        if (mPresenter.hotSection != null) {
            secondRecommendView.setVisibility(View.VISIBLE);
            secondRecommendView.bindData(mPresenter.hotSection, mPresenter);
        } else {
            secondRecommendView.setVisibility(View.GONE);
        }

        // Loads the cover at coverWidth by coverHeight in ARGB_8888; only the bitmap callback does
        // any work.
        ImageLoader.loadPathFull(mPresenter.book.coverUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // Puts the cover into image slot 0 of both animations, so the start and loop
                // stages show the same cover.
                PAGImage pagImage = PAGImage.FromBitmap(bitmap);
                startPag.replaceImage(0, pagImage);
                loopPag.replaceImage(0, pagImage);
                // Colour extraction is asynchronous, so its callback first checks that the view is
                // still attached.
                BitmapUtil.extractColor(mPresenter.book.coverUrl, bitmap, 2, bgColor -> {
                    if (mPresenter.isViewAttached() == false) {
                        return;
                    }
                    float[] hsv = new float[3];
                    // colorToHSL fills hue, saturation and lightness, and only the hue is kept.
                    // The background uses saturation 0.5 and lightness 0.92, the accent text and
                    // progress 0.25 and 0.4, and the play layer 0.38 and 0.82. Every derived
                    // colour therefore shares the cover's hue; a hue of 200 gives a pale blue
                    // background with a darker blue accent.
                    ColorUtils.colorToHSL(bgColor, hsv);
                    cardBgColor = ColorUtils.HSLToColor(new float[]{hsv[0], 0.5f, 0.92f});
                    rootLayout.setBackgroundColor(cardBgColor);
                    maskView.setBackgroundColor(cardBgColor);
                    firstRecommendView.setBackgroundColor(cardBgColor);
                    secondRecommendView.setBackgroundColor(cardBgColor);
                    firstRecommendView.setThemeColor(hsv);
                    secondRecommendView.setThemeColor(hsv);
                    int textColor = ColorUtils.HSLToColor(new float[]{hsv[0], 0.25f, 0.4f});
                    extraText.setTextColor(textColor);
                    progressView.setProgressColor(textColor);
                    // Replaces themeColors with a one-entry array for the color_play layer;
                    // playStartAnimation applies it each time the loop stage starts.
                    themeColors = new Pair[1];
                    themeColors[0] = Pair.create("color_play", ColorUtils.HSLToColor(new float[]{hsv[0], 0.38f, 0.82f}));
                });
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                // no-op
            }
        }, coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * sliderValue is the 0–1 start fraction: onEnterAnimationComplete passes playPosition/100 and
     * chapter changes pass 0. Nothing happens without a non-empty chapter list. The listener is
     * attached before updatePlayback, so callbacks from this start reach this page.
     */
    public void startAudio(float sliderValue) {
        if (mPresenter.chapters == null || mPresenter.chapters.size() == 0) {
            return;
        }
        // 设置监听器
        PlayerController.setListener(playerListener);
        // 开始播放
        PlayerController.updatePlayback(mPresenter.bookId, mPresenter.chapterId, sliderValue);
    }

    /**
     * Creates a new dialog on each call and keeps it in updateDialog. Only the confirm result
     * acts, and only for a logged-in user. With notifications on, the book's push switch is turned
     * on and the reported state becomes subscribeStatus 1 or 0, if the view is still attached.
     * With notifications off, the system notification settings open and subscribeStatus is left
     * alone.
     */
    public void showUpdateDialog() {
        updateDialog = ToastUtil.createDialogManager();
        updateDialog.setCallback(new DialogCallback() {
            @Override
            public void onClick(int resultCode, Object data) {
                if (resultCode != ToastUtil.RESULT_CONFIRM) {
                    return;
                }
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                if (PushSwitchHelper.areNotificationsEnabled()) {
                    PushSwitchHelper.setBookPushSwitch(true, mPresenter.bookId, new PushSwitchHelper.OnSwitchQueryListener() {
                        @Override
                        public void onSuccess(boolean isOpen) {
                            if (mPresenter.isViewAttached() == false) {
                                return;
                            }
                            mPresenter.subscribeStatus = isOpen ? 1 : 0;
                        }
                    });
                } else {
                    PushManager.openNotificationSettings(getContext());
                }
            }
        });
        updateDialog.showMessageDialogWithCancel(ResourceUtil.getString(R.string.audio_update_msg), ResourceUtil.getString(R.string.audio_update_title),
                ResourceUtil.getString(R.string.audio_update_cancel),
                ResourceUtil.getString(R.string.audio_update_confirm), true, true);
    }

    /**
     * Adds the cover animation, title, author and chapter lines to contentLayout; their add order
     * is their vertical order on screen. The animation spans the screen width with its height in a
     * 954:1080 ratio, so 1080 px gives 954 and 720 gives 636. It starts invisible at frame 0 of
     * startPag, with colour replacement prepared for later replaceColors calls.
     */
    private void initTitleViews() {
        int screenWidth = ScreenUtil.getScreenWidth();
        int coverViewHeight = screenWidth * 954 / 1080;
        int coverViewWidth = screenWidth;
        int bookNameHorizontalMargin = AppConstants.SPACE_PAGE;
        int marginTop = ResourceUtil.getDimen(R.dimen.dp_23);

        playPagView = new PAGViewWithColor(getContext());
        playPagView.setTag(R.id.key_for_picture_pag_view);
        playPagView.setVisibility(View.INVISIBLE);
        playPagView.prepareColorReplace();
        playPagView.setComposition(startPag);
        playPagView.setProgress(0);
        linearParams = new LinearLayout.LayoutParams(coverViewWidth, coverViewHeight);
        contentLayout.addView(playPagView, linearParams);

        titleText = new BKNTextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header2));
        titleText.setTextColor(textColorDark);
        titleText.setSingleLine();
        titleText.getPaint().setFakeBoldText(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = linearParams.rightMargin = bookNameHorizontalMargin;
        linearParams.topMargin = AppConstants.SPACE_CARD;
        contentLayout.addView(titleText, linearParams);

        authorText = new BKNTextView(getContext());
        authorText.setSingleLine();
        authorText.setEllipsize(TextUtils.TruncateAt.END);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        authorText.setTextColor(textColorMid);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = linearParams.rightMargin = bookNameHorizontalMargin;
        linearParams.topMargin = AppConstants.SPACE_TINY;
        contentLayout.addView(authorText, linearParams);

        extraText = new BKNTextView(getContext());
        extraText.setSingleLine();
        extraText.setEllipsize(TextUtils.TruncateAt.END);
        extraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        extraText.setTextColor(textColorDark);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = linearParams.rightMargin = bookNameHorizontalMargin;
        linearParams.topMargin = marginTop;
        contentLayout.addView(extraText, linearParams);
    }

    /**
     * Once the loop stage has been reached, loopPag repeats without end (repeat count -1) with the
     * theme colours. Otherwise startPag plays once and its end callback switches to loopPag, sets
     * isLoopPlaying and starts the loop. Theme colours are read at that moment, so colours
     * extracted in the meantime are still used.
     */
    private void playStartAnimation() {
        if (isLoopPlaying) {
            playPagView.setComposition(loopPag);
            playPagView.setRepeatCount(-1);
            if (themeColors != null) {
                playPagView.replaceColors(themeColors);
            }
        } else {
            playPagView.setComposition(startPag);
            playPagView.setRepeatCount(1);
            //开始动画结束后切换到循环动画
            playPagView.setOnAnimationEnd(new Runnable() {
                @Override
                public void run() {
                    isLoopPlaying = true;
                    playPagView.setComposition(loopPag);
                    playPagView.setRepeatCount(-1);
                    if (themeColors != null) {
                        playPagView.replaceColors(themeColors);
                    }
                    playPagView.play();
                }
            });
        }
        playPagView.play();
    }

    private void stopPagAnimation() {
        // Tolerates being called before playPagView exists and stops only a running animation.
        if (playPagView != null && playPagView.isPlaying()) {
            playPagView.stop();
        }
    }

    /**
     * The two recommendation cards go below the controls; bindBookData fills or hides them.
     */
    private void initRecommendViews() {
        firstRecommendView = new BookHorizontalItemView(getContext());
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = linearParams.rightMargin = AppConstants.SPACE_CARD;
        contentLayout.addView(firstRecommendView, linearParams);

        secondRecommendView = new BookHorizontalItemView(getContext());
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = linearParams.rightMargin = AppConstants.SPACE_CARD;
        contentLayout.addView(secondRecommendView, linearParams);
    }

    /**
     * The add-to-shelf pill is added to rootLayout rather than the scroll content, so it stays at
     * the top-right, below the status bar, while the page scrolls. It is added after the scroll
     * view, so it draws above it.
     */
    private void initAddShelfButton() {
        int containerHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        addShelfLayout = new LinearLayout(getContext());
        addShelfLayout.setOrientation(LinearLayout.HORIZONTAL);
        addShelfLayout.setGravity(Gravity.CENTER);
        addShelfLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius));
        int horizontalPadding = AppConstants.SPACE_SMALL;
        addShelfLayout.setPadding(horizontalPadding, 0, AppConstants.SPACE_MINI, 0);
        frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, containerHeight);
        frameParams.gravity = Gravity.RIGHT | Gravity.END;
        frameParams.rightMargin = AppConstants.SPACE_PAGE;
        frameParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + AppConstants.SPACE_SMALL;
        rootLayout.addView(addShelfLayout, frameParams);

        addShelfIcon = new BKNImageView(getContext());
        addShelfIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_jiashuqian, textColorDark));
        linearParams = new LinearLayout.LayoutParams(AppConstants.ICON_SIZE_TINY, AppConstants.ICON_SIZE_TINY);
        linearParams.rightMargin = AppConstants.SPACE_TINY;
        addShelfLayout.addView(addShelfIcon, linearParams);

        addShelfText = new BKNTextView(getContext());
        addShelfText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        addShelfText.setTextColor(textColorDark);
        addShelfText.setText(ResourceUtil.getString(R.string.read_menu_add_bookshelf));
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addShelfLayout.addView(addShelfText, linearParams);
    }

    /**
     * Shows the added or not-added look according to BookShelfManager, and in the added case also
     * calls PlayerController.setPlayCountIfValid. It runs on resume, when the player reports a
     * shelf add, and after an automatic add on return.
     */
    private void refreshAddShelfButton() {
        if (BookShelfManager.isOnShelf(mPresenter.bookId)) {
            addShelfText.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
            addShelfText.setTextColor(textColorLight);
            addShelfIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_yijiashuqian, textColorLight));
            PlayerController.setPlayCountIfValid(mPresenter.bookId, mPresenter.chapterId);
        } else {
            addShelfText.setText(ResourceUtil.getString(R.string.read_menu_add_bookshelf));
            addShelfText.setTextColor(textColorDark);
            addShelfIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_jiashuqian, textColorDark));
        }
    }

    /**
     * Needs every view from createContentView. Most handlers use
     * ClickUtil.OnAvoidQuickClickListener; the chapter buttons and play area use plain click
     * listeners.
     */
    private void bindClickListeners() {
        pageView.setRefreshListener(() -> mPresenter.loadPageData());
        addShelfLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The click is logged before any checks, so taps on a book already on the shelf
                // are counted too.
                trackButtonClickEvent("加入书架按钮");
                if (BookShelfManager.isOnShelf(mPresenter.bookId)) {
                    return;
                }
                if (mPresenter.book == null) {
                    return;
                }
                // Uses the book's own chapter count rather than the playlist size. A count of 0
                // shows a toast and adds nothing.
                int totalChapters = mPresenter.book.chapterNum;
                if (totalChapters == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }

                // A return of 1 counts as success and applies the same added look as
                // refreshAddShelfButton; any other value shows a failure toast.
                int added = BookShelfManager.addBook(mPresenter.bookId, mPresenter.bookName, mPresenter.bookCoverUrl, totalChapters, mPresenter.book.isVipLevelBook(), true, 2);
                if (added == 1) {
                    addShelfText.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
                    addShelfText.setTextColor(textColorLight);
                    addShelfIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_yijiashuqian, textColorLight));
                    PlayerController.setPlayCountIfValid(mPresenter.bookId, mPresenter.chapterId);
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.add_to_shelf_fail));
                }
            }
        });

        authorText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.book == null) {
                    return;
                }
                if (!TextUtils.isEmpty(mPresenter.book.authorId)) {
                    AppRouter.openUserHome(mPresenter.book.authorId);
                }
            }
        });

        timingLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                trackButtonClickEvent("定时关机");
                AppRouter.showAudioCountDown(cardBgColor);
            }
        });

        speedLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.showAudioSpeed(cardBgColor);
            }
        });

        catalogLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                trackButtonClickEvent("目录");
                if (mPresenter.book == null) {
                    return;
                }
                AppRouter.openAudioCatalogue(mPresenter.bookId, mPresenter.book.coverUrl, true);
            }
        });

        moreLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.book == null) {
                    return;
                }
                AppRouter.showAudioMore(cardBgColor, mPresenter.bookId, mPresenter.chapterId, mPresenter.book.coverUrl, mPresenter.book.author, mPresenter.book.title, mPresenter.book.isVipLevelBook(), getCurrentChapterName());
            }
        });

        preText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                //当前进度往前退15秒
                if (totalDuration > 0) {
                    // Both skips are ignored until a duration is known; -15 and 15 are passed to
                    // setPlayMode unchanged.
                    PlayerController.setPlayMode(-15);
                }
            }
        });

        nextText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                //当前进度往前进15秒
                if (totalDuration > 0) {
                    PlayerController.setPlayMode(15);
                }
            }
        });

        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative id means there is no previous chapter, or the current one is not in
                // the list, and the tap then does nothing; updateNavButtons also disables the
                // button in that case.
                int previousChapterId = getPreviousChapterIdValue();
                if (previousChapterId < 0) {
                    return;
                }
                mPresenter.chapterId = previousChapterId;
                playFromBeginning();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextChapterId = getNextChapterIdValue();
                if (nextChapterId < 0) {
                    return;
                }
                mPresenter.chapterId = nextChapterId;
                playFromBeginning();
            }
        });

        playContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play area and the cover animation both toggle playback.
                toggleAudioPlay();
            }
        });

        playPagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAudioPlay();
            }
        });
    }

    /**
     * When PlayerController.isChapterPurchasable reports true for the current book and chapter,
     * playback pauses. Otherwise the current chapter starts again from position 0 through
     * startAudio.
     */
    private void toggleAudioPlay() {
        if (PlayerController.isChapterPurchasable(mPresenter.bookId, mPresenter.chapterId)) {
            PlayerController.pausePlayback();
        } else {
            playFromBeginning();
        }
    }

    private void playFromBeginning() {
        startAudio(0.0f);
    }

    private void setProgressPosition(int bufferProgress) {
        // Feeds the buffered percentage to the seek bar's secondary track.
        progressView.setBufferProgress(bufferProgress);
    }

    /**
     * Skipped while the user drags. Both skip labels are dimmed to 0.4 alpha while the duration is
     * 0 or less. The bar percent is position*100/duration, so 30 of 120 gives 25. A zero position
     * or duration gives 0, which also avoids dividing by zero.
     */
    private void updateProgressDisplay(int currentPosition, int duration) {
        if (isDragging) {
            return;
        }
        currentProgress = currentPosition;
        totalDuration = duration;
        nextText.setAlpha(duration > 0 ? 1f : 0.4f);
        preText.setAlpha(totalDuration <= 0 ? 0.4f : 1f);
        currentTimeText.setText(NumberParser.formatTime(currentPosition));
        totalTimeText.setText(NumberParser.formatTime(duration));
        progressView.setProgress(currentPosition != 0 && duration != 0 ? currentPosition * 100 / duration : 0);
    }

    /**
     * Returns early until the control views exist. It then puts the chapter title on the extra
     * line and zeroes the position, duration and both tracks, so seeks and skips stay blocked
     * until the player reports a new duration.
     */
    public void resetProgressUi() {
        if (preButton == null) {
            return;
        }
        extraText.setText(getCurrentChapterName());
        progressView.setBufferProgress(0);
        progressView.setProgress(0);
        currentProgress = 0;
        currentTimeText.setText(NumberParser.formatTime(0));
        totalDuration = 0;
        nextText.setAlpha(0.4f);
        preText.setAlpha(0.4f);
        totalTimeText.setText(NumberParser.formatTime(0));
        updateNavButtons();
    }

    private void trackButtonClickEvent(String buttonName) {
        // Logs under bookRead_audioFunctionClick with the book id and the given button name.
        AnalyticsHelper.track("bookRead_audioFunctionClick", "bookId", mPresenter.bookId, "buttonName", buttonName);
    }

    /**
     * Confirm logs the tap, adds the book with the playlist size as chapter count (0 without a
     * list) and closes the page whatever addBook returns. Result code 12 closes the page without
     * adding. Any other result keeps the page open.
     */
    private void showAddShelfDialog() {
        ReadingUiHelper.showDialogWithButtons("", ResourceUtil.getString(R.string.read_add_bookshelf_tips), R.array.btn_addbookshelf_cancel, new DialogCallback() {
            @Override
            public void onClick(int resultCode, Object data) {
                if (resultCode == ToastUtil.RESULT_CONFIRM) {
                    trackButtonClickEvent("弹窗-加书架");
                    BookShelfManager.addBook(mPresenter.bookId, mPresenter.bookName, mPresenter.bookCoverUrl, mPresenter.chapters != null ? mPresenter.chapters.size() : 0, mPresenter.book != null && mPresenter.book.isVipLevelBook(), true, 2);
                    finish();
                } else if (resultCode == 12) {
                    finish();
                }
            }
        });
    }

    /**
     * Returns the title of the list entry whose id equals the current chapter, or "" when there is
     * no list or no match.
     */
    private String getCurrentChapterName() {
        if (mPresenter.chapters == null) {
            return "";
        }
        for (int i = 0; i < mPresenter.chapters.size(); i++) {
            if (mPresenter.chapters.get(i).chapterId == mPresenter.chapterId) {
                return mPresenter.chapters.get(i).title;
            }
        }
        return "";
    }

    /**
     * Returns the id that follows the current one in list order. It returns -1 when there is no
     * list, no match, or the current chapter is last. For example, ids [11, 12, 13] with current
     * 12 give 13, and with current 13 give -1.
     */
    private int getNextChapterIdValue() {
        if (mPresenter.chapters == null) {
            return -1;
        }
        for (int i = 0; i < mPresenter.chapters.size(); i++) {
            if (mPresenter.chapters.get(i).chapterId == mPresenter.chapterId) {
                // 检查是否是最后一章
                if (i < mPresenter.chapters.size() - 1) {
                    return mPresenter.chapters.get(i + 1).chapterId;
                }
            }
        }
        return -1;
    }

    /**
     * Both buttons are disabled and dimmed to 0.4 alpha when the list is missing or the current id
     * is absent. With ids [11, 12, 13] and current 11, only next is enabled.
     */
    private void updateNavButtons() {
        boolean hasPrev = false;
        boolean hasNext = false;
        if (mPresenter.chapters != null) {
            for (int i = 0; i < mPresenter.chapters.size(); i++) {
                if (mPresenter.chapters.get(i).chapterId == mPresenter.chapterId) {
                    hasPrev = i > 0;
                    hasNext = i < mPresenter.chapters.size() - 1;
                    break;
                }
            }
        }
        preButton.setEnabled(hasPrev);
        preButton.setAlpha(hasPrev ? 1f : 0.4f);
        nextButton.setEnabled(hasNext);
        nextButton.setAlpha(hasNext ? 1f : 0.4f);
    }

    /**
     * Mirror of getNextChapterIdValue: ids [11, 12, 13] with current 12 give 11, and with current
     * 11 give -1.
     */
    private int getPreviousChapterIdValue() {
        if (mPresenter.chapters == null) {
            return -1;
        }
        for (int i = 0; i < mPresenter.chapters.size(); i++) {
            if (mPresenter.chapters.get(i).chapterId == mPresenter.chapterId) {
                // 检查是否是第一章
                if (i > 0) {
                    return mPresenter.chapters.get(i - 1).chapterId;
                }
            }
        }
        return -1;
    }

    /**
     * Builds three rows below the title block: a four-item menu, the seek row and the five-cell
     * transport row. itemWidth is a fifth of the screen width, so each transport cell is 216 px on
     * a 1080 px screen.
     */
    private void initControlViews() {
        playDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_media_play, textColorDark);
        pauseDrawable = ImageHelper.loadTintedVectorDrawable(R.drawable.ic_media_pause, textColorDark);
        int distance_13 = ResourceUtil.getDimen(R.dimen.dp_13);
        int distance_21 = ResourceUtil.getDimen(R.dimen.dp_21);
        int iconSmallSize = ResourceUtil.getDimen(R.dimen.dp_44);
        int playItemHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        int textSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal5);
        int paddingWidth = AppConstants.SPACE_MINI;
        // Both time labels get a fixed width measured from the sample "88:88" plus padding. The
        // weighted seek bar between them therefore keeps its length as the digits change.
        int textWidth = TextMeasureUtil.measureTextWidth("88:88", textSize, false) + paddingWidth;

        menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.CENTER);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppConstants.SPACE_MENU_TOP;
        contentLayout.addView(menuLayout, linearParams);

        // createControlItem appends to menuLayout, so these calls fix the menu order and must come
        // after menuLayout exists.
        timingLayout = createControlItem(R.drawable.ic_timing, ResourceUtil.getString(R.string.tts_timing));
        speedLayout = createControlItem(R.drawable.ic_speed, PlayerController.getSpeed() + "X");
        catalogLayout = createControlItem(R.drawable.ic_cata, ResourceUtil.getString(R.string.read_menu_catalogue));
        moreLayout = createControlItem(R.drawable.ic_more, ResourceUtil.getString(R.string.more));

        LinearLayout progressLayout = new LinearLayout(getContext());
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setPadding(distance_21, 0, distance_21, 0);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = distance_13;
        contentLayout.addView(progressLayout, linearParams);

        currentTimeText = new BKNTextView(getContext());
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        currentTimeText.setTextColor(textColorDark);
        currentTimeText.setText(NumberParser.formatTime(0));
        linearParams = new LinearLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        progressLayout.addView(currentTimeText, linearParams);

        progressView = new AudioProgressView(getContext());
        // playPosition is treated here as a 0–100 percent, the same scale that startAudio receives
        // after division by 100.
        progressView.setProgress(mPresenter.playPosition);
        progressView.setBufferProgress(0);
        progressView.setOnProgressListener(progressListener);
        linearParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        linearParams.weight = 1;
        progressLayout.addView(progressView, linearParams);

        totalTimeText = new BKNTextView(getContext());
        totalTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        totalTimeText.setTextColor(textColorDark);
        totalTimeText.setGravity(Gravity.END);
        totalTimeText.setText(NumberParser.formatTime(0));
        linearParams = new LinearLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        progressLayout.addView(totalTimeText, linearParams);

        LinearLayout controlLayout = new LinearLayout(getContext());
        controlLayout.setOrientation(LinearLayout.HORIZONTAL);
        controlLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, playItemHeight);
        linearParams.topMargin = distance_13;
        linearParams.bottomMargin = AppConstants.SPACE_TINY;
        contentLayout.addView(controlLayout, linearParams);

        preText = new BKNTextView(getContext());
        preText.setGravity(Gravity.CENTER);
        preText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN13));
        preText.setTextColor(textColorDark);
        preText.setText(ResourceUtil.getString(R.string.pre_15_second));
        FontUtil.applyFont(preText);
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        controlLayout.addView(preText, linearParams);

        // Padding centres each icon in its cell: (cell size minus icon size) / 2 on each axis. For
        // example, a 216 px cell with a 72 px icon gets 72 px on each side.
        int smallPaddingHorizontal = (itemWidth - AppConstants.ICON_SIZE_CONTROL) / 2;
        int smallPaddingVertical = (playItemHeight - AppConstants.ICON_SIZE_CONTROL) / 2;
        preButton = new BKNImageView(getContext());
        preButton.setPadding(smallPaddingHorizontal, smallPaddingVertical, smallPaddingHorizontal, smallPaddingVertical);
        preButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_media_pre, textColorDark));
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        controlLayout.addView(preButton, linearParams);

        int mainPaddingHorizontal = (itemWidth - iconSmallSize) / 2;
        int mainPaddingVertical = (playItemHeight - iconSmallSize) / 2;
        playContainer = new FrameLayout(getContext());
        playContainer.setPadding(mainPaddingHorizontal, mainPaddingVertical, mainPaddingHorizontal, mainPaddingVertical);
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        controlLayout.addView(playContainer, linearParams);

        // The loading animation and the play icon share playContainer, and updatePlayState shows
        // one or the other. While shown, the loading animation repeats without end.
        loadingPagView = new BKNPAGView(getContext());
        loadingPagView.showWhenAttached(true);
        PAGFile loadingPagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/audio/audio_loading.pag");
        loadingPagView.setComposition(loadingPagFile);
        loadingPagView.setRepeatCount(-1);
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playContainer.addView(loadingPagView, frameParams);

        playIcon = new BKNImageView(getContext());
        playIcon.setImageDrawable(playDrawable);
        playContainer.addView(playIcon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        nextButton = new BKNImageView(getContext());
        nextButton.setPadding(smallPaddingHorizontal, smallPaddingVertical, smallPaddingHorizontal, smallPaddingVertical);
        nextButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_media_next, textColorDark));
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        controlLayout.addView(nextButton, linearParams);

        nextText = new BKNTextView(getContext());
        nextText.setGravity(Gravity.CENTER);
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN13));
        nextText.setTextColor(textColorDark);
        nextText.setText(ResourceUtil.getString(R.string.next_15_second));
        FontUtil.applyFont(nextText);
        linearParams = new LinearLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        controlLayout.addView(nextText, linearParams);
    }

    /**
     * Each item is a quarter of the screen wide, with the icon above the label, both in
     * textColorDim. The label view is kept when its text equals the timing string (ttsTimingText)
     * or contains "X" (speedText). onResultReceived updates speedText after a speed change.
     */
    private LinearLayout createControlItem(int iconRes, String text) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(0, topPadding, 0, smallSpacing);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        linearParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth() / 4, LayoutParams.WRAP_CONTENT);
        menuLayout.addView(layout, linearParams);
        AppCompatImageView imageView = new BKNImageView(getContext());
        imageView.setImageDrawable(ImageUtil.getVectorDrawable(iconRes, textColorDim));
        linearParams = new LinearLayout.LayoutParams(AppConstants.ICON_SIZE_MENU, AppConstants.ICON_SIZE_MENU);
        layout.addView(imageView, linearParams);
        BKNTextView textView = new BKNTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        textView.setTextColor(textColorDim);
        textView.setText(text);
        linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = smallSpacing;
        layout.addView(textView, linearParams);
        if (TextUtils.equals(text, ResourceUtil.getString(R.string.tts_timing))) {
            ttsTimingText = textView;
        } else if (text.contains("X")) {
            speedText = textView;
        }
        return layout;
    }

    @Override
    public void onEnterAnimationComplete() {
        // Auto-play starts here only if bindBookData has already run. playPosition is a 0–100
        // percent, so 40 starts playback at 0.4f.
        super.onEnterAnimationComplete();
        hasEntered = true;
        if (mPresenter.autoPlay && dataLoaded) {
            startAudio(mPresenter.playPosition / 100.0f);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1016 shows a toast, releases the player and closes the page, then returns true
        // without calling the base class. Every other message goes to super.
        boolean handled = false;
        switch (msg.what) {
            case 1016:
                ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.order_ad_not_support));
                PlayerController.release();
                finish();
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.handleMessage(msg);
    }

    @Override
    public boolean onBackPress() {
        // Returning false lets normal back handling run when the book is on the shelf. Otherwise
        // the add-to-shelf dialog decides whether the page closes, and returning true consumes the
        // press.
        if (BookShelfManager.isOnShelf(mPresenter.bookId)) {
            return false;
        }
        showAddShelfDialog();
        return true;
    }

    @Override
    public String getPageName() {
        return "听书页";
    }

    @Override
    public String getSubtitle() {
        return "bookRead_audioShow";
    }

    @Override
    public JSONObject getPageKeys() {
        // Reports the book and chapter ids as strings; chapterId includes any change made since
        // the page opened.
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId), "chapterId",
                String.valueOf(mPresenter.chapterId));
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public void onPause() {
        // Removing the listener stops player callbacks from updating this page while it is paused;
        // onResume attaches it again.
        super.onPause();
        stopPagAnimation();
        PlayerController.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAddShelfButton();
        // This runs only when the controller reports this book as valid; otherwise the play button
        // simply shows idle.
        if (PlayerController.isBookValid(mPresenter.bookId)) {
            boolean chpChange = false;
            int chapterId = PlayerController.getChapterProgress(mPresenter.bookId);
            if (chapterId != mPresenter.chapterId) {
                chpChange = true;
            }
            // hasChapterSpecified is consumed once: that resume keeps the presenter's chapter and
            // clears the flag, and later resumes adopt the player's chapter. chpChange is computed
            // before this step, so a mismatch still resets the progress UI.
            if (mPresenter.hasChapterSpecified) {
                mPresenter.hasChapterSpecified = false;
            } else {
                mPresenter.chapterId = chapterId;
            }
            if (chpChange) {
                //章节切换，需要更新进度条
                resetProgressUi();
            }
            if (PlayerController.isAutoPlayEnabled()) {
                setProgressPosition(PlayerController.getBufferedPercent());
                // The play and loading states come from isChapterPurchasable and
                // isChapterAvailable for the current chapter, and are passed to updatePlayState as
                // they are.
                boolean isPlaying = PlayerController.isChapterPurchasable(mPresenter.bookId, mPresenter.chapterId);
                boolean isLoading = PlayerController.isChapterAvailable(mPresenter.bookId, mPresenter.chapterId);
                updatePlayState(isPlaying, isLoading);
                updateProgressDisplay(PlayerController.getPlayPosition(), PlayerController.getPlayDuration());
            } else {
                updatePlayState(false, false);
                // With auto-play off, the page shows idle and redraws the labels from the stored
                // duration, used as both position and duration; after resetProgressUi that value
                // is 0, so the bar shows 0.
                updateProgressDisplay(totalDuration, totalDuration);
            }
            // Re-attached here because onPause removed it.
            PlayerController.setListener(playerListener);
        } else {
            updatePlayState(false, false);
        }
        // Runs on every resume, whichever branch was taken.
        ttsTimingText.setText(PlayerController.getCurrentBookTitle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // createContentView runs inside this constructor call, so every view exists before
        // bindClickListeners wires them and before loadPageData starts. resetProgressUi then puts
        // the progress row into its zero state.
        pageView = new BasePageView(getContext(),
                true, true, createContentView(), true, false);
        startTimeMillis = System.currentTimeMillis();
        bindClickListeners();
        mPresenter.loadPageData();
        resetProgressUi();
        return pageView;
    }

    private View createContentView() {
        // 初始化尺寸和颜色
        coverWidth = ScreenUtil.getScreenWidth() * 286 / 1080;
        // The cover is 286/1080 of the screen width in a 3:4 shape; a 1080 px screen gives 286 by
        // 381 after integer division.
        coverHeight = coverWidth * 4 / 3;
        // Both PAG files must be loaded before initTitleViews, which sets startPag on the cover
        // animation.
        startPag = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/audio/audio_start.pag");
        loopPag = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/audio/audio_play.pag");
        int bottomPadding = ResourceUtil.getDimen(R.dimen.dp_45);
        smallSpacing = ResourceUtil.getDimen(R.dimen.dp_7);
        topPadding = ResourceUtil.getDimen(R.dimen.dp_11);
        cardBgColor = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        itemWidth = ScreenUtil.getScreenWidth() / 5;
        // Must run before any view is built, because every builder reads these text colours.
        initColors();
        // 画布
        rootLayout = new FrameLayout(getContext());
        BKNScrollView scrollView = new BKNScrollView(getContext());
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(scrollView, frameParams);
        // 滚动超过 100 像素时显示顶部遮罩
        scrollView.setOnScrollChangedListener(scrollY -> {
            // Compares against the current visibility so that setVisibility runs only when the 100
            // px mark is crossed. The lambda reads maskView at scroll time, so maskView only has
            // to exist by the first scroll.
            if (scrollY > 100 && maskView.getVisibility() == View.GONE) {
                maskView.setVisibility(View.VISIBLE);
            } else if (scrollY <= 100 && maskView.getVisibility() == View.VISIBLE) {
                maskView.setVisibility(View.GONE);
            }
        });
        maskView = new View(getContext());
        maskView.setVisibility(View.GONE);
        // The mask covers the status bar plus the title bar and takes cardBgColor once the cover
        // tint arrives.
        frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppConstants.STATUS_BAR_HEIGHT + AppConstants.TITLE_BAR_HEIGHT);
        rootLayout.addView(maskView, frameParams);
        // 内容主页
        contentLayout = new LinearLayout(getContext());
        // The top padding keeps the content below the status bar.
        contentLayout.setPadding(0, AppConstants.STATUS_BAR_HEIGHT, 0, bottomPadding);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);
        // The call order sets the vertical order in the scroll content: title block, controls,
        // then recommendations. The shelf button goes on rootLayout last so that it draws on top.
        initTitleViews();
        initControlViews();
        initRecommendViews();
        initAddShelfButton();
        return rootLayout;
    }

    private void initColors() {
        // textColorLight marks the added state of the shelf button; the other shades colour the
        // text and icons built above.
        textColorLight = ResourceUtil.getColor(R.color.Reading_Text_16);
        textColorMid = ResourceUtil.getColor(R.color.Reading_Text_40);
        textColorDim = ResourceUtil.getColor(R.color.Reading_Text_60);
        textColorDark = ResourceUtil.getColor(R.color.Reading_Text_80);
    }
}
