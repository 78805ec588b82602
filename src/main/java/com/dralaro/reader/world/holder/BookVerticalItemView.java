/*
 * Card showing a header row and a vertical list of at most eight topics from a TopicGroupItem.
 * initViews builds a padded, rounded container that holds the header row from ContentCardUtil and
 * an inner vertical list. bindData fills the header and applies the card style. It then reuses
 * BookVerticalContentView children by position, adds new ones only when needed, and hides extras.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.world.ui.view.BookVerticalContentView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.book.presenter.WorldPresenter;
import app.feed.TopicGroupItem;
import app.ui.CardBackgroundHelper;
import app.ui.Quad;
import app.ui.card.ContentCardUtil;

public class BookVerticalItemView extends LinearLayout {
    public Context context;
    /**
     * Header row views returned by createHeaderRow and handed back to bindHeader on each bind.
     */
    public Quad<ViewGroup, TextView, ViewGroup, TextView> recycleHelper;
    public LinearLayout contentContainer;

    public BookVerticalItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        int hMargin = AppConstants.PAGE_MARGIN;
        int vMargin = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout topic = new LinearLayout(context);
        topic.setLayoutParams(layoutParams);
        topic.setPadding(hMargin,vMargin, hMargin, vMargin);
        topic.setOrientation(VERTICAL);
        topic.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        recycleHelper = ContentCardUtil.createHeaderRow(topic);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentContainer = new LinearLayout(context);
        contentContainer.setLayoutParams(layoutParams2);
        contentContainer.setOrientation(VERTICAL);
        topic.addView(contentContainer);
        addView(topic);
    }

    public void bindData(TopicGroupItem topicGroup, WorldPresenter presenter) {
        // A null or empty topic list returns early, leaving the previous bind's views unchanged.
        if (topicGroup.topics == null || topicGroup.topics.size() == 0) return;
        ContentCardUtil.bindHeader(topicGroup, recycleHelper, presenter);
        CardBackgroundHelper.applyCardStyle(topicGroup, this);

        int topicSize = topicGroup.topics.size();
        // The bound is max(topics, children), capped at 8. With 10 topics and 3 children, 8
        // iterations reuse 3 views and create 5, and the last two topics are not shown.
        int listSize = Math.max(topicGroup.topics.size(), contentContainer.getChildCount());
        listSize = Math.min(listSize, 8);
        for (int i = 0; i < listSize; i++) {
            if (i >= topicSize) {
                if (contentContainer.getChildAt(i) == null) {
                    // Beyond the topics, once no child remains there is nothing left to hide.
                    break;
                }
                contentContainer.getChildAt(i).setVisibility(GONE);
                continue;
            }
            BookVerticalContentView contentView;
            if (contentContainer.getChildAt(i) != null) {
                // The cast holds because only this method adds children, and they are all
                // BookVerticalContentView.
                contentView = (BookVerticalContentView) contentContainer.getChildAt(i);
                contentContainer.getChildAt(i).setVisibility(VISIBLE);
            } else {
                contentView = new BookVerticalContentView(context);
                contentContainer.addView(contentView);
            }
            contentView.bind(topicGroup.topics.get(i), false, presenter, 0);
            contentView.setPresenter(topicGroup);
        }
    }
}
