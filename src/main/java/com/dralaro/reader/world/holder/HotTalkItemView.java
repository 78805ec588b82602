/*
 * Builds a rounded content card holding a header row and a vertical list of HotTopicContentView
 * entries, one per link of a LinkGroupItem. initViews creates the card once; bindData fills the
 * header through ContentCardUtil, applies the card style to this view, then binds each link to an
 * entry, reusing existing entries, adding missing ones and hiding surplus ones.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.view.HotTopicContentView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import java.util.ArrayList;

import app.feed.LinkGroupItem;

import app.ui.CardBackgroundHelper;
import app.ui.Quad;

public class HotTalkItemView extends LinearLayout {

    public Context context;
    /**
     * Reassigned for each view in initViews so no two views share one params object; after
     * construction it holds this view's own params.
     */
    public LinearLayout.LayoutParams itemParams;
    public LinearLayout contentContainer;
    public Quad<ViewGroup, TextView, ViewGroup, TextView> cardViews;

    public HotTalkItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        int contentPadding = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(itemParams);
        contentLayout.setPadding(0, contentPadding, 0, contentPadding);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackground(
                ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        //头部Header
        cardViews = ContentCardUtil.createHeaderRow(contentLayout);
        // 内容容器
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only bindData adds children here, each a HotTopicContentView, so child index equals link
        // index.
        contentContainer = new LinearLayout(context);
        contentContainer.setLayoutParams(itemParams);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(contentContainer);
        //自己View
        itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(itemParams);
        addView(contentLayout);
    }

    public void bindData(LinkGroupItem linkGroupItem, FragmentPresenter presenter) {
        ArrayList<LinkGroupItem.LinkEntry> links = linkGroupItem.links;
        // With no links the method returns before touching header, style or entries, so the card
        // keeps its previous content.
        if(links == null || links.size() == 0) return;

        ContentCardUtil.bindHeader(linkGroupItem, cardViews, presenter);
        CardBackgroundHelper.applyCardStyle(linkGroupItem, this);
        int maxSize = links.size();
        // Looping to the larger of link count and child count reaches every old entry; example:
        // with 5 entries and 3 links, entries 0 to 2 are rebound and 3 and 4 are hidden.
        int maxCount = Math.max(maxSize, contentContainer.getChildCount());
        for (int i = 0; i < maxCount; i++) {
            if (i >= maxSize) {
                if (contentContainer.getChildAt(i) == null) break;
                contentContainer.getChildAt(i).setVisibility(View.GONE);
                continue;
            }
            HotTopicContentView book = contentContainer.getChildAt(i) == null ?
                    new HotTopicContentView(context) : (HotTopicContentView) contentContainer.getChildAt(i);
            if (contentContainer.getChildAt(i) == null) {
                contentContainer.addView(book);
            } else {
                // A reused entry may have been hidden by an earlier bind with fewer links.
                book.setVisibility(View.VISIBLE);
            }

            book.bind(linkGroupItem, links.get(i));
        }
    }
}
