package util;

import android.widget.TextView;

import app.ui.FontUtil;

/**
 * Puts the app's number font on a text view, optionally bold.
 */
public class TypefaceUtil {

    public static void setNumberTypeface(TextView textView, boolean bold) {
        if (textView == null) {
            return;
        }
        FontUtil.applyFont(textView);
        textView.getPaint().setFakeBoldText(bold);
    }
}
