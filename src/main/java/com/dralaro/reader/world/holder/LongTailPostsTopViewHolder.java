/*
 * Hands each HeaderItem, together with the holder's presenter, to LongTailPostsTopItemView without
 * checking the presenter's type. The view picks the presenter type itself from HeaderItem.type.
 * The init and presenter overrides only call BaseHolder.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.HeaderItem;

public class LongTailPostsTopViewHolder extends BaseHolder<LongTailPostsTopItemView, HeaderItem> {

    public LongTailPostsTopViewHolder(@NonNull LongTailPostsTopItemView itemView) {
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
    public void bindData(HeaderItem item, int position) {
        // If the presenter is still null when a tab is tapped, the cast in handleClick yields null
        // and the next call fails. setPresenter must therefore happen before taps.
        view.bindData(item, presenter);
    }
}
