/*
 * ViewHolder for a MyCardView item that passes each bound MyCardBean, along with the holder's
 * presenter, to the view.
 */
package com.dralaro.reader.card.ui.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.card.bean.MyCardBean;
import com.dralaro.reader.card.ui.view.MyCardView;

/**
 * 我的卡片条目ViewHolder（卡片广场、熔炼）
 */
public class MyCardItemViewHolder extends BaseHolder<MyCardView, MyCardBean> {
    public MyCardItemViewHolder(@NonNull MyCardView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(MyCardBean data, int position) {
        // position is not used; the view gets only the data and the presenter.
        view.bindData(data, presenter);
    }
}
