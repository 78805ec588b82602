/*
 * Builds a one-line book metadata string of title, author, count and status joined by bullet
 * separators, and fits it to a TextView. buildInfoLimited assembles it under an optional character
 * budget, buildInfo calls it with no budget, and setEllipsizedInfo turns the view's pixel width
 * into such a budget.
 */
package app.bookinfo;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.TextFormatter;
import app.model.BookInfo;

/**
 * 书籍信息文本格式化工具类。
 */
public class BookInfoFormatter {

    /**
     * Goes before every segment after the first, and its three characters count toward the length
     * budget.
     */
    private static final String DOT_SPACE = " \u2022 ";

    /**
     * 组装书籍元信息文本: "书名 • 作者 • 字数 • 状态"
     *
     * @param info      BookInfo 数据对象
     * @param isShowTitle 是否包含书名
     * @return 组装后的文本
     */
    public static String buildInfo(BookInfo info, boolean isShowTitle) {
        // A limit of 0 disables the budget, so every non-empty segment is appended.
        return buildInfoLimited(info, isShowTitle, 0, info.isSerial());
    }

    /**
     * 组装有最大文本长度限制的书籍元信息文本。
     * 当文本超过 maxTextLength 时，后续信息不再追加。
     *
     * @param info          BookInfo 数据对象
     * @param isShowTitle   是否包含书名
     * @param maxTextLength 最大文本长度限制，&lt;= 0 表示不限制
     * @param isSerial      为 true 时显示章数，否则显示字数
     * @return 组装后的文本
     */
    public static String buildInfoLimited(BookInfo info, boolean isShowTitle, int maxTextLength, boolean isSerial) {
        if (info == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int textLength = 0;
        boolean hasContent = false;

        // Titles longer than 8 characters become their first 8 plus "...", 11 characters in all;
        // for example, "ABCDEFGHIJ" becomes "ABCDEFGH...".
        if (isShowTitle && !TextUtils.isEmpty(info.title)) {
            String title = info.title;
            if (title.length() > 8) {
                title = title.substring(0, 8) + "...";
            }
            // Each segment is all-or-nothing, and the first one that overflows ends the method, so
            // later, shorter segments are never tried. Example: with a budget of 15 and the
            // 11-character title above, author "Li" adds " • Li" (5 characters), 16 > 15, so only
            // the title is returned.
            if (maxTextLength <= 0 || textLength + title.length() <= maxTextLength) {
                sb.append(title);
                textLength += title.length();
                hasContent = true;
            } else {
                return sb.toString();
            }
        }
        if (!TextUtils.isEmpty(info.author)) {
            String text = (hasContent ? DOT_SPACE : "") + info.author;
            if (maxTextLength <= 0 || textLength + text.length() <= maxTextLength) {
                sb.append(text);
                textLength += text.length();
                hasContent = true;
            } else {
                return sb.toString();
            }
        }
        // Serial books show the chapter count with the total_episode string and other books the
        // formatted word count; a count of 0 drops the segment.
        if ((!isSerial && info.wordCount != 0) || (isSerial && info.chapterNum != 0)) {
            String text = (hasContent ? DOT_SPACE : "");
            if (isSerial) {
                text += info.chapterNum + ResourceUtil.getString(R.string.total_episode);
            } else {
                text += TextFormatter.formatWordLabel(info.wordCount);
            }
            if (maxTextLength <= 0 || textLength + text.length() <= maxTextLength) {
                sb.append(text);
                textLength += text.length();
                hasContent = true;
            } else {
                return sb.toString();
            }
        }
        if (!TextUtils.isEmpty(info.status)) {
            String text = (hasContent ? DOT_SPACE : "") + info.status;
            if (maxTextLength <= 0 || textLength + text.length() <= maxTextLength) {
                sb.append(text);
            }
        }
        return sb.toString();
    }

    /**
     * 为 TextView 设置按宽度裁剪的书籍元信息。
     * 用 breakText 得到实际可容纳的字符数，然后裁剪文本使其适配 TextView 宽度。
     *
     * @param textView    目标 TextView
     * @param info        BookInfo 数据对象
     * @param availableWidth 可用像素宽度
     * @param isShowTitle 是否包含书名
     */
    public static void setEllipsizedInfo(TextView textView, BookInfo info, int availableWidth, boolean isShowTitle) {
        if (textView == null || info == null) {
            return;
        }
        String fullText = buildInfo(info, isShowTitle);
        if (TextUtils.isEmpty(fullText)) {
            textView.setText(fullText);
            return;
        }
        TextPaint textPaint = textView.getPaint();
        // breakText gives how many leading characters fit in availableWidth pixels, and that
        // character count becomes the budget.
        int charCount = textPaint.breakText(fullText, true, availableWidth, null);
        if (charCount <= 0) {
            textView.setText("");
            return;
        }
        // The rebuild drops whole trailing segments rather than cutting mid-segment, so the text
        // can end up narrower than the view.
        String clippedText = buildInfoLimited(info, isShowTitle, charCount, info.isSerial());
        textView.setText(clippedText);
    }
}
