/*
 * Binds one NotifySettingItem into UpdateNotifySwitchItemView and routes switch taps to the
 * matching UpdateNotifyPresenter handler. The item's kind is found only by comparing its title
 * with string resources, so a title that matches none of them does nothing when tapped. Only the
 * update-book row can be collapsed; every other row is always shown.
 */
package com.dralaro.reader.user.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.UpdateNotifyPresenter;
import notify.NotifySettingItem;

/**
 * 消息通知页的开关设置项，按标题区分总开关、推荐书籍更新、活动通知与追更上新
 */
public class UpdateNotifySwitchHolder extends BaseHolder<UpdateNotifySwitchItemView, NotifySettingItem> {
    public UpdateNotifySwitchHolder(@NonNull UpdateNotifySwitchItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(NotifySettingItem item, int position) {
        boolean isUpdateBook = TextUtils.equals(item.title, ResourceUtil.getString(R.string.notify_update_book_label));
        // 追更上新项只在列表中有书籍时显示
        if (isUpdateBook && !item.visible) {
            view.setVisibility(View.GONE);
            // Setting the height to 0 makes the hidden row leave no gap in the list. The visible
            // branch restores WRAP_CONTENT because this view may be reused for a row that must
            // show.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the update-book switch can be disabled through item.switchEnabled; every other row
        // passes true.
        view.bind(item.title, item.desc, item.switchOn, !isUpdateBook || item.switchEnabled);
        view.switchView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Reads the switch's current enabled state, which bind set just above.
                if (!(presenter instanceof UpdateNotifyPresenter) || !view.switchView.isEnabled()) {
                    return;
                }
                UpdateNotifyPresenter p = (UpdateNotifyPresenter) presenter;
                if (TextUtils.equals(item.title, ResourceUtil.getString(R.string.notify_main_switch_table))) {
                    p.onMainSwitchClick(view.switchView);
                } else if (TextUtils.equals(item.title, ResourceUtil.getString(R.string.notify_recommend_book_table))) {
                    p.onRecommendSwitchClick(view.switchView, item);
                } else if (TextUtils.equals(item.title, ResourceUtil.getString(R.string.notify_activity_switch_table))) {
                    p.onActivitySwitchClick(view.switchView, item);
                } else if (isUpdateBook) {
                    p.onUpdateSwitchClick(view.switchView);
                }
            }
        });
    }
}
