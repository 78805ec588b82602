package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A tappable link in text, drawn in the given colour, underlined only when asked.
 */
public abstract class ClickableLinkSpan extends ClickableSpan {

    public int linkColor;
    public boolean underline;

    public ClickableLinkSpan(int linkColor) {
        this.linkColor = linkColor;
    }

    /** Called when the link is tapped. */
    public void onLinkClick(View widget) {
    }

    @Override
    public void onClick(@NonNull View widget) {
        onLinkClick(widget);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(underline);
    }
}
