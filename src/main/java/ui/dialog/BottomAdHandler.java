package ui.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener for the list views a dialog marks with TAG_ITEM_LISTENER.
 */
public interface BottomAdHandler {
    void onItemClick(BaseDialog dialog, AdapterView<?> parent, View view, int position, long id);
}
