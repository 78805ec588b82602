/*
 * Binds one of the user's own chapter or paragraph topics to a ChapterDiscussItemView. A tap opens
 * the reply details, and a delete request goes to the MineChapterTopicPresenter only after
 * confirmation.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ugcout.holder.ChapterDiscussItemView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.permission.ToastUtil;

import app.ugc.UgcBeanParser;

import app.user.presenter.MineChapterTopicPresenter;

public class MineChapterTopicViewHolder extends BaseHolder<ChapterDiscussItemView, TopicBean> {

    public MineChapterTopicViewHolder(@NonNull ChapterDiscussItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        // The dp_16 side insets are set in onInitView rather than bindData, so binding a new item
        // does not reapply them.
        view.setPadding(ResourceUtil.getDimen(R.dimen.dp_16), 0, ResourceUtil.getDimen(R.dimen.dp_16), 0);
    }

    @Override
    public void bindData(TopicBean item, int position) {
        view.bind(item);
        view.setCardBackground(item.isLastItem, position == 0);
        // The topic is converted with UgcBeanParser.topicToReplyBean, and only the converted
        // bean's topicId is passed to the router.
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 转成reply bean进行跳转
                AppRouter.openReplyDetails(UgcBeanParser.topicToReplyBean(item).topicId);
            }
        });

        view.deleteView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The tip depends on the channel: "chapter" gets the chapter-topic tip, and every
                // other channel gets the paragraph-topic tip. Deletion runs only when the
                // callback's which value is 11. It sends the topic id with the position captured
                // at bind time, and the holder's presenter must be a MineChapterTopicPresenter for
                // the cast.
                ToastUtil.showConfirmDialog("chapter".equals(item.channel) ? ResourceUtil.getString(R.string.ugc_delete_chapter_topic_tip) : ResourceUtil.getString(R.string.ugc_delete_paragraph_topic_tip), (which, dialog) -> {
                    if (which == 11) {
                        ((MineChapterTopicPresenter) presenter).deleteTopic(item.topicId, position);
                    }
                }, null);
            }
        });
    }
}
