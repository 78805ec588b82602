/*
 * Recycler holder that feeds an AudioItem and the holder's presenter into its
 * AudioCatalogueItemView. It takes the book id from the presenter when it is an
 * AudioCataloguePresenter.
 */
package com.dralaro.reader.audio.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import reader.audio.control.AudioItem;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import app.audio.presenter.AudioCataloguePresenter;

/**
 * @description: 听书播放页-目录 单个章节holder
 */
public class AudioCatalogueViewHolder extends BaseHolder<AudioCatalogueItemView, AudioItem> {

    public AudioCatalogueViewHolder(@NonNull AudioCatalogueItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(AudioItem audioItem, int position) {
        FragmentPresenter presenter = this.presenter;
        // Stays -1 for any other presenter, which makes the item view ignore clicks.
        int bookId = -1;
        if (presenter instanceof AudioCataloguePresenter) {
            bookId = ((AudioCataloguePresenter) presenter).bookId;
        }
        view.bind(bookId, audioItem, this.presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}
