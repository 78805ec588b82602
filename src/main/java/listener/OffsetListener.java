package listener;

/**
 * Told as a collapsing header scrolls: the total scroll range, the current offset and their ratio.
 */
public interface OffsetListener {
    void onOffsetChanged(int totalScrollRange, int verticalOffset, float scale);
}
