/*
 * Binds one bookmark entry to a MenuBookMarkView and turns taps and long presses on it into
 * actions on whichever presenter owns the list. A tap sends the reader to the bookmark's reading
 * position, through either a ReadPresenter's view or a ReadCatalogPresenter. A long press
 * highlights the row and opens the highlight/bookmark menu beside it, above or below depending on
 * how much screen is left. Both listeners read the item field, which bindData replaces each time
 * the holder is reused.
 */
package com.dralaro.reader.read.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.publish.ReadCatalogPresenter;
import app.publish.ReadPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.read.ui.view.MenuHighLightBookMark;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import menuitem.BookMarkItem;

public class MenuBookMarkHolder extends BaseHolder<MenuBookMarkView, BookMarkItem> {

    /**
     * Last bound bookmark. It stays null until bindData runs, and bindData sets it back to null if
     * it is given a null item.
     */
    public BookMarkItem item;

    public MenuBookMarkHolder(@NonNull MenuBookMarkView view) {
        super(view);
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A tap is ignored when no item is bound or when the presenter is neither of the
                // two supported types.
                if (item != null) {
                    if (presenter instanceof ReadPresenter) {
                        ((ReadPresenter) presenter).getView().jumpToLocation(item.readPosition);
                    } else if (presenter instanceof ReadCatalogPresenter) {
                        ((ReadCatalogPresenter) presenter).openChapterByKey(item.readPosition);
                    }
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MenuHighLightBookMark menu = null;
                if (presenter instanceof ReadPresenter) {
                    menu = ((ReadPresenter) presenter).getView().getMainMenu().highLightBookMark;
                } else if (presenter instanceof ReadCatalogPresenter) {
                    menu = ((ReadCatalogPresenter) presenter).getView().highlightBookMark;
                }
                // Returning false leaves the long press unconsumed when there is no menu to show
                // or no item to act on.
                if (menu == null || item == null) {
                    return false;
                }

                // The horizontal centre and the vertical values below both come from window
                // coordinates.
                int[] itemLocation = new int[2];
                view.getLocationInWindow(itemLocation);
                int centerX = itemLocation[0] + view.getWidth() / 2;
                int anchorY = 0;
                boolean showBelow = true;
                int yBottom = itemLocation[1] + view.getHeight();
                // The menu opens above the row if the space for two menu lines below the row would
                // go past the screen height. For example, a row ending at 1800 with a line height
                // of 50 on a 1880 screen gives 1900 > 1880, so the menu is anchored to the row's
                // top.
                if (yBottom + ResourceUtil.getDimen(R.dimen.read_menu_item_line_height) * 2 > ScreenUtil.getScreenHeight()) {
                    anchorY = itemLocation[1];
                    showBelow = false;
                } else {
                    anchorY = yBottom;
                }
                // Sets the flag that makes the row paint its highlight background; bindItem clears
                // it again on rebind.
                view.enableHighlight();
                menu.showMenu(item.id, item.readPosition, item.chapterId, centerX, anchorY, showBelow);
                return true;
            }
        });
    }

    @Override
    public void bindData(BookMarkItem data, int position) {
        view.bindItem(data, position);
        // Stored after view.bindItem, which has already cleared any earlier highlight on this
        // recycled row.
        item = data;
    }
}
