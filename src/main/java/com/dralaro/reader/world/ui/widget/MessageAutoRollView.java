/*
 * Draws a vertically rolling ticker of feed messages: a fixed array of Row objects, the visible
 * count plus one hidden row, each lays out colored text Segments inside a rounded pill and is
 * painted in array order by draw(). A main-looper Handler posts MSG_ROLL after mRollInterval, and
 * startAnimation runs one ValueAnimator pass that slides every row up one slot, fading the top row
 * out and the hidden bottom row in. When the pass ends, the top row is rotated to the bottom,
 * bound to messages.get(mNextIndex), and the next MSG_ROLL is posted. Rolling runs only while
 * canAnimate() holds, which needs onPageResume to have been called, the view VISIBLE and attached,
 * and every lifecycle and visibility hook re-checks this through scheduleRoll. Messages arrive
 * through setMessages (replace) or mergeMessages and addMessage (append, with per-type
 * de-duplication), and a tap without movement on a row goes to the click listener or to the
 * message's reportClick.
 */
package com.dralaro.reader.world.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.api.AppConstants;

import account.VipUtil;

import app.bookinfo.TextMeasureUtil;

import app.feed.FeedCard;

import worldmodel.BulletChatData;

import app.ui.FontUtil;
import app.ui.ImageHelper;

import android.view.animation.PathInterpolator;

/**
 * 消息自动滚动组件，循环向上滚动展示多行消息
 */
public class MessageAutoRollView extends View {
    /**
     * Delay in milliseconds between the end of one roll and the start of the next, posted with
     * MSG_ROLL; configure() replaces it only with a positive value.
     */
    private static final int DEFAULT_ROLL_INTERVAL = 400;
    /**
     * Length in milliseconds of one roll animation; configure() replaces it only with a positive
     * value.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 1500;

    /**
     * Extra height added after the last row slot; it is static, so it is shared by every instance
     * and read by calculateHeight(), and the last init() or setVerticalMetrics() call on any
     * instance decides its value.
     */
    private static int sBaseOffset;

    private static final int MSG_ROLL = 1;

    /**
     * Returning true from onMessageClick consumes the tap; returning false lets the row fall back
     * to message.reportClick().
     */
    public interface OnMessageClickListener {
        boolean onMessageClick(FeedCard.FeedCardData message);
    }

    /**
     * One run of text drawn with one paint at a fixed x; y is rewritten by Row.updatePosition each
     * time the row moves, and icon, when set, is drawn just before the text.
     */
    private class Segment {
        String text;
        float x;
        float y;
        Paint paint;
        int color;
        Drawable icon;

        public Segment(String text, float x, float y, Paint paint, int color) {
            // Null text and paint are replaced here so draw() never has to check them.
            this.text = text == null ? "" : text;
            this.x = x;
            this.y = y;
            this.paint = paint == null ? new Paint() : paint;
            this.color = color;
        }

        /**
         * alpha is the owning row's current fade, 0 to 255.
         */
        public void draw(Canvas canvas, int alpha) {
            // The paints are shared by all rows, so their state is reapplied on every draw. Every
            // other paint takes this segment's color, and setAlpha then overrides that color's
            // alpha with the row fade. The normal and card-pick paints keep their own color and
            // scale the fade by the fraction stored when they were set up; for example, a fade of
            // 255 with a color alpha fraction of 0.4 gives 102. Using the stored fraction instead
            // of the paint's current alpha keeps repeated draws from compounding.
            if (paint != mNormalTextPaint && paint != mCardPickTextPaint) {
                paint.setColor(color);
                paint.setAlpha(alpha);
            } else {
                paint.setAlpha((int) (alpha * (paint == mCardPickTextPaint ? mCardPickTextAlpha : mNormalTextAlpha)));
            }

            if (icon != null) {
                icon.setAlpha(alpha);
                icon.draw(canvas);
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * One pill in the ticker: its bounds, background color, fade alpha and the segments laid out
     * for the bound message. Rows are recycled, because the animator's end handler moves the top
     * Row to the bottom and rebinds it instead of creating a new one.
     */
    private class Row {
        RectF bounds = new RectF();
        int bgColor;
        /**
         * The background color's own alpha as a 0 to 1 fraction, set by setBgColor.
         */
        float bgAlpha;
        int alpha = 255;
        Segment[] segments;
        FeedCard.FeedCardData message;

        private Row() {
        }

        /**
         * The vertical range is widened by mVerticalPadding on each side so the gap between two
         * pills still counts as a hit; horizontally only the pill's own width, from 0 to its
         * laid-out right edge, is accepted.
         */
        private boolean isInside(float x, float y) {
            return x >= bounds.left && x <= bounds.right && y >= bounds.top - mVerticalPadding && y <= bounds.bottom + mVerticalPadding;
        }

        /**
         * Lays texts out left to right from mHorizontalPadding. Non-highlight texts keep their
         * full width, and whatever remains after them, the number spacing and the icon is shared
         * by the highlight texts, which are shortened with an ellipsis when they do not fit.
         * message must already be set, since its type selects the reward colors. Example: width
         * 300, padding 12, icon 14, a text of 60 and a number of 30 with spacing 4 leave 300 - 24
         * - 14 - 60 - 30 - 8 = 164, so a 120-wide name fits untouched.
         */
        private void layoutSegments(String highlightText, int customColor, Drawable icon, Pair<String, Paint>... texts) {
            // Cleared first so an empty texts array leaves a row that draw() skips and
            // startAnimation treats as not ready.
            this.segments = null;
            if (texts == null || texts.length <= 0) {
                return;
            }

            float[] widths = new float[texts.length];
            int layoutWidth = mViewWidth - mHorizontalPadding * 2;
            if (icon != null) {
                layoutWidth -= mIconSize;
            }
            // Collects only the highlight strings, in order, for distributeTextWidths;
            // highlightIndex counts them.
            String[] highlightTexts = new String[texts.length];
            // 获取字符串宽度
            int highlightWidth = 0;
            int highlightIndex = 0;
            for (int i = 0, len = texts.length; i < len; i++) {
                widths[i] = texts[i].second.measureText(texts[i].first);
                // 高亮文本单独累计宽度
                if (texts[i].second == mHighlightTextPaint) {
                    highlightTexts[highlightIndex] = texts[i].first;
                    highlightWidth += widths[i];
                    highlightIndex++;
                } else {
                    layoutWidth -= widths[i];
                    // A number gets mNumberSpacing on both sides, matching the two curX increments
                    // in the layout loop below.
                    if (texts[i].second == mNumberTextPaint) {
                        layoutWidth -= mNumberSpacing * 2;
                    }
                }
            }

            // 检查是否需要截断高亮文本
            if (highlightWidth > layoutWidth) {
                // Truncation happens only when the highlights together overflow the remaining
                // width; otherwise highlightTexts becomes null and the original strings are used.
                String[] truncatedTexts = new String[highlightIndex];
                System.arraycopy(highlightTexts, 0, truncatedTexts, 0, highlightIndex);
                float truncWidth = layoutWidth;
                // Splits the remaining width among the highlight strings; an entry that is missing
                // or not positive falls back to an even share.
                float textWidths[] = TextMeasureUtil.distributeTextWidths(truncatedTexts, truncWidth, mHighlightTextPaint);
                // The tiny addend keeps the division finite when there are no highlights.
                float averageWidth = truncWidth / (highlightIndex + 0.0001f);

                // 按分配宽度截断高亮文本
                String[] truncatedTotalTexts = new String[texts.length];
                // truncatedTotalTexts is a full-length copy of every text so the layout loop can
                // index it by i; only oversize highlights are replaced in it.
                int truncatedIndex = 0;
                for (int i = 0, len = texts.length; i < len; i++) {
                    truncatedTotalTexts[i] = texts[i].first;
                    if (texts[i].second == mHighlightTextPaint) {
                        float assignWidth = truncatedIndex < textWidths.length && textWidths[truncatedIndex] > 0 ? textWidths[truncatedIndex] : averageWidth;

                        truncatedIndex++;
                        if (assignWidth < widths[i]) {
                            int start = 0;
                            // breakText gives how many leading characters fit in assignWidth.
                            int end = mHighlightTextPaint.breakText(texts[i].first, true, assignWidth, null);

                            // With two or fewer fitting characters the text is left whole.
                            // Otherwise two more characters are dropped to make room for the
                            // ellipsis, and then one more at a time until text plus ellipsis fits
                            // or a single character is left.
                            if (end > 2) {
                                String etc;
                                // A book title closed by 》 keeps its closing bracket after the
                                // ellipsis; other texts get a trailing space instead.
                                if (texts[i].first.endsWith("》") && texts[i].first.contains(highlightText)) {
                                    etc = "...》";
                                } else {
                                    etc = "... ";
                                }
                                String text = texts[i].first.substring(start, end - 2);
                                while (mHighlightTextPaint.measureText(text + etc) > assignWidth && text.length() > 1) {
                                    int textLen = text.length();
                                    if (textLen <= 1) {
                                        break;
                                    } else {
                                        text = text.substring(0, textLen - 1);
                                    }
                                }

                                truncatedTotalTexts[i] = text + etc;
                                // The stored width is updated so the next segment's x follows the
                                // shortened text.
                                widths[i] = mHighlightTextPaint.measureText(truncatedTotalTexts[i]);
                            }
                        }
                    }
                }
                highlightTexts = truncatedTotalTexts;
            } else {
                highlightTexts = null;
            }


            // 布局文本
            float curX = mHorizontalPadding;
            this.segments = new Segment[texts.length];
            boolean isReward = TextUtils.equals(message.type, "reward");
            for (int i = 0, len = texts.length; i < len; i++) {
                if (texts[i].second == mNumberTextPaint) {
                    curX += mNumberSpacing;
                }

                // Reward rows ignore customColor: segment 1 gets the detail color and every other
                // segment the accent color.
                int color = customColor;
                if (isReward) {
                    color = i == 1 ? mRewardDetailColor : mRewardAccentColor;
                }

                // The last text is the one an icon attaches to. For reward rows its text x is
                // pushed right by mIconSize so the icon drawn at curX sits in front of it, and the
                // bounds below add that width back because curX does not include it.
                boolean isIcon = i == texts.length - 1;
                this.segments[i] = new Segment(
                        highlightTexts == null ? texts[i].first : highlightTexts[i],
                        isReward && isIcon ? curX + mIconSize : curX,
                        texts[i].second == mNumberTextPaint ? mNumberBaseline : mTextBaseline,
                        texts[i].second,
                        color
                );

                if (icon != null && isIcon) {
                    int x = (int) curX;
                    // Only the horizontal bounds are known here; updatePosition fills in the top
                    // and bottom once the row's y is set.
                    icon.setBounds(x, 0, x + mIconSize, 0);
                    this.segments[i].icon = icon;
                }

                curX += widths[i];
                if (texts[i].second == mNumberTextPaint) {
                    curX += mNumberSpacing;
                }
            }

            // Top is 0 here and updatePosition later moves the rect to the row's slot. The right
            // edge is the end of the last text plus padding, so the pill fits its content.
            bounds.set(0, 0, curX + mHorizontalPadding + (isReward ? mIconSize : 0), mLineHeight);
        }

        private void layoutText(String highlightText, int customColor, Pair<String, Paint>... texts) {
            layoutSegments(highlightText, customColor, null, texts);
        }

        /**
         * A listener returning true consumes the tap; otherwise the message reports its own click.
         */
        private void onTapped() {
            if (message == null){
                return;
            }
            if (mClickListener != null && mClickListener.onMessageClick(message)) {
                return;
            }
            message.reportClick();
        }

        public void draw(Canvas canvas) {
            // 绘制背景
            mBackgroundPaint.setColor(bgColor);
            // mBackgroundPaint is shared by all rows, so color and alpha are set again for each
            // pill. The row fade is multiplied by the color's own alpha fraction; for example, a
            // fade of 128 with a half-transparent color gives 64.
            mBackgroundPaint.setAlpha((int) (alpha * bgAlpha));
            canvas.drawRoundRect(bounds, mCornerRadius, mCornerRadius, mBackgroundPaint);

            // 绘制文本
            if (segments != null) {
                for (Segment span : segments) {
                    span.draw(canvas, alpha);
                }
            }
        }

        /**
         * Returns true when the point hits this row, after firing the tap, so the caller can stop
         * at the first hit.
         */
        public boolean handleTouch(float x, float y) {
            if (isInside(x, y)) {
                onTapped();
                return true;
            }
            return false;
        }

        /**
         * Leaves a row with no segments and empty bounds, which draw() renders as an empty pill
         * and startAnimation() treats as not ready.
         */
        public void clear() {
            message = null;
            bounds.setEmpty();
            segments = null;
        }

        /**
         * Picks a background and text color by message type and lays out that type's sentence.
         * Each color pair is read from resources the first time its type is seen, with a cached
         * background of 0 meaning the pair is not loaded yet. A null message clears the row.
         */
        public void bind(FeedCard.FeedCardData m) {
            message = m;
            if (m == null) {
                clear();
                return;
            }

            // fiveStar and bookUGC share the purple colors but lay out different sentences.
            if (TextUtils.equals(message.type, "fiveStar") ||
                    TextUtils.equals(message.type, "bookUGC")) {
                // 紫色
                if (mPurpleBgColor == 0) {
                    mPurpleBgColor = ResourceUtil.getColor(R.color.BranColor_Other_PurpleFloatBg);
                    mPurpleTextColor = ResourceUtil.getColor(R.color.BranColor_Other_PurpleL0);
                }
                setBgColor(mPurpleBgColor);
                if (TextUtils.equals(message.type, "fiveStar")) {
                    // fiveStar highlights both the display name and the quoted title, so the two
                    // share the space left after the fixed words and the number 5.
                    layoutText(message.bookName, mPurpleTextColor,
                            Pair.create(VipUtil.getDisplayName(m.topicId, m.topicName) + " ", mHighlightTextPaint),
                            Pair.create(" 给", mNormalTextPaint),
                            Pair.create("《" + message.bookName + "》", mHighlightTextPaint),
                            Pair.create("打了", mNormalTextPaint),
                            Pair.create("5", mNumberTextPaint),
                            Pair.create("星好评", mNormalTextPaint)
                    );
                } else {
                    layoutText(message.bookName, mPurpleTextColor,
                            Pair.create("来发个书评把", mNormalTextPaint),
                            Pair.create("《" + message.bookName + "》", mHighlightTextPaint),
                            Pair.create("安利给更多书友吧！", mNormalTextPaint)
                    );
                }
            } else if (TextUtils.equals(message.type, "bookSubscribe")) {
                // 橘色
                if (mOrangeBgColor == 0) {
                    mOrangeBgColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeFloatBg);
                    mOrangeTextColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeL0);
                }
                setBgColor(mOrangeBgColor);

                // The subscriber count, carried in authorName, is drawn with the number paint; a
                // null count becomes a single space.
                layoutText(message.bookName, mOrangeTextColor,
                        Pair.create("喜欢作品", mNormalTextPaint),
                        Pair.create("《" + message.bookName + "》", mHighlightTextPaint),
                        Pair.create("的人数已经超过", mNormalTextPaint),
                        Pair.create(message.authorName != null ? message.authorName : " ", mNumberTextPaint),
                        Pair.create("人", mNormalTextPaint)
                );
            } else if (TextUtils.equals(message.type, "chapterUpdate")
                    || TextUtils.equals(message.type, "bookReading")) {
                // 蓝色
                if (mBlueBgColor == 0) {
                    mBlueBgColor = ResourceUtil.getColor(R.color.BranColor_Other_BlueFloatBg);
                    mBlueTextColor = ResourceUtil.getColor(R.color.BranColor_Other_BlueL0);
                }
                setBgColor(mBlueBgColor);

                if (TextUtils.equals(message.type, "chapterUpdate")) {
                    layoutText(message.bookName, mBlueTextColor,
                            Pair.create("作品", mNormalTextPaint),
                            Pair.create("《" + message.bookName + "》", mHighlightTextPaint),
                            Pair.create("爆更了！", mNormalTextPaint)
                    );
                } else {
                    layoutText(message.bookName, mBlueTextColor,
                            Pair.create("《" + message.bookName + "》", mHighlightTextPaint),
                            Pair.create("新鲜上架，快来看看吧~", mNormalTextPaint)
                    );
                }
            } else if (TextUtils.equals(message.type, "talkTopic")) {
                // 绿色
                if (mGreenBgColor == 0) {
                    mGreenBgColor = ResourceUtil.getColor(R.color.BranColor_Main_GreenFloatBg);
                    mGreenTextColor = ResourceUtil.getColor(R.color.BranColor_Main_L1);
                }
                setBgColor(mGreenBgColor);

                // The talk name from note is the highlight, and the count from subtitle uses the
                // number paint.
                layoutText(message.bookName, mGreenTextColor,
                        Pair.create("话题", mNormalTextPaint),
                        Pair.create(" #" + ((message.note != null ? message.note + " " : " ")), mHighlightTextPaint),
                        Pair.create("产生了", mNormalTextPaint),
                        Pair.create(message.subtitle != null ? message.subtitle : " ", mNumberTextPaint),
                        Pair.create("条热议！", mNormalTextPaint)
                );
            } else if (TextUtils.equals(message.type, "monthTicket")) {
                if (mGreenBgColor == 0) {
                    mGreenBgColor = ResourceUtil.getColor(R.color.BranColor_Main_GreenFloatBg);
                    mGreenTextColor = ResourceUtil.getColor(R.color.BranColor_Main_L1);
                }
                setBgColor(mGreenBgColor);
                // Without a book name the sentence leaves out the quoted title, so the user name
                // is the only highlight.
                if (TextUtils.isEmpty(message.bookName)) {
                    // highlightText only decides whether a truncated text ending in 》 keeps the
                    // bracket, so passing topicId here affects just that check.
                    layoutText(message.topicId, mGreenTextColor,
                            Pair.create(message.topicName, mHighlightTextPaint),
                            Pair.create("投了", mNormalTextPaint),
                            Pair.create(message.index + "", mNumberTextPaint),
                            Pair.create("月票", mNormalTextPaint)
                    );
                } else {
                    layoutText(message.topicId, mGreenTextColor,
                            Pair.create(message.topicName, mHighlightTextPaint),
                            Pair.create("给", mNormalTextPaint),
                            Pair.create("《" + message.bookName + "》", mHighlightTextPaint),
                            Pair.create("投了", mNormalTextPaint),
                            Pair.create(message.index + "", mNumberTextPaint),
                            Pair.create("月票", mNormalTextPaint)
                    );
                }
            } else if (TextUtils.equals(message.type, "hitCard")) {
                if (mPurpleBgColor == 0) {
                    mPurpleBgColor = ResourceUtil.getColor(R.color.BranColor_Other_PurpleFloatBg);
                    mPurpleTextColor = ResourceUtil.getColor(R.color.BranColor_Other_PurpleL0);
                }
                setBgColor(mPurpleBgColor);
                layoutText(message.bookName, mPurpleTextColor,
                        Pair.create("恭喜", mNormalTextPaint),
                        Pair.create(message.topicName, mHighlightTextPaint),
                        Pair.create("抽卡获得高罕", mNormalTextPaint),
                        Pair.create(message.cardLevel, mNumberTextPaint),
                        Pair.create("卡", mNormalTextPaint),
                        Pair.create(message.cardSubtitle, mHighlightTextPaint)
                );
            } else if (TextUtils.equals(message.type, "gatherCard")) {
                if (mPurpleBgColor == 0) {
                    mPurpleBgColor = ResourceUtil.getColor(R.color.BranColor_Other_PurpleFloatBg);
                    mPurpleTextColor = ResourceUtil.getColor(R.color.BranColor_Other_PurpleL0);
                }
                setBgColor(mPurpleBgColor);
                layoutText(message.bookName, mPurpleTextColor,
                        Pair.create("恭喜", mNormalTextPaint),
                        Pair.create(message.topicName, mHighlightTextPaint),
                        Pair.create("集齐卡牌", mNormalTextPaint),
                        Pair.create(message.cardExtra, mHighlightTextPaint),
                        Pair.create("一套", mNormalTextPaint)
                );
            } else if (TextUtils.equals(message.type, "reward")) {
                // Set up once, on the first reward message.
                if (mRewardBgColor == 0) {
                    // Reward resources, including the separate reward paint and the icon size used
                    // by layoutSegments and updatePosition, load on the first reward message;
                    // mIconSize stays 0 until then.
                    mRewardPaint = new Paint();
                    mRewardPaint.setAntiAlias(true);
                    mRewardBgColor = ResourceUtil.getColor(R.color.Bg_FloatImgContentD);
                    mRewardPaint.setTextSize(ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
                    mRewardDetailColor = ResourceUtil.getColor(R.color.color_949494);
                    mRewardAccentColor = ResourceUtil.getColor(R.color.Text_VIP_Btn_Text);
                    mRewardTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
                    mIconSize = ResourceUtil.getDimen(R.dimen.dp_14);
                }
                setBgColor(mRewardBgColor);

                // mutate() gives this row its own drawable state, so the alpha that Segment.draw
                // sets stays with this row's icon; the icon attaches to the last text, the amount.
                layoutSegments(message.topicId, mRewardTextColor, ImageHelper.loadVectorDrawable(R.drawable.ic_money_main).mutate(),
                        Pair.create(message.topicName, mHighlightTextPaint),
                        Pair.create(" 打赏了 ", mRewardPaint),
                        Pair.create(" " + message.index, mNumberTextPaint)
                );
            } else if (TextUtils.equals(message.type, "cardPick")) {
                // Loaded once, on the first cardPick message.
                if (mCardPickTextPaint == null) {
                    mCardPickBgColor = ResourceUtil.getColor(R.color.transparent);
                    mCardPickFadeColor = ResourceUtil.getColor(R.color.Reading_Text_40);
                    mCardPickAccentColor = ResourceUtil.getColor(R.color.CardColor_Dark);
                    // Card-pick normal text draws with its own copy of the normal paint in this
                    // color.
                    mCardPickTextPaint = new Paint(mNormalTextPaint);
                    mCardPickTextPaint.setColor(mCardPickFadeColor);
                    // Segment.draw multiplies the row fade by this fraction for
                    // mCardPickTextPaint.
                    mCardPickTextAlpha = Color.alpha(mCardPickFadeColor) / 255f;
                }
                setBgColor(mCardPickBgColor);

                layoutText(message.topicName, mCardPickAccentColor,
                        Pair.create(message.topicName, mHighlightTextPaint),
                        Pair.create("抽中了", mCardPickTextPaint),
                        Pair.create(message.cardLevel, mNumberTextPaint),
                        Pair.create("卡：", mCardPickTextPaint),
                        Pair.create(message.cardSubtitle, mHighlightTextPaint)
                );
            }
        }

        /**
         * Caches the color's alpha as a fraction so draw() can combine it with the row fade.
         */
        public void setBgColor(int color) {
            bgColor = color;
            bgAlpha = Color.alpha(bgColor) / 255f;
        }

        /**
         * Moves the row so its top is at y and sets its fade. Baselines are offsets from the top:
         * mTextBaseline for text and mNumberBaseline for numbers. The icon is centered in the
         * line; with mLineHeight 30 and mIconSize 14 the offset is 8 and the icon spans y + 8 to y
         * + 22.
         */
        public void updatePosition(float y, int alpha) {
            this.alpha = alpha;
            bounds.set(bounds.left, y, bounds.right, y + mLineHeight);
            if (segments != null) {
                for (Segment span : segments) {
                    span.y = y + (span.paint == mNumberTextPaint ? mNumberBaseline : mTextBaseline);
                    if (span.icon != null) {
                        Rect iconBounds = span.icon.getBounds();
                        int offset = (mLineHeight - mIconSize) / 2;
                        iconBounds.set(iconBounds.left, (int) y + offset, iconBounds.right, (int) y + mLineHeight - offset);
                    }
                }
            }
        }
    }

    private OnMessageClickListener mClickListener;

    /**
     * Holds mRowCount + 1 rows: index 0 is the top slot and the last index is the hidden slot that
     * fades in during a roll. The array order changes as rows rotate, while rowTops stays fixed.
     */
    private Row[] rows;
    /**
     * Resting top y of each slot, filled by rebuildRows.
     */
    private int[] rowTops;
    /**
     * The full message pool the rows cycle through. mergeMessages adopts a passed list as-is when
     * none is set, so later appends by this class go into that same list object.
     */
    private List<FeedCard.FeedCardData> messages;

    private Paint mBackgroundPaint;

    private int mHorizontalPadding;
    private int mVerticalPadding;
    /**
     * Pill corner radius, equal to the text's vertical padding.
     */
    private float mCornerRadius;

    /**
     * Pill height, text height plus vertical padding; setVerticalMetrics can shrink it.
     */
    private int mLineHeight;
    /**
     * Offset from a row's top to the text baseline.
     */
    private float mTextBaseline;

    /**
     * Width and height of the reward icon; it stays 0 until the first reward message loads it, so
     * non-reward layouts reserve no icon space.
     */
    private int mIconSize;

    /**
     * Per-type colors loaded lazily in Row.bind; a background value of 0 marks its pair as not
     * loaded yet.
     */
    private int mPurpleTextColor;
    private int mPurpleBgColor;
    private int mGreenTextColor;
    private int mGreenBgColor;
    private int mOrangeTextColor;
    private int mOrangeBgColor;
    private int mBlueTextColor;
    private int mBlueBgColor;
    private int mRewardTextColor;
    private int mRewardBgColor;
    private int mRewardDetailColor;
    private int mRewardAccentColor;
    private int mCardPickFadeColor;
    private int mCardPickAccentColor;
    private int mCardPickBgColor;
    private Paint mCardPickTextPaint;
    /**
     * Alpha fraction of the card-pick fade color, used to scale row fades for mCardPickTextPaint.
     */
    private float mCardPickTextAlpha;

    /**
     * These paints are shared by every row. Segment.draw compares against them by identity to
     * decide how color and alpha are applied, and layoutSegments does the same to find the
     * highlights and the texts that get number spacing.
     */
    private Paint mNormalTextPaint;
    private Paint mHighlightTextPaint;
    private Paint mNumberTextPaint;
    /**
     * Offset from a row's top to the number baseline, computed from the number paint's own ascent.
     */
    private float mNumberBaseline;
    private int mNumberSpacing;
    /**
     * Alpha fraction of the normal text color, used to scale the row fade.
     */
    private float mNormalTextAlpha;

    private Paint mRewardPaint;

    /**
     * Number of visible rows; rows holds one more.
     */
    private int mRowCount;
    /**
     * Last laid-out width; it is 0 until the first layout, and updateRows does nothing while it is
     * 0.
     */
    private int mViewWidth;

    private int mRollInterval = DEFAULT_ROLL_INTERVAL;
    private int mAnimationDuration = DEFAULT_ANIMATION_DURATION;

    /**
     * Index in messages of the next message to bind into a recycled row; it wraps to 0 past the
     * end.
     */
    private int mNextIndex;
    /**
     * Exact measured height: all row slots with their spacing, plus sBaseOffset.
     */
    private int mContentHeight;

    /**
     * Built lazily by setupAnimator and reused for every roll; rebuildRows sets it to null so the
     * next roll uses the new step distances.
     */
    private ValueAnimator mAnimator;

    /**
     * True between onPageResume and onPagePause; canAnimate requires it.
     */
    private boolean mPagePaused;
    /**
     * Set by a touch down; while it is true the handler drops MSG_ROLL.
     */
    private boolean mPaused;
    /**
     * Set by cancelAnimation so onAnimationEnd, which also runs after a cancel, does not rotate
     * rows or post the next roll; startAnimation and resumeAnimation clear it.
     */
    private boolean mCanceled;

    // 触摸相关变量
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * True once the pointer has moved more than mTouchSlop from the down point; the up event then
     * does not count as a tap.
     */
    private boolean mTouchMoved;
    private int mTouchSlop;


    /**
     * Runs on the main looper so the animator starts on the UI thread. A MSG_ROLL that arrives
     * while paused is consumed without starting anything, which is why resumeAnimation starts a
     * roll itself when nothing is pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_ROLL && !mPaused) {
                logAnimationEvent("执行消息");
                startAnimation();
            }
        }
    };

    public MessageAutoRollView(Context context) {
        super(context);
        init();
    }

    public MessageAutoRollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageAutoRollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MessageAutoRollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets all paints and metrics before rebuildRows, because the row slots and content height
     * depend on mLineHeight. No width or messages exist yet, so the updateRows call reached from
     * rebuildRows returns early.
     */
    private void init() {
        mPagePaused = false;
        mPaused = false;
        mCanceled = false;

        // 初始化触摸相关变量
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        // 基础尺寸
        mCornerRadius = AppConstants.TEXT_VERTICAL_PADDING;
        // Three visible rows by default; configure can change the count.
        mRowCount = 3;
        // 背景画笔
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        // 间距
        mVerticalPadding = AppConstants.ROW_SPACING;
        mHorizontalPadding = AppConstants.HORIZONTAL_PADDING;
        mNumberSpacing = AppConstants.NUMBER_SPACING;
        // Overwrites the shared static offset for every instance.
        sBaseOffset = AppConstants.HORIZONTAL_PADDING;
        // 普通文本画笔
        int textSize = AppConstants.TEXT_SIZE;
        mNormalTextPaint = new Paint();
        mNormalTextPaint.setAntiAlias(true);
        mNormalTextPaint.setTextSize(textSize);
        int normalTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        this.mNormalTextPaint.setColor(normalTextColor);
        this.mNormalTextAlpha = Color.alpha(normalTextColor) / 255f;
        int baseHeight = AppConstants.TEXT_VERTICAL_PADDING * 2;
        Paint.FontMetricsInt fontMetrics = mNormalTextPaint.getFontMetricsInt();
        // ascent is negative, so descent - ascent is the full font height; for example, padding 6
        // with ascent -22 and descent 6 gives 12 + 28 = 40.
        mLineHeight = baseHeight + fontMetrics.descent - fontMetrics.ascent;
        // The baseline sits the padding plus the ascent depth below the row top: 6 + 22 = 28 in
        // the same example.
        mTextBaseline = AppConstants.TEXT_VERTICAL_PADDING - fontMetrics.ascent;
        // 高亮文本画笔
        mHighlightTextPaint = new Paint();
        mHighlightTextPaint.setAntiAlias(true);
        mHighlightTextPaint.setTextSize(textSize);
        // 数字画笔
        mNumberTextPaint = new Paint();
        mNumberTextPaint.setAntiAlias(true);
        mNumberTextPaint.setTextSize(ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        if (FontUtil.typeface != null) {
            mNumberTextPaint.setTypeface(FontUtil.typeface);
        }
        // The number paint has its own size and optionally a custom typeface, so its baseline uses
        // its own ascent, shifted up by NUMBER_BASELINE_OFFSET.
        mNumberBaseline = AppConstants.TEXT_VERTICAL_PADDING - mNumberTextPaint.getFontMetricsInt().ascent - AppConstants.NUMBER_BASELINE_OFFSET;

        rebuildRows();
    }

    /**
     * Recreates mRowCount + 1 empty rows and their slot tops, then rebinds from the first message.
     * Example with mRowCount 3, line height 30, vertical padding 6 and base offset 12: the content
     * height is 4*30 + 4*12 + 12 = 180, and the tops are 42, 84, 126 and 180 for the hidden slot
     * at the view's bottom edge.
     */
    private void rebuildRows() {
        int absCount = mRowCount + 1;
        this.mContentHeight = mLineHeight * absCount + (mVerticalPadding * 2) * absCount + sBaseOffset;
        this.rows = new Row[absCount];
        for (int i = 0; i < absCount; i++) {
            this.rows[i] = new Row();
        }

        this.rowTops = new int[absCount];
        int curY = 0;
        for (int i = 0; i < absCount; i++) {
            // The last slot is pinned to the content height so it starts just below the measured
            // area; each slot before it is one line height plus twice the padding below the
            // previous one.
            if (i == absCount - 1) {
                curY = mContentHeight;
            } else {
                curY += mLineHeight + mVerticalPadding * 2;
            }
            this.rowTops[i] = curY;
        }

        this.mAnimator = null;
        resetRows();
    }

    /**
     * Binds every row, in slot order, to consecutive messages starting at mNextIndex and wrapping
     * around, then puts the rows at rest and schedules a roll. When allowResetIndex is false
     * binding restarts at message 0; when true it continues from the current index. Example: 5
     * messages and 4 rows from 0 bind 0, 1, 2, 3 and leave mNextIndex at 4; 2 messages and 3 rows
     * bind 0, 1, 0.
     */
    private void updateRows(boolean allowResetIndex) {
        // Text layout needs a measured width, so nothing happens before the first onLayout.
        if (mViewWidth == 0 || messages == null || rows == null) return;
        // With three visible rows, fewer than three messages keeps the list but nothing is
        // shown; an empty list shows nothing either.
        if (messages.isEmpty() || (messages.size() < mRowCount && mRowCount == 3)) {
            // Cancels any roll and blanks all rows but keeps the list, so later additions can fill
            // them.
            cancelAnimation();
            for (Row row : rows) row.clear();
            return;
        }
        if (!allowResetIndex) {
            mNextIndex = 0;
        }
        for (Row row : rows) {
            row.bind(messages.get(mNextIndex));
            advanceNextIndex();
        }
        refreshRowAlphas();
        scheduleRoll();
    }

    /**
     * A null or empty list also lands on 0.
     */
    private void advanceNextIndex() {
        int total = messages == null ? 0 : messages.size();
        mNextIndex++;
        if (mNextIndex >= total) {
            mNextIndex = 0;
        }
    }

    /**
     * Returns the index just before index; for 0 it returns the list size, which as an insertion
     * index in addMessage appends at the end.
     */
    private int previousIndex(int index) {
        int total = messages == null ? 0 : messages.size();
        index--;
        if (index >= 0) return index;
        return total;
    }

    /**
     * Puts every row at its resting slot: the visible rows at full alpha and the last one hidden
     * at alpha 0.
     */
    private void refreshRowAlphas() {
        int absCount = rows == null ? 0 : rows.length;
        int alpha;
        for (int i = 0; i < absCount; i++) {
            if (i == absCount - 1) {
                alpha = 0;
            } else {
                alpha = 255;
            }
            this.rows[i].updatePosition(rowTops[i], alpha);
        }
    }

    /**
     * All three must hold: onPageResume called since the last onPagePause, the view itself
     * VISIBLE, and the view attached.
     */
    private boolean canAnimate() {
        return mPagePaused && getVisibility() == VISIBLE && isAttachedToWindow();
    }

    private void logAnimationEvent(String action) {
        logDebug("动态view", action);
    }

    private void logDebug(String tag, String message) {
        LogUtil.i(tag, message);
    }

    /**
     * 循环动画
     */
    private void setupAnimator() {
        // The animator is created once; this returns early when one already exists.
        if (mAnimator != null) {
            return;
        }
        if (rows == null) return;
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.setInterpolator(new PathInterpolator(0.8f, 0.0f, 0.84f, 1f));
        // The hidden row travels from the content bottom to the last visible slot, a step longer
        // than the others by sBaseOffset, so it gets its own distance; with tops 42, 84, 126, 180
        // that is 54 against 42.
        final float lastStep = rowTops[rowTops.length - 1] - rowTops[rowTops.length - 2];
        final float firstStep = rowTops[1] - rowTops[0];
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // fraction is the interpolated progress from 0 to 1.
                float fraction = animation.getAnimatedFraction();
                float step = firstStep * fraction;
                float end = lastStep * fraction;
                int absCount = rows.length;
                for (int i = 0; i < absCount; i++) {
                    int alpha;
                    if (i == 0) {
                        // The top row fades out as it leaves, the hidden row fades in as it
                        // enters, and the middle rows stay opaque; at fraction 0.5 the top and
                        // bottom rows are both at alpha 127.
                        alpha = (int) (255 * (1 - fraction));
                    } else if (i == absCount - 1) {
                        alpha = (int) (255 * fraction);
                    } else {
                        alpha = 255;
                    }
                    // Positions are recomputed from rowTops on each frame instead of accumulated,
                    // so at fraction 1 every row sits exactly one slot higher.
                    rows[i].updatePosition(rowTops[i] - (i == absCount - 1 ? end : step), alpha);
                }
                invalidate();
                logDebug("动态-update", "onAnimationUpdate，fraction=" + fraction);
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator reports the end after a cancel too; this guard keeps a canceled
                // roll from rotating rows.
                if (mCanceled) {
                    return;
                }
                Row pickRow = rows[0];
                // 向上滚动
                int allCount = rows.length;
                // Rotates the array so each row takes the slot above it. The faded-out top row is
                // reused as the new hidden bottom row and rebound, and refreshRowAlphas then snaps
                // all rows to their resting tops.
                for (int i = 0; i < allCount - 1; i++) {
                    rows[i] = rows[i + 1];
                }
                rows[allCount - 1] = pickRow;
                // 刷新底部数据
                rows[allCount - 1].bind(messages.get(mNextIndex));
                refreshRowAlphas();

                // The index is advanced after binding, so mNextIndex again names the next message
                // to show.
                advanceNextIndex();
                logAnimationEvent("动画结束，mNextIndex=" + mNextIndex + "， mCanceled=" + mCanceled);

                if (!mCanceled) {
                    // The next roll waits mRollInterval; the handler skips it if the view was
                    // paused in the meantime.
                    mHandler.sendEmptyMessageDelayed(MSG_ROLL, mRollInterval);
                }
            }
        });
    }

    /**
     * Every lifecycle, visibility and page hook funnels through here. When rolling is allowed, any
     * pending roll is replaced by one mRollInterval from now; otherwise a running roll is canceled
     * and pending rolls are dropped.
     */
    private void scheduleRoll() {
        if (canAnimate()) {
            mHandler.removeMessages(MSG_ROLL);
            mHandler.sendEmptyMessageDelayed(MSG_ROLL, mRollInterval);
        } else {
            cancelAnimation();
            mHandler.removeMessages(MSG_ROLL);
        }
    }

    private void resetRows() {
        updateRows(false);
    }

    /**
     * Refuses to roll unless rolling is allowed, there are at least two messages and every row is
     * laid out, since an unlaid row has no segments.
     */
    private void startAnimation() {
        if (!canAnimate()) {
            return;
        }
        if (messages == null || messages.size() <= 1 || rows == null) {
            return;
        }
        for (Row row : rows) {
            if (row.segments == null) {
                return;
            }
        }
        logAnimationEvent("playAnimation");
        setupAnimator();
        mPaused = false;
        mCanceled = false;
        // A paused animator continues where it stopped; otherwise a fresh pass starts, after any
        // pending roll is removed so two starts cannot overlap.
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        } else if (mAnimator == null || !mAnimator.isRunning()) {
            mHandler.removeMessages(MSG_ROLL);
            mAnimator.start();
        }
    }

    /**
     * Sets mCanceled before cancel() so the end callback sees it and skips the rotation.
     */
    public void cancelAnimation() {
        mCanceled = true;
        logAnimationEvent("cancelAnimation");
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    /**
     * Freezes a running roll in place and makes the handler ignore rolls until resumeAnimation.
     */
    public void pauseAnimation() {
        if (mPaused) return;
        mPaused = true;
        logAnimationEvent("pauseAnimation");
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.pause();
        }
    }

    /**
     * Acts only when rolling is allowed and a pause is in effect. A paused roll resumes; if none
     * is running and no roll is pending, for example because the handler dropped one during the
     * pause, a new roll starts at once.
     */
    public void resumeAnimation() {
        if (!canAnimate()) {
            return;
        }
        if (!mPaused) return;
        logAnimationEvent("resumeAnimation");
        mPaused = false;
        mCanceled = false;
        if (mAnimator != null && mAnimator.isPaused()) {
            mAnimator.resume();
        } else if ((mAnimator == null || !mAnimator.isRunning()) &&
                !mHandler.hasMessages(MSG_ROLL)) {
            startAnimation();
        }
    }

    public void setClickListener(OnMessageClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Rolls the square/reward messages of the card and reward pages: each one becomes the row data
     * that bind() draws (user name/nick as topicId/topicName, amount as index, card name as
     * cardSubtitle, series as cardExtra, talk name/count as note/subtitle).
     */
    public void setMessages(List<BulletChatData.BulletChatMessage> bulletMessages) {
        // Builds a fresh list of feed data from the bullet messages using the field mapping
        // described above; null input gives an empty list.
        List<FeedCard.FeedCardData> list = new ArrayList<>();
        if (bulletMessages != null) {
            for (BulletChatData.BulletChatMessage b : bulletMessages) {
                FeedCard.FeedCardData m = new FeedCard.FeedCardData(b.type);
                m.bookId = b.bookId;
                m.bookName = b.bookName;
                m.topicId = b.userName;
                m.topicName = b.userNick;
                m.index = b.amount;
                m.authorName = b.subscribeCount;
                m.note = b.talkName;
                m.subtitle = b.talkCount;
                m.topic = b.talkId;
                m.cardLevel = b.grade;
                m.cardSubtitle = b.cardName;
                m.cardExtra = b.seriesName;
                list.add(m);
            }
        }
        // Clearing messages first makes mergeMessages take the new list whole instead of
        // de-duplicating it against the old one.
        this.messages = null;
        mergeMessages(list);
    }

    /**
     * With no list yet, adopts fetchMessages itself, blanks the rows and rebinds from index 0.
     * Otherwise each incoming message is compared with existing messages of the same type; a match
     * is dropped, in some cases after copying its fresh count into the existing item, and the rest
     * are appended. Appended messages are not bound at once; they appear as rolling reaches them.
     */
    public void mergeMessages(List<FeedCard.FeedCardData> fetchMessages) {
        if (this.messages == null) {
            this.messages = fetchMessages;
            for (Row row : rows) row.clear();
            resetRows();
        } else if (fetchMessages != null && fetchMessages.size() > 0) {
            List<FeedCard.FeedCardData> appendMessages = new ArrayList<>();
            for (FeedCard.FeedCardData m : fetchMessages) {
                boolean isNew = true;
                // Incoming items are compared only with the existing list, not with each other in
                // the same batch.
                for (FeedCard.FeedCardData existing : this.messages) {
                    if (!TextUtils.equals(m.type, existing.type)) {
                        continue;
                    }
                    if (TextUtils.equals(m.type, "talkTopic")) {
                        if (TextUtils.equals(m.topic, existing.topic)) {
                            // A repeated topic refreshes the stored count in place; rows already
                            // bound show the new value only after they are rebound.
                            existing.subtitle = m.subtitle;
                            isNew = false;
                            break;
                        }
                        continue;
                    }
                    // 1. 五星好评与月票只显示一条
                    if (TextUtils.equals(m.type, "fiveStar") || TextUtils.equals(m.type, "monthTicket")) {
                        // The same user and the same book count as one item.
                        if (TextUtils.equals(m.topicId, existing.topicId) && m.bookId == existing.bookId) {
                            isNew = false;
                            break;
                        }
                        continue;
                    }
                    // 2. 喜欢的书只显示一条
                    if (TextUtils.equals(m.type, "bookSubscribe")) {
                        if (m.bookId == existing.bookId) {
                            existing.authorName = m.authorName;
                            isNew = false;
                            break;
                        }
                        continue;
                    }
                    // 3. 章节更新只显示一条
                    if (TextUtils.equals(m.type, "chapterUpdate")) {
                        if (m.bookId == existing.bookId) {
                            isNew = false;
                            break;
                        }
                        continue;
                    }
                    // 4. 同一本书的阅读动态只显示一条
                    if (TextUtils.equals(m.type, "bookReading")) {
                        if (m.bookId == existing.bookId) {
                            isNew = false;
                            break;
                        }
                        continue;
                    }
                    // 5. 用户书评只显示一条
                    if (TextUtils.equals(m.type, "bookUGC")) {
                        if (m.bookId == existing.bookId) {
                            isNew = false;
                            break;
                        }
                        continue;
                    }
                    // 6. 打赏
                    if (TextUtils.equals(m.type, "reward")) {
                        // Rewards are told apart by user and timestamp, so the same user can
                        // appear several times.
                        if (TextUtils.equals(m.topicId, existing.topicId) && m.timestamp == existing.timestamp) {
                            isNew = false;
                            break;
                        }
                        continue;
                    }

                    // 7. 抽卡
                    if (TextUtils.equals(m.type, "hitCard")) {
                        if (TextUtils.equals(m.topicId, existing.topicId) &&
                                TextUtils.equals(m.cardTitle, existing.cardTitle)) {
                            isNew = false;
                            break;
                        }
                    }

                    // 8. 集齐卡牌
                    if (TextUtils.equals(m.type, "gatherCard")) {
                        if (TextUtils.equals(m.topicId, existing.topicId) &&
                                TextUtils.equals(m.cardAction, existing.cardAction)) {
                            isNew = false;
                            break;
                        }
                    }

                    // 9. 抽中卡牌
                    if (TextUtils.equals(m.type, "cardPick")) {
                        if (TextUtils.equals(m.topicId, existing.topicId) &&
                                TextUtils.equals(m.cardTitle, existing.cardTitle) &&
                                m.timestamp == existing.timestamp) {
                            isNew = false;
                            break;
                        }
                    }


                }

                if (isNew) {
                    appendMessages.add(m);
                }
            }
            if (appendMessages.size() > 0) {
                // Appending at the end leaves mNextIndex and the bound rows unchanged.
                this.messages.addAll(appendMessages);
            }
        }
    }


    /**
     * 调整行的垂直尺寸并重建行。
     *
     * @param verticalPadding    行间上下留白
     * @param cardGap            行内上下留白的减量，行高减少其两倍
     * @param containerPaddingH  内容高度末尾追加的偏移量
     */
    public void setVerticalMetrics(int verticalPadding, int cardGap, int containerPaddingH) {
        mVerticalPadding = verticalPadding;
        // Subtracts from the current height, so each call shrinks the line again: two calls with
        // cardGap 2 remove 8 pixels in total.
        mLineHeight = mLineHeight - cardGap * 2;
        // Writes the shared static, which affects calculateHeight and every instance's next
        // rebuild.
        sBaseOffset = containerPaddingH;
        // Rows are rebuilt so the slot tops and content height pick up the new values.
        rebuildRows();
    }

    /**
     * Clears the flag canAnimate needs and stops rolling through scheduleRoll.
     */
    public void onPagePause() {
        this.mPagePaused = false;
        logAnimationEvent("onPagePause");
        scheduleRoll();
    }


    /**
     * Sets the flag canAnimate needs, then schedules a roll if the view is also visible and
     * attached.
     */
    public void onPageResume() {
        this.mPagePaused = true;
        logAnimationEvent("onPageResume");
        scheduleRoll();
    }

    @Override
    public void draw(Canvas canvas) {
        // Rows are painted after the view's own drawing, in array order.
        super.draw(canvas);
        Row[] rows = this.rows;
        if (rows != null) {
            for (Row row : rows) {
                row.draw(canvas);
            }
        }
    }

    /**
     * Inserts a single message. With at least mRowCount messages it goes in at mNextIndex, so it
     * is the next one bound when a row recycles, and the rows are left alone. With fewer, it goes
     * at the head or just before mNextIndex, and all rows are rebound from mNextIndex. addToHead
     * matters only in this second case.
     */
    public void addMessage(FeedCard.FeedCardData message, boolean addToHead) {
        if (message == null) {
            return;
        }
        // Creates the list so single messages can arrive before setMessages.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // 信息量足够，插入到下一条待展示的位置
        if (messages.size() >= mRowCount) {
            messages.add(mNextIndex, message);
        } else{
            // 信息量还少，插入后立即刷新行
            messages.add(addToHead ? 0 : previousIndex(mNextIndex), message);
            updateRows(true);
        }
    }

    public int getMessageCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * 计算展示指定行数（至少两行）时所需的视图高度
     */
    public static int calculateHeight(int visibleCount) {
        // Repeats the instance formula with the default padding and plain text size:
        // max(visibleCount, 2) + 1 slots of line height plus twice the row spacing, then the
        // shared sBaseOffset, which is 0 until an instance has initialized. Example: visibleCount
        // 3, line height 30, spacing 6 and offset 12 give 4 * 42 + 12 = 180.
        int textPadding = AppConstants.TEXT_VERTICAL_PADDING;
        Paint paint = new Paint();
        paint.setTextSize(AppConstants.TEXT_SIZE);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int lineHeight = textPadding * 2 + fontMetrics.descent - fontMetrics.ascent;
        int rowSpacing = AppConstants.ROW_SPACING;
        return (Math.max(visibleCount, 2) + 1) * (lineHeight + rowSpacing * 2) + sBaseOffset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logAnimationEvent("onAttachedToWindow");
        // Attaching can change canAnimate, so the roll schedule is re-checked.
        scheduleRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        logAnimationEvent("onDetachedFromWindow");
        // Re-checks the roll schedule for the detached state.
        scheduleRoll();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        // Text layout depends on width, so a width change lays out every row again from message 0.
        if (width != mViewWidth) {
            mViewWidth = width;
            resetRows();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to mContentHeight whatever the parent asks; width follows the normal
        // spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mContentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * An interval and duration of 0 leave those settings unchanged.
     */
    public void setVisibleCount(int visibleCount) {
        configure(visibleCount, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchMoved = false;
                // A touch freezes the roll so the row under the finger stays put.
                pauseAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTouchMoved) {
                    // Once past the slop, the gesture stays a drag until the next down.
                    mTouchMoved = (Math.abs(event.getX() - mTouchDownX) > mTouchSlop ||
                            Math.abs(event.getY() - mTouchDownY) > mTouchSlop);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Resumes at every end of the gesture, cancel included.
                resumeAnimation();
                if (!mTouchMoved) {
                    // Only a real up without movement is a tap; the first row whose area contains
                    // it handles it, and rows at alpha 0 are still tested.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float x = event.getX();
                        float y = event.getY();
                        Row[] rows = this.rows;
                        if (rows != null) {
                            for (Row row : rows) {
                                if (row.handleTouch(x, y)) {
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Always consumes, so the view receives the move and up events of the same gesture.
        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logAnimationEvent("onVisibilityChanged, visibility=" + visibility);
        // Visibility of this view or an ancestor changed, so the roll schedule is re-checked.
        scheduleRoll();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        logAnimationEvent("onWindowVisibilityChanged, visibility=" + visibility);
        // Re-checks the roll schedule when the window's visibility changes.
        scheduleRoll();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        logAnimationEvent("setVisibility, visibility=" + visibility);
        // Re-checks the roll schedule after the view's own visibility is set.
        scheduleRoll();
    }

    /**
     * 设置可见行数、滚动间隔和动画时长，间隔与时长非正数时保持原值
     */
    public void configure(int visibleCount, int rollInterval, int animationDuration) {
        // At least one visible row. Rows are rebuilt and a layout requested only when the count
        // changes, since the content height depends on it.
        int count = Math.max(visibleCount, 1);
        if (mRowCount != count) {
            mRowCount = count;
            rebuildRows();
            requestLayout();
        }
        if (rollInterval > 0) mRollInterval = rollInterval;
        if (animationDuration > 0) mAnimationDuration = animationDuration;
    }
}
