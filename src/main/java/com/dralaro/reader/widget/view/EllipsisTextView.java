/*
 * Rewrites its own text once after layout so the content stops at a chosen last line. onLayout
 * picks that line, which is the maxLines-th line when the text reaches maxLines and the final line
 * otherwise. It asks getTrimCount how many trailing characters to drop so that an ellipsis and any
 * image spans fit. It then rebuilds the text with the ellipsis and, when showMore is set, the more
 * icon span. needLayout gates the rewrite: setTextAndRelayout raises it and a successful onLayout
 * clears it, so the setText inside onLayout does not start another rewrite.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import span.IdentitySpan;

import span.SpanDrawable;

import app.api.AppConstants;

/**
 * 带省略号的TextView
 * 能自适应计算超出maxLine时自动在末尾尾部处增加省略号，并在后面添加一个标志图标
 * 支持设置最大显示行数
 */
public class EllipsisTextView extends ThemeTextView {

    public static final String ELLIPSIS = "…";

    /**
     * Smallest width, in pixels, that must stay free on the last line beside the text and spans.
     */
    public int       minTextWidth; // 最小内容宽度
    /**
     * 0 means no limit, and onLayout then examines the last laid-out line.
     */
    public int       maxLines;
    public boolean   showMore;
    public IdentitySpan moreSpan;

    public boolean needLayout = true;

    public EllipsisTextView(Context context) {
        super(context);
        initResources();
    }

    public EllipsisTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public EllipsisTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        // 初始化查看更多图标
        Drawable moreDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_text_more, ResourceUtil.getColor(R.color.Reading_Text_40)).mutate();
        moreDrawable.setBounds(0, 0, AppConstants.DP_12, AppConstants.DP_12);
        moreSpan = new IdentitySpan(moreDrawable, true);
        minTextWidth = ResourceUtil.getDimen(R.dimen.dp_24);
    }

    @Override
    public boolean setNightMode(boolean nightMode) {
        return super.setNightMode(nightMode);
    }

    public ImageSpan getMoreSpan() {
        return moreSpan;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setMaxLinesLimit(int maxLinesLimit) {
        maxLines = maxLinesLimit;
        setMaxLines(maxLinesLimit);
    }

    /**
     * Use this rather than setText for new content, because after the first rewrite a plain
     * setText leaves needLayout false and the text is not trimmed.
     */
    public void setTextAndRelayout(CharSequence text) {
        needLayout = true;
        setText(text);
    }

    /**
     * 计算需要裁剪的字符数
     *
     * @param maxLines    当前文本的行数
     * @param viewWidth   控件的宽度
     * @param text        当前控件的完整文本
     * @param lastLine    当前控件maxLines定义的最后一个可显示文本
     * @param lastStart   当前控件maxLines定义的最后一个可显示文本的起始索引
     * @param lastEnd     当前控件maxLines定义的最后一个可显示文本的结束索引
     * @return 需要裁剪的字符数
     */
    private int getTrimCount(int maxLines, int viewWidth, CharSequence text, CharSequence lastLine, int lastStart, int lastEnd) {
        // Width reserved for image spans: every IdentitySpan on the line is counted at the first
        // one's width. When the text lays out on one line, the first SpanDrawable's width is added
        // as well, because onLayout passes the line count in as maxLines.
        int spanWidth = 0;
        if (lastLine instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            IdentitySpan[] spans = spanned.getSpans(lastStart, lastEnd, IdentitySpan.class);
            if (spans.length > 0) {
                spanWidth += spans[0].getWidth() * spans.length;
            }
            if (maxLines == 1) {
                // 单行时再加上 SpanDrawable 的宽度
                SpanDrawable[] spanDrawables = spanned.getSpans(lastStart, lastEnd, SpanDrawable.class);
                if (spanDrawables.length > 0) {
                    spanWidth += spanDrawables[0].getWidth();
                }
            }
        }

        // 计算剩余可用宽度，优先在末尾增加省略号
        float textWidth = getPaint().measureText(lastLine.toString() + ELLIPSIS);
        // This is the starting room with the ellipsis attached; if it is already at least
        // minTextWidth, the loop is skipped and nothing is trimmed.
        float availableWidth = viewWidth - (textWidth + spanWidth);
        // A line holding a newline starts at a trim count of one, so the break character is
        // dropped before the ellipsis.
        int trimCount = lastLine.toString().indexOf('\n') < 0 ? 0 : 1;
        // 末行的字符数
        int lastTextLength = lastEnd - lastStart;
        // 如果大于控件宽度，需要裁剪部分尾部文本
        while (viewWidth > minTextWidth && availableWidth < minTextWidth && trimCount < lastTextLength) {
            // Each pass trims one more character and measures the prefix without the ellipsis.
            // That prefix is one character longer than what onLayout keeps, and the ellipsis takes
            // the dropped character's room. Example: a 10-character line at 30px per character, a
            // 10px ellipsis, a 300px view, minTextWidth 24 and no spans starts at 300 − 310 = −10.
            // Count 1 measures 10 characters (room 0) and count 2 measures 9 (room 30), so the
            // loop stops and 8 characters plus the ellipsis remain.
            trimCount++;
            // 每次从末尾开始截掉一个字符
            lastLine = lastLine.subSequence(0, lastTextLength - (trimCount - 1));
            availableWidth = viewWidth - (getPaint().measureText(lastLine.toString()) + spanWidth);
        }
        return trimCount;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // The setText below lays the view out again, and this exit keeps already-trimmed text
            // from being trimmed a second time.
            if (!needLayout) {
                return;
            }
            Layout layout = getLayout();
            // A missing layout or a zero width returns before needLayout is cleared, so the next
            // layout pass retries.
            if (layout == null) {
                return;
            }

            CharSequence text = getText();
            int lineCount = layout.getLineCount();
            int layoutWidth = layout.getWidth();
            if (layoutWidth == 0) {
                return;
            }

            // With maxLines 3 and 5 laid-out lines, the target is line index 2.
            boolean shouldEllipsize = maxLines != 0 && lineCount >= maxLines;
            int targetLine = shouldEllipsize ? maxLines - 1 : lineCount - 1;
            int targetLineStart = layout.getLineStart(targetLine);
            int targetLineEnd = layout.getLineEnd(targetLine);

            int trimCount = getTrimCount(lineCount, layoutWidth, text, text.subSequence(targetLineStart, targetLineEnd), targetLineStart, targetLineEnd);
            SpannableStringBuilder contentSpan = new SpannableStringBuilder();

            CharSequence currentText = getText();

            // An ellipsis follows any trimming, even when no lines are hidden, because
            // getTrimCount always measures with the ellipsis attached. When nothing is trimmed but
            // lines exist past the target, the text is cut after the target line and the ellipsis
            // is appended.
            if (trimCount > 0) {
                contentSpan.append(currentText.subSequence(0, targetLineEnd - trimCount));
                contentSpan.append(ELLIPSIS);
            } else if (shouldEllipsize && lineCount > maxLines) {
                contentSpan.append(currentText.subSequence(0, targetLineEnd));
                contentSpan.append(ELLIPSIS);
            } else {
                contentSpan.append(shouldEllipsize ? currentText.subSequence(0, targetLineEnd) : text);
            }

            // 在末行增加查看更多图标
            if (showMore) {
                // The icon is set as a span over an appended space; its layoutWidth is taken from
                // the first layout and then kept.
                contentSpan.append(" ");
                if (moreSpan.layoutWidth == 0) {
                    moreSpan.layoutWidth = layoutWidth;
                }
                contentSpan.setSpan(moreSpan, contentSpan.length() - 1, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setText(contentSpan);
            needLayout = false;
        } catch (Exception e) {
            // A failure is only logged, and needLayout stays true, so the next layout tries again.
            e.printStackTrace();
        }
    }
}
