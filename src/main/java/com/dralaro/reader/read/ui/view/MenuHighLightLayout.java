/*
 * Shows a one-entry popup menu next to a text selection in the reader. showNearSelection stores
 * the selection range in public fields and places the menu below or above the selection. Clicking
 * the entry clears the on-page selection, reads the selected text for the stored range and passes
 * it to AppRouter.publishParagraphUgc with the book id, book name, both offsets, the chapter
 * title, the clicked index and skin info. showNearSelection must therefore run before the menu can
 * be clicked.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.api.AppConstants;
import app.permission.AppRouter;
import app.publish.ReadPresenter;

import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.read.ui.widget.HighLightMenuView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ReadEngine;

public class MenuHighLightLayout extends HighLightMenuView {
    public final ReadEngine highlightHelper;
    /**
     * selectionStart and selectionEnd are set only by showNearSelection, and the click handler
     * reads them later.
     */
    public int selectionStart;
    public int selectionEnd;
    public final ReadPresenter readerPresenter;

    public MenuHighLightLayout(@NonNull Context context, @NonNull ReadPresenter presenter, @NonNull ReadEngine highlightHelper) {
        super(context);
        this.readerPresenter = presenter;
        this.highlightHelper = highlightHelper;
    }

    @Override
    public void initMenuItems() {
        super.initMenuItems();
        showMenuWithSubText(ResourceUtil.getString(R.string.read_menu_highlight_comment),
                ResourceUtil.getString(R.string.read_menu_highlight_ai_draw), new MenuListener() {
            @Override
            public void onItemClick(int index) {
                // The range comes from the stored fields, not from the engine's selection, so
                // clearing the highlight first does not affect the text and offsets read next.
                highlightHelper.clearSelection();
                String selectedText = highlightHelper.getContentText(selectionStart, selectionEnd, 200);
                AppRouter.publishParagraphUgc(highlightHelper.getBookId(), readerPresenter.getBookName(), selectionStart, highlightHelper.getChapterTitle(selectionStart), selectionEnd, selectedText, index, SimpleReadSkinInfo.createSkinInfo(readerPresenter.contentLoader));
            }

            @Override
            public void onDismiss() {
                if (highlightHelper != null) {
                    highlightHelper.clearSelection();
                }
            }
        });
    }

    public void showNearSelection(int selStart, int selEnd, RectF startRect, RectF endRect,
                                  int rightMargin, int screenHeight, int startMargin) {
        // With either rect missing the menu is not shown and the stored range keeps its previous
        // values.
        if (endRect == null || startRect == null) {
            return;
        }
        selectionStart = selStart;
        selectionEnd = selEnd;
        boolean below;
        // Space the menu needs under the selection: its own height, the DP_2 gap and a further
        // dp_200 dimension.
        int selectDownRangeHeight = getTotalHeight() + AppConstants.DP_2 + ResourceUtil.getDimen(R.dimen.dp_200);
        // 下方放得下菜单，或下方空间大于上方时，显示在选区下方
        if (endRect.bottom + selectDownRangeHeight < screenHeight) {
            below = true;
        } else {
            // Example: with screenHeight 2000, endRect.bottom 1500 and a needed height of 600,
            // 2100 is not below 2000. The code then compares 500 px free below with startRect.top
            // 400 above, so below is true.
            below = screenHeight - endRect.bottom > startRect.top;
        }
        int x = (int) (below ? endRect.centerX() : startRect.centerX());
        // The anchor is the gap under the end rect or the gap above the start rect. The below flag
        // tells showAt which side of that point the menu opens on.
        int y = (int) (below ? endRect.bottom + AppConstants.DP_2 : startRect.top - AppConstants.DP_2);
        super.showAt(x, y, below, startMargin, rightMargin, false);
    }
}
