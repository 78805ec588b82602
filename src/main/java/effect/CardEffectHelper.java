package effect;

import android.view.View;

/**
 * The animated special effect of a card face (drawn from the card's effect resource, backUrl).
 * Rendering that resource needs the PAG native renderer, which this build does not load, so the
 * effect stays disabled and CardView draws its static bitmap path; the content is still recorded.
 */
public class CardEffectHelper {

    /** The view the effect belongs to; its scale is applied to the static card face. */
    public final View targetView;
    /** Whether the effect draws the card face. */
    public boolean enabled;
    public String backUrl;
    public String text;

    public CardEffectHelper(View targetView) {
        this.targetView = targetView;
    }

    public void setContent(String backUrl, String text) {
        this.backUrl = backUrl;
        this.text = text;
    }

    public boolean isAnimating() {
        return false;
    }

    public void drawEffect(android.graphics.Canvas canvas) {
    }

    /** Drops the effect content. */
    public void reset() {
        backUrl = null;
        text = null;
        enabled = false;
    }

    /** The mask state of the card changed. */
    public void refresh() {
        targetView.invalidate();
    }

    public void onDetached() {
    }

    public void onSizeChanged() {
    }
}
