/*
 * A talk search-result row that shows the talk name with a "#" prefix. The tinted search icon is
 * built once in onInitView. Each bind asks PublishSelectPresenter.isSelected about the talk:
 * already chosen talks are greyed and disabled, others are highlighted by the characters of the
 * search key.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.reply.PublishSelectPresenter;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.ugc.model.bean.SearchTalkBean;
import com.dralaro.reader.ugc.ui.weight.SearchTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.Arrays;
import java.util.List;

@HolderLayoutId(R.layout.item_search_topic)
public class SelectTalkViewHolder extends BaseXmlHolder<SearchTalkBean> {

    public SearchTextView titleView;
    public SelectTalkViewHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        titleView = view.findViewById(R.id.topic_title);
        ImageView iconView = view.findViewById(R.id.topic_icon);
        // The icon is the same for every row, so it is built once per holder as a 14dp-square
        // vector tinted Text_16.
        iconView.setImageDrawable(ImageUtil.getVectorDrawable(
                R.drawable.ic_search,
                ResourceUtil.getColor(R.color.Text_16),
                ResourceUtil.getDimen(R.dimen.dp_14), ResourceUtil.getDimen(R.dimen.dp_14)));
    }

    @Override
    public void bindData(SearchTalkBean bean, int position) {
        List<String> keyList = null;
        if (bean.key.length() > 0) {
            // Split the search key into single characters for highlighting
            String[] chars = bean.key.split("");
            keyList = Arrays.asList(chars);
        }
        // A selected talk is shown in Text_16 as plain text without highlighting and is disabled;
        // the else branch resets color and enabled state for recycled rows.
        if (((PublishSelectPresenter) presenter).isSelected( bean.talkId)) {
            titleView.setTextColor(ResourceUtil.getColor(R.color.Text_16));
            titleView.setText("#" + bean.talkName);
            titleView.setEnabled(false);
        } else {
            titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            // "#" is prepended before highlighting, so the key characters are matched against text
            // that includes the "#".
            titleView.highlightKeywords("#" + bean.talkName, keyList);
            titleView.setEnabled(true);
        }
        // The listener is set in both branches, but touch clicks do not fire on a disabled view,
        // so only unselected talks reach selectTalk.
        titleView.setOnClickListener(v -> ((PublishSelectPresenter) presenter).selectTalk(bean));
    }
}
