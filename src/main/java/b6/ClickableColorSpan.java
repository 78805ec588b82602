package b6;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable text span in a fixed colour, underlined only when asked.
 */
public abstract class ClickableColorSpan extends ClickableSpan {

    public final int color;
    public boolean underline;

    public ClickableColorSpan(int color) {
        this.color = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
