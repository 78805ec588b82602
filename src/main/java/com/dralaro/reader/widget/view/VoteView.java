/*
 * Draws a vote card of at most five options and sends the user's vote. Before a vote, each row
 * shows its option text and a rounded vote button. After a vote, each row shows a card, a bar
 * sized by its share of votes, the count and a check mark on the chosen row. setData binds an
 * ItemGroup, sets the view height and computes bar weights through updateBars. A tap runs from
 * onTouchEvent to handleClick to submitVote, whose network callback updates counts, marks the
 * group expanded and starts the bar animation. Bars and counts grow with mCurve, which the
 * animator drives from 0 to 1.
 */
package com.dralaro.reader.widget.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.api.ApiEndpoints;
import app.api.AppConstants;

import app.net.SignedNetHelper;
import app.net.ToastCallback;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.reading.ItemGroup;

import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

import app.theme.NightModeAware;

/**
 * 投票控件
 * <p>
 * 控件高度 = （mItemHeight＋mItemGap）* 选项个数 - mItemGap + mCheckSizeRight + 上下padding
 */
public class VoteView extends View implements NightModeAware {
    /**
     * setData trims the bound list to this many items, and handleClick hit-tests exactly this many
     * row bands.
     */
    private static final int MAX_ITEM_COUNT = 5;

    // 偏移
    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;
    public int sideMargin = 0;
    public int topMargin = 0;
    public int textOffset;
    /**
     * Serves both as extra height below the last row in the height formula and as the right edge
     * of the check icon, measured from the end of the option text.
     */
    public int mCheckSizeRight;
    public int mCheckTop;
    public int mCountTop;
    // Size
    public final Rect boundsRect = new Rect(0, 0, 0, 0);
    /**
     * Set from the measure spec in onMeasure; viewHeight is computed by setData and setPadding,
     * not measured, and stays 0 until one of them runs with data.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * The row pitch is mItemHeight + mItemGap, so row i starts at topMargin + i * (mItemHeight +
     * mItemGap) in draw and in handleClick.
     */
    public int mItemHeight;
    public int mItemGap;
    public int optionTextColor;
    public int selectedBarColor;
    public int cardColor;
    // Radius
    public int cornerRadius = 0;
    public int barRadius = 0;
    public int cardRadius = 0;

    // data
    public int titleWidth = 0;
    public int titleHeight;
    public int textHeight;
    public Drawable checkIcon;
    /**
     * Shared scratch rect: onMeasure and the collapsed branch of draw leave the vote button
     * column's left and right in it, and handleClick reads them for hit-testing; the expanded
     * branch overwrites it with card bounds, but clicks are ignored once expanded.
     */
    public RectF tempRect;
    // animation
    public boolean nightMode;
    public ValueAnimator mXToRight;
    public boolean mAnimate = false;
    /**
     * Animation progress from 0 to 1 that scales every bar's width and displayed count; it is 1
     * whenever no animation runs.
     */
    public float mCurve = 1.0F;
    /**
     * Per-draw scratch holding the option being drawn; rowCenterY is per-draw scratch in the same
     * way.
     */
    public ItemGroup.Preview currentOption;
    public String optionNumSuffix;
    public String titleText;
    public OnVoteChangeListener changeListener;
    public ItemGroup mData;
    // Painter
    public Paint titlePaint;
    public Paint barPaint;
    public Path mPath;
    public Paint cardPaint;
    public Paint textPaint;
    public Paint mFillPaint;
    public int highlightColor;
    public int highlightColorNight;
    public int checkOffsetLeft;
    public int barStartOffset;
    public boolean showTitle;

    // Vote
    public boolean allowRevote = false;
    /**
     * Down coordinates; the y is reused on ACTION_UP for hit-testing, while the x comes from the
     * up event.
     */
    public int touchDownX;
    public int touchDownY;
    /**
     * Becomes true once the finger moves beyond touchSlop and stays true until the next
     * ACTION_DOWN, so a drag never counts as a click.
     */
    public boolean isDragging;
    public int touchSlop;
    public int rowCenterY;

    public VoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public VoteView(Context context) {
        super(context);
        this.initView();
    }

    public VoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * Checks run in order: no network shows a toast, a guest opens login, and only then is a
     * request sent with topicId taken from mData.title and value set to the row index.
     */
    private void submitVote(int selectIndex) {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
        } else {
            if (VipUtil.isGuest()) {
                AppRouter.openLogin();
                return;
            }

            if (mData != null) {
                // Indices past the list are dropped here, so bands for rows that handleClick tests
                // but that have no option send nothing.
                if (mData.items != null && selectIndex < mData.items.size()) {
                    // 发送请求
                    final ItemGroup votedData = mData;
                    // NET_ONLY skips any cached answer, so the vote always reaches the server.
                    SignedNetHelper.getInstance().getWithParams(ApiEndpoints.topicVoteUrl,
                            new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.vote_fail)) {
                                @Override
                                public void onResult(JSONObject jsonObject, boolean isCache) {
                                    // votedData pins the group that was voted on; if setData binds
                                    // another group before the reply, the reply is ignored.
                                    super.onResult(jsonObject, isCache);
                                    // Guards a response that arrives while no data, or other data, is bound.
                                    if (VoteView.this.mData == null || VoteView.this.mData != votedData) {
                                        return;
                                    }

                                    // 请求成功后被调用
                                    VoteView.this.mData.selectedIndex = selectIndex;
                                    // The local choice and increment show the vote at once; the
                                    // server's "options" array replaces them below only when its
                                    // length matches the item count.
                                    VoteView.this.mData.items.get(selectIndex).kind++;
                                    VoteView.this.mData.expanded = true;

                                    // 解析投票结果
                                    JSONArray array = jsonObject.optJSONArray("options");
                                    if (array != null && array.length() == VoteView.this.mData.items.size()) {
                                        for (int i = 0; i < array.length(); i++) {
                                            // 投票数量，保证最新
                                            VoteView.this.mData.items.get(i).kind = array.optJSONObject(i).optInt("count");

                                            // 是否选中的项目，保证最新
                                            if (array.optJSONObject(i).optBoolean("choice", false)) {
                                                // A server-side "choice" flag wins over the tapped
                                                // index, so the check can move to the row the server
                                                // reports.
                                                VoteView.this.mData.selectedIndex = i;
                                            }
                                        }
                                    }

                                    // The payload is [selectedIndex, count0, count1, ...]; for
                                    // three options with row 1 chosen and counts 4, 7, 2 it is [1,
                                    // 4, 7, 2].
                                    if (VoteView.this.allowRevote) {
                                        int[] payload = new int[VoteView.this.mData.items.size() + 1];
                                        payload[0] = VoteView.this.mData.selectedIndex;
                                        for (int i = 1; i < payload.length; i++) {
                                            payload[i] = VoteView.this.mData.items.get(i - 1).kind;
                                        }
                                        ToastUtil.postEvent(1009, payload);
                                    }
                                    // 更新界面，并执行动画
                                    VoteView.this.updateBars(true);
                                }
                            }, AbsNetHelper.CacheMode.NET_ONLY,
                            Param.ofType1("topicId", mData.title),
                            Param.ofType1("value", "" + selectIndex));
                }
            }
        }
    }

    /**
     * Returns the pixel height of the first character of R.string.me in the given paint, and this
     * serves as the glyph height for vertical centering.
     */
    private int getTextHeight(Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(ResourceUtil.getString(R.string.me), 0, 1, rect);
        return rect.height();
    }

    /**
     * 计算文本宽度
     */
    private int measureTextWidth(String text, Paint paint) {
        // Null or empty text yields 0 without calling measureText.
        int width = 0;
        if (!android.text.TextUtils.isEmpty(text)) {
            width = (int) paint.measureText(text);
        }
        return width;
    }

    private void initView() {
        int textSize;
        int titleSize;
        // Every size and color is fixed here; setNightMode and setHighlightColors change colors
        // later, but sizes never change after this.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // 初始化变量
        checkIcon = ImageUtil.getVectorDrawable(R.drawable.ic_duigou,
                ResourceUtil.getColor(R.color.Reading_Text_80));
        textOffset = AppConstants.DP_1;
        checkOffsetLeft = AppConstants.DP_4;
        barStartOffset = AppConstants.DP_8;
        mCheckSizeRight = AppConstants.DP_16;
        mCheckTop = AppConstants.DP_20;
        mCountTop = AppConstants.DP_24;
        cornerRadius = AppConstants.DP_20;
        barRadius = AppConstants.DP_4;
        cardRadius = AppConstants.DP_8;
        sideMargin = AppConstants.DP_12;
        topMargin = AppConstants.DP_8;
        mItemHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        mItemGap = AppConstants.DP_6;
        optionTextColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        selectedBarColor = ResourceUtil.getColor(R.color.Reading_Bg_MyVote);
        cardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        highlightColor = ResourceUtil.getColor(R.color.Reading_Bg_HighLightD);
        highlightColorNight = ResourceUtil.getColor(R.color.Reading_Bg_HighLightD_night);
        titleSize = AppConstants.TEXT_SIZE_NORMAL_3;
        textSize = AppConstants.TEXT_SIZE_NORMAL_5;
        this.titleText = ResourceUtil.getString(R.string.month_ticket_vote);
        this.optionNumSuffix = ResourceUtil.getString(R.string.vote_option_num);
        // Paint
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        // textPaint draws the option rows with titleSize, while titlePaint draws the button label
        // with textSize.
        this.textPaint.setTextSize(titleSize);
        this.titlePaint = new Paint();
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        this.titlePaint.setTextSize(textSize);
        this.barPaint = new Paint();
        this.barPaint.setAntiAlias(true);
        this.barPaint.setColor(ResourceUtil.getColor(R.color.Reading_Bg_HighLightD));
        this.mFillPaint = new Paint();
        this.mFillPaint.setStyle(Paint.Style.FILL);
        this.mFillPaint.setAntiAlias(true);
        this.cardPaint = new Paint();
        this.cardPaint.setStyle(Paint.Style.FILL);
        this.cardPaint.setAntiAlias(true);
        this.cardPaint.setColor(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        this.mPath = new Path();

        // data
        this.titleWidth = measureTextWidth(this.titleText, this.titlePaint);
        // titleHeight is the glyph height of textPaint (option rows), and textHeight is that of
        // titlePaint (button label).
        this.titleHeight = getTextHeight(textPaint);
        this.textHeight = getTextHeight(titlePaint);

        // animation
        this.tempRect = new RectF(0, 0, 0, 0);
        // Each frame copies the animated fraction into mCurve and redraws, so bars grow from width
        // 0 (barRadius at minimum) to full width over the duration set in updateBars.
        this.mXToRight = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.mXToRight.addUpdateListener((valueAnimator) -> {
            VoteView.this.mCurve = valueAnimator.getAnimatedFraction();
            VoteView.this.notifyChanged();
        });
    }

    /**
     * 更新视图显示的数据，需在setData后调用
     */
    private void updateBars(boolean animate) {
        // Converts counts into item.weight, a fraction of the bar track, and stores the width of
        // the text "text count suffix" in item.rank for placing the check icon.
        if (mData == null) {
            return;
        }

        // min and max only consider positive counts, so min stays Integer.MAX_VALUE only when max
        // is 0.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (ItemGroup.Preview option : mData.items) {
            if (option.kind > 0) {
                max = Math.max(option.kind, max);
                min = Math.min(option.kind, min);
            }
        }

        // With no votes at all, the weights, the rank widths and the screen stay as they were.
        if (max == 0) {
            return;
        }

        // A spread over ten times switches to a compressed scale so small counts keep a visible
        // bar; counts 100, 5, 50 give 100 > 50 and take this branch.
        if (max > min * 10) {
            // 计算绝对长度，最大值和最小值分别占80%，8%，其他按比例占8%~80%。
            for (ItemGroup.Preview item : mData.items) {
                // The max check comes first; in this branch max > min, and min is positive, so a
                // count of 0 never matches min.
                if (item.kind == max) {
                    item.weight = 0.8f;
                } else if (item.kind == min) {
                    item.weight = 0.08f;
                } else if (item.kind == 0) {
                    item.weight = 0.0f;
                } else {
                    // For counts 100, 5, 50 the middle item gets (50 - 5) / (100 - 5) * 0.72 +
                    // 0.08, about 0.42, between the 0.08 and 0.8 ends.
                    item.weight = (float) (item.kind - min) / (max - min) * 0.72f + 0.08f;
                }
                // 计算文字宽度
                item.rank = measureTextWidth(item.text + ' ' + item.kind + optionNumSuffix, this.textPaint);
            }
        } else {
            // 计算相对长度，按最高占80%算
            for (ItemGroup.Preview item : mData.items) {
                // For counts 10, 5, 0 the weights are 0.8, 0.4 and 0, and a zero count draws no
                // bar.
                item.weight = (float) item.kind / max * 0.8f;
                // 计算文字宽度
                item.rank = measureTextWidth(item.text + ' ' + item.kind + optionNumSuffix, this.textPaint);
            }
        }

        // Animation needs both the setData flag and this argument; setData passes false, so only a
        // vote result can animate, and only if the data was bound with animate set.
        if (this.mAnimate && animate) {
            mXToRight.setDuration(600L);
            mXToRight.start();
        } else {
            this.mCurve = 1f;
            notifyChanged();
        }
    }

    /**
     * Without bound data, nothing is redrawn and the listener is not called; this also stops
     * animator frames after the data is gone.
     */
    private void notifyChanged() {
        if (mData == null) {
            return;
        }
        invalidate();
        if (changeListener != null) {
            changeListener.onVoteChanged();
        }
    }

    @Override
    public boolean setNightMode(boolean night) {
        // Returns false without redrawing if the mode is unchanged; otherwise it swaps every paint
        // and color field and returns true.
        if (nightMode == night) {
            return false;
        }

        nightMode = night;

        if (nightMode) {
            checkIcon.setTint(ResourceUtil.getColor(R.color.Reading_Text_80_night));
            textPaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
            titlePaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite_night));
            barPaint.setColor(highlightColorNight);
            optionTextColor = ResourceUtil.getColor(R.color.Reading_Text_16_night);
            selectedBarColor = ResourceUtil.getColor(R.color.Reading_Bg_MyVote_night);
            cardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night);
        } else {
            checkIcon.setTint(ResourceUtil.getColor(R.color.Reading_Text_80));
            textPaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_80));
            titlePaint.setColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
            barPaint.setColor(highlightColor);
            optionTextColor = ResourceUtil.getColor(R.color.Reading_Text_16);
            selectedBarColor = ResourceUtil.getColor(R.color.Reading_Bg_MyVote);
            cardColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        }

        notifyChanged();

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // No data or an empty item list draws only what super.draw draws.
        super.draw(canvas);

        if (mData == null || mData.items == null || mData.items.size() <= 0) {
            return;
        }

        // The full-view card background is drawn only when showTitle is set, and it is inset by
        // the stored padding.
        if (showTitle) {
            canvas.drawRoundRect(paddingLeft, paddingTop, viewWidth - paddingRight, viewHeight - paddingBottom, cardRadius, cardRadius, cardPaint); // 画卡片背景
        }
        for (int i = 0; i < mData.items.size(); i++) {
            // Centers a glyph in row i: row top plus (row height + glyph height) / 2 gives the
            // baseline; with 84 px rows and a 30 px glyph, the baseline falls 57 px below the row
            // top, before topMargin and textOffset are applied.
            rowCenterY = (mItemHeight + mItemGap) * i + (mItemHeight + titleHeight) / 2;
            this.currentOption = mData.items.get(i);
            // expanded switches each row from the button layout to the result layout, and every
            // row of one draw uses the same mode.
            if (mData.expanded) {
                // draw Card
                tempRect.left = paddingLeft + sideMargin;
                tempRect.right = viewWidth - sideMargin - paddingRight;
                tempRect.top = topMargin + (mItemHeight + mItemGap) * i;
                tempRect.bottom = topMargin + mItemHeight + (mItemHeight + mItemGap) * i;
                mFillPaint.setColor(cardColor);
                canvas.drawRoundRect(tempRect, barRadius, barRadius, mFillPaint);

                if (this.currentOption.weight > 0f) {
                    // draw Bar
                    mPath.reset();
                    // Bar path: it goes down the square right edge, then along the bottom, around
                    // the bottom-left arc (90 to 180 degrees), up the left side and around the
                    // top-left arc (180 to 270 degrees). The width floor of barRadius keeps the
                    // arcs inside the bar at small weights or an early mCurve.
                    mPath.moveTo(Math.max((viewWidth - sideMargin * 2 - paddingLeft - paddingRight) * this.currentOption.weight * mCurve, barRadius) + sideMargin + paddingLeft, topMargin + (mItemHeight + mItemGap) * i);
                    mPath.lineTo(Math.max((viewWidth - sideMargin * 2 - paddingLeft - paddingRight) * this.currentOption.weight * mCurve, barRadius) + sideMargin + paddingLeft, topMargin + mItemHeight + (mItemHeight + mItemGap) * i);
                    mPath.lineTo(barRadius + sideMargin + paddingLeft, topMargin + mItemHeight + (mItemHeight + mItemGap) * i);
                    mPath.arcTo(sideMargin + paddingLeft, topMargin + mItemHeight + (mItemHeight + mItemGap) * i - barRadius * 2, barRadius * 2 + sideMargin + paddingLeft, topMargin + mItemHeight + (mItemHeight + mItemGap) * i
                                    , 90, 90, false);
                    mPath.lineTo(sideMargin + paddingLeft, topMargin + barRadius + (mItemHeight + mItemGap) * i);
                    mPath.arcTo(sideMargin + paddingLeft, topMargin + (mItemHeight + mItemGap) * i, barRadius * 2 + sideMargin + paddingLeft, topMargin + barRadius * 2 + (mItemHeight + mItemGap) * i,
                            180, 90, false);
                    mPath.close();
                    // The chosen row's bar uses selectedBarColor, and all other bars use
                    // optionTextColor.
                    mFillPaint.setColor(mData.selectedIndex == i ? selectedBarColor : optionTextColor);
                    canvas.drawPath(mPath, mFillPaint);
                }
                // draw text
                canvas.drawText(this.currentOption.text + ' ' + (int) (this.currentOption.kind * mCurve) + optionNumSuffix, sideMargin + paddingLeft + barStartOffset,
                        rowCenterY - textOffset + topMargin, textPaint);
                // draw check
                if (mData.selectedIndex == i) {
                    // The check box starts checkOffsetLeft after the end of the measured text; it
                    // is mCheckSizeRight - checkOffsetLeft wide and mCheckTop - barStartOffset
                    // tall.
                    boundsRect.left = sideMargin + paddingLeft + barStartOffset + this.currentOption.rank + checkOffsetLeft;
                    boundsRect.right = sideMargin + paddingLeft + barStartOffset + this.currentOption.rank + mCheckSizeRight;
                    boundsRect.top = topMargin + barStartOffset + (mItemHeight + mItemGap) * i;
                    boundsRect.bottom = topMargin + mCheckTop + (mItemHeight + mItemGap) * i;
                    checkIcon.setBounds(boundsRect);
                    checkIcon.draw(canvas);
                }
            } else {
                // draw text
                canvas.drawText(this.currentOption.text, sideMargin + paddingLeft, topMargin + rowCenterY - textOffset, textPaint); // 画选项文字
                // The button spans checkOffsetLeft to mCountTop from the row top and sits at the
                // right edge, dp_46 wide; its label is centered horizontally by titleWidth and
                // vertically by textHeight.
                tempRect.top = topMargin + checkOffsetLeft + (mItemHeight + mItemGap) * i;
                tempRect.bottom = topMargin + mCountTop + (mItemHeight + mItemGap) * i;
                tempRect.left = viewWidth - sideMargin - paddingRight - ResourceUtil.getDimen(R.dimen.dp_46);
                tempRect.right = viewWidth - sideMargin - paddingRight;
                // draw button
                canvas.drawRoundRect(tempRect, cornerRadius * 2, cornerRadius * 2, barPaint); // 画“投票”按钮
                // draw text
                canvas.drawText(this.titleText, (tempRect.left + tempRect.right - titleWidth) / 2, (tempRect.top + tempRect.bottom + textHeight) / 2 - textOffset, titlePaint); // 画“投票”文字
            }
        }
    }

    public int getContentHeight() {
        return viewHeight;
    }

    public boolean handleClick(int x, int y) {
        // Taps count only on the vote button column, read from tempRect, and only before the vote;
        // once a vote is sent, the expanded flag makes later taps return false.
        if (!isDragging && mData != null && !mData.expanded && x <= tempRect.right && x >= tempRect.left) {
            y -= topMargin;
            // Row k covers y from k * (h + g) to k * (h + g) + h after topMargin is removed; with
            // h = 84 and g = 18, y = 110 lies in 102 to 186 and selects row 1, while y = 90 falls
            // in a gap.
            if (y >= 0 && y <= mItemHeight) {
                submitVote(0);
            } else if (y >= mItemHeight + mItemGap && y <= 2 * mItemHeight + mItemGap) {
                submitVote(1);
            } else if (y >= 2 * mItemHeight + 2 * mItemGap && y <= 3 * mItemHeight + 2 * mItemGap) {
                submitVote(2);
            } else if (y >= 3 * mItemHeight + 3 * mItemGap && y <= 4 * mItemHeight + 3 * mItemGap) {
                submitVote(3);
            } else if (y >= 4 * mItemHeight + 4 * mItemGap && y <= 5 * mItemHeight + 4 * mItemGap) {
                submitVote(4);
            }

            // A tap in the button column is consumed even when it lands in a gap and no vote is
            // sent.
            return true;
        } else {
            return false;
        }
    }

    public void setHighlightColor(@ColorInt int highlightColor) {
        setHighlightColors(highlightColor, highlightColor);
    }

    /**
     * 设置“投票”按钮颜色，分别对应日间和夜间模式
     */
    public void setHighlightColors(@ColorInt int lightThemeColor, @ColorInt int darkThemeColor) {
        // Stores both colors but only repaints barPaint; the stored pair is what setNightMode
        // applies later, and nothing is redrawn here.
        if (barPaint != null) {
            this.highlightColor = lightThemeColor;
            this.highlightColorNight = darkThemeColor;
            this.barPaint.setColor(nightMode ? this.highlightColorNight : this.highlightColor);
        }
    }

    /**
     * 设置数据
     *
     * @param data           投票选项数据
     * @param changeListener 监听控件内容变化的回调
     */
    public void setData(ItemGroup data, OnVoteChangeListener changeListener, boolean animate) {
        setData(data, changeListener, animate, true, false);
    }

    /**
     * 设置数据
     *
     * @param data           投票选项数据
     * @param changeListener 监听控件内容变化的回调
     * @param showTitle      是否画卡片背景
     * @param allowRevote    投票后是否发送投票结果事件
     */
    public void setData(ItemGroup data, OnVoteChangeListener changeListener, boolean animate, boolean showTitle, boolean allowRevote) {
        // Null data or null items leave the current binding, listener and flags unchanged.
        if (data != null && data.items != null) {
            // Removes items from the caller's list in place, dropping everything past the fifth.
            while (data.items.size() > MAX_ITEM_COUNT) {
                data.items.remove(MAX_ITEM_COUNT);
            }
            this.mData = data;
            this.mAnimate = animate;
            this.showTitle = showTitle;
            this.changeListener = changeListener;
            this.allowRevote = allowRevote;

            // 设置控件高度
            this.viewHeight = mData.items.size() * (mItemHeight + mItemGap) - mItemGap + mCheckSizeRight + paddingTop + paddingBottom;
            // For 3 items with h = 84, g = 18, mCheckSizeRight = 48 and no padding, the height is
            // 3 * 102 - 18 + 48 = 336 px; the weights are computed without animation.
            requestLayout();
            updateBars(false);
        }
    }

    /**
     * 设置数据，不带监听回调
     */
    public void setData(ItemGroup data, boolean allowRevote) {
        // Binds with no listener, with animation allowed for later vote results and with the card
        // background shown.
        setData(data, null, true, true, allowRevote);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers in any mode, forces the height to viewHeight, and
        // sets the button column in tempRect so clicks hit-test correctly before the first draw.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(this.viewWidth, this.viewHeight);
        // 刷新按钮位置
        tempRect.left = viewWidth - sideMargin - paddingRight - ResourceUtil.getDimen(R.dimen.dp_46);
        tempRect.right = viewWidth - sideMargin - paddingRight;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Keeps its own copy of the padding for draw and the height formula; topMargin follows the
        // top padding so rows shift with it.
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        this.topMargin = AppConstants.DP_8 + top;
        // Recomputes the height only when data is bound; setData itself computes it from these
        // fields when it runs later.
        if (mData != null) {
            viewHeight = mData.items.size() * (mItemHeight + mItemGap) - mItemGap + mCheckSizeRight + this.paddingTop + this.paddingBottom;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view keeps receiving MOVE and UP after DOWN;
        // ACTION_CANCEL falls through and does nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                if (!isDragging) {
                    // Either axis past touchSlop marks a drag.
                    isDragging = Math.abs(x - touchDownX) > touchSlop;
                    isDragging = isDragging || (Math.abs(event.getY() - touchDownY) > touchSlop);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The up x is paired with the down y, so the row is chosen where the finger first
                // touched.
                handleClick((int) event.getX(), touchDownY);
                break;
        }
        return true;
    }

    /**
     * Called after every redraw request from notifyChanged, including each animation frame and
     * each night mode change.
     */
    public interface OnVoteChangeListener {
        void onVoteChanged();
    }
}
