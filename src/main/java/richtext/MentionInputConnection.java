/*
 * Wraps the keyboard's InputConnection so that backspace deletes a tracked mention range as one
 * unit. Single-character soft-keyboard deletions become DEL key events. A DEL press inside a range
 * first selects the whole range, then passes the key on.
 */
package richtext;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.dralaro.reader.ugc.ui.weight.edit.MentionEditText;

public class MentionInputConnection extends InputConnectionWrapper {
    public final MentionEditText editText;
    public final SpanManager spanManager;

    public MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
        super(target, mutable);
        this.editText = editText;
        this.spanManager = editText.getSpanTracker();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Many keyboards send backspace as one character before the cursor. Routing it through
        // sendKeyEvent applies the range handling below.
        if (beforeLength == 1 && afterLength == 0) {
            // 模拟删除键事件
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (spanManager != null) {
                int startSelection = editText.getSelectionStart();
                int endSelection = editText.getSelectionEnd();
                TextRange range = spanManager.findAt(startSelection, endSelection);
                // A cursor exactly at a range's start deletes the character before it, not the
                // range, so the key passes on unchanged.
                if (range != null && startSelection != range.getStart()) { // 此条件防止在替换位置边缘卡死
                    setSelection(range.getStart(), range.getEnd());
                    return super.sendKeyEvent(event);
                }
            }
        }

        return super.sendKeyEvent(event);
    }
}
