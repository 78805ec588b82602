/*
 * Keeps the shared SpanManager ranges in step with edits. All the work happens in
 * beforeTextChanged, while positions still refer to the old text.
 */
package richtext;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.dralaro.reader.ugc.ui.weight.edit.MentionEditText;

import java.util.Iterator;

public class MentionTextWatcher implements TextWatcher {
    public final MentionEditText editText;
    public final SpanManager spanManager;

    public MentionTextWatcher(MentionEditText editText) {
        this.editText = editText;
        this.spanManager = editText.getSpanTracker();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Editable content = editText.getText();
        // An edit starting at or past the end touches no existing text, so nothing needs shifting.
        if (start >= content.length()) {
            return;
        }
        // 即将被修改的文本范围的结束位置
        int end = start + count;
        // 修改后文本长度的变化量
        int offset = after - count;

        // 有文字被替换或删除时，检查并移除受影响范围内的 ColorSpan
        if (start != end && !spanManager.isEmpty()) {
            ForegroundColorSpan[] spansToRemove = content.getSpans(start, end, ForegroundColorSpan.class);
            if (spansToRemove.length > 0) {
                for (ForegroundColorSpan span : spansToRemove) {
                    content.removeSpan(span);
                }
            }
        }

        // 遍历现有 TextRange，处理位置偏移和删除受影响的 Range
        Iterator<? extends TextRange> iterator = spanManager.iterator();
        while (iterator.hasNext()) {
            TextRange range = iterator.next();
            if (range.within(start, end)) {
                // 如果 Range 完全在被修改文本范围内，则从列表中移除
                iterator.remove();
            } else if (range.getStart() >= end) {
                // 如果 Range 在被修改文本范围之后，更新其位置
                range.shift(offset);
            }
        }
    }

    /**
     * No bookkeeping is needed after the change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
