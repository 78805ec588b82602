package exposure;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ListItem;

/**
 * Item exposure statistics for list holders. This build reports no exposure events, so binding
 * only remembers nothing and returns.
 */
public class ItemExposureUtil {

    public static void bindExposure(RecyclerView.ViewHolder holder, ListItem item, int position, Object extra) {
    }
}
