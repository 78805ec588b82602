/*
 * Builds the bookshelf screen and wires its controls to the presenter. onCreateView wraps a
 * BookShelfLayout in a full-screen FrameLayout below the status bar, starts cloud sync and turns
 * DisplayMode on. Edit state lives in mPresenter.isShelfMode and in the DisplayMode singleton: the
 * title view's edit callbacks flip the flag, switch grid mode and refresh the list. The layout's
 * bottom bar can be moved into the parent fragment's view with moveShelfToBottom and taken out
 * again with removeShelfView. onResume refreshes the list with scroll-to-top on, after
 * onCreateView has turned it off.
 */
package com.dralaro.reader.bookshelf.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfLayout;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfTitleView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import ui.dialog.DialogCallback;
import app.config3.DisplayMode;
import model2.BookShelfItem;
import bookshelf.ui.BookShelfPresenter;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.bookshelf.sync.BookShelfCloudSync;
import app.bookshelf.sync.BookShelfCoverUpdater;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> {

    /**
     * Full-screen container made in onCreateView; it holds shelfLayout as its only child.
     */
    public FrameLayout rootLayout;

    /**
     * Assigned by initLayout; its bottomView is the bar that moveShelfToBottom moves into the
     * parent fragment's view.
     */
    public BookShelfLayout shelfLayout;

    @Override
    public boolean handleMessage(Message msg) {
        // Message code 1010 refreshes the list and is consumed by returning true; any other code
        // goes to the base class.
        switch (msg.what) {
            case 1010: {
                mPresenter.refreshList();
                return true;
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment creation, before any view exists.
        BookShelfCoverUpdater.checkDefaultCovers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getContext());
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        // Must run before addView below, because it is what assigns shelfLayout.
        initLayout();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int statusBarHeight = BarUtil.getStatusBarHeight();
        // Top margin is status bar height plus dp_9; for example, a 72 px bar and a 27 px
        // dimension give a 99 px offset.
        params.topMargin = statusBarHeight + ResourceUtil.getDimen(R.dimen.dp_9);
        rootLayout.addView(shelfLayout, params);
        BookShelfCloudSync.autoSync();
        DisplayMode.getInstance().enabled = true;
        // Cleared while the view is built; onResume sets it true again just before its refresh.
        mPresenter.shouldScrollTop = false;
        return rootLayout;
    }

    private void initLayout() {
        shelfLayout = new BookShelfLayout(getContext(), mPresenter, new BookShelfTitleView.EditListener() {
            @Override
            public void onEnterEdit() {
                // The flag is set before the refresh so the reloaded list is built for edit mode.
                mPresenter.isShelfMode = true;
                shelfLayout.setGridMode(true);
                mPresenter.refreshList();
            }

            @Override
            public void onExitEdit() {
                // Same order as entering: flag, then grid mode, then refresh.
                mPresenter.isShelfMode = false;
                shelfLayout.setGridMode(false);
                mPresenter.refreshList();
            }
        });
        shelfLayout.bottomView.deleteView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Selected books are removed only when the dialog reports RESULT_CONFIRM; any
                // other command leaves the shelf unchanged.
                ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.bookshelf_is_remove_book), new DialogCallback() {
                    @Override
                    public void onClick(int command, Object data) {
                        if (command == ToastUtil.RESULT_CONFIRM) {
                            mPresenter.removeSelectedWithConfirm();
                        }
                    }
                }, null);
            }
        });
        shelfLayout.bottomView.seeDetailsView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // In shelf mode this opens the one selected item (video player for videos, book
                // detail otherwise) and does nothing if nothing is selected; outside shelf mode it
                // calls deleteSelected instead.
                if (mPresenter.isShelfMode) {
                    BookShelfItem item = mPresenter.getSelectedItem();
                    if (item != null) {
                        if (item.isVideo()) {
                            AppRouter.playVideo(item.bookId);
                        } else {
                            AppRouter.openBookDetail(item.bookId);
                        }
                    }
                } else {
                    mPresenter.deleteSelected();
                }
            }
        });
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent requestData) {
    }

    @Override
    public String getPageName() {
        return "书架页";
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }

    @Override
    public boolean onBackPress() {
        // While DisplayMode is in its second (edit) mode, back leaves edit mode and consumes the
        // press instead of leaving the page.
        if (DisplayMode.getInstance().isSecondMode()) {
            mPresenter.exitEditMode();
            return true;
        }
        return super.onBackPress();
    }

    public void removeShelfView() {
        // Does nothing when the parent fragment has no view yet.
        if (getParentFragment().getView() != null) {
            ((ViewGroup) getParentFragment().getView()).removeView(shelfLayout.bottomView);
        }
    }

    public void moveShelfToBottom() {
        if (getParentFragment().getView() != null) {
            ((ViewGroup) getParentFragment().getView()).removeView(shelfLayout.bottomView);
            // Bar spans the full width, with the home bottom-tab height, pinned to the bottom of
            // the parent's view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.home_bottom_tab_height), Gravity.BOTTOM);
            // The details label is chosen from the current shelf-mode flag each time the bar is
            // moved.
            shelfLayout.bottomView.setDetailsText(mPresenter.isShelfMode);
            ((ViewGroup) getParentFragment().getView()).addView(shelfLayout.bottomView, params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status bar mode is set on every resume, not only on first display.
        BarUtil.setStatusBarMode(getActivity(), true);
        // Scroll-to-top is enabled before the refresh so returning to the page shows the list from
        // the start.
        mPresenter.shouldScrollTop = true;
        mPresenter.refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
