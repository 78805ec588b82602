/*
 * Builds the VIP purchase screen as one vertical column: a tap-to-login banner, a paging list of
 * feed cards, and a bottom bar with two payment buttons. The fragment does not handle purchases
 * itself. It passes pay-button taps, activity results, pause/resume and VIP-listener failures on
 * to the list's first child view, but only when that view is a MultiVipContentView and the
 * presenter is attached with non-empty boardItems. The presenter loads products when the view is
 * created, on pull-to-refresh, and when the signed-in user name has changed across a resume.
 * Results come back through refreshItems, showEmptyList or showPageState. createLayout must run
 * before bindClickListeners, because it assigns every view field the listeners use.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.VipUtil;

import analytics.UserEventTracker;

import app.api.AppConstants;

import app.fee2.FeeInfo2;

import app.feed.ViewTypes;

import app.permission.AppRouter;

import app.recycler.ListItem;

import app.view.item.BookGroupItem;
import app.view.item.VipProduct;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.fee.holder.MultiVipContentView;
import com.dralaro.reader.fee.holder.MultiVipViewHolder;
import com.dralaro.reader.find.holder.RecommendTalkGodViewHolder;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.holder.AuthorListViewHolder;
import com.dralaro.reader.world.holder.BannerPicViewHolder;
import com.dralaro.reader.world.holder.BookHorizontalViewHolder;
import com.dralaro.reader.world.holder.BookRankViewHolder;
import com.dralaro.reader.world.holder.BookRecommendBannerViewHolder;
import com.dralaro.reader.world.holder.BookRecommendViewHolder;
import com.dralaro.reader.world.holder.BookVerticalViewHolder;
import com.dralaro.reader.world.holder.ExcelentPicViewHolder;
import com.dralaro.reader.world.holder.HasCoverBookTagViewHolder;
import com.dralaro.reader.world.holder.HotTalkViewHolder;
import com.dralaro.reader.world.holder.LongTailBookTopViewHolder;
import com.dralaro.reader.world.holder.LongTailBookViewHolder;
import com.dralaro.reader.world.holder.LongTailBottomViewHolder;
import com.dralaro.reader.world.holder.LongTailPostsTopViewHolder;
import com.dralaro.reader.world.holder.NUserSignTaskViewHolder;
import com.dralaro.reader.world.holder.NoCoverBookTagViewHolder;
import com.dralaro.reader.world.holder.PostsVerticalViewHolder;
import com.dralaro.reader.world.holder.TallPicViewHolder;
import com.dralaro.reader.world.holder.TransAreaViewHolder;
import com.dralaro.reader.world.holder.WorldBookViewHolder;
import com.dralaro.reader.world.holder.WorldViewHolder;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import fee.presenter.VipMultiPresenter;

public class VIPMultiFragment extends AbsFeeFragment<VipMultiPresenter> {

    /**
     * Wraps the whole column from createLayout and provides the empty, error and pull-to-refresh
     * states used by refreshItems, showEmptyList, showPageState and onCreateView.
     */
    public BasePageView pageView;
    public BasePageRecyclerView recyclerView;

    /**
     * The two payment buttons share the bottom bar; each holds a centred row made of icon, label
     * and arrow.
     */
    public FrameLayout alipayLayout;
    public FrameLayout wxLayout;
    public LinearLayout payLayout;
    public LinearLayout loginTipLayout;

    /**
     * User name captured when the login banner is tapped. While it stays empty, onResume never
     * reloads products on account grounds.
     */
    public String cachedUserId = "";

    /**
     * Registered with VipUtil in onCreateView and removed in onDestroy. Only onFailure does
     * anything; the success and result callbacks are empty.
     */
    public final VipUtil.VipListener contentListener = new VipUtil.VipListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure(int errorCode) {
            // The callback acts only when bit 0x20000 of the error code is set. Any code without
            // that bit, for example 0x1, returns at once.
            boolean isSetVipInfo = (errorCode & 0x20000) != 0;
            if (!isSetVipInfo) {
                return;
            }
            // Same guard used by every forwarding path: the presenter must still be attached and
            // must hold at least one board item. Otherwise there is no content row to notify.
            if (mPresenter.isViewAttached()
                    && mPresenter.boardItems != null
                    && mPresenter.boardItems.size() > 0) {
                // getChildAt(0) is the topmost laid-out child, not adapter position 0. Once a
                // MultiVipContentView row has scrolled out and been recycled, the instanceof check
                // fails and the refresh is skipped.
                if (recyclerView != null
                        && recyclerView.getRecyclerView() != null
                        && recyclerView.getRecyclerView().getChildCount() > 0
                        && recyclerView.getRecyclerView().getChildAt(0) instanceof MultiVipContentView) {
                    ((MultiVipContentView) recyclerView.getRecyclerView().getChildAt(0)).refreshBannerState();
                }
            }
        }

        @Override
        public void onResult(boolean ok) {

        }
    };

    /**
     * Builds the screen top to bottom: a 42dp login banner, the list with weight 1, and the pay
     * bar. It assigns loginTipLayout, recyclerView, payLayout, alipayLayout and wxLayout as it
     * goes.
     */
    private View createLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        {
            loginTipLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams loginTipLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConstants.DP_42);
            loginTipLayout.setOrientation(LinearLayout.HORIZONTAL);
            loginTipLayout.setGravity(Gravity.CENTER_VERTICAL);
            loginTipLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Multi_VIP_Top_Vistor_Title));
            layout.addView(loginTipLayout, loginTipLayoutLP);

            {
                BKNTextView tv = new BKNTextView(getContext());
                tv.setText(ResourceUtil.getString(R.string.more_safe_after_login));
                tv.setIncludeFontPadding(false);
                tv.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_4);
                // Zero width with weight 1 lets this label take all spare width, which pushes the
                // second label against the right edge.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                lp.leftMargin = AppConstants.DP_16;
                loginTipLayout.addView(tv, lp);
            }

            {
                BKNTextView tv = new BKNTextView(getContext());
                tv.setText(ResourceUtil.getString(R.string.login_now_right));
                tv.setIncludeFontPadding(false);
                tv.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_4);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = AppConstants.DP_16;
                loginTipLayout.addView(tv, lp);
            }
        }

        // A grid with a span count of 1 lays items out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        {
            // Height 0 with weight 1 gives the list whatever height is left after the banner and
            // the pay bar are measured.
            LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            recyclerView = new BasePageRecyclerView(getContext(), true, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
            recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
            recyclerView.bindPresenter(mPresenter);
            recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            // With load-more turned off, further boards are requested only through the scroll
            // listener set below.
            recyclerView.setLoadMoreEnabled(false);
            // Maps each ViewTypes constant to its holder class. A list item whose type is not
            // registered here has no holder on this screen.
            recyclerView.registerItemType(ViewTypes.viewType66, MultiVipViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType3, TransAreaViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType42, BannerPicViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType45, NUserSignTaskViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType8, BookRecommendViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType47, BookRecommendBannerViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType6, BookVerticalViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType2, BookHorizontalViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType9, HasCoverBookTagViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType44, NoCoverBookTagViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType11, WorldBookViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType31, WorldViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType12, BookRankViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType5, HotTalkViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType14, PostsVerticalViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType19, AuthorListViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType13, ExcelentPicViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType52, RecommendTalkGodViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType54, TallPicViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType25, LongTailBookViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType15, LongTailPostsTopViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType16, LongTailBookTopViewHolder.class);
            recyclerView.registerItemType(ViewTypes.viewType17, LongTailBottomViewHolder.class);

            layout.addView(recyclerView, recyclerViewLayoutParams);
            // Nothing is requested until frequencyPage exceeds 1. After that, driver boards are
            // loaded when both driverId and boardLength are non-empty, otherwise frequency boards.
            // Example: frequencyPage 2 with an empty driverId calls loadFrequencyBoards.
            recyclerView.setOnScrollListener(() -> {
                if (mPresenter.frequencyPage > 1) {
                    if (!TextUtils.isEmpty(mPresenter.driverId)
                            && !TextUtils.isEmpty(mPresenter.boardLength)) {
                        mPresenter.loadDriverBoards();
                    } else {
                        mPresenter.loadFrequencyBoards();
                    }
                }
            });
        }

        payLayout = new LinearLayout(getContext());
        payLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        payLayout.setOrientation(LinearLayout.HORIZONTAL);
        payLayout.setPadding(AppConstants.DP_16, AppConstants.DP_8, AppConstants.DP_16, AppConstants.DP_8);
        // The bar is a fixed 56dp tall, and its 8dp vertical padding leaves 40dp for the buttons.
        LinearLayout.LayoutParams payLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56));
        // Decided once, when the layout is built. With no current activity, hasNavBar is false, so
        // the bar gets the 12dp bottom margin.
        boolean hasNavBar = (AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity()));
        payLayoutLP.setMargins(0, 0, 0, hasNavBar ? 0 : AppConstants.DP_12);
        layout.addView(payLayout, payLayoutLP);

        alipayLayout = new FrameLayout(getContext());
        alipayLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_recharge_by_alipay));
        // Zero width with weight 1 splits the bar evenly with the wx button while both are
        // visible.
        LinearLayout.LayoutParams alipayLayoutLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        payLayout.addView(alipayLayout, alipayLayoutLP);
        {

            LinearLayout layoutIcon = new LinearLayout(getContext());
            layoutIcon.setOrientation(LinearLayout.HORIZONTAL);
            layoutIcon.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams layoutIconLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutIconLP.gravity = Gravity.CENTER;
            alipayLayout.addView(layoutIcon, layoutIconLP);
            {
                AppCompatImageView icon = new BKNImageView(getContext());
                icon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_zhifubao));
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(AppConstants.DP_16, AppConstants.DP_16);
                layoutIcon.addView(icon, iconLP);
            }

            {
                BKNTextView tv = new BKNTextView(getContext());
                tv.setText(ResourceUtil.getString(R.string.fee_recharge_by_alipay));
                tv.setIncludeFontPadding(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
                LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvLP.leftMargin = tvLP.rightMargin = AppConstants.DP_4;
                layoutIcon.addView(tv, tvLP);
            }

            {
                AppCompatImageView icon = new BKNImageView(getContext());
                // The arrow is drawn from a vector drawable tinted with COLOR_TEXT_40 rather than
                // a fixed bitmap.
                icon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_40));
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
                layoutIcon.addView(icon, iconLP);
            }
        }

        wxLayout = new FrameLayout(getContext());
        // Starts hidden. A GONE child is skipped in LinearLayout measuring, so its weight is
        // ignored and the alipay button fills the whole bar.
        wxLayout.setVisibility(View.GONE);
        wxLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_recharge_by_wx));
        LinearLayout.LayoutParams wxLayoutLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // This margin provides the gap between the two buttons and applies only while this button
        // is visible.
        wxLayoutLP.leftMargin = AppConstants.DP_12;
        payLayout.addView(wxLayout, wxLayoutLP);
        {

            LinearLayout layoutIcon = new LinearLayout(getContext());
            layoutIcon.setOrientation(LinearLayout.HORIZONTAL);
            layoutIcon.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams layoutIconLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutIconLP.gravity = Gravity.CENTER;
            wxLayout.addView(layoutIcon, layoutIconLP);
            {
                AppCompatImageView icon = new BKNImageView(getContext());
                icon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_wx_pay));
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(AppConstants.DP_16, AppConstants.DP_16);
                layoutIcon.addView(icon, iconLP);
            }

            {
                BKNTextView tv = new BKNTextView(getContext());
                tv.setText(ResourceUtil.getString(R.string.fee_recharge_by_wx));
                tv.setIncludeFontPadding(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
                LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvLP.leftMargin = tvLP.rightMargin = AppConstants.DP_4;
                layoutIcon.addView(tv, tvLP);
            }

            {
                AppCompatImageView icon = new BKNImageView(getContext());
                icon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_40));
                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
                layoutIcon.addView(icon, iconLP);
            }
        }
        return layout;
    }

    /**
     * Forwards a buy request to the content row, with isWxPay true for the wx button and false for
     * the alipay button, along with the host activity. If the guard fails, the tap is dropped
     * without feedback.
     */
    private void dispatchVisibilityToContent(boolean isWxPay) {
        if (mPresenter.isViewAttached()
                && mPresenter.boardItems != null
                && mPresenter.boardItems.size() > 0) {
            if (recyclerView != null
                    && recyclerView.getRecyclerView() != null
                    && recyclerView.getRecyclerView().getChildCount() > 0
                    && recyclerView.getRecyclerView().getChildAt(0) instanceof MultiVipContentView) {
                ((MultiVipContentView) recyclerView.getRecyclerView().getChildAt(0)).onBuyClick(isWxPay, getActivity());
            }
        }
    }

    /**
     * Must run after createLayout: the three layouts are null before it, and calling
     * setOnClickListener on null would throw.
     */
    private void bindClickListeners() {
        wxLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                dispatchVisibilityToContent(true);
            }
        });
        alipayLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                dispatchVisibilityToContent(false);
            }
        });
        loginTipLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Saves the current user name before the login screen opens, so onResume can
                // compare it with the name after returning.
                cachedUserId = VipUtil.getUserName();
                LoginActivity.startForResult(AbsAppHelper.getCurActivity(), true);
            }
        });
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Only request code 22 with RESULT_OK is handled; cancelled or other results are ignored.
        // The flag is set and the account refreshed before the intent data reaches the content
        // row's onPayResult.
        if (requestCode == 22 && Activity.RESULT_OK == resultCode) {
            UserEventTracker.pendingVipExpire = true;
            VipUtil.refreshAccount();

            if (mPresenter.isViewAttached()
                    && mPresenter.boardItems != null
                    && mPresenter.boardItems.size() > 0) {
                if (recyclerView != null
                        && recyclerView.getRecyclerView() != null
                        && recyclerView.getRecyclerView().getChildCount() > 0
                        && recyclerView.getRecyclerView().getChildAt(0) instanceof MultiVipContentView) {
                    ((MultiVipContentView) recyclerView.getRecyclerView().getChildAt(0)).onPayResult(data);
                }
            }
        }
    }

    /**
     * Clears the empty state and hands the presenter's boardItems to the list.
     */
    public void refreshItems() {
        pageView.setEmptyState(false);
        recyclerView.showItems(mPresenter.boardItems, false);
    }

    /**
     * Even with no products, the list gets one BookGroupItem built from empty product and fee
     * lists. The content row is therefore still created, and the list is then marked as ended.
     */
    public void showEmptyList() {
        pageView.setEmptyState(false);
        ArrayList<ListItem> list = new ArrayList<>();
        ArrayList<VipProduct> products = new ArrayList<>();
        ArrayList<FeeInfo2> freeInfos = new ArrayList<>();
        list.add(new BookGroupItem(products, freeInfos));
        recyclerView.showItems(list, true);
        recyclerView.getRecyclerView().showEnd();
        // INVISIBLE rather than GONE keeps the bar's 56dp slot, so the list's weighted height does
        // not change.
        payLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches the page view to its error state. The list and the pay bar are left as they are.
     */
    public void showPageState() {
        pageView.showError();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // createLayout runs first, inside the constructor arguments, so every view field is set
        // before bindClickListeners and the first load.
        pageView = new BasePageView(getContext(), true, true, createLayout(), false, false);
        // Pull-to-refresh repeats the same product load as the initial call below.
        pageView.setRefreshListener(() -> mPresenter.loadProducts());
        bindClickListeners();
        mPresenter.loadProducts();
        // Paired with the removal in onDestroy, so the listener is dropped when the fragment is
        // destroyed.
        VipUtil.addListener(contentListener);
        return pageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VipUtil.removeListener(contentListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the content row's countdown while the screen is paused; onResume restarts it with
        // refreshCountDownAll under the same guard.
        if (mPresenter.isViewAttached()
                && mPresenter.boardItems != null
                && mPresenter.boardItems.size() > 0) {
            if (recyclerView != null
                    && recyclerView.getRecyclerView() != null
                    && recyclerView.getRecyclerView().getChildCount() > 0
                    && recyclerView.getRecyclerView().getChildAt(0) instanceof MultiVipContentView) {
                ((MultiVipContentView) recyclerView.getRecyclerView().getChildAt(0)).cancelCountDown();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter.isViewAttached()
                && mPresenter.boardItems != null
                && mPresenter.boardItems.size() > 0) {
            if (recyclerView != null
                    && recyclerView.getRecyclerView() != null
                    && recyclerView.getRecyclerView().getChildCount() > 0
                    && recyclerView.getRecyclerView().getChildAt(0) instanceof MultiVipContentView) {
                ((MultiVipContentView) recyclerView.getRecyclerView().getChildAt(0)).refreshCountDownAll();
            }
        }
        // The login banner is hidden on every resume, before the account check.
        loginTipLayout.setVisibility(View.GONE);
        // A reload happens only if a name was cached by a banner tap and the current name differs.
        // Example: cached "a" and now "b" reloads; cached "" skips the reload.
        if (!TextUtils.isEmpty(cachedUserId)
                && !TextUtils.equals(cachedUserId, VipUtil.getUserName())) {
            //cachedUserId已登录,但用户登录账号有变更
            mPresenter.loadProducts();
        }
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        // Adds a text item to the title bar that opens the VIP record screen through AppRouter.
        View view = createTextItem(ResourceUtil.getString(R.string.record), null);

        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openVipRecord();
            }
        });
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.vip);
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public String getPageName() {
        // Fixed page name returned for this screen.
        return "会员充值页";
    }
}
