package listener;

import android.view.View;

/**
 * Told which item (view and position) of a list or label layout was clicked.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
