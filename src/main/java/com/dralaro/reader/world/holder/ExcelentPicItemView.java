/*
 * Card with a header row and a horizontally scrolling row of picture topics from a TopicCardItem.
 * initViews builds a vertical card holding the header and a scroll view, and the scroll view's
 * horizontal row is kept in the contentLayout field. bindData fills the header and applies the
 * card style. It then reuses ExcelentPicContentView children by position with no count limit,
 * hides extras, and sets each child's edge and gap margins.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.world.ui.view.ExcelentPicContentView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.book.presenter.WorldPresenter;
import app.feed.TopicCardItem;
import app.ui.CardBackgroundHelper;
import app.ui.Quad;
import app.ui.card.ContentCardUtil;

import java.util.ArrayList;

public class ExcelentPicItemView extends FrameLayout {
    public Context context;
    public Quad<ViewGroup, TextView, ViewGroup, TextView> listHelper;
    /**
     * The horizontal row inside the scroll view, not the outer card.
     */
    public LinearLayout contentLayout;
    public int sideMargin;
    public int innerMargin;


    public ExcelentPicItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        innerMargin = AppConstants.DP_8;
        int vMargin = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        sideMargin = AppConstants.PAGE_MARGIN;
        // This local variable is the outer card. The field of the same name is assigned the inner
        // row further down, and bindData uses the field.
        LinearLayout contentLayout = new LinearLayout(context);
        LayoutParams cardLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentLayout, cardLayoutParam);
        contentLayout.setPadding(0, vMargin, 0, vMargin);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        listHelper = ContentCardUtil.createHeaderRow(contentLayout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = innerMargin;
        params.bottomMargin = innerMargin;
        HorizontalScrollView scrollview = new BKNHorizontalScrollView(context);
        scrollview.setLayoutParams(params);
        scrollview.setHorizontalScrollBarEnabled(false);
        this.contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.contentLayout.setLayoutParams(layoutParams);
        scrollview.addView(this.contentLayout);

        contentLayout.addView(scrollview);
    }

    public void bindData(TopicCardItem topicCard, WorldPresenter presenter) {
        if (topicCard.topics == null || topicCard.topics.size() == 0) return;
        ContentCardUtil.bindHeader(topicCard, listHelper, presenter);
        CardBackgroundHelper.applyCardStyle(topicCard, this);

        ArrayList<TopicBean> topics = topicCard.topics;
        int topicSize = topics.size();
        // With no cap, every topic gets a child view.
        int listSize = Math.max(topicSize, contentLayout.getChildCount());
        for (int i = 0; i < listSize; i++) {
            if (i >= topicSize) {
                if (contentLayout.getChildAt(i) == null) {
                    break;
                }
                contentLayout.getChildAt(i).setVisibility(GONE);
                continue;
            }
            ExcelentPicContentView contentView;
            if (contentLayout.getChildAt(i) != null) {
                contentView = (ExcelentPicContentView) contentLayout.getChildAt(i);
                contentLayout.getChildAt(i).setVisibility(VISIBLE);
            } else {
                contentView = new ExcelentPicContentView(context);
                contentLayout.addView(contentView);
            }
            // Children added to a LinearLayout without params get LinearLayout.LayoutParams, which
            // extend MarginLayoutParams, so the cast holds.
            MarginLayoutParams layoutParams = (MarginLayoutParams) contentView.getLayoutParams();
            // Only the first child gets a left margin; the others keep their default left margin.
            if (i==0){
                layoutParams.leftMargin=sideMargin;
            }
            // The last child ends with the side margin and the others with the inner gap. For 3
            // topics the right margins are inner, inner, side; a single topic gets side margins on
            // both edges.
            layoutParams.rightMargin=i==topicSize-1?sideMargin:innerMargin;
            contentView.bind(topicCard, topics.get(i));
        }
    }
}
