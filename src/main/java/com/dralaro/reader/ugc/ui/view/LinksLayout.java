/*
 * A vertical list of tappable link rows. setLinks builds the list from (label, target) pairs,
 * showing the first value as text and passing the second to AppRouter.jump on click. Each row is a
 * FrameLayout holding a link icon with the label offset to its right, all tinted with linkColor.
 * Rows are rebuilt from scratch on each non-empty setLinks call.
 */
package com.dralaro.reader.ugc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.card.ContentCardUtil;
import app.api.AppConstants;
import app.permission.AppRouter;

import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

public class LinksLayout extends LinearLayout {
    public int linkColor;
    public int itemPadding;

    public LinksLayout(Context context) {
        super(context);
        init();
    }

    public LinksLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinksLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public LinksLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the orientation, padding and color are set however the view
     * is created.
     */
    private void init() {
        setOrientation(VERTICAL);
        itemPadding = AppConstants.DP_8;
        linkColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
    }

    public void setLinks(List<Pair<String, String>> links) {
        // With a null or empty list, the whole view is hidden and no rows are rebuilt.
        if (links == null || links.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        removeAllViews();
        for (int i = 0; i < links.size(); i++) {
            Pair<String, String> item = links.get(i);
            // The first and last flags come from list position, so a null entry still counts
            // toward deciding which row is first or last.
            addLinkItem(item, i == 0, i == links.size() - 1);
        }
    }

    private void addLinkItem(final Pair<String, String> item, boolean isFirst, boolean isLast) {
        // A null pair adds no row.
        if (item == null) {
            return;
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        // Inner rows get half of itemPadding above and below, and the outer edges get none, so
        // neighbours sit a full itemPadding apart. For three rows: 0/half, half/half, half/0.
        frameLayout.setPadding(0, isFirst ? 0 : itemPadding / 2, 0, isLast ? 0 : itemPadding / 2);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(frameLayout);
        frameLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.jump(item.second);
            }
        });
        int linkIconSize = AppConstants.DP_18;
        ImageView linkIconView = ContentCardUtil.createImageView(getContext());
        linkIconView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_link, linkColor, linkIconSize));

        FrameLayout.LayoutParams linkIconLP = new FrameLayout.LayoutParams(linkIconSize, linkIconSize);
        linkIconLP.gravity = Gravity.CENTER_VERTICAL;
        frameLayout.addView(linkIconView, linkIconLP);

        TextView linkContentView = ContentCardUtil.createTextView(getContext());
        linkContentView.setText(item.first);
        linkContentView.setTextColor(linkColor);
        linkContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);

        FrameLayout.LayoutParams linkContentLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linkContentLP.gravity = Gravity.CENTER_VERTICAL;
        // The label shares the FrameLayout with the icon, so it is pushed right by the icon width
        // plus DP_4 to start just after the icon.
        linkContentLP.leftMargin = linkIconSize + AppConstants.DP_4;
        frameLayout.addView(linkContentView, linkContentLP);
    }

}
