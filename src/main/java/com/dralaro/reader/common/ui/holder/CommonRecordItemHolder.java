/*
 * Recycler view holder for a two-column record row. The annotation names the layout, onInitView
 * looks up five child views once, and bindData fills them from an ItemBean on each bind, after the
 * card helper has styled the row and its divider.
 */
package com.dralaro.reader.common.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;
import model.ItemBean;

@HolderLayoutId(R.layout.item_common_record)
public class CommonRecordItemHolder extends BaseXmlHolder<ItemBean> {

    public TextView leftTitle;
    public TextView rightTitle;
    public TextView rightDesc;
    public TextView leftDesc;
    public View divider;

    public CommonRecordItemHolder(@NonNull ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        leftTitle = itemView.findViewById(R.id.common_record_left_title);
        rightTitle = itemView.findViewById(R.id.common_record_right_title);
        rightDesc = itemView.findViewById(R.id.common_record_right_desc);
        leftDesc = itemView.findViewById(R.id.common_record_left_desc);
        divider = itemView.findViewById(R.id.common_record_divider);
    }

    @Override
    public void bindData(ItemBean itemBean, int position) {
        if (itemBean == null) {
            return;
        }
        // Card styling comes first, from the bean and its list position, with the divider view
        // passed along.
        ContentCardUtil.applyCardBackground(this, itemBean, position, divider);
        leftTitle.setText(itemBean.title);
        rightTitle.setText(itemBean.subtitle);
        // The icon field is shown as text here. An empty or null value hides the view with GONE so
        // it takes no space, and the else branch sets VISIBLE again because a reused holder may
        // still be hidden.
        if (TextUtils.isEmpty(itemBean.icon)) {
            rightDesc.setVisibility(View.GONE);
        } else {
            rightDesc.setVisibility(View.VISIBLE);
            rightDesc.setText(itemBean.icon);
        }
        leftDesc.setText(itemBean.url);
    }
}
