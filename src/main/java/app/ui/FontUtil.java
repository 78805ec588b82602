/*
 * Text styling helpers for a `TextView`. They apply a bundled typeface, loaded once from assets
 * when the class initializes, and build spans that color, bold or resize highlighted substrings.
 * `highlight` marks the first match only. `setHighlightSpans` marks every match and also applies
 * the typeface.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class FontUtil {

    public static final String FONT_PATH = "font/BKNType-Regular.ttf";
    /**
     * Loaded when the class first initializes, using the application context from
     * `app.permission.ToastUtil`. The null checks elsewhere guard uses of this field.
     */
    public static Typeface typeface = Typeface.createFromAsset(app.permission.ToastUtil.getContext().getAssets(), FONT_PATH);


    /**
     * Marks only the first occurrence of `str` with color and bold. Null `text` yields an empty
     * string, and a null or absent `str` yields unstyled text.
     */
    public static SpannableString highlight(String text, String str, int color) {
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        if (str != null) {
            int length = str.length();
            if (text == null) {
                return spannableString;
            }
            int pos = text.indexOf(str);
            int end = pos + length;

            int allLength = text.length();
            if (pos != -1 && end <= allLength) {
                spannableString.setSpan(new ForegroundColorSpan(color), pos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), pos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static void applyFont(TextView textView) {
        applyFontWithPadding(textView, false);
    }

    /**
     * The extra padding is added to the view's current bottom padding, so calling this again with
     * `needPadding` adds another `DP_1`.
     */
    public static void applyFontWithPadding(TextView textView, boolean needPadding) {
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
            if (needPadding) {
                textView.setPadding(
                        textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(),
                        textView.getPaddingBottom() + AppConstants.DP_1);
            }
        }
    }

    public static void setVipHighlight(TextView textView, String text, int size) {
        setHighlightText(textView, text, ResourceUtil.getString(R.string.vip), size);
    }

    /**
     * 设置文本的高亮字体与大小
     *
     * @param textView  需要设置文本的指定视图控件
     * @param text      需要设置的文本
     * @param highlight 需要高亮显示的文本
     * @param size      需要设置的字号大小
     */
    public static void setHighlightText(TextView textView, String text, String highlight, int size) {
        setHighlightSpans(textView, text, highlight, size, 0);
    }

    /**
     * 设置文本的高亮字体与大小
     *
     * @param textView       需要设置文本的指定视图控件
     * @param text           需要设置的文本
     * @param highlight      需要高亮显示的文本
     * @param size           需要设置的字号大小
     * @param highLightColor 需要高亮显示的颜色，如果颜色为0，不改变原有颜色
     */
    public static void setHighlightSpans(TextView textView, String text, String highlight, int size, int highLightColor) {
        if (textView == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(highlight)) {
            return;
        }

        // A size of 0 sets plain text and returns before the typeface is applied.
        if (size == 0) {
            textView.setText(text);
            return;
        }

        if (text.contains(highlight)) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

            int highlightLength = highlight.length();

            int start = text.indexOf(highlight);
            int end;
            // The search resumes at the end of each match, so occurrences do not overlap. Example:
            // "VIP x VIP" with "VIP" gets spans at 0–3 and 6–9.
            while (start != -1) {
                end = start + highlightLength;
                // `AbsoluteSizeSpan(int)` treats `size` as pixels.
                spannableString.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (highLightColor != 0) {
                    spannableString.setSpan(new ForegroundColorSpan(highLightColor), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                start = text.indexOf(highlight, end);
            }
            textView.setText(spannableString);
        } else {
            textView.setText(text);
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
