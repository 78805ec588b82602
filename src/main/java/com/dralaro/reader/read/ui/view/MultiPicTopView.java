/*
 * Draws an overlay for a picture chapter. The overlay has tag bubbles that pop in and fade out on
 * a timeline, a caption wrapped to at most two lines at the bottom, a top bar whose contents
 * depend on preview mode, a link with a right arrow, and a clear-screen toggle. bindChapter (or
 * setPicData) stores the chapter, spreads out crowded tags, splits the caption and starts an
 * endlessly repeating animator; the animator's fraction times the chapter duration becomes
 * animProgress, and each frame invalidates the view so draw shows the items whose time window
 * holds that progress. onLayout should run before bindChapter, since both bindChapter and draw
 * read the offsets, bounds and rects it sets. Taps reach handleTap through a gesture detector, and
 * results go out through ActionListener.
 */
package com.dralaro.reader.read.ui.view;

import picture.PicChapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.google.android.material.animation.AnimationUtils;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Random;

import analytics.AnalyticsHelper;

import app.api.AppConstants;

import app.permission.AppRouter;

import app.reader.chapter.AlbumChapterElement;

import config2.Triple;

import reader.ad.ReadConfig;

/**
 * All layout and drawing state lives in public mutable fields that draw, onLayout, bindChapter and
 * handleTap read and overwrite in turn, so changing one field's meaning affects all of them.
 */
public class MultiPicTopView extends View {
    /**
     * onLayout sets offsetX and offsetY to the screen center; item x and y are relative to that
     * point, and offsetX * 2 stands in for the screen width in several layout sums.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int paddingH = 0;
    public int paddingV = 0;
    public int strokeWidth = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;
    public int roundRadius = 0;
    public int bgRadius = 0;
    public int scrollTextSize = 0;
    public int authorTextSize = 0;
    public int contentTextSize = 0;
    public int moreTextHeight = 0;
    /**
     * Top limit for tag rects in clampRect; set in onLayout to the bottom edge of the top bar.
     */
    public int scrollRectBottom = 0;
    public int screenWidth = 0;
    /**
     * Bottom limit for tag rects, equal to the view height minus dp_107; it is recomputed in both
     * onLayout and bindChapter.
     */
    public int viewBottom = 0;
    public int iconSize = 0;
    public int rightPadding = 0;
    public int topMargin = 0;
    public int rightMargin = 0;
    public int textRectHeight = 0;
    public int endGap = 0;
    public int bottomOffset = 0;
    public ActionListener listener;
    public PicChapter chapterData;
    public boolean isPreview = false;
    public boolean paused = false;
    public Paint textPaint;
    public Paint dividerPaint;
    public Paint bottomPaint;
    public RectF contentRect;
    public final RectF scrollRect = new RectF(0, 0, 0, 0);
    public final RectF arrowRightRect = new RectF(0, 0, 0, 0);
    public final RectF backRect = new RectF(0, 0, 0, 0);
    public Paint tagPaint;
    public Bitmap arrowLeftBitmap;
    public Bitmap arrowRightBitmap;
    public int tagBgColor;
    public int tagDefaultColor;
    public int scrollBgColor;
    public int scrollTextColor;
    public int arrowColor;
    public int iconColor;
    public int authorColor;
    public int contentColor;
    public int dividerColor;
    /**
     * During draw, itemY holds the item's startPos, itemStart holds its endPos and itemEnd holds
     * endPos + 100, so an item is visible while animProgress is between startPos and endPos + 100.
     */
    public int itemStart;
    public int itemEnd;
    public int itemY;
    /**
     * Time on the chapter timeline, in the same units as startPos, endPos and duration; -1 marks
     * the cleared screen and stops bindChapter and restartAnimation from starting the animator.
     */
    public int animProgress;
    public float animFraction;
    /**
     * Per-item opacity (0 to 1) and zoom computed in draw from how far animProgress is into the
     * item's window.
     */
    public float alphaFactor;
    public float scaleFactor;
    public int rectLeft;
    public int rectTop;
    public int rectRight;
    public int rectBottom;
    /**
     * Holds the item being drawn; the four rect fields above hold its box before and after
     * clampRect.
     */
    public PicChapter.PicItem currentItem;
    public String authorText;
    public int authorTextWidth;
    public int authorTextHeight;
    public int contentTextHeight;
    public String scrollText;
    public int scrollTextWidth;
    public int scrollTextHeight;
    public int scrollTextX;
    public String backText;
    public int backTextX;
    public String moreText;
    public int moreTextWidth;
    public int moreTextX;
    /**
     * Shared text baseline for every label in the top bar (scroll hint, back text, chapter link,
     * more text), centered on the bar in onLayout.
     */
    public int textBaseY;
    /**
     * When true, draw skips tags, caption, scroll hint and link, and the animator is cancelled
     * with animProgress set to -1.
     */
    public boolean screenCleared = false;
    public Paint clearTextPaint;
    public Bitmap toggleIconBitmap;
    public final RectF toggleRect = new RectF(0, 0, 0, 0);
    /**
     * Tap target for the toggle: wider and taller than the icon, reaching the right screen edge
     * and covering the label below the icon.
     */
    public final RectF toggleTouchRect = new RectF(0, 0, 0, 0);
    public String clearScreenText;
    public int clearTextWidth = 0;
    public int bottomTextHeight = 0;
    public int clearTextX = 0;
    public int clearTextY = 0;
    public String firstPartText;
    public String secondPartText;
    public int textStartX;
    public int textBottomY;
    public int textMaxWidth;
    public int secondTextY;
    public int spacing;
    /**
     * True when the caption fits on one line; otherwise draw uses firstPartText and
     * secondPartText.
     */
    public boolean textFits = true;
    /**
     * Repeats forever from 0 to 1 with a linear interpolator; its duration is set to the chapter's
     * duration in bindChapter and restartAnimation.
     */
    public ValueAnimator animator;
    public int linkTextX;
    public int linkTextWidth;
    public int bottomTextSize;
    /**
     * Distance by which bindChapter moves a crowded tag on each axis, randomly in the positive or
     * negative direction.
     */
    public int jitterOffset;
    public GestureDetectorCompat gestureDetector;

    /**
     * Only this constructor sets isPreview and listener; the two layout-inflation constructors
     * leave listener null and isPreview false, so listener callbacks are skipped.
     */
    public MultiPicTopView(Context context, boolean isPreview, ActionListener listener) {
        super(context);
        this.isPreview = isPreview;
        this.listener = listener;
        this.context = context;
        initResources();
    }

    public MultiPicTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResources();
    }

    public MultiPicTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initResources();
    }

    public final Context context;

    /**
     * measureTextHeight changes textPaint's size as a side effect, so each width measured with
     * textPaint sets the size it needs just before the measurement.
     */
    private void initResources() {
        scrollBgColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        iconColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        scrollTextColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3);
        arrowColor = ResourceUtil.getColor(R.color.BranColor_Main_L1);
        authorColor = scrollTextColor;
        contentColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        tagDefaultColor = ResourceUtil.getColor(R.color.Reading_Text_60);
        dividerColor = ResourceUtil.getColor(R.color.DividedLine);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2.0f);
        tagPaint = new Paint();
        tagPaint.setAntiAlias(true);
        tagPaint.setStrokeWidth(2.0f);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(dividerColor);
        // Created from rect fields that are still zero; clampRect writes the real bounds before
        // each tag is drawn.
        contentRect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        screenWidth = ScreenUtil.getScreenWidth();
        paddingH = ResourceUtil.getDimen(R.dimen.dp_18);
        paddingV = ResourceUtil.getDimen(R.dimen.dp_6);
        paddingTop = ResourceUtil.getDimen(R.dimen.dp_4);
        strokeWidth = ResourceUtil.getDimen(R.dimen.dp_2);
        paddingBottom = ResourceUtil.getDimen(R.dimen.dp_5);
        bgRadius = ResourceUtil.getDimen(R.dimen.dp_12);
        roundRadius = ResourceUtil.getDimen(R.dimen.dp_14);
        authorTextSize = AppConstants.TEXT_SIZE_NORMAL_1;
        contentTextSize = AppConstants.TEXT_SIZE_NORMAL_2;
        scrollTextSize = AppConstants.TEXT_SIZE_NORMAL_3;
        bottomTextSize = AppConstants.TEXT_SIZE_NORMAL_4;
        int dynamicTextSize = AppConstants.TEXT_SIZE_NORMAL_5;
        authorTextHeight = measureTextHeight(authorTextSize);
        contentTextHeight = measureTextHeight(contentTextSize);
        moreTextHeight = measureTextHeight(scrollTextSize);
        authorText = ResourceUtil.getString(R.string.comment_from_author);
        // Must follow the three measureTextHeight calls, which leave textPaint at scrollTextSize.
        textPaint.setTextSize(authorTextSize);
        authorTextWidth = measureTextWidth(authorText, textPaint);
        // The update listener reads chapterData.duration, so the animator must only run once a
        // chapter is bound; each start path checks this first.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(AnimationUtils.LINEAR_INTERPOLATOR);
        animator.addUpdateListener(animation -> {
            animFraction = animation.getAnimatedFraction();
            // Example: duration 3000 and fraction 0.5 give animProgress 1500; the listener then
            // redraws and asks the listener to refresh, so observers see every frame.
            animProgress = (int) (chapterData.duration * animFraction);
            invalidate();
            if (listener != null) {
                listener.refresh();
            }
        });
        // Every lifecycle callback is empty, so the animator's state changes have no effect beyond
        // the update listener.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        textStartX = ResourceUtil.getDimen(R.dimen.dp_16);
        // Caption lines may be at most textMaxWidth - textStartX wide, that is the screen width
        // minus dp_68 minus dp_16.
        textMaxWidth = screenWidth - ResourceUtil.getDimen(R.dimen.dp_68);
        spacing = ResourceUtil.getDimen(R.dimen.dp_8);
        textPaint.setTextSize(contentTextSize);
        clearScreenText = ResourceUtil.getString(R.string.clear_screen);
        iconSize = ResourceUtil.getDimen(R.dimen.dp_18);
        rightPadding = ResourceUtil.getDimen(R.dimen.dp_24);
        topMargin = ResourceUtil.getDimen(R.dimen.dp_11);
        rightMargin = ResourceUtil.getDimen(R.dimen.dp_23);
        textRectHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        endGap = ResourceUtil.getDimen(R.dimen.dp_39);
        backTextX = ResourceUtil.getDimen(R.dimen.dp_40);
        jitterOffset = ResourceUtil.getDimen(R.dimen.dp_10);
        bottomOffset = ResourceUtil.getDimen(R.dimen.dp_54);
        // This call leaves textPaint at dynamicTextSize; bindChapter resets it to contentTextSize
        // before measuring the caption.
        bottomTextHeight = measureTextHeight(dynamicTextSize);
        clearTextPaint = new Paint();
        clearTextPaint.setAntiAlias(true);
        clearTextPaint.setTextSize(dynamicTextSize);
        clearTextPaint.setColor(scrollTextColor);
        clearTextWidth = measureTextWidth(clearScreenText, clearTextPaint);
        toggleIconBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.icon_clear_screen, iconColor));
        arrowRightBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, arrowColor));
        arrowLeftBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, iconColor));
        // gestureListener and doubleTapListener are field initializers, which Java runs before
        // this constructor body, so both are non-null here.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        scrollText = ResourceUtil.getString(R.string.click_or_scroll_right);
        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStrokeWidth(2.0f);
        // bottomPaint is first sized to measure the scroll hint and then resized to bottomTextSize
        // for moreText; draw sets the size again before each use.
        bottomPaint.setTextSize(scrollTextSize);
        scrollTextWidth = measureTextWidth(scrollText, bottomPaint);
        scrollTextHeight = measureTextHeight(scrollTextSize);
        moreText = ResourceUtil.getString(R.string.more_insert_pic);
        bottomPaint.setTextSize(bottomTextSize);
        moreTextWidth = measureTextWidth(moreText, bottomPaint);
        backText = ResourceUtil.getString(R.string.back);
    }

    /**
     * Paints the tags first, then the caption, the toggle, the top bar and the right-hand link.
     * Paint sizes, colors and alphas are set before each element, because the paints are shared
     * and keep the previous element's settings.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (chapterData != null) {
            // Outer save for the tag pass, restored just before the caption is drawn.
            canvas.save();
            if (chapterData.items != null && !paused) {
                // Tags are skipped while paused, though the caption, toggle and bars are still
                // drawn.
                for (int i = 0; i < chapterData.items.size(); i++) {
                    currentItem = chapterData.items.get(i);
                    itemY = currentItem.startPos;
                    itemStart = currentItem.endPos;
                    itemEnd = itemStart + 100;
                    if (animProgress >= itemY && animProgress <= itemEnd) {
                        canvas.save();
                        // Fade in over the first 200 units, fade out over the 100 units after
                        // endPos. Example with startPos 1000 and endPos 3000: progress 1100 gives
                        // alpha 0.5, and progress 3050 gives 1 - 50/100 = 0.5. If endPos is within
                        // 200 of startPos, the fade-in branch wins.
                        if (animProgress >= itemY && animProgress <= itemY + 200) {
                            alphaFactor = (animProgress - itemY) / 200.0f;
                        } else if (animProgress >= itemStart && animProgress <= itemEnd) {
                            alphaFactor = 1.0f - (animProgress - itemStart) / 100.0f;
                        } else {
                            alphaFactor = 1.0f;
                        }
                        // Pop-in zoom from 0.3 up to 1.2 over 150 units, then back to 1.0 by 250
                        // units. Example: startPos + 75 gives 0.3 + 75 * 0.9 / 150 = 0.75, and
                        // startPos + 200 gives 1.2 - 50 * 0.2 / 100 = 1.1.
                        if (animProgress >= itemY && animProgress <= itemY + 150) {
                            scaleFactor = 0.3f + ((animProgress - itemY) * 0.9f) / 150.0f;
                        } else if (animProgress >= itemY + 150 && animProgress <= itemY + 250) {
                            scaleFactor = 1.2f - ((animProgress - itemY - 150) * 0.2f) / 100.0f;
                        } else {
                            scaleFactor = 1.0f;
                        }
                        // Large tags are a box holding an author label over the content line; the
                        // box is as wide as the wider of the label and the item's width, plus
                        // paddingH on each side, and is centered on the item point.
                        if (currentItem.large) {
                            textPaint.setTextSize(contentTextSize);
                            rectLeft = (currentItem.x + offsetX) - Math.max(authorTextWidth, currentItem.width) / 2 - paddingH;
                            rectRight = currentItem.x + offsetX + Math.max(authorTextWidth, currentItem.width) / 2 + paddingH;
                            // Height is the author height plus the content height plus
                            // strokeWidth, split evenly around the center and extended by
                            // paddingTop and paddingBottom; integer division drops any odd pixel.
                            rectTop = currentItem.y + offsetY - (authorTextHeight + contentTextHeight + strokeWidth) / 2 - paddingTop;
                            rectBottom = currentItem.y + offsetY + (authorTextHeight + contentTextHeight + strokeWidth) / 2 + paddingBottom;
                            // Clamping happens before the scale, so the box is zoomed about its
                            // moved center.
                            clampRect();
                            // A tagBgColor of 0 means no color was supplied, and the default tag
                            // color is used instead.
                            tagPaint.setColor(tagBgColor == 0 ? tagDefaultColor : tagBgColor);
                            // The fade multiplies the color's own alpha, so a partly transparent
                            // color never becomes more opaque than it is.
                            tagPaint.setAlpha((int) (alphaFactor * Color.alpha(tagBgColor == 0 ? tagDefaultColor : tagBgColor)));
                            canvas.scale(scaleFactor, scaleFactor, (rectLeft + rectRight) / 2.0f, (rectTop + rectBottom) / 2.0f);
                            canvas.drawRoundRect(contentRect, (float) (bgRadius * 2), (float) (bgRadius * 2), tagPaint);
                            textPaint.setTextSize(authorTextSize);
                            textPaint.setColor(authorColor);
                            textPaint.setAlpha((int) (alphaFactor * Color.alpha(authorColor)));
                            // Author baseline sits half the text block height above the content
                            // baseline, lifted by a further 5 px.
                            canvas.drawText(authorText, rectLeft + paddingH, (rectBottom - ((authorTextHeight + contentTextHeight + strokeWidth) / 2.0f)) - paddingBottom - 5.0f, textPaint);
                            textPaint.setTextSize(contentTextSize);
                            textPaint.setColor(contentColor);
                            textPaint.setAlpha((int) (alphaFactor * Color.alpha(contentColor)));
                            canvas.drawText(currentItem.content, rectLeft + paddingH, rectBottom - paddingBottom, textPaint);
                        } else {
                            // Small tags are a single-line pill sized by smallWidth and the height
                            // measured at scrollTextSize, with an outline drawn over the fill.
                            textPaint.setTextSize(scrollTextSize);
                            rectLeft = (currentItem.x + offsetX) - (currentItem.smallWidth / 2) - paddingH;
                            rectRight = currentItem.x + offsetX + (currentItem.smallWidth / 2) + paddingH;
                            rectTop = currentItem.y + offsetY - (moreTextHeight / 2) - paddingV;
                            rectBottom = currentItem.y + offsetY + (moreTextHeight / 2) + paddingV;
                            clampRect();
                            tagPaint.setColor(tagDefaultColor);
                            tagPaint.setAlpha((int) (alphaFactor * Color.alpha(tagDefaultColor)));
                            canvas.scale(scaleFactor, scaleFactor, (rectLeft + rectRight) / 2.0f, (rectTop + rectBottom) / 2.0f);
                            // The fill uses twice roundRadius as its corner radius and the outline
                            // uses roundRadius itself.
                            canvas.drawRoundRect(contentRect, (float) (roundRadius * 2), (float) (roundRadius * 2), tagPaint);
                            dividerPaint.setAlpha((int) (alphaFactor * Color.alpha(dividerColor)));
                            canvas.drawRoundRect(contentRect, (float) roundRadius, (float) roundRadius, dividerPaint);
                            textPaint.setColor(contentColor);
                            textPaint.setAlpha((int) (alphaFactor * Color.alpha(contentColor)));
                            canvas.drawText(currentItem.content, rectLeft + paddingH, rectBottom - paddingV - 3, textPaint);
                        }
                        // Undoes this item's scale so the next item starts from the unscaled
                        // canvas.
                        canvas.restore();
                    }
                }
            }
            // The caption is drawn at the content color's full alpha, because the tag pass may
            // have left textPaint faded.
            if (!screenCleared) {
                textPaint.setTextSize(contentTextSize);
                textPaint.setColor(contentColor);
                textPaint.setAlpha(Color.alpha(contentColor));
                canvas.restore();
                if (textFits) {
                    canvas.drawText(chapterData.caption, textStartX, textBottomY, textPaint);
                } else {
                    canvas.drawText(firstPartText, textStartX, secondTextY, textPaint);
                    canvas.drawText(secondPartText, textStartX, textBottomY, textPaint);
                }
            }
        }
        // The toggle icon and its label are drawn even without a chapter and in both screen
        // states.
        clearTextPaint.setColor(iconColor);
        canvas.drawBitmap(toggleIconBitmap, null, toggleRect, clearTextPaint);
        canvas.drawText(clearScreenText, (float) clearTextX, (float) clearTextY, clearTextPaint);
        // The scroll hint pill appears only outside preview, with the screen not cleared and
        // page-turn mode other than 3.
        if (!isPreview && !screenCleared && ReadConfig.getPageTurnMode() != 3) {
            bottomPaint.setColor(scrollBgColor);
            canvas.drawRoundRect(scrollRect, (float) AppConstants.DP_14, (float) AppConstants.DP_14, bottomPaint);
            bottomPaint.setColor(scrollTextColor);
            bottomPaint.setTextSize(scrollTextSize);
            canvas.drawText(scrollText, (float) scrollTextX, (float) textBaseY, bottomPaint);
        } else if (isPreview) {
            // In preview, the back label and left arrow are drawn even when the screen is cleared.
            bottomPaint.setColor(iconColor);
            bottomPaint.setTextSize(bottomTextSize);
            canvas.drawText(backText, backTextX, textBaseY, bottomPaint);
            canvas.drawBitmap(arrowLeftBitmap, null, backRect, clearTextPaint);
        }
        // The right-hand link shows the chapter name in preview, only when it is non-empty, and
        // otherwise the more-pictures text.
        if (!screenCleared) {
            bottomPaint.setColor(arrowColor);
            bottomPaint.setTextSize(bottomTextSize);
            clearTextPaint.setColor(scrollTextColor);
            if (isPreview) {
                if (chapterData != null && !TextUtils.isEmpty(chapterData.chapterName)) {
                    canvas.drawText(chapterData.chapterName, linkTextX, textBaseY, bottomPaint);
                    canvas.drawBitmap(arrowRightBitmap, null, arrowRightRect, clearTextPaint);
                }
            } else {
                canvas.drawText(moreText, moreTextX, textBaseY, bottomPaint);
                canvas.drawBitmap(arrowRightBitmap, null, arrowRightRect, clearTextPaint);
            }
        }
    }

    public int getTagBgColor() {
        return tagBgColor;
    }

    public void clearState() {
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Computes every fixed position (screen center, toggle, top bar, arrows) from the screen size
     * and the view height.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        offsetX = ScreenUtil.getScreenWidth() / 2;
        // Center of the screen area below the status bar: (H + S) / 2 - S equals (H - S) / 2; with
        // H 2000 and S 80 this is 960.
        offsetY = ((ScreenUtil.getScreenHeight() + AppConstants.STATUS_BAR_HEIGHT) / 2) - AppConstants.STATUS_BAR_HEIGHT;
        // Right-aligns the more text so it ends endGap before the right screen edge.
        moreTextX = (offsetX * 2) - moreTextWidth - endGap;
        viewBottom = getHeight() - ResourceUtil.getDimen(R.dimen.dp_107);
        // The toggle label baseline is DP_22 plus one label height below the icon's top.
        int toggleY = AppConstants.DP_22 + viewBottom + bottomOffset + bottomTextHeight;
        clearTextY = toggleY;
        toggleRect.top = viewBottom + bottomOffset;
        toggleRect.bottom = viewBottom + bottomOffset + iconSize;
        toggleRect.right = screenWidth - rightPadding;
        toggleRect.left = screenWidth - rightPadding - iconSize;
        // Centers the label horizontally under the icon.
        clearTextX = (int) (((toggleRect.left + toggleRect.right) / 2.0f) - (clearTextWidth / 2.0f));
        toggleTouchRect.left = ((toggleRect.left + toggleRect.right) / 2.0f) - (clearTextWidth / 2.0f) - AppConstants.DP_10;
        toggleTouchRect.right = screenWidth;
        toggleTouchRect.top = toggleRect.top - AppConstants.DP_10;
        toggleTouchRect.bottom = viewBottom + AppConstants.DP_22 + bottomOffset + bottomTextHeight + AppConstants.DP_10;
        // In preview the pill's horizontal bounds are never set, so they keep their initial zero;
        // its vertical band is still set because handleTap uses it for all top-bar taps.
        if (!isPreview) {
            scrollRect.left = offsetX - (scrollTextWidth / 2.0f) - AppConstants.DP_18;
            scrollRect.right = offsetX + (scrollTextWidth / 2.0f) + AppConstants.DP_18;
        }
        scrollRect.top = topMargin;
        scrollRect.bottom = topMargin + textRectHeight;
        scrollTextX = (int) (scrollRect.left + AppConstants.DP_18);
        // Vertical midpoint of the bar plus half the text height, raised by DP_2, so glyphs appear
        // centered in the bar.
        textBaseY = (int) ((((topMargin + scrollRect.bottom) / 2.0f) + (scrollTextHeight / 2.0f)) - AppConstants.DP_2);
        scrollRectBottom = (int) scrollRect.bottom;
        // A 12-wide arrow ending rightMargin before the right edge, 12 tall around the bar's
        // center.
        arrowRightRect.left = ((offsetX * 2) - rightMargin) - AppConstants.DP_12;
        arrowRightRect.right = (offsetX * 2) - rightMargin;
        arrowRightRect.top = ((topMargin + scrollRect.bottom) / 2.0f) - AppConstants.DP_6;
        arrowRightRect.bottom = ((scrollRect.bottom + scrollRect.top) / 2.0f) + AppConstants.DP_6;
        // A 20 by 20 back-arrow box at the left, centered on the bar.
        backRect.left = AppConstants.DP_16;
        backRect.right = AppConstants.DP_36;
        backRect.top = ((scrollRect.bottom + scrollRect.top) / 2.0f) - AppConstants.DP_10;
        backRect.bottom = ((scrollRect.bottom + scrollRect.top) / 2.0f) + AppConstants.DP_10;
    }

    /**
     * In preview the view returns false and so takes no touch events; otherwise it consumes every
     * event and lets the detector decide between single and double taps.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        if (isPreview) {
            return false;
        }
        gestureDetector.onTouchEvent(e);
        return true;
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Called by handleTap after screenCleared has already been flipped, so the branch follows the
     * new state and the icon shows the action that is now available.
     */
    private void toggleClearScreen() {
        if (screenCleared) {
            toggleIconBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.icon_visible_screen, iconColor));
            clearScreenText = ResourceUtil.getString(R.string.visible_screen);
            cancelAnimation();
            // -1 keeps bindChapter and restartAnimation from restarting the animator while the
            // screen is cleared.
            animProgress = -1;
            invalidate();
            if (listener != null) {
                listener.refresh();
            }
        } else {
            toggleIconBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.icon_clear_screen, iconColor));
            clearScreenText = ResourceUtil.getString(R.string.clear_screen);
            // The first animation frame replaces the -1 in animProgress with real progress.
            animator.start();
        }
        if (listener != null) {
            listener.onClearChanged(screenCleared);
        }
    }

    private void openChapterLink() {
        // A paragraphId of -1 means no paragraph, so the reader opens the chapter itself.
        if (chapterData.paragraphId != -1) {
            AppRouter.startReadingParagraph(chapterData.bookId, chapterData.chapterId, chapterData.paragraphId);
        } else {
            AppRouter.startReadingChapter(chapterData.bookId, chapterData.chapterId);
        }
    }

    public void notifyDoubleTap(MotionEvent e) {
        if (listener != null) {
            listener.onDoubleTap(e);
        }
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resumeAnimation() {
        if (animator != null) {
            animator.resume();
        }
    }

    // Shifts the tag rect so it stays inside the area between the top bar and the bottom area
    private void clampRect() {
        // If the rect is wider than the screen, the right-edge shift runs last, so the right edge
        // is kept and the left edge ends up negative; in the same way the bottom limit wins over
        // the top.
        if (rectLeft < 0) {
            rectRight -= rectLeft;
            rectLeft = 0;
        }
        if (rectRight > screenWidth) {
            rectLeft -= rectRight - screenWidth;
            rectRight = screenWidth;
        }
        if (rectTop < scrollRectBottom) {
            rectBottom -= rectTop - scrollRectBottom;
            rectTop = scrollRectBottom;
        }
        if (rectBottom > viewBottom) {
            rectTop -= rectBottom - viewBottom;
            rectBottom = viewBottom;
        }
        contentRect.left = rectLeft;
        contentRect.right = rectRight;
        contentRect.top = rectTop;
        contentRect.bottom = rectBottom;
    }

    /**
     * Copies the album fields into a new PicChapter, adds the album's pending items to its items,
     * then binds it as usual.
     */
    public void setPicData(AlbumChapterElement album, int tagBgColor) {
        PicChapter chapter = new PicChapter(album.width, album.height, album.paddingTop, album.paddingBottom, album.coverUrl, album.bookName, album.chapterName, album.summary, album.author, album.pageSize, album.getAlbumList(), album.pageIndex, album.expanded);
        chapter.items.addAll(album.pendingItems);
        bindChapter(chapter, tagBgColor);
    }

    /**
     * Checks membership in a fixed character set; callers pass one-character substrings.
     */
    private boolean isClosingPunct(String c) {
        String closingChars = "!%),.:;>?]}\uffe0\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0\u201d\u2019";
        return closingChars.contains(c);
    }

    private boolean isOpeningPunct(String c) {
        String openingChars = "$([{\uffe1\uffe5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5\u201c\u2018";
        return openingChars.contains(c);
    }

    // Finds where the text exceeds maxWidth, stepping back so a line does not end on an opening
    // mark (and, when strict, does not start with a closing mark)
    private int findLineBreak(boolean strict, String text, int maxWidth) {
        // Stays 0 if the whole text fits, since no index then passes the test below.
        int breakPos = 0;
        // breakPos becomes the number of characters that fit: the first i where the first i
        // characters fit and the first i + 1 do not. Example: if 10 characters fit and 11 do not,
        // breakPos is 10.
        for (int i = 0; i < text.length(); i++) {
            if (measureTextWidth(text.substring(0, i), textPaint) <= maxWidth && measureTextWidth(text.substring(0, i + 1), textPaint) > maxWidth) {
                breakPos = i;
                break;
            }
        }
        // Strict mode steps back one character if the line would end on an opening mark or the
        // next line would start with a closing mark; if that still fails, it steps back once more
        // through the final return.
        if (strict) {
            if ((breakPos >= 1 && isOpeningPunct(text.substring(breakPos - 1, breakPos))) || (breakPos < text.length() && isClosingPunct(text.substring(breakPos, breakPos + 1)))) {
                breakPos--;
            }
            if ((breakPos < 1 || !isOpeningPunct(text.substring(breakPos - 1, breakPos))) && (breakPos >= text.length() || !isClosingPunct(text.substring(breakPos, breakPos + 1)))) {
                return breakPos;
            }
        } else {
            // Non-strict mode only keeps a line from ending on an opening mark.
            if (breakPos >= 1 && isOpeningPunct(text.substring(breakPos - 1, breakPos))) {
                breakPos--;
            }
            if (breakPos < 1 || !isOpeningPunct(text.substring(breakPos - 1, breakPos))) {
                return breakPos;
            }
        }
        // Reached only when one step back was not enough, so the break moves back a second
        // character.
        return breakPos - 1;
    }

    /**
     * Measures the bounds of the first character of R.string.me at the given size; as a side
     * effect textPaint keeps that size.
     */
    private int measureTextHeight(int textSize) {
        Rect bounds = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(ResourceUtil.getString(R.string.me), 0, 1, bounds);
        return bounds.height();
    }

    /**
     * Null or empty text measures 0; other widths are truncated to whole pixels.
     */
    private int measureTextWidth(String text, Paint paint) {
        return TextUtils.isEmpty(text) ? 0 : (int) paint.measureText(text);
    }

    /**
     * Draws a white circle DP_20 across, then draws the source scaled into it with SRC_IN, so only
     * pixels inside the circle remain.
     */
    private Bitmap createCircleBitmap(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(AppConstants.DP_20, AppConstants.DP_20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(AppConstants.DP_10, AppConstants.DP_10, AppConstants.DP_10, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, AppConstants.DP_20, AppConstants.DP_20), paint);
        return output;
    }

    /**
     * Binds a chapter (or null), lays out its caption and tags, and starts the timeline. getHeight
     * and offsetX must already hold layout values, since viewBottom, the link position and the
     * jitter limit come from them.
     */
    public void bindChapter(PicChapter chapter, int tagBgColor) {
        // Stops any earlier timeline first, because the update listener reads the chapterData that
        // is about to be replaced.
        cancelAnimation();
        this.tagBgColor = tagBgColor;
        chapterData = chapter;
        if (chapter != null) {
            viewBottom = getHeight() - ResourceUtil.getDimen(R.dimen.dp_107);
            bottomPaint.setTextSize(bottomTextSize);
            linkTextWidth = measureTextWidth(chapter.chapterName, bottomPaint);
            // Right-aligns the chapter-name link, like moreText, endGap before the right edge.
            linkTextX = (offsetX * 2) - linkTextWidth - endGap;
            textPaint.setTextSize(contentTextSize);
            if (chapter.items != null && chapter.items.size() > 0) {
                // Nudges tags of the same group apart when they sit too close to each other
                ArrayList<Triple<Integer, Integer, Integer>> group = new ArrayList<>();
                int id = 0;
                for (int i = 0; i < chapter.items.size(); i++) {
                    PicChapter.PicItem item = chapter.items.get(i);
                    // Items of the current group are gathered as (index, x, y); the x and y
                    // recorded here are pre-jitter values, so each item is compared with its
                    // neighbour's original position.
                    if (item.groupId == id) {
                        group.add(new Triple<>(i, item.x, item.y));
                    } else {
                        // Only consecutive items of a group are compared, and only when both x and
                        // y differ by at most 40.
                        if (group.size() > 1) {
                            for (int j = 1; j < group.size(); j++) {
                                if (Math.abs(group.get(j).second - group.get(j - 1).second) <= 40 && Math.abs(group.get(j).third - group.get(j - 1).third) <= 40) {
                                    chapter.items.get(group.get(j).first).x += new Random().nextBoolean() ? jitterOffset : -jitterOffset;
                                    // A tag whose y lies below the bottom limit (viewBottom
                                    // relative to the center) is reset to the vertical center
                                    // before its y jitter.
                                    if (chapter.items.get(group.get(j).first).y > viewBottom - offsetY) {
                                        chapter.items.get(group.get(j).first).y = 0;
                                    }
                                    chapter.items.get(group.get(j).first).y += new Random().nextBoolean() ? jitterOffset : -jitterOffset;
                                }
                            }
                        }
                        // When groupId changes, the finished group is processed, id moves on and
                        // i-- makes the loop revisit this item so it starts the next group. Items
                        // must therefore be ordered by groupId with ids 0, 1, 2 and so on. The
                        // last group is handled only by the check below, which runs on the last item.
                        i--;
                        id++;
                        group.clear();
                    }
                    // On the last item the final group has not been flushed by a groupId change,
                    // so it is handled here with the same rule.
                    if (group.size() > 1 && i == chapter.items.size() - 1) {
                        for (int j = 1; j < group.size(); j++) {
                            if (Math.abs(group.get(j).second - group.get(j - 1).second) <= 40 && Math.abs(group.get(j).third - group.get(j - 1).third) <= 40) {
                                chapter.items.get(group.get(j).first).x += new Random().nextBoolean() ? jitterOffset : -jitterOffset;
                                if (chapter.items.get(group.get(j).first).y > viewBottom - offsetY) {
                                    chapter.items.get(group.get(j).first).y = 0;
                                }
                                chapter.items.get(group.get(j).first).y += new Random().nextBoolean() ? jitterOffset : -jitterOffset;
                            }
                        }
                    }
                }
            }
            // The caption's last baseline sits dp_12 above the bottom of the view.
            textBottomY = getHeight() - ResourceUtil.getDimen(R.dimen.dp_12);
            if (measureTextWidth(chapter.caption, textPaint) <= textMaxWidth - textStartX) {
                textFits = true;
            } else {
                textFits = false;
                // The strict break gives the first line's character count; the second line is the
                // rest of the caption.
                int charCount = findLineBreak(true, chapter.caption, textMaxWidth - textStartX);
                firstPartText = chapter.caption.substring(0, charCount);
                // The first line is drawn one content-line height plus spacing above the second.
                secondTextY = textBottomY - contentTextHeight - spacing;
                // A second line that still overflows is cut with the non-strict break, and one
                // more character is dropped to make room for the ellipsis. Example: if 12
                // characters fit, 11 are kept and followed by "...".
                if (measureTextWidth(chapter.caption.substring(charCount), textPaint) > textMaxWidth - textStartX) {
                    int secondLineCharCount = findLineBreak(false, chapter.caption.substring(charCount), textMaxWidth - textStartX);
                    secondPartText = chapter.caption.substring(charCount).substring(0, secondLineCharCount - 1) + "...";
                } else {
                    secondPartText = chapter.caption.substring(charCount);
                }
            }
        }
        invalidate();
        if (listener != null) {
            listener.refresh();
        }
        // A duration of 0 or a cleared screen (animProgress -1) leaves the animator stopped.
        if (chapter != null) {
            animator.setDuration(chapter.duration);
            if (chapter.duration != 0 && animProgress != -1) {
                animator.start();
            }
        }
    }

    /**
     * Called on a confirmed single tap. Checks the toggle zone first, then the top-bar band, where
     * x selects the pill, back label or right-hand link.
     */
    public void handleTap(MotionEvent e) {
        bottomPaint.setTextSize(bottomTextSize);
        // Tap y is shifted up by the status bar height before being compared with the rects.
        float tapY = e.getY() - AppConstants.STATUS_BAR_HEIGHT;
        // The toggle zone has no right bound to check because toggleTouchRect reaches the screen
        // edge; with no chapter bound, the tap falls through to the top-bar checks.
        if (e.getX() >= toggleTouchRect.left && tapY >= toggleTouchRect.top && tapY <= toggleTouchRect.bottom && chapterData != null) {
            screenCleared = !screenCleared;
            toggleClearScreen();
        } else if (tapY >= scrollRect.top && tapY <= scrollRect.bottom) {
            // Pill taps count only in page-turn modes other than 3, the same modes in which draw
            // shows the pill.
            if (e.getX() >= scrollRect.left && e.getX() <= scrollRect.right && ReadConfig.getPageTurnMode() != 3) {
                if (!isPreview && listener != null) {
                    listener.onPicClick();
                }
            } else if (e.getX() <= backTextX + measureTextWidth(backText, bottomPaint)) {
                // Back taps act only in preview; outside preview a tap in this zone does nothing.
                if (isPreview && listener != null) {
                    listener.onBackClick();
                }
            } else if (e.getX() >= ((offsetX * 2) - (isPreview ? linkTextWidth : moreTextWidth)) - endGap && chapterData != null) {
                // Both branches log the same event, with the clickPosition value telling preview
                // link taps apart from more-pictures taps.
                if (isPreview) {
                    AnalyticsHelper.track("bookRead_figureClick", "bookId", String.valueOf(chapterData.bookId), "chapterId", String.valueOf(chapterData.chapterId), "ADId", String.valueOf(chapterData.insertId), "clickPosition", "相关段落");
                    if (!TextUtils.isEmpty(chapterData.chapterName)) {
                        openChapterLink();
                    }
                } else {
                    AnalyticsHelper.track("bookRead_figureClick", "bookId", String.valueOf(chapterData.bookId), "chapterId", String.valueOf(chapterData.chapterId), "ADId", String.valueOf(chapterData.insertId), "clickPosition", "更多图片");
                    AppRouter.openReadMultiPic(chapterData.bookId, null, chapterData.id);
                }
            }
        }
    }

    /**
     * Starts the timeline again unless it is already running, no chapter is bound, the duration is
     * 0 or the screen is cleared.
     */
    public void restartAnimation() {
        if (animator != null && chapterData != null) {
            if (animator.isRunning()) {
                return;
            }
            animator.cancel();
            animator.setDuration(chapterData.duration);
            if (chapterData.duration != 0 && animProgress != -1) {
                animator.start();
            }
        }
    }

    public void setTagBgColor(int tagBgColor) {
        this.tagBgColor = tagBgColor;
    }

    /**
     * Every callback does nothing; this listener exists only because the detector's constructor
     * needs one, and taps are handled in doubleTapListener.
     */
    public final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    /**
     * The detector calls onDoubleTap on a second tap and onSingleTapConfirmed only after the
     * double-tap timeout passes without one, so a double tap never also triggers handleTap.
     */
    public final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            notifyDoubleTap(e);
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            handleTap(e);
            return false;
        }
    };

    /**
     * Callbacks to the host; refresh is called on every animation frame and after each bind or
     * clearing, and onClearChanged receives the new cleared state.
     */
    public interface ActionListener {
        void onPicClick();

        void onClearChanged(boolean isCleared);

        void onDoubleTap(MotionEvent e);

        void refresh();

        void onBackClick();
    }
}
