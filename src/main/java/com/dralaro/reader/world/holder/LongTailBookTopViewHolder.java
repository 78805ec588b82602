/*
 * Binds a FooterItem to the section header view. Non-empty text replaces the default title and
 * shows it. Null or empty text removes the title from layout. The init and presenter overrides
 * only call BaseHolder.
 */
package com.dralaro.reader.world.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.FooterItem;

public class LongTailBookTopViewHolder extends BaseHolder<LongTailBookTopItemView, FooterItem> {

    public LongTailBookTopViewHolder(@NonNull LongTailBookTopItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void bindData(FooterItem item, int position) {

        // TextUtils.isEmpty treats null and "" alike. Visibility is set again in the non-empty
        // branch because a recycled holder may have been hidden by an earlier bind.
        if (!TextUtils.isEmpty(item.text)) {
            view.titleView.setText(item.text);
            view.titleView.setVisibility(View.VISIBLE);

        } else {
            view.titleView.setVisibility(View.GONE);
        }

    }
}
