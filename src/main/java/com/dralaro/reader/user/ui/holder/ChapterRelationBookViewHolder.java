/*
 * Binds a ChapterRelationBean into a ChapterRelationBookItemView in relation mode, styles the row
 * by its place in the list, and opens the chapter topic page for that bean when the row is
 * clicked.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;

import bean.ChapterRelationBean;

import app.permission.AppRouter;

public class ChapterRelationBookViewHolder extends BaseHolder<ChapterRelationBookItemView, ChapterRelationBean> {

    public ChapterRelationBookViewHolder(@NonNull ChapterRelationBookItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(ChapterRelationBean bean, int position) {
        view.bindRelation(bean);
        // "First" means position 0, while "last" comes from the bean's flag, so the bean list must
        // mark its last entry.
        view.updateBackground(bean.isLastItem, position == 0);
        // A new listener is set on every bind, so a click always acts on the bean of the current
        // binding.
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openMineChapterTopic(bean.bookId, bean.count, bean.showName);
            }
        });
    }
}
