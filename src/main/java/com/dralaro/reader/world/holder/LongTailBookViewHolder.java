/*
 * Shows one BookInfo in a BookVerticalContentView. The holder's presenter is passed on only when
 * it is a WorldPresenter; any other presenter is replaced by null.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.world.ui.view.BookVerticalContentView;

import app.model.BookInfo;

import app.book.presenter.WorldPresenter;

public class LongTailBookViewHolder extends BaseHolder<BookVerticalContentView, BookInfo> {

    public LongTailBookViewHolder(@NonNull BookVerticalContentView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);

        ((BookVerticalContentView) itemView).setStyle(false);
    }

    @Override
    public void bindData(BookInfo item, int position) {
        FragmentPresenter presenter = this.presenter;
        // The presenter is read once into a local before the instanceof check. The arguments false
        // and 0 are the same for every row this holder binds.
        view.bind(item, false,
                presenter instanceof WorldPresenter ? presenter : null, 0);
    }
}
