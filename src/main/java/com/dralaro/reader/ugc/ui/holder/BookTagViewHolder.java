/*
 * Binds one selectable book tag chip for the publish screen; a tap flips the item's selected flag
 * and asks the review adapter to redraw that row.
 */
package com.dralaro.reader.ugc.ui.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.weight.StarTagTextView;

import app.reply.PublishPresenter;

import app.items.NamedItem;

public class BookTagViewHolder extends BaseHolder<StarTagTextView, NamedItem> {

    public BookTagViewHolder(@NonNull StarTagTextView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(final NamedItem data, final int position) {
        view.setText(data.label);
        view.setSelected(data.selected);
        view.setOnClickListener(v -> {
            // The flag is flipped on the data item and not the view. notifyItemChanged makes
            // bindData run again, so setSelected then shows the new state. The position used is
            // the one captured at bind time.
            data.selected = !data.selected;
            ((PublishPresenter) presenter).getView().contentLayout.bookReview.adapter.notifyItemChanged(position);
        });
    }
}
