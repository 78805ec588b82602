package listener;

/**
 * Told when a tab page view selects another tab (a tab page view's page callback).
 */
public interface TabChangeListener extends PageChangeListener {
    void onTabSelected(int position);

    @Override
    default void onPageSelected(int position) {
        onTabSelected(position);
    }

    @Override
    default void onPageScrollStateChanged(int position, int state) {
    }
}
