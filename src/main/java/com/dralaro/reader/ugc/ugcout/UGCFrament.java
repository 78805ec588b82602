/*
 * Builds a fragment screen as one vertical LinearLayout with a title bar on top, a paged recycler
 * view in the middle and a fixed-height reply bar at the bottom. onCreateView creates the three
 * views in stacking order, then calls the subclass's initData, wires the avatar click and calls
 * the onViewInitialized hook. Subclasses supply initData and loadData, and paging reaches loadData
 * through onLoadMore only while canLoadMore returns true. showReply must be set before the view is
 * created, because both the recycler and the reply bar read it during construction.
 */
package com.dralaro.reader.ugc.ugcout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.ugc.ui.weight.CommonReplyBottomView;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.permission.AppRouter;

public abstract class UGCFrament<P extends FragmentPresenter> extends BaseFragment<P> implements BaseRecyclerView.OnLoadMoreListener {
    /**
     * Read only while the views are built: it switches the recycler to night mode and is passed to
     * the reply bar's constructor, so changing it later does not restyle existing views.
     */
    public boolean  showReply = false;
    public LinearLayout layoutRoot;
    public BasePageRecyclerView recyclerView;
    public TitleBar ugcTitleBar;
    public CommonReplyBottomView replyBottomView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root, Bundle state) {
        // A fresh root is built on every call, and each init method appends its child, so the call
        // order below is the top-to-bottom order on screen.
        layoutRoot = new LinearLayout(getContext());
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        initTitleBar();
        initRecyclerView();
        initReplyBottomView();
        // Runs after the title bar, recycler and reply bar exist, so subclass data setup can use
        // those fields.
        initData();

        initReplyClickListener();

        // The hook runs once every field and the avatar listener are in place.
        onViewInitialized();

        // The title bar is always created and added; GONE removes it from layout, so the
        // recycler's weight lets it take the freed space.
        if (!isTitleBarVisible()) {
            ugcTitleBar.setVisibility(View.GONE);
        }
        return layoutRoot;
    }

    public abstract void initData();

    /**
     * 初始化完成
     */
    public void onViewInitialized() {
    }

    public boolean isTitleBarVisible() {
        return true;
    }

    public boolean isLazyLoad() {
        return false;
    }



    private void initTitleBar() {
        ugcTitleBar = new TitleBar(getContext());
        ugcTitleBar.setId(R.id.id_common_titlebar);
        layoutRoot.addView(ugcTitleBar);
    }

    private void initRecyclerView() {
        recyclerView = new BasePageRecyclerView(getContext(), true, false, true, false);
        recyclerView.bindPresenter(mPresenter);
        // The fragment itself is passed as the listener; it implements OnLoadMoreListener, whose
        // onLoadMore is below.
        recyclerView.setOnScrollListener(this);
        // Height MATCH_PARENT with weight 1 in a vertical LinearLayout makes the list take
        // whatever is left after the title bar and the 56dp reply bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
        layoutRoot.addView(recyclerView, params);

        if(showReply){
            recyclerView.getCompositeView().setNightMode(true);
        }
    }

    private void initReplyBottomView() {
        replyBottomView = new CommonReplyBottomView(getContext(), showReply);
        // The avatar is loaded once from the session id at view creation; this class does not
        // reload it afterwards.
        String sessionId = VipUtil.getSessionId();
        replyBottomView.loadAvatar(sessionId);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56));
        layoutRoot.addView(replyBottomView, params);
    }

    /**
     * Only hides the list's end footer; it does not reload any data.
     */
    public void refreshList() {
        recyclerView.getRecyclerView().hideEnd();
    }

    public void initReplyClickListener() {
        replyBottomView.avatarView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {

                // Opens the home page of the current user, looked up when the avatar is tapped
                // rather than at setup.
                AppRouter.openUserHome(VipUtil.getUserName());
            }
        });
    }


    /**
     * Only resets the list footer; fetching the next page is left to loadData.
     */
    public void loadNextPage() {
        recyclerView.getRecyclerView().resetFooter();
    }

    @Override
    public void onLoadMore() {
        // Paging reaches the subclass's loadData only through this gate.
        if (canLoadMore()) {
            loadData();
        }
    }

    /**
     * Defaults to true; override it to stop further pages from loading.
     */
    public boolean canLoadMore() {
        return true;
    }

    public abstract void loadData();

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
    }
}
