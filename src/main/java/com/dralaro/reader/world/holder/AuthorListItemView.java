/*
 * Renders a rounded content card for a CardGroupItem: a header row built by ContentCardUtil,
 * followed by a vertical list with one AuthorContentView per card entry. initViews builds the
 * fixed frame once. bindAuthors binds the header and applies the card style, then reuses existing
 * rows, adds rows only when the data outgrows them and hides surplus rows, so the view can be
 * rebound to groups of any size. Clicking a row tracks the click against the group and opens that
 * author's user home.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.bookstore.util.BookstoreTracker;
import app.ui.card.ContentCardUtil;
import app.permission.AppRouter;
import app.api.AppConstants;
import app.feed.CardGroupItem;
import app.model.ChannelInfo;
import app.book.presenter.WorldPresenter;
import app.ui.CardBackgroundHelper;
import app.ui.Quad;

import com.dralaro.reader.world.ui.view.AuthorContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

public class AuthorListItemView extends FrameLayout {
    /**
     * Header views returned by createHeaderRow; bindHeader fills them on each bind.
     */
    public Quad<ViewGroup, TextView, ViewGroup, TextView> cardBinder;

    public LinearLayout listContainer;

    public Context context;

    public AuthorListItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        int gap = AppConstants.CARD_GAP;
        int paddingVertical = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        int paddingHorizontal = AppConstants.CARD_PADDING_HORIZONTAL;

        LinearLayout contentLayout = new LinearLayout(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));

        cardBinder = ContentCardUtil.createHeaderRow(contentLayout);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = gap;
        // Holds only AuthorContentView rows, which bindAuthors relies on when it casts existing
        // children.
        listContainer = new LinearLayout(context);
        listContainer.setLayoutParams(linearLayoutParams);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listContainer);
        addView(contentLayout);
    }

    public void bindAuthors(CardGroupItem item, WorldPresenter presenter) {
        ArrayList<CardGroupItem.CardEntry> authors = item.cards;
        // Null or empty card lists return before anything is bound, so the view keeps whatever it
        // showed last.
        if (authors == null || authors.size() == 0) {
            return;
        }

        ContentCardUtil.bindHeader(item, cardBinder, presenter);
        CardBackgroundHelper.applyCardStyle(item, this);

        int dataSize = authors.size();
        int childSize = listContainer.getChildCount();
        // Walks the larger of the data size and the row count. For example, 2 authors with 4 rows
        // rebinds rows 0 and 1 and hides rows 2 and 3; 5 authors with 3 rows rebinds 3 and appends
        // 2.
        int count = Math.max(dataSize, childSize);
        for (int i = 0; i < count; i++) {
            if (i < dataSize) {
                AuthorContentView authorItem;
                if (listContainer.getChildAt(i) != null) {
                    authorItem = (AuthorContentView) listContainer.getChildAt(i);
                    // A reused row may have been hidden by an earlier, shorter bind, so it is made
                    // visible again.
                    authorItem.setVisibility(VISIBLE);
                } else {
                    authorItem = new AuthorContentView(context);
                    // New rows get a fixed dp_68 height and a CARD_GAP margin below each.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_68));
                    layoutParams.bottomMargin = AppConstants.CARD_GAP;
                    listContainer.addView(authorItem, layoutParams);
                }
                // item都是可点击样式
                CardGroupItem.CardEntry authorInfo = authors.get(i);
                authorItem.bindAuthor(authorInfo);
                // A new listener is set on each bind so the click uses this bind's group and
                // author, not those of a recycled row.
                authorItem.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        ChannelInfo channelInfo = item;
                        // The group is tracked as its ChannelInfo with its showName, and the
                        // author's content value is passed in string form.
                        BookstoreTracker.trackModuleClick(channelInfo, channelInfo.showName, "", String.valueOf(authorInfo.content), "", "");
                        AppRouter.openUserHome(authorInfo.content);
                    }
                });

            } else if (listContainer.getChildAt(i) != null) {
                // Rows past the data are hidden, not removed, so a later longer bind can reuse
                // them.
                listContainer.getChildAt(i).setVisibility(GONE);
            } else {
                return;
            }
        }
    }
}
