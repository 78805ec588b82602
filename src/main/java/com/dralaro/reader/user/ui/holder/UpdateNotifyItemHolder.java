/*
 * Binds a NotifyBookItem into UpdateNotifyBookItemView, and the switch is always set checked.
 * Tapping it calls PushSwitchHelper.setBookPushSwitch(false, ...). On success, the item is removed
 * from the presenter's list at its current index. Tapping elsewhere on the row opens the book
 * detail page for item.bookId.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;

import app.api.AppConstants;
import app.permission.AppRouter;
import app.user.presenter.UpdateNotifyPresenter;
import notify.NotifyBookItem;
import push.PushSwitchHelper;

/**
 * 追更上新列表中的书籍项：关闭开关即取消该书的上新提醒并从列表移除
 */
public class UpdateNotifyItemHolder extends BaseHolder<UpdateNotifyBookItemView, NotifyBookItem> {
    public UpdateNotifyItemHolder(@NonNull UpdateNotifyBookItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(NotifyBookItem item, int position) {
        // 首项与末项留出卡片上下边距
        view.setPadding(0, item.first ? AppConstants.DP_12 : AppConstants.DP_8, 0, item.last ? AppConstants.DP_12 : AppConstants.DP_8);
        view.coverView.setImage(item.url);
        view.nameView.setText(item.bookName);
        view.switchView.setChecked(true);
        // 追更总开关打开时，单本书不可操作
        view.switchView.setEnabled(item.enabled);
        // A disabled item dims the whole row to 40% alpha, not just the switch.
        view.setAlpha(item.enabled ? 1f : 0.4f);
        view.switchView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The enabled check is repeated inside the listener, so a disabled item does
                // nothing even if the switch still delivers the click.
                if (!item.enabled) {
                    return;
                }
                PushSwitchHelper.setBookPushSwitch(false, item.bookId, new PushSwitchHelper.OnSwitchQueryListener() {
                    @Override
                    public void onSuccess(boolean enabled) {
                        if (presenter instanceof UpdateNotifyPresenter) {
                            // The item is found with indexOf when the callback runs, not from the
                            // bound position, because earlier removals can shift positions before
                            // the callback arrives. A result of -1 means the item is already gone,
                            // so nothing is removed.
                            int index = ((UpdateNotifyPresenter) presenter).items.indexOf(item);
                            if (index >= 0) {
                                ((UpdateNotifyPresenter) presenter).removeItem(index);
                            }
                        }
                    }
                });
            }
        });
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookDetail(item.bookId);
            }
        });
    }
}
