/*
 * Turns a TopicBean into a chapter-discussion card and wires its clicks. onInitView runs once per
 * holder and fixes the padding and margins. bindData runs for each item. mViewStyle picks the
 * look: 3 and 4 get a transparent background, any other value gets a card background, and 4 also
 * gets reading-palette text colours chosen by night mode. The whole-item click either moves the
 * reader to a chapter or paragraph, or opens reply details, depending on the style and on
 * simpleChapterBean.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.reading.helper.ReadingUiHelper;
import app.permission.AppRouter;
import app.ugc.TopicActions;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class ChapterDiscussViewHolder extends BaseHolder<ChapterDiscussItemView, TopicBean> {

    public ChapterDiscussViewHolder(@NonNull ChapterDiscussItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        // The 16dp horizontal padding insets the content, and the 8dp start and end margins set
        // below inset the card from the list edges.
        view.setPadding(ResourceUtil.getDimen(R.dimen.dp_16), 0, ResourceUtil.getDimen(R.dimen.dp_16), 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_8));
        params.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_8));
        view.setLayoutParams(params);
    }

    @Override
    public void bindData(TopicBean bean, int position) {
        // Style 4 counts as both flags. For example, mViewStyle 4 gives true and true, 3 gives
        // false and true, and 1 gives false and false, so it takes the card branch.
        boolean hasSimpleChapter = bean.mViewStyle == 4;
        boolean feedOnTransparentBg = hasSimpleChapter || bean.mViewStyle == 3;
        if (feedOnTransparentBg) {
            view.setBackgroundColor(Color.TRANSPARENT);
            // Only the transparent branch writes the selected state; the card branch leaves it as
            // it was.
            view.replyContentView.setSelected(false);
        } else {
            // The card is told whether it is the list's last item and whether it sits at position
            // 0.
            view.setCardBackground(bean.isLastItem, position == 0);
        }

        //保存topicId,方便获取
        view.likeCountView.setTag(bean.topicId);

        view.bind(bean);

        // The bean and both like views go to toggleLike so it can change the liked state and the
        // count shown.
        view.likeView.setOnClickListener(v -> TopicActions.toggleLike(bean, view.likeView, view.likeCountView));

        // This is copied into a local so the anonymous listener below can capture it.
        boolean needUnderline = feedOnTransparentBg;
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The click moves the reader only for transparent styles that carry a
                // simpleChapterBean; every other case opens reply details.
                if (needUnderline && bean.simpleChapterBean != null) {
                    // For the "paragraph" channel the chapter and paragraph ids go to the reader;
                    // any other channel gets only the chapter id.
                    if ("paragraph".equals(bean.channel)) {
                        ReadingUiHelper.notifyPageRangeChanged(presenter, bean.simpleChapterBean.mChapterId, bean.simpleChapterBean.mParagraphId);
                    } else {
                        ReadingUiHelper.notifyPageChanged(presenter, bean.simpleChapterBean.mChapterId);
                    }
                } else {
                    AppRouter.openReplyDetails(bean.topicId);
                }
            }
        });

        view.replyLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Unlike the whole-card click, the reply area passes true as the second argument.
                AppRouter.openReplyDetails(bean.topicId, true);
            }
        });

        // Only style 4 is recoloured, so style 3 keeps the view's own text colours.
        if (hasSimpleChapter) {
            boolean isNightMode = ReadingUiHelper.isNightMode();
            int content40Color = ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
            int content60Color = ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_60_night : R.color.Reading_Text_60);
            int content80Color = ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
            int time16Color = ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_16_night : R.color.Reading_Text_16);

            view.replyContentView.setTextColor(content80Color);
            // SRC_IN gives the "more" drawable the 40 colour and keeps the drawable's own alpha
            // shape.
            view.replyContentView.getMoreSpan().getDrawable().setColorFilter(content40Color, PorterDuff.Mode.SRC_IN);
            view.contentLayout.setBackgroundResource(isNightMode ? R.drawable.shape_reading_bg_floatcontentcard_light_radius_6_night : R.drawable.shape_reading_bg_floatcontentcard_light_radius_6);
            view.chapterNameView.setTextColor(content40Color);
            view.chapterContentView.setTextColor(content40Color);
            view.createTimeView.setTextColor(time16Color);
        }
    }
}
