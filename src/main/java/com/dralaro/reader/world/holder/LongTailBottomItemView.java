/*
 * Builds the bottom card of the section and toggles its empty-state page. A full-width vertical
 * outer layout with 8dp side padding holds an inner layout with a bottom-rounded drawable, which
 * holds a 320dp-tall CommonEmptyPage. When bindData hides the page, the inner layout still keeps
 * its 16dp bottom padding and drawable, so the rounded bottom edge of the card still shows.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.CommonEmptyPage;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.feed.EmptyStateItem;

/**
 * 长尾页面 底部空态itemView
 */
public class LongTailBottomItemView extends LinearLayout {

    public LinearLayout contentLayout;

    public Context context;
    public CommonEmptyPage emptyPage;
    public LinearLayout.LayoutParams itemParams;

    public LongTailBottomItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Computed once and used for both the left and right padding of the outer layout.
        final int padding = ResourceUtil.getDimen(R.dimen.dp_8);

        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(itemParams);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(0, 0, 0, ResourceUtil.getDimen(R.dimen.dp_16));
        contentLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));

        {
            // The height is fixed at 320dp and the width wraps content. The page is centred
            // horizontally by the CENTER gravity of contentLayout.
            itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_320));
            emptyPage = new CommonEmptyPage(context);
            emptyPage.setLayoutParams(itemParams);
            // The page is visible until the first bindData call decides otherwise.
            emptyPage.setVisibility(VISIBLE);
            contentLayout.addView(emptyPage);
        }

        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(itemParams);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FullScreenBg));
        setPadding(padding, 0, padding, 0);

        addView(contentLayout);
    }

    public void bindData(EmptyStateItem item) {
        // The description is only updated when the page is shown. A hidden page keeps its previous
        // text, unseen.
        if (item.showEmptyHint) {
            emptyPage.setVisibility(VISIBLE);
            emptyPage.setDesc(item.emptyText);
        } else {
            emptyPage.setVisibility(GONE);
        }
    }
}
