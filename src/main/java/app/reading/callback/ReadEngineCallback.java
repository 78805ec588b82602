package app.reading.callback;

/**
 * A presenter of the reading page (or of a page shown over it) that holders ask for the reading
 * theme: whether the night colours apply.
 */
public interface ReadEngineCallback {
    boolean isNightMode();
}
