/*
 * Shows a placeholder row with a loading, error or hidden state, driven by a MenuItem2 whose
 * fields are reused as settings. onInitView sets a default 280dp height and may switch the view to
 * night mode. bindData reads several fields: subType is a pixel height, text is the tip, index is
 * the state, and count set to 1 asks for inset margins with a rounded background. Retry calls a
 * reload method that depends on which presenter type owns the list.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.api.AppConstants;
import app.book.presenter.BookCommentPresenter;
import app.reading.helper.ReadingUiHelper;
import app.reply.ChapterTopicListPresenter;
import app.ui.ImageHelper;
import app.user.presenter.UserHomePresenter;
import ui.items.MenuItem2;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class PlaceViewHolder extends BaseHolder<PlaceHolderItemView, MenuItem2> {

    public PlaceViewHolder(@NonNull PlaceHolderItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_280));
        view.setLayoutParams(params);
        // Night mode is read once when the view is set up, and it is only ever switched on here,
        // never back off.
        if (presenter instanceof ChapterTopicListPresenter) {
            if (((ChapterTopicListPresenter) presenter).isNightMode()) {
                view.setNightMode(true);
            }
        }
    }

    @Override
    public void bindData(MenuItem2 item, int position) {
        // A positive subType replaces the height in pixels, so 600 gives a row 600px tall. A value
        // of zero or less keeps whatever height the view already has.
        if (item.subType > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, item.subType);
            view.setLayoutParams(params);
        }
        // An empty or null text leaves the previous tip in place.
        if (!TextUtils.isEmpty(item.text)) {
            view.setTipText(item.text);
        }
        // An index of 1 shows loading and an index of 2 shows the error state; any other value
        // hides the row.
        if (item.index == 1) {
            view.setVisibility(View.VISIBLE);
            view.showLoading(true);
        } else if (item.index == 2) {
            view.showError();
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        if (item.count == 1) {
            // The cast relies on the FrameLayout.LayoutParams set earlier, which extend
            // MarginLayoutParams. The margins are changed on that same params object.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMarginStart(AppConstants.DP_8);
            lp.setMarginEnd(AppConstants.DP_8);
            if (presenter instanceof ChapterTopicListPresenter) {
                boolean applyByReading = ((ChapterTopicListPresenter) presenter).isApplyThemeByReading();
                // In night mode the fixed night card colour is used; otherwise the card colour
                // comes from the reading theme flag and skinInfo.
                int backgroundColor = (presenter instanceof ChapterTopicListPresenter && ((ChapterTopicListPresenter) presenter).isNightMode()) ?
                        ResourceUtil.getColor(R.color.Reading_Bg_NightContentCard) :
                        ReadingUiHelper.getReadingContentCardColor(applyByReading, ((ChapterTopicListPresenter) presenter).skinInfo);
                // The background is an 18dp rounded shape, with the two flags passed as false and
                // true.
                view.setBackground(ImageHelper.createVerticalRoundRect(backgroundColor, AppConstants.DP_18, false, true));
            }
        }
        // Presenters other than the three checked here make retry do nothing.
        view.setOnRetryListener(() -> {
            if (presenter instanceof UserHomePresenter) {
                ((UserHomePresenter) presenter).loadAllTabs();
            } else if (presenter instanceof ChapterTopicListPresenter) {
                ((ChapterTopicListPresenter) presenter).loadReplies();
            } else if (presenter instanceof BookCommentPresenter) {
                ((BookCommentPresenter) presenter).reloadAll();
            }
        });
    }
}
