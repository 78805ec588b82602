/*
 * Holds a ChapterReferenceHeadItemView. onInitView themes it from a ChapterTopicListPresenter when
 * there is one. bindData fills in the chapter and wires each attitude label to open the paragraph
 * publish screen with its own attitude value.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.utils.ClickUtil;

import app.reply.ChapterTopicListPresenter;

import app.permission.AppRouter;

public class ChapterReferenceHeadViewHolder extends BaseHolder<ChapterReferenceHeadItemView, SimpleChapterBean> {

    public ChapterReferenceHeadViewHolder(@NonNull ChapterReferenceHeadItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // These defaults (day mode, no skin, not chapter mode, not themed by reading) apply when
        // the presenter is not a ChapterTopicListPresenter.
        boolean applyThemeByReading = false;
        boolean isNightMode = false;
        boolean isChapterMode = false;
        SimpleReadSkinInfo skinInfo = null;
        if (presenter instanceof ChapterTopicListPresenter) {
            ChapterTopicListPresenter presenter = (ChapterTopicListPresenter) this.presenter;
            applyThemeByReading = presenter.isApplyThemeByReading();
            isNightMode = presenter.isNightMode();
            isChapterMode = presenter.isChapterMode;
            skinInfo = presenter.skinInfo;
        }
        // applyTheme is what inflates the item view's layout, so it must run here, before bindData
        // touches any of its fields.
        this.view.applyTheme(applyThemeByReading, skinInfo, isNightMode, isChapterMode);
    }

    // The second-to-last argument of openReadPublishFull is the attitude type of the clicked label
    @Override
    public void bindData(SimpleChapterBean chapter, int position) {
        view.bindChapter(chapter);
        view.attitudeLabelsView.roastLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Only a positive paragraph id is passed on, together with the quoted text.
                // Otherwise -1 and null are sent: for example, mParagraphId 0 gives (-1, null).
                AppRouter.publishParagraphUgc(chapter.mBookId, chapter.mBookName,chapter.mChapterId,chapter.mChapterName,chapter.mParagraphId > 0 ? chapter.mParagraphId : -1, chapter.mParagraphId > 0 ? chapter.mReference : null, 1, view.skinInfo);
            }
        });
        // This listener matches the one above, except that it passes attitude value 2.
        view.attitudeLabelsView.genLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.publishParagraphUgc(chapter.mBookId, chapter.mBookName,chapter.mChapterId,chapter.mChapterName,chapter.mParagraphId > 0 ? chapter.mParagraphId : -1,chapter.mParagraphId > 0 ? chapter.mReference : null, 2, view.skinInfo);
            }
        });
        // This listener matches the one above, except that it passes attitude value 4.
        view.attitudeLabelsView.likeLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.publishParagraphUgc(chapter.mBookId, chapter.mBookName,chapter.mChapterId,chapter.mChapterName,chapter.mParagraphId > 0 ? chapter.mParagraphId : -1,chapter.mParagraphId > 0 ? chapter.mReference : null, 4, view.skinInfo);
            }
        });
    }
}
