/*
 * Binds one catalogue entry to a MenuCatalogueView and opens that chapter on tap. bindData stores
 * the chapter index, and the click listener reads it to call jumpToChapter through a
 * ReadPresenter's view or setChapterIndex on a ReadCatalogPresenter.
 */
package com.dralaro.reader.read.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.publish.ReadCatalogPresenter;
import app.publish.ReadPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;

import menuitem.CatalogueItem;

import reader.ad.SkinLoader;

public class MenuCatalogueHolder extends BaseHolder<MenuCatalogueView, CatalogueItem> {

    /**
     * Index that the tap opens. It is 0 before any bind and keeps its previous value when bindData
     * gets a null item.
     */
    public int chapterIndex;

    public MenuCatalogueHolder(@NonNull MenuCatalogueView view) {
        super(view);
        ClickUtil.OnAvoidQuickClickListener onClickListener = new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (presenter instanceof ReadPresenter) {
                    ((ReadPresenter) presenter).getView().jumpToChapter(chapterIndex);
                } else if (presenter instanceof ReadCatalogPresenter) {
                    ((ReadCatalogPresenter) presenter).setChapterIndex(chapterIndex);
                }
            }
        };
        view.setOnClickListener(onClickListener);
    }

    @Override
    public void bindData(CatalogueItem data, int position) {
        // Only a ReadPresenter supplies a skin loader. For any other presenter, null is passed and
        // the view falls back to its default colour for the selected chapter.
        SkinLoader contentLoader = null;
        if (presenter instanceof ReadPresenter) {
            contentLoader = ((ReadPresenter) presenter).contentLoader;
        }
        view.bindItem(data, position, contentLoader);
        if (data != null) {
            chapterIndex = data.index;
        }
    }
}
