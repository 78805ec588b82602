package listener;

/**
 * Told when a tab page view selects another tab.
 */
public interface TabChangeListener {
    void onTabSelected(int position);
}
