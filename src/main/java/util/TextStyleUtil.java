package util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.widget.TextView;

import app.ui.FontUtil;

/**
 * Text styling shared by the card, role and reward pages: the number font (FontUtil), bold text,
 * and text with one highlighted part.
 */
public class TextStyleUtil {

    /** The number font of the app. */
    public static final Typeface DEFAULT_TYPEFACE = FontUtil.typeface;

    public static void setNumberTypeface(TextView textView) {
        FontUtil.applyFont(textView);
    }

    public static void setBoldText(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    public static void setColoredText(TextView textView, String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    /** text with its part highlight drawn in size (px) and color. */
    public static void setHighlightText(TextView textView, String text, String highlight, int size, int color) {
        FontUtil.setHighlightSpans(textView, text, highlight, size, color);
    }

    public static SpannableString highlight(String text, String highlight, int color) {
        return FontUtil.highlight(text, highlight, color);
    }
}
