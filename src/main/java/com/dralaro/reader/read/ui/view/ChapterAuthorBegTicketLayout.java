/*
 * Draws one rounded, pill-shaped bar holding a tinted ticket icon, a fixed title and, when the
 * ticket count is positive, a count string aligned to the right. The constructor fixes the sizes,
 * paints and title. setTicketCount, setPadding and onLayout all run updateLayout, which works out
 * the icon bounds and the text x positions, redraws the view and notifies the listener passed to
 * bind. onDraw only reads those stored positions. The measured height is always the top padding
 * plus the bar height plus the bottom padding, whatever the parent asks for.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.bookinfo.TextMeasureUtil;
import app.ui.DeviceUtil2;

import n3.ChapterAuthorHelper.TicketListener;

import reader.ad.ReadConfig;

import constants.UiConstants;

/**
 * 章末作者求月票布局
 */
public class ChapterAuthorBegTicketLayout extends View {

    public final int height; // 属性 - 布局高
    public final int textGap; // 属性 - 月票图标和文本的间隔
    public final int iconSize; // 属性 - 月票图标Size
    public final int countPadding; // 属性 - 月票数量左右padding
    public final float textBaseline; // 属性 - 文本基线y坐标
    public final float cornerRadius; // 属性 - 圆角半径
    public final float titleWidth; // 属性 - 标题文字宽度

    public final String title; // 标题文字
    public final Paint bgPaint; // 月票栏的背景
    public final Paint textPaint; // 标题文字 和 月票数文字
    public final Drawable icon; // 月票图标
    /**
     * Read once when the view is created, before the constructor body runs, so the constructor's
     * colors follow it; later changes must go through setNightMode so the paints and icon are
     * recolored.
     */
    public boolean nightMode = ReadConfig.isNightMode(); // 状态 - 是否夜间模式
    public int ticketCount; // 状态 - 月票数
    /**
     * Null when the count is zero or negative; null makes updateLayout center the icon and title
     * and makes onDraw skip the count.
     */
    public String countText; // 状态 - 月票数 文字格式化
    public float textX; // 状态 - 标题文本起始x坐标
    public float countX; // 状态 - 月票文字的起始x坐标

    public TicketListener listener; // 状态 - 月票事件监听

    public ChapterAuthorBegTicketLayout(@NonNull Context context) {
        super(context);
        int bgColor = bgColor();
        int textColor = textColor();

        // 属性 - 配置
        height = ResourceUtil.getDimen(R.dimen.dp_32);
        textGap = UiConstants.GAP_NORMAL;
        iconSize = ResourceUtil.getDimen(R.dimen.dp_14);
        countPadding = ResourceUtil.getDimen(R.dimen.dp_18);
        // Starting at -1 means a first setTicketCount(0) is not swallowed by the equality check
        // and still runs updateLayout.
        ticketCount = -1;

        // Paint-背景
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        // Half the bar height, so both ends of the rounded rectangle are full semicircles; for
        // example, a bar 64 px high gets a radius of 32.
        cornerRadius = height / 2f;

        // Paint-文本
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(UiConstants.TEXT_SIZE_BODY);
        textPaint.setColor(textColor);

        // 标题文本
        title = ResourceUtil.getString(R.string.read_chapter_author_give_ticket);
        titleWidth = textPaint.measureText(title);
        // Baseline offset measured from the bar's top; onDraw adds the top padding to it for both
        // the title and the count.
        textBaseline = TextMeasureUtil.getTextBaseline(textPaint, height);

        // 月票Drawable(icon)
        icon = ImageUtil.getVectorDrawable(R.drawable.ic_ticket).mutate();
        icon.setTint(textColor);
    }

    /**
     * @return 布局文字、icon颜色
     */
    private int textColor() {
        return ResourceUtil.getColor(nightMode ? R.color.Reading_Text_FloatWhite_night : R.color.Reading_Text_FloatWhite);
    }

    /**
     * @return 月票按钮背景颜色
     */
    private int bgColor() {
        return ResourceUtil.getColor(nightMode ? R.color.Reading_Bg_HighLightD_night : R.color.Reading_Bg_HighLightD);
    }

    /**
     * 通知状态发生变化，需要重新刷新
     */
    private void notifyChanged() {
        invalidate();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * 更新布局，一般状态变化时调用
     */
    private void updateLayout() {
        // Before the view has a width, for example when bind runs before the first layout, nothing
        // is positioned; onLayout runs this again once the size is known.
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (contentWidth <= 0) {
            return;
        }

        int left; // 图标左侧坐标
        // 先布局图标，获取图标的左侧坐标，再进行文本布局
        int top = getPaddingTop() + (height - iconSize) / 2;
        if (countText == null) {
            // With no count, the icon, gap and title are centered as one group; for example,
            // content 300, icon 28, gap 8 and title 100 leave space 164, so left = paddingLeft +
            // 82. If the group is wider than the content, it starts at the left padding.
            float space = contentWidth - iconSize - textGap - titleWidth;
            left = getPaddingLeft() + (space > 0 ? (int) (space / 2f) : 0);
        } else {
            // With a count, the icon sits countPadding in from the left and the count text ends
            // countPadding in from the right edge.
            left = getPaddingLeft() + countPadding;
            countX = getWidth() - getPaddingRight() - countPadding - textPaint.measureText(countText);
        }
        icon.setBounds(left, top, left + iconSize, top + iconSize);
        // In both cases the title starts textGap after the icon's right edge.
        textX = left + iconSize + textGap;
        notifyChanged();
    }

    /**
     * @return 作为项时需要的实际内容高度（padding+高度）
     */
    public int getContentHeight() {
        return getPaddingTop() + height + getPaddingBottom();
    }

    /**
     * 设置布局是否为夜间模式
     *
     * @param nightMode (true:夜间模式 false:日间模式)
     */
    public void setNightMode(boolean nightMode) {
        // Returns early when the mode is unchanged, so there is no redraw and no listener call.
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;
        int bgColor = bgColor();
        int textColor = textColor();
        icon.setTint(textColor);
        textPaint.setColor(textColor);
        bgPaint.setColor(bgColor);
        notifyChanged();
    }

    /**
     * 处理月票点击事件
     */
    public boolean handleTicketClick(TicketListener ticketListener, int chapterId, int x, int y) {
        // Only y is tested, inclusively, against the bar's band between the paddings; x does not
        // affect the result.
        if (y < getPaddingTop() || y > getHeight() - getPaddingBottom()) {
            return false;
        }

        // A rapid repeat tap returns false, the same as a touch outside the band.
        if (DeviceUtil2.isFastClick()) {
            return false;
        }

        // Uses the listener passed in rather than the bound field, and returns true even when that
        // listener is null.
        if (ticketListener != null) {
            ticketListener.onTicketClick(chapterId, true);
        }
        return true;
    }

    /**
     * 绑定月票数与监听
     * @param ticketCount 月票总数
     * @param listener 月票总监听
     */
    public void bind(int ticketCount, TicketListener listener) {
        // The listener is stored before the count so that the notifyChanged from setTicketCount
        // already reaches it; an unchanged count sends no notification.
        this.listener = listener;
        setTicketCount(ticketCount);
    }

    /**
     * 设置月票数
     * @param ticketCount 月票总数
     */
    public void setTicketCount(int ticketCount) {
        if (this.ticketCount == ticketCount) {
            return;
        }

        this.ticketCount = ticketCount;
        if (ticketCount > 0) {
            countText = ResourceUtil.getString(R.string.read_chapter_author_format_ticket_count, ticketCount);
        } else {
            countText = null;
        }
        updateLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float bottom = top + height;
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, bgPaint);

        // The icon uses the bounds last set by updateLayout.
        icon.draw(canvas);
        canvas.drawText(title, textX, top + textBaseline, textPaint);
        if (countText != null) {
            canvas.drawText(countText, countX, top + textBaseline, textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are recomputed only when the view's size or position changed.
        if (changed) {
            updateLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec and forced to EXACTLY; the height ignores
        // heightMeasureSpec and always uses getContentHeight().
        int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getContentHeight(), MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding moves both the centered group and the right-aligned count, so the layout is
        // recomputed at once.
        updateLayout();
    }
}
