package app.subtitle;

/**
 * A named TTML style. ExoPlayer's own TtmlStyle is package-private, so the subtitle track keeps
 * its global styles as this type.
 */
public final class TtmlStyle {
    public final String id;

    public TtmlStyle(String id) {
        this.id = id;
    }
}
