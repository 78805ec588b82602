/*
 * Sets the view's text with matches of a search term or of keywords coloured by
 * ForegroundColorSpan. highlightAll colours every non-overlapping occurrence of one string in a
 * colour the caller gives. highlightKeywords colours only the first occurrence of each keyword,
 * using the highlightColor field.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮显示TextView中指定关键词
 */
public class SearchTextView extends AppCompatTextView {
    /**
     * Used only by highlightKeywords; highlightAll takes its colour as a parameter.
     */
    public int highlightColor = ResourceUtil.getColor(R.color.BranColor_Main_D);

    public SearchTextView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * 高亮文字显示-所有关键词都显示
     *
     * @param srcString 原字符串
     * @param matchStr  匹配字符串
     * @param color     指定颜色
     */
    public void highlightAll(String srcString, String matchStr, int color) {
        List<Integer> indexList = new ArrayList<>();
        String matchString = srcString;
        int matchLen = matchStr.length();
        // A null source returns before setText, leaving the previous text in place.
        if (srcString == null) {
            return;
        }
        int startIndex = 0;
        int index;
        do {
            // Searches the remaining tail and adds startIndex back to get an absolute offset. The
            // next search begins after the match, so matches never overlap. Example: in "abcabc"
            // for "bc", the first pass finds 1; the tail is then "abc", which finds 1 again,
            // giving 4. An empty matchStr yields no matches.
            index = matchLen == 0 ? -1 : matchString.indexOf(matchStr);
            if (index != -1) {
                index += startIndex;
                indexList.add(index);
                startIndex = index + matchLen;
                matchString = srcString.substring(startIndex);
            }
        } while (index != -1);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(srcString);
        for (Integer startIndexs : indexList) {
            spannableString.setSpan(new ForegroundColorSpan(color),
                    startIndexs, startIndexs + matchLen,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannableString);
    }

    /**
     * 高亮文字显示-多个个关键词都显示
     *
     * @param text           原字符串
     * @param keywords       匹配字符串
     */

    public void highlightKeywords(String text, List<String> keywords) {
        // A null text leaves the current text unchanged. A null keyword list sets the text without
        // any colour.
        if (text == null) {
            return;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        if (keywords != null) {
            for (String keyword : keywords) {
                int keyWordLength = keyword.length();
                if (text == null) {
                    return;
                }
                // indexOf finds only the first occurrence, so a keyword repeated in the text is
                // coloured once. Spans of different keywords may overlap.
                int startIndex = text.indexOf(keyword);
                int endIndex = keyWordLength + startIndex;
                int textLength = text.length();

                if (startIndex == -1) {
                    continue;
                }

                if (endIndex <= textLength) {
                    spannableString.setSpan(new ForegroundColorSpan(highlightColor),
                            startIndex,
                            startIndex + keyWordLength, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }
        setText(spannableString);
    }
}
