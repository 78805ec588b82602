/*
 * Describes the empty-data row as viewType17 (LONG_TAIL_BOTTOM) at the bottom card position. Its
 * default empty text is loaded from resources at construction, and showEmptyHint starts false.
 */
package app.feed;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

/**
 * 空状态
 */
public class EmptyStateItem extends ListItem{
    public String emptyText;

    public boolean showEmptyHint = false;

    public EmptyStateItem() {
        this.viewType = ViewTypes.viewType17;
        this.headOrTail = CardBackgroundHelper.BOTTOM;
        emptyText = ResourceUtil.getString(R.string.common_data_empty);
    }
}
