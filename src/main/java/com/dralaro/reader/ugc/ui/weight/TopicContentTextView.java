/*
 * An ellipsizing text view that shows text capped at a given number of lines with show-more turned
 * on. The text can be led by a SpanDrawable the caller supplies.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import span.SpanDrawable;

import com.dralaro.reader.widget.view.EllipsisTextView;

public class TopicContentTextView extends EllipsisTextView {
    public TopicContentTextView(Context context) {
        super(context);
    }

    public TopicContentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicContentTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextWithSpan(CharSequence text, SpanDrawable chapterSpan, int lines) {
        setMaxLinesLimit(lines);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // With a null span no leading space is added, so the text starts at index 0. Otherwise the
        // span covers the one space in front.
        if(chapterSpan != null){
            spannableStringBuilder.append(" ");
            spannableStringBuilder.setSpan(chapterSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setShowMore(true);
        spannableStringBuilder.append(text);
        setTextAndRelayout(spannableStringBuilder);
    }
}
