package app.theme;

/**
 * A view that draws itself for day or night mode. setNightMode returns true when the mode changed.
 */
public interface NightModeAware {
    boolean setNightMode(boolean isNightMode);
}
