package listener;

/**
 * Page events of a tab page view: the selected page, and scroll-state changes reported with the
 * last selected page.
 */
public interface PageChangeListener {
    void onPageSelected(int position);

    void onPageScrollStateChanged(int position, int state);
}
