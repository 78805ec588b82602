package listener;

/**
 * Told when the user asks to retry loading the page at position.
 */
public interface PageRetryListener {
    void onPageRetry(int position);
}
