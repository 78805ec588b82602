package app.theme;

/**
 * Marker values of the theme colours.
 */
public class BookDetailConstants {
    /**
     * A colour that is not set (or could not be parsed); ThemeStyle fills such colours from its
     * defaults. The value is a fully transparent colour that themes do not use.
     */
    public static final int COLOR_NONE = 0x00000001;
    public static final int UNSET_COLOR = COLOR_NONE;
    public static final int INVALID_COLOR = COLOR_NONE;
}
