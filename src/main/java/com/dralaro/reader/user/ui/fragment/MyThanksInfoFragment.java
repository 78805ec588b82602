/*
 * Lists the user's thanks records through the base recycler fragment and MyThanksPresenter. When a
 * result with request code 8 brings back a topicId, the matching record is flagged as thanked and
 * only that row is redrawn.
 */
package com.dralaro.reader.user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.user.ui.holder.ThanksRecordItemHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.user.presenter.MyThanksPresenter;
import record.ThanksItem;
import app.recycler.ListItem;

/**
 * 描述：我的感谢信
 */

public class MyThanksInfoFragment extends BaseRecyclerViewFragment<MyThanksPresenter> {
    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // The base handling runs first, and the update below only applies when request code 8
        // comes with data and the list exists.
        super.onResultReceived(requestCode, resultCode, data);
        if (requestCode == 8 && data != null && recyclerView != null) {
            String topicId = data.getStringExtra("topicId");
            // An empty or missing topicId leaves the list unchanged.
            if (TextUtils.isEmpty(topicId)) {
                return;
            }
            List<ListItem> list = recyclerView.getItems();
            // Linear scan in which only the first ThanksItem with a matching topicId is changed;
            // for example, a match at index 3 sets its flag, calls notifyItemChanged(3) and stops
            // the loop.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof ThanksItem && TextUtils.equals(((ThanksItem) list.get(i)).topicId, topicId)) {
                    ((ThanksItem) recyclerView.getItems().get(i)).thanked = true;
                    recyclerView.getAdapter().notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void initContent() {
        // Rows of item type 19 are drawn by ThanksRecordItemHolder, so the presenter's items need
        // that type to appear.
        setItemType(19, ThanksRecordItemHolder.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setEmptyText(ResourceUtil.getString(R.string.thanks_record_empty));
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.my_thanks_record_title);
    }

    @Override
    public String getPageName() {
        return "我的感谢信";
    }
}
