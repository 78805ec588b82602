/*
 * Base list entry: viewType, which subclasses set to a ViewTypes value, and headOrTail, which
 * defaults to CardBackgroundHelper.MIDDLE.
 */
package app.recycler;

import app.ui.CardBackgroundHelper;

/**
 * 列表单元数据类
 */
public class ListItem {

    public int viewType;
    public int headOrTail = CardBackgroundHelper.MIDDLE;
    public boolean isLastItem;

    public ListItem() {

    }

    public ListItem(int viewType) {
        this.viewType = viewType;
    }
}
