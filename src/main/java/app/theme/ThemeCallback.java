package app.theme;

/**
 * Told when a theme (skin, page theme, animation set) has finished loading, whether or not
 * anything was found.
 */
public interface ThemeCallback {
    void onLoaded();
}
