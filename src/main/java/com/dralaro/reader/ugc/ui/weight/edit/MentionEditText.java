/*
 * Provides a text field where mention items are inserted as coloured runs of text. Each run is
 * recorded as a ReplacementRange in a MentionFormatter, and getMentionText later passes the plain
 * text through that formatter. A MentionTextWatcher and a MentionInputConnection are attached to
 * this view, and they receive the view itself. onSelectionChanged keeps the cursor and the
 * selection edges out of the middle of a tracked run. Every setText posts a task that moves the
 * cursor to the end of the text.
 */
package com.dralaro.reader.ugc.ui.weight.edit;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.permission.ToastUtil;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import richtext.MentionFormatter;
import richtext.MentionInputConnection;
import richtext.MentionItem;
import richtext.MentionTextWatcher;
import richtext.ReplacementRange;
import richtext.SpanManager;
import richtext.TextRange;

/**
 * 支持@提及的输入框
 */
public class MentionEditText extends AppCompatEditText {

    /**
     * Backs the overridden isSelected and setSelected instead of the View's own selected state.
     * onSelectionChanged clears it when a range found at the selection ends exactly at selEnd.
     */
    public boolean selected;
    /**
     * Assigned by initManager in every constructor. onSelectionChanged checks it for null because
     * it can be called before the assignment, for example from inside the superclass constructor.
     */
    public MentionFormatter mentionManager;

    public MentionEditText(Context context) {
        super(context);
        initManager();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initManager();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initManager();
    }

    /**
     * Must run in each constructor, because insert, clearContent and onSelectionChanged all use
     * mentionManager. The watcher is given this view so it can reach the field.
     */
    private void initManager() {
        this.mentionManager = new MentionFormatter();

        addTextChangedListener(new MentionTextWatcher(this));
    }

    /**
     * 清除已有内容
     */
    public void clearContent() {
        // Tracked ranges are dropped first, and then the text is emptied. The overridden setText
        // also posts the cursor-to-end task.
        mentionManager.clear();
        setText("");
    }

    /**
     * toString drops all spans, so the formatter works only from the plain characters and the
     * ranges it has recorded.
     */
    public CharSequence getMentionText() {
        String originalString = getText().toString();
        return this.mentionManager.formatText(originalString);
    }

    public SpanManager getSpanTracker() {
        return this.mentionManager;
    }

    public void insert(MentionItem mentionItem) {
        if (mentionItem == null) {
            return;
        }
        CharSequence mentionName = mentionItem.charSequence();

        Editable editable = getText();
        int index = getSelectionStart();
        int endIndex = index + mentionName.length();
        // The 2000 limit is checked on the current text length plus the mention length. When it is
        // exceeded, nothing is inserted and no range is tracked.
        if (editable.length() + mentionName.length() > 2000) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.publisher_max_size_tip));
            return;
        }
        editable.insert(index, mentionName); // 插入文字
        // 格式转换规则
        ReplacementRange.TextSupplier replacement = mentionItem.formatData();
        ReplacementRange range = new ReplacementRange(index, endIndex);
        range.setListener(replacement);
        range.setText(mentionName);
        this.mentionManager.add(range);

        // 设置颜色
        int color = mentionItem.color();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text that is typed right at either edge of the mention
        // from taking its colour.
        editable.setSpan(foregroundColorSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every input connection that the IME requests is wrapped, so key and text events from the
        // keyboard pass through MentionInputConnection together with this view.
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The setSelection calls below re-enter this method with the adjusted values. Any
        // selection that the manager's isSelected accepts is left unchanged.
        if (this.mentionManager == null || this.mentionManager.isSelected(selStart, selEnd)) {
            return;
        }
        final TextRange pointed = this.mentionManager.findAt(selStart, selEnd);
        if (pointed != null && pointed.getEnd() == selEnd) {
            this.selected = false;
        }

        // 光标或选区落在提及内容中时，吸附到提及内容的边界
        final TextRange overlapping = this.mentionManager.findOverlapping(selStart, selEnd);
        if (overlapping == null) {
            return;
        }
        // A collapsed cursor inside a range is moved to whichever edge snapToEdge returns for it.
        if (selStart == selEnd) {
            setSelection(overlapping.snapToEdge(selStart));
            return;
        }
        // For a span selection, an end that falls inside the range is pushed out to the range end,
        // and a start that falls inside is pulled back to the range start.
        if (selEnd < overlapping.getEnd()) {
            setSelection(selStart, overlapping.getEnd());
        }
        if (selStart > overlapping.getStart()) {
            setSelection(overlapping.getStart(), selEnd);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * Created lazily on the first setText and then reused, so every later post queues the same
     * Runnable.
     */
    public Runnable cursorToEndTask;

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The cursor move is posted rather than done here, so it runs after this call returns and
        // after any work already queued on the view. For example, setText of "abc" leaves the
        // cursor at 3.
        super.setText(text, type);
        if (this.cursorToEndTask == null) {
            this.cursorToEndTask = new Runnable() {
                @Override
                public void run() {
                    setSelection(getText().length());
                }
            };
        }
        post(this.cursorToEndTask);
    }
}
