package listener;

/**
 * Told which page (tab) index to load or was clicked.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
