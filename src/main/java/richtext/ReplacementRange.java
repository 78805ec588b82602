/*
 * A TextRange whose covered text is replaced, when formatted, by whatever its TextSupplier
 * returns. The text field is an extra value kept alongside.
 */
package richtext;

public class ReplacementRange extends TextRange {
    public TextSupplier listener;
    public CharSequence text;

    public ReplacementRange(int start, int end) {
        super(start, end);
    }

    public TextSupplier getListener() {
        return listener;
    }

    public CharSequence getText() {
        return text;
    }

    public void setListener(TextSupplier listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /**
     * Called at format time, not when the range is created.
     */
    public interface TextSupplier {
        CharSequence get();
    }
}
