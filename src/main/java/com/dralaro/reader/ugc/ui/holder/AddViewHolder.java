/*
 * Binds a list cell that shows the add state of a SelectionPicItemView and, on a click passed
 * through ClickUtil's quick-click guard, opens the image picker with the images the
 * PublishPresenter has already selected.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;

import app.permission.AppRouter;

import app.reply.PublishPresenter;

import app.items.PositionItem;

/**
 * 添加图片Item
 */
public class AddViewHolder extends BaseHolder<SelectionPicItemView, PositionItem> {

    public AddViewHolder(@NonNull SelectionPicItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(final PositionItem item, int position) {
        view.showAddState();
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Only an item whose position field is 1 opens the picker; other items still show
                // the add state, but clicking them does nothing.
                if(item.position == 1) {
                    AppRouter.pickImages(3, ((PublishPresenter) presenter).getSelectedImages(), 9);
                }
            }
        });
    }
}
