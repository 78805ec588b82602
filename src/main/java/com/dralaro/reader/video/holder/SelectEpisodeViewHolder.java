/*
 * Recycler holder that forwards each EpisodeInfo, its adapter position and the holder's presenter
 * to SelectEpisodeItemView.bindEpisode.
 */
package com.dralaro.reader.video.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import episode.EpisodeInfo;

public class SelectEpisodeViewHolder extends BaseHolder<SelectEpisodeItemView, EpisodeInfo> {

    public SelectEpisodeViewHolder(@NonNull SelectEpisodeItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(EpisodeInfo data, int position) {
        // The position becomes the index the tile later passes to finishWithEpisode when clicked.
        view.bindEpisode(position, data, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return false;
    }
}
