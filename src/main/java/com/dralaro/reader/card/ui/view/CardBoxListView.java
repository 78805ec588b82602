/*
 * Vertical list that splits a comma-separated id string and adds one row view for each pair of
 * ids.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

/**
 * 卡盒编号列表：每行两个编号
 */
public class CardBoxListView extends LinearLayout {

    public CardBoxListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * @param cardBoxIds 以英文逗号分隔的卡盒编号
     */
    public void setCardBoxData(String cardBoxIds) {
        // Old rows are always removed first, so a null or empty string leaves the list empty.
        removeAllViews();
        if (TextUtils.isEmpty(cardBoxIds)) {
            return;
        }
        String[] ids = cardBoxIds.split(",");
        // The loop steps by two, so n ids give n/2 rows rounded up; for example, five ids give
        // three rows.
        for (int i = 0; i < ids.length; i += 2) {
            CardBoxListItemView itemView = new CardBoxListItemView(getContext());
            // With an odd count the last row gets null as its second text. For example, "a, b, c"
            // gives rows (a, b) and (c, null) after trimming.
            itemView.setTexts(ids[i].trim(), i + 1 < ids.length ? ids[i + 1].trim() : null);
            addView(itemView);
        }
    }
}
