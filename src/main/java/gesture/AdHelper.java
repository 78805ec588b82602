package gesture;

/**
 * A container that zooms and pans its content; the content view reports its size so the
 * container can fit it.
 */
public interface AdHelper {
    void setContentSize(int width, int height);
}
