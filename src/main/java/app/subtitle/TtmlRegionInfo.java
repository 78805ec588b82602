package app.subtitle;

import com.google.android.exoplayer2.text.Cue;

/**
 * A TTML region: where the cues placed in it are shown, as fractions of the viewport. ExoPlayer's
 * own TtmlRegion is package-private.
 */
public final class TtmlRegionInfo {
    public final String id;
    public final float position;
    public final float line;
    public final float width;

    public TtmlRegionInfo(String id) {
        this(id, Cue.DIMEN_UNSET, Cue.DIMEN_UNSET, Cue.DIMEN_UNSET);
    }

    public TtmlRegionInfo(String id, float position, float line, float width) {
        this.id = id;
        this.position = position;
        this.line = line;
        this.width = width;
    }
}
