/*
 * Shows the exchange record list on top of the base recycler fragment, which supplies the list,
 * the presenter and the title handling. This class registers the holder for item type 1, sets the
 * title, and pins a contact hint strip to the bottom of the list. onViewCreated calls super first
 * so that the base setup is complete before the strip is added to recyclerView.
 */
package com.dralaro.reader.card.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.card.ui.holder.CardExchangeRecordHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import r1.CardExchangeRecordPresenter;

import constants.UiConstants;

import viewfactory.TextViewFactory;

/**
 * Description: 兑换记录页
 */
public class CardExchangeRecordFragment extends BaseRecyclerViewFragment<CardExchangeRecordPresenter> {

    @Override
    public void initContent() {
        // Rows the presenter emits with type 1 are drawn by CardExchangeRecordHolder; any other
        // type has no holder registered here.
        setItemType(1, CardExchangeRecordHolder.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super must run first so the base class has finished its setup before recyclerView is
        // used below.
        super.onViewCreated(view, savedInstanceState);
        TextView textView = TextViewFactory.createTextView(getContext());
        // A clickable view consumes touches, so taps on the strip do not reach the list rows
        // beneath it.
        textView.setClickable(true);
        textView.setText(R.string.about_contact_info);
        textView.setTextColor(UiConstants.hintTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.hintTextSize);
        textView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, UiConstants.smallPadding, 0, 0);
        // The strip is pinned to the bottom edge at dp_48 high; its text is top-aligned inside it
        // with a small top padding.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_48));
        layoutParams.gravity = Gravity.BOTTOM;
        recyclerView.addView(textView, layoutParams);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.my_order);
    }
}
