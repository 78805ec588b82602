/*
 * Binds one auto-buy entry to a row showing a cover, a book name and a cancel button. onInitView
 * looks up the views once and installs the click listener. bindData stores the book id that the
 * listener reads at click time, so a click always refers to the item most recently bound to this
 * row.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import exposure.ItemExposureUtil;

import autobuy.AutoBuyManager;

import presenter.AutoBuyPresenter;

@HolderLayoutId(R.layout.item_auto_buy)
public class AutoBuyItemHolder extends BaseXmlHolder<AutoBuyManager.AutoBuyInfo> {

    /**
     * Overwritten on every non-null bind because holders are reused; the cancel listener reads it
     * when clicked.
     */
    public int bookId;
    public BookCoverView coverView;
    public TextView nameView;
    public TextView cancelView;

    public AutoBuyItemHolder(@NonNull ViewGroup parent, int type) {
        super(parent, type);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        coverView = view.findViewById(R.id.auto_buy_item_book_cover);
        nameView = view.findViewById(R.id.auto_buy_item_book_name);
        cancelView = view.findViewById(R.id.auto_buy_item_cancel);
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_36));
        cancelView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // The position is read at click time rather than stored at bind, so it follows any
                // moves since binding; RecyclerView returns NO_POSITION (-1) when the holder is
                // not currently bound.
                if (presenter instanceof AutoBuyPresenter) {
                    ((AutoBuyPresenter) presenter).cancelAutoBuy(bookId, getAbsoluteAdapterPosition());
                }
            }
        });
    }


    @Override
    public void bindData(AutoBuyManager.AutoBuyInfo item, int position) {
        // A null item leaves the earlier cover, name and bookId in place, so a cancel tap would
        // still act on the previous book.
        if (item == null) {
            return;
        }
        bookId = item.bookId;
        ItemExposureUtil.bindExposure(this, item, position, null);
        // The second argument is true only when item.type equals 2.
        coverView.setImageWithIcon(item.coverUrl, item.type == 2);
        nameView.setText(item.bookName);
    }
}
