/*
 * Skin-aware holder for topic rows that only supplies the skin key "bookComment" to its
 * SkinBaseHolder base; binding is left to the base class and BookTopicItemView.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;

/**
 * 书籍详情页帖子条目的holder（随书籍皮肤换色）
 */
public class SkinBookTopicViewHolder extends SkinBaseHolder<BookTopicItemView, TopicBean> {
    public SkinBookTopicViewHolder(@NonNull BookTopicItemView itemView) {
        super(itemView);
    }

    @Override
    public String getSkinKey() {
        return "bookComment";
    }
}
