/*
 * Builds a floating mini-player in code: a draggable card with a cover, a blurred background
 * tinted from that cover, looping play-mask and loading animations, a play button and a close
 * button, where each click logs an analytics event and then calls PlayerController or
 * AudioLauncher. bindData is the update entry point: it changes the cover only when the URL
 * changes, refreshes the play/loading state and reapplies the drag offset. The drag offset lives
 * in static fields, so every instance opens where the last one was left. onLayout recomputes the
 * bounds that dispatchTouchEvent clamps dragging to, and releasing a drag snaps the card to the
 * nearer horizontal edge.
 */
package com.dralaro.reader.audio.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import analytics.AnalyticsHelper;
import app.ui.card.ContentCardUtil;
import com.dralaro.reader.sdk.pag.PAGViewWithColor;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import launcher.AudioLauncher;
import reader.audio.control.PlayerController;
import app.ui.ImageHelper;

public class AudioGlobalControlView extends FrameLayout {

    /**
     * Static, so they are shared by every instance; X stays within 0..maxTranslationX and Y within
     * minTranslationY..0, where negative Y moves the card up from its layout position.
     */
    public static float savedTranslationX = 0;
    public static float savedTranslationY = 0;

    /**
     * Recomputed in each onLayout; both are 0 until the first layout, so a drag before then is
     * clamped to the start position.
     */
    public int minTranslationY = 0;
    public int maxTranslationX = 0;

    /**
     * lastX/lastY hold the previous event so each move applies only its own delta; downX/downY
     * hold the press point for the slop test.
     */
    public float lastX;
    public float lastY;
    public float downX, downY;
    public float touchSlop;
    /**
     * dragging turns true only after movement exceeds touchSlop; pressedInside records whether the
     * gesture began over the card, and only such gestures can drag.
     */
    public boolean dragging;
    public boolean pressedInside;

    public FrameLayout container;
    public RoundImageView coverImage;
    public ImageView playButton;
    public Drawable playDrawable;
    public Drawable pauseDrawable;
    public PAGViewWithColor playMaskView;
    public PAGViewWithColor loadingView;
    public BlurImageView blurBackground;
    public int backgroundColor;

    /**
     * Last cover URL requested; bindData compares against it to skip repeat loads and to ignore
     * callbacks for an older URL.
     */
    public String coverUrl;

    public AudioGlobalControlView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public AudioGlobalControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioGlobalControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public AudioGlobalControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        float radius = AppConstants.DP_6;
        backgroundColor = AppConstants.DP_12;
        int padding = AppConstants.DP_8;
        int coverImageSize = ResourceUtil.getDimen(R.dimen.dp_39);
        // The buttons carry the padding as extra touch area around their icons, so sizes add it
        // and neighbouring gaps subtract it to keep the visible spacing.
        int coverImageMarginLeft = AppConstants.DP_24 - padding;
        int playButtonSize = ResourceUtil.getDimen(R.dimen.dp_26) + padding * 2;
        int interval = AppConstants.DP_18 - padding * 2;
        int closeButtonSize = AppConstants.DP_14 + padding * 2;
        int closeButtonInterval = AppConstants.DP_16 - padding;

        int coverImageTranslateY = ResourceUtil.getDimen(R.dimen.dp_7);
        int backgroundImageShadowTranslateY = coverImageTranslateY - AppConstants.DP_3;
        int backgroundImageShadowTranslateX = padding + AppConstants.DP_2;

        // Left edge of the play controls: the cover's left padding plus its width and margin, so
        // the controls start right after the cover.
        int playMaskViewTranslateX = padding + coverImageSize + coverImageMarginLeft;
        int backgroundImageHeight = ResourceUtil.getDimen(R.dimen.dp_50);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        container = new FrameLayout(context);
        container.setClickable(true);
        // Restore the shared offset so a newly created card appears where the previous one was
        // left.
        container.setTranslationX(savedTranslationX);
        container.setTranslationY(savedTranslationY);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.START;
        lp.leftMargin = AppConstants.DP_6;
        // The extra bottom margin keeps the card above the bottom tab bar.
        lp.bottomMargin = AppConstants.DP_6 + ResourceUtil.getDimen(R.dimen.home_bottom_tab_height);
        addView(container, lp);

        FrameLayout backgroundImage = new FrameLayout(context);
        // Background width is the sum of every horizontal part: cover region, play button, gap,
        // close button, its margin and the trailing padding.
        lp = new LayoutParams(
                playMaskViewTranslateX + playButtonSize + interval + closeButtonSize + closeButtonInterval + padding,
                backgroundImageHeight);
        lp.gravity = Gravity.BOTTOM;
        container.addView(backgroundImage, lp);

        blurBackground = new BlurImageView(context);
        blurBackground.imageView.setRadius(backgroundColor);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImage.addView(blurBackground, lp);

        playMaskView = new PAGViewWithColor(context);
        playMaskView.loadAsset("pag/audio/audio_global_play_mask.pag");
        playMaskView.setRepeatCount(-1);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImage.addView(playMaskView, lp);

        loadingView = new PAGViewWithColor(context);
        loadingView.loadAsset("pag/audio/audio_loading.pag");
        loadingView.setRepeatCount(-1);
        int loadingViewSize = ResourceUtil.getDimen(R.dimen.dp_26);
        loadingView.setColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        lp = new LayoutParams(loadingViewSize, loadingViewSize);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        // Places the spinner where the play icon sits inside the button: the button's left edge
        // plus its padding.
        lp.leftMargin = playMaskViewTranslateX + padding;
        backgroundImage.addView(loadingView, lp);

        playButton = ContentCardUtil.createImageView(context);
        playButton.setPadding(padding, padding, padding, padding);
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_media_play, AppConstants.COLOR_TEXT_FLOAT_WHITE, loadingViewSize);
        pauseDrawable = ImageHelper.loadSquareVectorDrawable(R.drawable.ic_media_pause, AppConstants.COLOR_TEXT_FLOAT_WHITE, loadingViewSize);
        playButton.setImageDrawable(playDrawable);
        lp = new LayoutParams(playButtonSize, playButtonSize);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        lp.leftMargin = playMaskViewTranslateX;
        backgroundImage.addView(playButton, lp);

        ImageView close = ContentCardUtil.createImageView(context);
        close.setPadding(padding, padding, padding, padding);
        close.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        close.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, AppConstants.COLOR_TEXT_FLOAT_WHITE, AppConstants.DP_14));
        lp = new LayoutParams(closeButtonSize, closeButtonSize);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        lp.rightMargin = closeButtonInterval + padding;
        backgroundImage.addView(close, lp);

        int coverImageHeight = ResourceUtil.getDimen(R.dimen.dp_52);

        coverImage = new RoundImageView(context);
        coverImage.setRadius(radius);

        // Added before the cover so it is drawn beneath it; relative to the cover it is DP_2
        // further right and DP_3 lower, so it shows behind the cover's lower-right side.
        View backgroundImageShadow = new View(context);
        GradientDrawable shadowDrawable = new GradientDrawable();
        shadowDrawable.setCornerRadius(radius);
        shadowDrawable.setColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        backgroundImageShadow.setBackground(shadowDrawable);
        lp = new LayoutParams(coverImageSize, coverImageHeight);
        lp.leftMargin = backgroundImageShadowTranslateX;
        lp.bottomMargin = backgroundImageShadowTranslateY;
        lp.gravity = Gravity.BOTTOM;
        container.addView(backgroundImageShadow, lp);

        lp = new LayoutParams(coverImageSize, coverImageHeight);
        lp.leftMargin = padding;
        lp.bottomMargin = coverImageTranslateY;
        container.addView(coverImage, lp);

        // Start with the default cover and the loading spinner until bindData supplies real data.
        updateDefaultCover();
        updatePlayState(false, true);
        playMaskView.setAutoRelease(true);
        loadingView.setAutoRelease(true);

        coverImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                trackButtonClick("书详");
                AudioLauncher.openDetail();
            }
        });
        playButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // The label reflects the state before the tap: the mask is visible only while
                // playing.
                trackButtonClick(playMaskView.getVisibility() == VISIBLE ? "暂停" : "播放");
                PlayerController.pausePlayback();
            }
        });
        close.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                trackButtonClick("关闭");
                PlayerController.release();
            }
        });
    }

    /**
     * Sets the cover and rebuilds the blurred background from it; when the blur reports a color,
     * the spinner and play mask are recolored. For the mask, only the hue is kept: a color with
     * hue 200 becomes hue 200, saturation 0.6, lightness 0.68.
     */
    private void loadCover(Bitmap bitmap, String url) {
        coverImage.setImageBitmap(bitmap);
        blurBackground.setListener(new BlurImageView.OnColorListener() {
            @Override
            public void onColorChanged(int color) {
                loadingView.setColors(new Pair[]{Pair.create("btncolor", AppConstants.COLOR_TEXT_FLOAT_WHITE), Pair.create("color_loading", color)});
                float[] hsl = new float[3];
                ColorUtils.colorToHSL(color, hsl);
                playMaskView.setColor(ColorUtils.HSLToColor(new float[]{hsl[0], 0.6f, 0.68f}));
            }
        });
        blurBackground.loadBlurImage(url, bitmap, true, 3, backgroundColor, 0);
    }

    private void updateDefaultCover() {
        Bitmap bitmap = ImageLoader.getResourceBitmap(R.drawable.book_cover_default);
        String url = "local://drawable/book_cover_default";
        loadCover(bitmap, url);
    }

    /**
     * Animates the card to the nearer horizontal edge over 100 ms and does nothing when it already
     * sits at one. Example: maxTranslationX 600, released at 350, which is more than 300, so it
     * moves to 600; a release at exactly 300 goes to 0. The saved value is set to the target
     * before the animation runs, so a bindData during the animation jumps straight to the target.
     */
    private void snapToEdge() {
        if (savedTranslationX == 0 || savedTranslationX == maxTranslationX) {
            return;
        }
        float start = savedTranslationX;
        float end;
        if (start > maxTranslationX / 2f) {
            end = maxTranslationX;
        } else {
            end = 0;
        }
        savedTranslationX = end;

        ObjectAnimator.ofFloat(container, "translationX", start, end).setDuration(100).start();
    }

    /**
     * Playing takes priority over loading. (false, true) shows the spinner in place of the button;
     * (false, false) shows the play icon; (true, any) shows the pause icon with the looping mask.
     */
    private void updatePlayState(boolean state, boolean loading) {
        if (!state && loading) {
            loadingView.play();
            loadingView.setVisibility(VISIBLE);
            playButton.setVisibility(INVISIBLE);
        } else {
            loadingView.stop();
            loadingView.setVisibility(INVISIBLE);
            playButton.setVisibility(VISIBLE);
            playButton.setImageDrawable(state ? pauseDrawable : playDrawable);
        }

        if (state) {
            playMaskView.setVisibility(VISIBLE);
            playMaskView.resume();
        } else {
            playMaskView.stop();
            playMaskView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Handled at dispatch so dragging works even over the clickable card and buttons. Once a drag
     * is recognized, its moves and the final up are consumed here and never reach the children, so
     * a drag does not end in a click.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean handled = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                dragging = false;
                // Layout bounds are shifted by the current translation, because translation moves
                // the drawn card without changing getLeft or getTop.
                pressedInside = downX >= container.getLeft() + container.getTranslationX()
                        && downX <= container.getRight() + container.getTranslationX()
                        && downY >= container.getTop() + container.getTranslationY()
                        && downY <= container.getBottom() + container.getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedInside) {
                    float x = event.getX();
                    float y = event.getY();
                    if (!dragging) {
                        if (Math.abs(x - downX) > touchSlop
                                || Math.abs(y - downY) > touchSlop) {
                            dragging = true;
                        }
                    }
                    if (dragging) {
                        // Applies the delta since the previous event and clamps X to
                        // 0..maxTranslationX and Y to minTranslationY..0. Example: at translationX
                        // 100, a 30 px move right gives 130 unless that exceeds the maximum.
                        float tx = container.getTranslationX() + x - lastX;
                        tx = Math.max(0, tx);
                        tx = Math.min(maxTranslationX, tx);
                        container.setTranslationX(tx);
                        savedTranslationX = tx;

                        float ty = container.getTranslationY() + y - lastY;
                        ty = Math.min(0, ty);
                        ty = Math.max(minTranslationY, ty);
                        container.setTranslationY(ty);
                        savedTranslationY = ty;

                        handled = true;
                    }
                    // Updated even before slop is crossed, so the first drag step uses only the
                    // latest delta and not the whole distance travelled since the press.
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snapToEdge();
                    handled = true;
                }
                break;
        }

        // Events that no drag consumed go through normal dispatch, so taps still reach the
        // buttons.
        return handled || super.dispatchTouchEvent(event);
    }

    /**
     * A new cover is loaded only for a non-empty URL that differs from the last one; the default
     * cover shows in the meantime. An empty cover keeps the current image.
     */
    public void bindData(String cover, boolean playing, boolean loading) {
        if (!TextUtils.isEmpty(cover) && !TextUtils.equals(coverUrl, cover)) {
            coverUrl = cover;
            updateDefaultCover();
            ImageLoader.loadPathWithCallback(cover, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    // Drops a result whose URL a later bindData has already replaced.
                    if (TextUtils.equals(coverUrl, cover)) {
                        loadCover(bitmap, cover);
                    }
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                }
            });
        }
        updatePlayState(playing, loading);
        // Reapply the shared offset, which another instance may have changed through dragging.
        container.setTranslationX(savedTranslationX);
        container.setTranslationY(savedTranslationY);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Converts screen limits into translation. Upward travel stops DP_8 below the status bar
        // plus title bar, which is negative relative to container.getTop(). Rightward travel stops
        // DP_6 from the right edge, matching the left margin.
        minTranslationY = AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.titlebar_height) + AppConstants.DP_8 - container.getTop();
        maxTranslationX = getWidth() - AppConstants.DP_6 - container.getRight();
    }

    /**
     * Logs the module click with the current book id and the given button label.
     */
    private void trackButtonClick(String buttonName) {
        AnalyticsHelper.track("bookRead_audioGlobalModuleClick",
                "bookId", PlayerController.getBookId(),
                "buttonName", buttonName);
    }
}
