/*
 * A reply-list row that shows a "see more" pill and swaps it for a loading spinner while more
 * replies load. onInitView styles the row once, reading night mode, the reading theme and the skin
 * from the presenter when it is a ChapterTopicListPresenter. bindData picks the pill or the error
 * text from item.expanded. A click hands the item, its position and this holder to
 * loadMoreReplies. showLoadResult restores the pill after a 100 ms delay, or shows the error text
 * with no background.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.items.DetailItem;
import app.permission.ToastUtil;
import app.reading.helper.ReadingUiHelper;
import app.reply.ChapterTopicListPresenter;
import app.ui.ImageHelper;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

@HolderLayoutId(R.layout.item_see_load_more)
public class SeeLoadMoreViewHolder extends BaseXmlHolder<DetailItem> {

    public LoadingView loadingView;
    public TextView seeMoreView;
    /**
     * Kept so that bindData and showLoadResult can put the pill back after the error state has
     * cleared the background.
     */
    public Drawable defaultBackground;

    public SeeLoadMoreViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        seeMoreView = view.findViewById(R.id.tv_see_load_more);
        // These defaults hold when the presenter is not a ChapterTopicListPresenter: day colors,
        // no reading theme and a null skin.
        boolean applyReadingTheme = false;
        boolean nightMode = false;
        SimpleReadSkinInfo skinInfo = null;
        if (presenter instanceof ChapterTopicListPresenter) {
            applyReadingTheme = ((ChapterTopicListPresenter) presenter).isApplyThemeByReading();
            nightMode = ((ChapterTopicListPresenter) presenter).isNightMode();
            skinInfo = ((ChapterTopicListPresenter) presenter).skinInfo;
        }
        int borderColor = ResourceUtil.getColor(nightMode ? R.color.DividedLine_night : R.color.DividedLine);
        defaultBackground = ImageUtil.getShapeRoundBg(
                ResourceUtil.getDimen(R.dimen.divider_line),
                borderColor,
                ResourceUtil.getDimen(R.dimen.dp_400),
                ResourceUtil.getColor(nightMode ? R.color.Bg_FloatContentCardLight_night : R.color.Bg_FloatContentCardLight));
        seeMoreView.setBackground(defaultBackground);
        int readingContentCardColor = ReadingUiHelper.getReadingContentCardColor(applyReadingTheme, skinInfo);
        // The row itself, not the pill, gets a rounded rect in the reading card color with a dp_18
        // radius; its corner flags are passed as false, true.
        this.view.setBackground(ImageHelper.createVerticalRoundRect(readingContentCardColor, ResourceUtil.getDimen(R.dimen.dp_18), false, true));
        // Night mode wins over the skin, so the skin's main color tints the spinner only in day
        // mode and only when skinInfo is non-null.
        if (nightMode) {
            seeMoreView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40_night));
            loadingView.setFilterColors(ResourceUtil.getColor(R.color.BranColor_Main_Main),
                    ResourceUtil.getColor(R.color.BranColor_Main_Main_night));
            loadingView.setNightMode(true);
        } else if (skinInfo != null) {
            loadingView.setFilterColor(skinInfo.colorBranColorMainMain);
        }
    }

    @Override
    public void bindData(DetailItem item, int position) {
        // Both text and background are set on every bind because recycled holders keep whatever an
        // earlier showLoadResult left on them.
        if (!item.expanded) {
            seeMoreView.setText(ResourceUtil.getString(R.string.see_more));
            seeMoreView.setBackground(defaultBackground);
        } else {
            seeMoreView.setBackground(null);
            showLoadMoreError();
        }

        // The presenter cast is unchecked, so a tap throws ClassCastException unless the presenter
        // is a ChapterTopicListPresenter. The pill stays hidden until showLoadResult runs.
        seeMoreView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                seeMoreView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                ((ChapterTopicListPresenter) presenter).loadMoreReplies(item, position, SeeLoadMoreViewHolder.this);
            }
        });
    }

    /**
     * Runs through ToastUtil.postDelayed with 100 ms, so the spinner stays up at least that long
     * after the result arrives; success=false shows the error text without the pill background.
     */
    public void showLoadResult(boolean success) {
        ToastUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                seeMoreView.setVisibility(View.VISIBLE);
                if (success) {
                    seeMoreView.setText(ResourceUtil.getString(R.string.see_more));
                    seeMoreView.setBackground(defaultBackground);
                } else {
                    seeMoreView.setBackground(null);
                    showLoadMoreError();
                }
            }
        }, 100);
    }

    public void showLoadMoreError() {
        seeMoreView.setText(ResourceUtil.getString(R.string.common_load_more_error));
    }
}
