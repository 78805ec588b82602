/*
 * Card made of a header row and a vertical container with one HotTopicContentView row per link.
 * recycleItem builds that structure once. unbindItem fills the header and reuses, creates or hides
 * rows to match the link count. unbindItem depends on recycleItem having run first, because it
 * uses headerHelper and contentContainer.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.reader.world.ui.view.HotTopicContentView;

import java.util.ArrayList;

import app.feed.LinkGroupItem;
import app.theme.ThemeStyle;
import app.ui.Quad;
import app.ui.card.ContentCardUtil;

/**
 * 书籍相关聊书卡片：标题行 + 每个聊书一行
 */
public class BookDetailTalkItemView extends SkinLinearLayout<LinkGroupItem> {
    public Quad<ViewGroup, TextView, ViewGroup, TextView> headerHelper;
    public LinearLayout contentContainer;

    public BookDetailTalkItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void recycleItem(ThemeStyle style) {
        // The header row is added before the content container, so the rows sit below it.
        setOrientation(LinearLayout.VERTICAL);
        headerHelper = ContentCardUtil.createHeaderRow(this);
        contentContainer = new LinearLayout(getContext());
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void unbindItem(ThemeStyle style, LinkGroupItem data) {
        ArrayList<LinkGroupItem.LinkEntry> links = data.links;
        int itemCount = links == null ? 0 : links.size();
        // With no links the method returns before touching the header or rows, so they keep
        // whatever they showed before.
        if (itemCount == 0) {
            return;
        }
        ContentCardUtil.bindHeader(data, headerHelper, presenter);
        // 重用已有行，多余的行隐藏
        int maxCount = Math.max(itemCount, contentContainer.getChildCount());
        for (int i = 0; i < maxCount; i++) {
            View child = contentContainer.getChildAt(i);
            if (i >= itemCount) {
                if (child == null) {
                    break;
                }
                child.setVisibility(GONE);
                continue;
            }
            HotTopicContentView row;
            if (child != null) {
                // The cast relies on contentContainer holding only HotTopicContentView children.
                row = (HotTopicContentView) child;
                row.setVisibility(VISIBLE);
            } else {
                row = new HotTopicContentView(getContext());
                contentContainer.addView(row);
            }
            row.bind(data, links.get(i));
        }
    }
}
