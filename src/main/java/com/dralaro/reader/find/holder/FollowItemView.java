/*
 * A horizontal strip of follow content cards inside a scroll view with its scrollbar hidden,
 * reused across binds. bindData reuses the existing child cards, creates the ones it lacks and
 * hides the extra ones. This way a row recycled with a shorter list shows no stale cards.
 */
package com.dralaro.reader.find.holder;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.find.ui.view.FollowContentView;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.model.SectionData;

public class FollowItemView extends LinearLayout {
    public Context context;
    /**
     * Holds the cards. It only ever grows; extra cards are set to GONE rather than removed.
     */
    public LinearLayout container;

    public FollowItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(HORIZONTAL);

        HorizontalScrollView scrollView = new BKNHorizontalScrollView(context);
        scrollView.setLayoutParams(layoutParams);
        scrollView.setHorizontalScrollBarEnabled(false);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setLayoutParams(params);
        container.setPadding(ResourceUtil.getDimen(R.dimen.dp_16), 0, 0, 0);
        scrollView.addView(container);
        addView(scrollView);
    }

    public void bindData(SectionData data) {
        FollowContentView view;

        // Null or empty items return early and leave the previous cards as they were.
        if (data.items == null || data.items.size() == 0) {
            return;
        }
        int size = data.items.size();
        // The loop covers the larger of the new item count and the existing card count, capped at
        // 10. Example: 3 items with 5 cards runs i from 0 to 4, binding cards 0 to 2 and hiding 3
        // and 4. Example: 12 items with no cards adds and binds 10 cards.
        int maxSize = Math.max(size, container.getChildCount());
        for (int i = 0; i < Math.min(maxSize, 10); i++) {
            if (i >= size) {
                if (container.getChildAt(i) == null) {
                    break;
                }
                container.getChildAt(i).setVisibility(GONE);
            } else {
                if (container.getChildAt(i) != null) {
                    view = (FollowContentView) container.getChildAt(i);
                    view.setVisibility(VISIBLE);
                } else {
                    view = new FollowContentView(context);
                    container.addView(view);
                }
                view.bind(data.items.get(i));
            }
        }
    }
}
