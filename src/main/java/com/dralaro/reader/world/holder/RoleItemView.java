/*
 * Builds a rounded card with an optional title, a vertical list of role entries and an optional
 * see-all button, then binds a RoleData group to it. initView creates the fixed parts once.
 * bindData sets the title and button from the data's flags and reuses the existing RoleContentView
 * rows. It adds rows when there are more items and hides the extras when there are fewer, so the
 * same instance can be rebound.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.world.ui.view.RoleContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import tracker.ClickTracker;

import i6.RoleData;

import java.util.ArrayList;

import config.PathUtil;

import router.CardNavigator;

import constants.UiConstants;

import viewfactory.TextViewFactory;

public class RoleItemView extends LinearLayout {
    public Context context;
    public TextView titleView;
    public TextView seeAllButton;
    /**
     * Holds only RoleContentView children; bindData casts each child to that type.
     */
    public LinearLayout contentList;

    public RoleItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    /**
     * contentLayout is this view's single child and carries the card background and padding; the
     * title, row list and button stack inside it.
     */
    private void initView() {
        int smallMargin = UiConstants.ITEM_MARGIN;
        int buttonMargin = UiConstants.BUTTON_MARGIN;
        int titleSize = UiConstants.TITLE_TEXT_SIZE;
        int seeAllSize = UiConstants.BUTTON_TEXT_SIZE;
        int titleColor = UiConstants.PRIMARY_TEXT_COLOR;
        int seeAllColor = UiConstants.SECONDARY_TEXT_COLOR;
        int sidePadding = UiConstants.CONTENT_PADDING;
        int topBottomPadding = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(llp);
        contentLayout.setPadding(sidePadding, topBottomPadding, sidePadding, topBottomPadding);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tlp.bottomMargin = smallMargin;
        titleView = TextViewFactory.createTextView(context);
        titleView.setLayoutParams(tlp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // The paint fakes bold rendering instead of using a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(titleColor);
        titleView.setGravity(Gravity.START);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        contentLayout.addView(titleView);
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentList = new LinearLayout(context);
        contentList.setLayoutParams(llp);
        contentList.setOrientation(VERTICAL);
        contentLayout.addView(contentList);
        // The button has a fixed dp_132 by dp_38 size and default text, which bindData replaces
        // with data.buttonText.
        LinearLayout.LayoutParams seeAllParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_132),
                ResourceUtil.getDimen(R.dimen.dp_38));
        seeAllParams.topMargin = buttonMargin;
        seeAllParams.bottomMargin = buttonMargin;
        seeAllButton = TextViewFactory.createTextView(context);
        seeAllButton.setLayoutParams(seeAllParams);
        seeAllButton.setGravity(Gravity.CENTER);
        seeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, seeAllSize);
        seeAllButton.setTextColor(seeAllColor);
        seeAllButton.setText(ResourceUtil.getString(R.string.see_all_list));
        seeAllButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20));
        contentLayout.addView(seeAllButton);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentLayout);
    }

    public void bindData(final RoleData data) {
        final ArrayList<RoleData.RoleContent> items = data.items;
        // With no items the method returns before touching any view, so the title, button and rows
        // keep their earlier content.
        if (items == null || items.size() == 0) {
            return;
        }
        // The title is shown only when its flag is set and the text is non-empty; otherwise it is
        // GONE.
        if (data.showTitle && !TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        if (data.showButton && !TextUtils.isEmpty(data.buttonText)) {
            seeAllButton.setText(data.buttonText);
            seeAllButton.setVisibility(VISIBLE);
            // A click first records the tap through ClickTracker. It then opens data.jumpUrl if
            // set, or else the role list for the first item's book and role ids with
            // data.listType.
            seeAllButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    ClickTracker.trackClick(data, data.title,
                            "", "", "", data.jumpUrl);
                    if (!TextUtils.isEmpty(data.jumpUrl)) {
                        CardNavigator.openUrl(data.jumpUrl);
                    } else {
                        CardNavigator.openRoleList(items.get(0).bookId, items.get(0).roleId, data.listType);
                    }
                }
            });
        } else {
            seeAllButton.setVisibility(GONE);
        }
        PathUtil.bindPath(data, this);
        int contentCount = items.size();
        // The loop runs over the larger of the item count and the existing row count. For example,
        // 2 items with 4 rows rebinds rows 0 and 1 and hides rows 2 and 3; 5 items with 3 rows
        // rebinds three rows and creates two.
        int maxSize = Math.max(contentCount, contentList.getChildCount());
        for (int i = 0; i < maxSize; i++) {
            if (i >= contentCount) {
                if (contentList.getChildAt(i) == null) {
                    return;
                }
                contentList.getChildAt(i).setVisibility(GONE);
            } else {
                RoleContentView roleView;
                if (contentList.getChildAt(i) != null) {
                    roleView = (RoleContentView) contentList.getChildAt(i);
                    // A row hidden by an earlier bind is made visible again before it is rebound.
                    roleView.setVisibility(VISIBLE);
                } else {
                    roleView = new RoleContentView(context);
                    contentList.addView(roleView);
                }
                roleView.bindData(data, items.get(i));
            }
        }
    }
}
