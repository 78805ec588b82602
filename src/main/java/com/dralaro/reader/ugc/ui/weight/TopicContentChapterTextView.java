/*
 * An ellipsizing text view that can put a chapter face badge in front of its text. When
 * CommentFace knows the type id, setChapterText prepends one space carrying the shared
 * chapterSpan. setChapterSelected passes the selected flag to that same span.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import app.reading.helper.CommentFace;
import app.span.ChapterSpan;

import com.dralaro.reader.widget.view.EllipsisTextView;

public class TopicContentChapterTextView extends EllipsisTextView {
    /**
     * One instance is reused across calls. setChapterText resets its face each time, while its
     * selected flag persists between texts.
     */
    public ChapterSpan chapterSpan = new ChapterSpan();

    public TopicContentChapterTextView(Context context) {
        this(context, null);
    }

    public TopicContentChapterTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicContentChapterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChapterText(CharSequence text, int chapterTypeId) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (CommentFace.containsFace(chapterTypeId)) {
            chapterSpan.setFace(chapterTypeId);
            // The badge span is attached to this single space, so the body text starts at index 1
            // when a face is present.
            spannableStringBuilder.append(" ");
            spannableStringBuilder.setSpan(chapterSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setShowMore(false);
        spannableStringBuilder.append(text);
        setTextAndRelayout(spannableStringBuilder);
    }

    public void setChapterSelected(boolean selected){
        chapterSpan.setSelected(selected);
    }
}
