/*
 * A thin holder that passes each ThanksItem to its ThanksRecordItemView, which builds the card in
 * code and does all binding and click handling itself.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import record.ThanksItem;

public class ThanksRecordItemHolder extends BaseHolder<ThanksRecordItemView, ThanksItem> {

    public ThanksRecordItemHolder(@NonNull ThanksRecordItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(ThanksItem item, int position) {
        view.bind(item);
    }
}
