/*
 * Binds one selected picture to a SelectionPicItemView, sizing the cell once when the view is
 * created and wiring its remove button on each bind.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.publish.ReadPublishPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.utils.ClickUtil;

import app.reply.ReplyPublishPresenter;

public class ReplySelImgViewHolder extends BaseHolder<SelectionPicItemView, Item> {

    public ReplySelImgViewHolder(@NonNull SelectionPicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        view.adjustLayoutSize();
    }

    @Override
    public void bindData(Item item, int position) {
        view.bindItem(item);
        view.removeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The position captured at bind time is passed to whichever of the two publish
                // presenters is attached; with any other presenter type the tap does nothing.
                if (presenter instanceof ReplyPublishPresenter) {
                    ((ReplyPublishPresenter) presenter).removeImageAt(position);
                } else if (presenter instanceof ReadPublishPresenter) {
                    ((ReadPublishPresenter) presenter).removeImageAt(position);
                }
            }
        });
    }
}
