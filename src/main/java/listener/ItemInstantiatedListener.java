package listener;

/**
 * Told when the page at position has been created by the pager adapter.
 */
public interface ItemInstantiatedListener {
    void onItemInstantiated(int position);
}
