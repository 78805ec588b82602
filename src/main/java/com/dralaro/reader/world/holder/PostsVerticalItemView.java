/*
 * Builds a rounded content card that holds a header row and a vertical list of up to three topic
 * views, and refreshes it from a TopicListItem. The card and header are created once in the
 * constructor. bindData fills the header through ContentCardUtil and applies the card style. It
 * then reuses, creates or hides TopicVerticalContentView children, so the same view can be rebound
 * to items with different topic counts.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.CardBackgroundHelper;
import app.ui.Quad;
import app.feed.TopicListItem;
import app.ui.card.ContentCardUtil;
import app.book.presenter.WorldPresenter;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.ui.view.TopicVerticalContentView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

public class PostsVerticalItemView extends FrameLayout {
    /**
     * Header row views returned by ContentCardUtil.createHeaderRow; bindData hands them back to
     * ContentCardUtil.bindHeader on every bind.
     */
    public Quad<ViewGroup, TextView, ViewGroup, TextView> cardBinder;

    /**
     * Holds the topic views; its children persist across binds and are reused by index.
     */
    public LinearLayout contentLayout;

    public PostsVerticalItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int contentCardPaddingVertical = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        LinearLayout cardLayout = new LinearLayout(context);
        cardLayout.setPadding(0, contentCardPaddingVertical, 0, contentCardPaddingVertical);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        ViewGroup.MarginLayoutParams cardParams = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(cardLayout, cardParams);
        // card header
        this.cardBinder = ContentCardUtil.createHeaderRow(cardLayout);

        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(lp);
        cardLayout.addView(contentLayout);
    }

    public void bindData(TopicListItem topicListItem, WorldPresenter worldPresenter) {
        ArrayList<TopicBean> allTopics = topicListItem.topics;
        int allTopicsSize = allTopics == null ? 0 : allTopics.size();
        // With no topics, or a null list, the method returns before touching the header or the
        // children, so they keep the previous item's content.
        if (allTopicsSize == 0)
            return;
        
        ContentCardUtil.bindHeader(topicListItem, cardBinder, worldPresenter);
        CardBackgroundHelper.applyCardStyle(topicListItem, this);

        // 最多显示前三个话题
        int topicSize = Math.min(allTopicsSize, 3);
        // The loop runs over the larger of the topic count and the existing child count so that
        // leftover children get hidden. For example, after a bind with three topics, a bind with
        // two runs i from 0 to 2 and hides child 2.
        int size = Math.max(topicSize, contentLayout.getChildCount());
        ArrayList<TopicBean> topics = allTopics;
        for (int i = 0; i < size; i++) {
            if (i >= topicSize) {
                View view = contentLayout.getChildAt(i);
                if (view == null) {
                    return;
                }
                contentLayout.getChildAt(i).setVisibility(View.GONE);
            } else {
                TopicVerticalContentView contentView;
                // Existing children are cast to TopicVerticalContentView, so contentLayout must
                // hold nothing else. A child hidden by an earlier bind is made visible again here.
                if (contentLayout.getChildAt(i) != null) {
                    contentView = (TopicVerticalContentView) contentLayout.getChildAt(i);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    // A child is created only when index i has none yet; the second argument is
                    // true only for the first topic view.
                    contentView = new TopicVerticalContentView(contentLayout.getContext(), i == 0);
                    contentLayout.addView(contentView);
                }
                contentView.bind(topicListItem, topics.get(i));
            }
        }
    }
}
