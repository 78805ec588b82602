/*
 * Runs a half-screen panel with two tabs: month-ticket voting at position 0 and rewarding at
 * position 1. onCreateView looks up every view, then attaches listeners, then selects the
 * presenter's starting tab in both tab bars, which are kept in step through selectTab. Loading
 * starts only when handleMessage receives what 6; the presenter then feeds results back through
 * bindRewardData, bindMonthTicketInfo, bindMonthRankList, setGearList, setContentVisible and
 * onLoadError. State is shared both ways: presenter fields such as balance, rewardAmount,
 * pagConfig and isMonthTicketPage, and the fragment's flags initialized, currentTab,
 * monthDataLoaded and rewardDataLoaded. Looping PAG entrance animations give way to one-shot
 * success animations and come back when those end.
 */
package com.dralaro.reader.user.ui.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.sdk.pag.BKNPAGView;
import com.dralaro.reader.user.ui.holder.RewardCustomViewHolder;
import com.dralaro.reader.user.ui.holder.RewardViewHolder;
import com.dralaro.reader.user.ui.widget.MonthTicketRankItemView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.ui.widget.MessageAutoRollView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.google.android.material.tabs.TabLayout;
import com.brinotro.reader.R;

import statistics.StatisticsHelper;

import monthticket.RankInfo;
import monthticket.RewardInfo;

import pagutil.PagUtil;

import paganim.SimplePagViewListener;

import worldmodel.BulletChatData;

import java.util.ArrayList;
import java.util.List;

import presenter.RewardPresenter;

import account.BalanceManager;

import util.DrawableUtil;
import viewutil.RotateAnimUtil;
import util.TextStyleUtil;

import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGFont;
import org.libpag.PAGText;
import org.libpag.PAGView;

import router.CardNavigator;
import app.permission.ToastUtil;

import constants.UiConstants;

import stats.StatsUtil;

import app.login.LoginChecker;

/**
 * 打赏页面
 */
public class RewardFragment extends BaseFragment<RewardPresenter> {

    public static final int TYPE_INSERT_PAGE = 1;
    public static final int TYPE_MONTH_TICKET = 2;
    public static final String BUNDLE_KEY_INSERT_PAGE = "BUNDLE_TYPE_INSERT_PAGE";
    public static final String BUNDLE_KEY_MONTH_TICKET = "BUNDLE_TYPE_MONTH_TICKET";
    public BaseAdapter adapter;
    public ViewSoftKeyboard softKeyboard;
    public BKNPAGView rewardSuccessPag;
    public BKNPAGView ticketSuccessPag;
    public BKNPAGView residentTicketPag;
    public BKNPAGView residentPag;
    public BKNPAGView successTicketPag;
    public BKNPAGView successPag;
    public ConstraintLayout layoutRewardBottom;
    public ValueAnimator balanceAnimator;
    public PAGFile rewardSuccessFile;
    public PAGText successText;
    public RelativeLayout rlTitleBar;
    /**
     * Starts at -1 so the first selectTab call, for either position, gets past the equality guard
     * and applies styles and visibility.
     */
    public int currentTab = -1;
    public TabLayout tabLayout;
    public TabLayout placeTabLayout;
    public ViewGroup titleBar;
    public View rootView;
    public BKNImageView rewardClose;
    public BKNTextView tvRewardBtn;
    public BKNTextView tvRewardAmount;
    public BKNTextView tvRewardBalance;
    public RecyclerView rvRewardGear;
    public CommonCompositeView compositeViewReward;
    public CommonCompositeView compositeViewMonth;
    public MessageAutoRollView rollViewReward;
    public ViewGroup scrollReward;
    public ViewGroup flReward;
    public TextView tvRangeRankSecond;
    public ViewGroup flMonth;
    public TextView tvMonthRankFirst;
    public ViewGroup layoutMonthTicket;
    public ViewGroup layoutMonthCard;
    public TextView tvTicketCount;
    public TextView tvHaveTickets;
    public TextView tvVoteLimit;
    public TextView tvMonthTicketVote;
    public ImageView ivMonthDoubt;
    public TextView tvTodayTotal;
    public ViewGroup flSeeMonthRank;
    public LinearLayout llMonthRanks;
    public View viewMonthMask;
    public ViewGroup llTicketCount;
    /**
     * Filled by initTabs from tabLayout only, in tab order, so selectTab can restyle a title by
     * its tab index.
     */
    public List<TextView> tabTextViews = new ArrayList<>();
    /**
     * Set at the end of bindRewardData. Until then updateRewardViews returns without touching
     * visibility, because the entrance PAG views have not been configured.
     */
    public boolean initialized;
    /**
     * Registered in initData and removed in onDestroy, so it listens only between data loading and
     * destruction.
     */
    public final BalanceManager.BalanceListener balanceListener = new BalanceManager.BalanceListener() {
        @Override
        public void onBalanceStart() {

        }

        @Override
        public void onBalanceUpdate(int type) {
            // Reacts only when bit 0x200 is set: type 0x201 passes, while 0x001 is ignored. The
            // global balance is copied into the presenter first because updateRechargeButton
            // compares the presenter's fields, not the argument.
            if ((type & 0x200) != 0) {
                mPresenter.balance = BalanceManager.getBalance();
                updateBalanceText(mPresenter.balance);
            }
        }

        @Override
        public void onBalanceLoaded(boolean success) {

        }
    };
    /**
     * Guards reportRewardOnce so selectTab reports at most once for each fragment instance.
     */
    public boolean statsReported;
    /**
     * Kept in step by the keyboard listener and read by setContentVisible to decide whether the
     * title bar fades in.
     */
    public boolean keyboardShown = false;
    /**
     * Taken from bindMonthTicketInfo. The see-rank click opens it only when it is non-empty.
     */
    public String jumpUrl;
    public RewardInfo rewardInfo;
    /**
     * These two flags are set by setContentVisible or onLoadError. Before a flag is set, switching
     * to its tab changes neither content nor error state; later callbacks decide instead.
     */
    public boolean monthDataLoaded = false;
    public boolean rewardDataLoaded = false;

    /**
     * Runs from handleMessage when what is 6. It starts all three loads at once, so their results
     * can arrive in any order. The zeroed texts also refresh the button label from the presenter's
     * current balance and amount.
     */
    private void initData() {
        mPresenter.loadRewardInfo();
        mPresenter.loadRewardGears();
        mPresenter.loadMonthTicketInfo();

        BalanceManager.addListener(balanceListener);
        updateAmountText(0);
        updateBalanceText(0);
    }

    /**
     * Sets up the fallback success animation, used when no reward PAG is configured. The font is
     * registered before loading so the file's text layer can draw in it. Text layer 0 starts at
     * "0" and is rewritten later by the count-up animator.
     */
    private void initPag() {
        PAGFont.RegisterFont(ToastUtil.getContext().getAssets(), "font/BKNType-Regular.ttf");
        rewardSuccessFile = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/reward/dashang_success.pag");
        successText = rewardSuccessFile.getTextData(0);
        successText.text = "0";
        rewardSuccessFile.replaceText(0, successText);
        rewardSuccessPag.setComposition(rewardSuccessFile);
        balanceAnimator = ValueAnimator.ofFloat(0f, 1f);
        // PAGView.duration() is in microseconds, so dividing by 1000 gives milliseconds. For a
        // 4,000,000 µs file that is 4000 ms minus 2200, a 1800 ms count-up. With the 2100 ms start
        // delay the count ends at 3900 ms. The file must be longer than 2.2 s, because
        // ValueAnimator rejects a negative duration.
        balanceAnimator.setDuration(rewardSuccessPag.duration() / 1000 - 2200);
        balanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (successText != null) {
                    // Counts linearly from 0 to the amount: at fraction 0.5 with rewardAmount 300
                    // the text reads "150". The layer is replaced on every frame so the PAG view
                    // redraws the number.
                    successText.text = String.valueOf((int) (animation.getAnimatedFraction() * mPresenter.rewardAmount));
                    rewardSuccessFile.replaceText(0, successText);
                }
            }
        });
        balanceAnimator.setStartDelay(2100);
        // 初始化月票的动画
        PAGFile ticketSuccessFile = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/reward/ticket_vote_success.pag");
        // Played by checkTicketAnim when the presenter has no month PAG configuration.
        ticketSuccessPag.setComposition(ticketSuccessFile);
    }

    /**
     * Must run after initAllViews, since every listener here dereferences views looked up there.
     */
    private void initListeners() {
        rewardClose.setOnClickListener(v -> finish());
        rootView.findViewById(R.id.iv_place_close).setOnClickListener(v -> finish());

        tvRewardBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (!LoginChecker.isLoggedIn()) return;
                // The branch follows the button's current label, which updateRechargeButton sets
                // by comparing balance with rewardAmount. "打赏" (reward) submits the reward; any
                // other label is reported as "充值" (recharge) and opens recharge instead.
                if (tvRewardBtn.getText().toString().equals(ResourceUtil.getString(R.string.reward_btn))) {
                    reportRewardClick("打赏");
                    mPresenter.submitReward();
                } else {
                    reportRewardClick("充值");
                    CardNavigator.openRecharge(false);
                }
            }
        });

        // While the keyboard is up, the floating title bar and both reward PAG views are raised to
        // the base margin of dp_304 plus the keyboard height. When it hides they go back to the
        // base margin, and the two title bars swap visibility.
        softKeyboard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                keyboardShown = true;
                ((RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_304) + keyboardHeight;
                mPresenter.keyboardVisible = true;
                // The presenter's flag is set before the input amount is re-applied, so the update
                // already knows the keyboard's state.
                mPresenter.updateInputAmount(mPresenter.inputAmount, true);
                titleBar.setVisibility(View.VISIBLE);
                rlTitleBar.setVisibility(View.INVISIBLE);
                ((ViewGroup.MarginLayoutParams) residentPag.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_304) + keyboardHeight;
                ((ViewGroup.MarginLayoutParams) successPag.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_304) + keyboardHeight;
            }

            @Override
            public void onKeyboardHidden() {
                keyboardShown = false;
                ((RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_304);
                mPresenter.keyboardVisible = false;
                mPresenter.updateInputAmount(mPresenter.inputAmount, false);
                // Called after keyboardVisible is cleared and the amount re-applied, so the
                // presenter sees the final hidden state.
                mPresenter.onKeyboardHidden();
                rlTitleBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) residentPag.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_304);
                ((ViewGroup.MarginLayoutParams) successPag.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_304);

            }
        });

        // The fallback success view hides 1.5 s after its end callback, while the configured one
        // below waits 0.5 s. hideSuccessAnim picks which view to touch from hasRewardPag.
        rewardSuccessPag.addListener(new SimplePagViewListener() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                pagView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSuccessAnim();
                    }
                }, 1500);
            }
        });

        successPag.addListener(new SimplePagViewListener() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                super.onAnimationEnd(pagView);
                pagView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSuccessAnim();
                    }
                }, 500);
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        placeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tvMonthTicketVote.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (!LoginChecker.isLoggedIn()) return;
                mPresenter.voteMonthTicket();
            }
        });

        ivMonthDoubt.setOnClickListener(
            new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    StatisticsHelper.track("brinotro_get_month_ticket");
                }
            }
        );
        flSeeMonthRank.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (!TextUtils.isEmpty(jumpUrl)) {
                    CardNavigator.openUrl(jumpUrl);
                }
            }
        });

        ticketSuccessPag.addListener(new SimplePagViewListener() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                // Hides the view only if it is not playing when the end callback arrives, and only
                // while the presenter still has its view attached.
                if (!ticketSuccessPag.isPlaying()) {
                    if (ticketSuccessPag != null && mPresenter.isViewAttached()) {
                        ticketSuccessPag.setVisibility(View.GONE);
                    }
                }
            }
        });

        successTicketPag.addListener(new SimplePagViewListener() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                super.onAnimationEnd(pagView);
                // Once the one-shot month success ends, the looping resident month animation it
                // replaced is shown again.
                if (!successTicketPag.isPlaying()) {
                    if (successTicketPag != null && mPresenter.isViewAttached()) {
                        residentTicketPag.setVisibility(View.VISIBLE);
                        successTicketPag.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The roll view starts hidden; bindRewardData and updateRewardViews decide later whether it
     * shows. The gear grid has three columns and nested scrolling turned off, so it moves with the
     * enclosing scrollReward container.
     */
    private void initViews() {
        scrollReward = rootView.findViewById(R.id.scroll_reward);
        rvRewardGear = rootView.findViewById(R.id.rv_reward_gear);
        tvRewardBtn = rootView.findViewById(R.id.tv_reward_btn);
        tvRewardAmount = rootView.findViewById(R.id.tv_reward_amount);
        tvRewardBalance = rootView.findViewById(R.id.tv_reward_balance);
        rollViewReward = rootView.findViewById(R.id.rollview_reward);
        rollViewReward.setVisibility(View.GONE);
        softKeyboard = rootView.findViewById(R.id.view_soft_keyboard);
        layoutRewardBottom = rootView.findViewById(R.id.layout_reward_bottom);
        rewardSuccessPag = rootView.findViewById(R.id.pag_reward_suc);
        flReward = rootView.findViewById(R.id.fl_reward);
        residentPag = rootView.findViewById(R.id.pag_resident);
        successPag = rootView.findViewById(R.id.pag_success);

        adapter = new BaseAdapter();
        adapter.setPresenter(mPresenter);

        // 注册ViewHolder
        adapter.registerItemType(1, RewardViewHolder.class);
        // Item types 1 and 2 select the regular and custom gear holders for the items handed over
        // in setGearList.
        adapter.registerItemType(2, RewardCustomViewHolder.class);

        rvRewardGear.setNestedScrollingEnabled(false);
        rvRewardGear.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvRewardGear.setAdapter(adapter);
    }

    /**
     * Both TabLayouts get two tabs, with index 0 for month tickets and 1 for rewards, matching the
     * order of tabTitles. Only the place tabs are styled here, defaulting to rewards; the title
     * tabs are styled by selectTab through tabTextViews.
     */
    private void initTabs() {
        titleBar = rootView.findViewById(R.id.reward_title_bar);
        tabLayout = rootView.findViewById(R.id.tab_layout_reward);
        placeTabLayout = rootView.findViewById(R.id.layout_tab_reward_place);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        placeTabLayout.addTab(placeTabLayout.newTab());
        placeTabLayout.addTab(placeTabLayout.newTab());
        String[] tabTitles = {ResourceUtil.getString(R.string.reward_month_ticket), ResourceUtil.getString(R.string.reward_btn)};
        for (int i = 0; i < placeTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = placeTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.frame_tab_item);
            TextView tabText = tab.getCustomView().findViewById(R.id.tv_tab);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.dp_15));
            tabText.setText(tabTitles[i]);
            //默认选中打赏tab
            if (1 == i) {
                tabText.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                tabText.getPaint().setFakeBoldText(true);
                tabText.setAlpha(1f);
                tabText.setScaleX(1f);
                tabText.setScaleY(1f);
            } else {
                tabText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                tabText.getPaint().setFakeBoldText(false);
                tabText.setAlpha(0.80f);
                tabText.setScaleX(0.9f);
                tabText.setScaleY(0.9f);
            }
        }
        // Listeners are not attached yet, since initListeners runs after initAllViews, so this
        // selection changes no state through selectTab.
        TabLayout.Tab tab = placeTabLayout.getTabAt(1);
        if (tab != null) {
            tab.select();
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab titleTab = tabLayout.getTabAt(i);
            titleTab.setCustomView(R.layout.frame_tab_item);
            TextView tabText = titleTab.getCustomView().findViewById(R.id.tv_tab);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.dp_15));
            tabText.setText(tabTitles[i]);
            tabTextViews.add(tabText);
        }
    }

    private void initMonthTicketView() {
        layoutMonthTicket = rootView.findViewById(R.id.layout_month_ticket);
        tvTicketCount = layoutMonthTicket.findViewById(R.id.tv_ticket_count);
        tvRangeRankSecond = layoutMonthTicket.findViewById(R.id.tv_range_month_rank_second);
        tvMonthRankFirst = layoutMonthTicket.findViewById(R.id.tv_month_rank_first);
        tvHaveTickets = layoutMonthTicket.findViewById(R.id.tv_have_tickets);
        tvVoteLimit = layoutMonthTicket.findViewById(R.id.tv_vote_limit);
        tvMonthTicketVote = layoutMonthTicket.findViewById(R.id.tv_month_ticket_vote);
        ivMonthDoubt = layoutMonthTicket.findViewById(R.id.iv_month_doubt);
        tvTodayTotal = layoutMonthTicket.findViewById(R.id.tv_todayTotal);
        flSeeMonthRank = layoutMonthTicket.findViewById(R.id.fl_see_month_rank);
        layoutMonthCard = layoutMonthTicket.findViewById(R.id.layout_month_card);
        viewMonthMask = layoutMonthTicket.findViewById(R.id.view_month_mask);
        llTicketCount = layoutMonthTicket.findViewById(R.id.ll_ticket_count);
        layoutMonthCard.setBackground(DrawableUtil.getDrawable(R.drawable.ic_month_ticket_half));
        ticketSuccessPag = rootView.findViewById(R.id.pag_ticket_success);
        flMonth = rootView.findViewById(R.id.fl_month);
        residentTicketPag = rootView.findViewById(R.id.pag_resident_t);
        successTicketPag = rootView.findViewById(R.id.pag_success_t);

        // Gives the vote button a rounded background in the main brand colour.
        tvMonthTicketVote.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.BranColor_Main_D)));
        TextStyleUtil.setBoldText(tvTicketCount);
        TextStyleUtil.setBoldText(tvHaveTickets);
    }

    /**
     * initViews and initMonthTicketView must run before initPag, which sets compositions on the
     * reward and ticket success PAG views they look up.
     */
    private void initAllViews() {
        rlTitleBar = rootView.findViewById(R.id.rl_title_bar);
        rewardClose = rootView.findViewById(R.id.reward_close);
        llMonthRanks = rootView.findViewById(R.id.ll_month_ticker_ranks);
        initViews();
        initMonthTicketView();
        initTabs();
        initPag();

        compositeViewReward = rootView.findViewById(R.id.composite_view_reward);
        compositeViewMonth = rootView.findViewById(R.id.composite_view_month);
        compositeViewReward.hideEmpty();
        compositeViewMonth.hideEmpty();

        // Both retry actions need a login, then restart all three loads, whichever tab failed.
        compositeViewReward.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                if (!LoginChecker.isLoggedIn()) return;
                compositeViewReward.hideEmpty();
                mPresenter.loadRewardInfo();
                mPresenter.loadRewardGears();
                mPresenter.loadMonthTicketInfo();
            }
        });
        compositeViewMonth.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                if (!LoginChecker.isLoggedIn()) return;
                compositeViewMonth.hideEmpty();
                mPresenter.loadMonthTicketInfo();
                mPresenter.loadRewardInfo();
                mPresenter.loadRewardGears();
            }
        });
    }

    /**
     * Applies the presenter's PAG configuration. An entrance file loops without end (repeat -1)
     * and shows only on its own tab; with no file, the reward roll view or the month rank list is
     * used instead. Success files are set to play once and start hidden. The method ends by
     * marking the fragment initialized and applying visibility for the selected tab.
     */
    public void bindRewardData() {
        int pos = mPresenter.selectedTab;
        PAGFile rewardEntranceFile = mPresenter.pagConfig.rewardEntranceFile;
        PAGFile successFile = mPresenter.pagConfig.rewardSuccessFile;
        ScreenUtil.getScreenWidth();
        if (rewardEntranceFile != null) {
            // From here onRewardSuccess writes the amount into the configured success file instead
            // of the fallback one.
            rewardSuccessFile = successFile;

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) residentPag.getLayoutParams();
            layoutParams.height = PagUtil.getHeight(rewardEntranceFile);

            residentPag.setVisibility(pos == 1 ? View.VISIBLE : View.GONE);
            residentPag.setComposition(rewardEntranceFile);
            residentPag.setRepeatCount(-1);
            residentPag.play();
            RotateAnimUtil.fadeIn(residentPag, 300, 0f, 1f);
            rollViewReward.setVisibility(View.GONE);
        } else {
            residentPag.setVisibility(View.GONE);
            rollViewReward.setVisibility(View.VISIBLE);
        }
        PAGFile monthEntranceFile = mPresenter.pagConfig.monthEntranceFile;
        if (monthEntranceFile != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) residentTicketPag.getLayoutParams();
            layoutParams.height = PagUtil.getHeight(monthEntranceFile);
            residentTicketPag.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
            residentTicketPag.setComposition(monthEntranceFile);
            residentTicketPag.setRepeatCount(-1);
            residentTicketPag.play();
            llMonthRanks.setVisibility(View.GONE);
            RotateAnimUtil.fadeIn(residentTicketPag, 300, 0f, 1f);
        } else {
            llMonthRanks.setVisibility(View.VISIBLE);
            residentTicketPag.setVisibility(View.GONE);
        }

        if (successFile != null) {
            successText = successFile.getTextData(0);
            if (successText != null) {
                // Cleared now and filled in with the amount by onRewardSuccess.
                successText.text = "";
                successFile.replaceText(0, successText);
            }
            successPag.setComposition(successFile);
            successPag.setVisibility(View.INVISIBLE);
            successPag.setRepeatCount(1);
            int delay = mPresenter.pagConfig.successDelay;
            // A delay of -1 keeps the timing set in initPag. Any other value gives a 1000 ms
            // count-up starting after that many milliseconds.
            if (delay != -1) {
                balanceAnimator.setDuration(1000);
                balanceAnimator.setStartDelay(delay);
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) successPag.getLayoutParams();
            layoutParams.height = PagUtil.getHeight(successFile);
        }
        PAGFile monthSuccessFile = mPresenter.pagConfig.monthSuccessFile;
        if (monthSuccessFile != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) successTicketPag.getLayoutParams();
            layoutParams.height = PagUtil.getHeight(monthSuccessFile);
            successTicketPag.setVisibility(View.INVISIBLE);
            successTicketPag.setComposition(monthSuccessFile);
            successTicketPag.setRepeatCount(1);
        }

        initialized = true;
        updateRewardViews(pos);
    }

    /**
     * The action argument is the button's label for the event: "打赏" for reward or "充值" for
     * recharge.
     */
    public void reportRewardClick(String action) {
        StatsUtil.trackEvent("reward_click", "bookId", String.valueOf(mPresenter.bookId), "chapterId",
            mPresenter.getChapterId(), "hasBalance", mPresenter.balance > 0, "rewardAmount", mPresenter.rewardAmount, "buttonName", action);
    }

    public void reportRewardOnce() {
        StatsUtil.reportOnce();
        statsReported = true;
    }

    /**
     * The number is highlighted inside the formatted string. The button label is then refreshed
     * from the presenter's balance and rewardAmount, not from this argument, so callers must
     * update the presenter first.
     */
    public void updateBalanceText(int balance) {
        TextStyleUtil.setHighlightText(tvRewardBalance, ResourceUtil.getString(R.string.reward_balance, balance), String.valueOf(balance),
            ResourceUtil.getDimen(R.dimen.TextSize_BKN14), UiConstants.DEFAULT_TEXT_COLOR);
        updateRechargeButton();
    }

    /**
     * Like updateBalanceText, this only changes the displayed number. The label check reads
     * mPresenter.rewardAmount.
     */
    public void updateAmountText(int amount) {
        TextStyleUtil.setHighlightText(tvRewardAmount, ResourceUtil.getString(R.string.reward_amount, amount), String.valueOf(amount),
            ResourceUtil.getDimen(R.dimen.TextSize_BKN14), UiConstants.DEFAULT_TEXT_COLOR);
        updateRechargeButton();
    }

    /**
     * Shows at most five rows at once: 8 messages give 5 visible, 3 give 3. An empty list leaves
     * the roll view as it was.
     */
    public void setRewardMessages(List<BulletChatData.BulletChatMessage> messages) {
        if (messages.size() > 0) {
            if (messages.size() > 5) {
                rollViewReward.setVisibleCount(5);
            } else {
                rollViewReward.setVisibleCount(messages.size());
            }
            rollViewReward.setMessages(messages);
        }
    }

    /**
     * Voting is enabled only when both owned tickets and the vote limit are above zero. Owned 3
     * with limit 0 gives a disabled button at alpha 0.3. The second rank line is shown whenever
     * previousRank is non-empty, but it displays previousRankGap; INVISIBLE keeps its space. The
     * today line is removed when the count is 0.
     */
    public void bindMonthTicketInfo(RewardInfo monthTicketInfo) {
        jumpUrl = monthTicketInfo.rankUrl;
        rewardInfo = monthTicketInfo;
        tvMonthRankFirst.setText(monthTicketInfo.rankDesc);
        if (TextUtils.isEmpty(monthTicketInfo.previousRank)) {
            tvRangeRankSecond.setVisibility(View.INVISIBLE);
        } else {
            tvRangeRankSecond.setVisibility(View.VISIBLE);
            tvRangeRankSecond.setText(monthTicketInfo.previousRankGap);
        }
        tvVoteLimit.setText(ResourceUtil.getString(R.string.month_ticket_current_month_ranks_limit, monthTicketInfo.voteLimit));
        tvHaveTickets.setText(String.valueOf(monthTicketInfo.ownedTickets));
        tvTicketCount.setText(String.valueOf(monthTicketInfo.ticketCount));
        boolean isVoteEnabled = monthTicketInfo.ownedTickets > 0 && monthTicketInfo.voteLimit > 0;
        tvMonthTicketVote.setEnabled(isVoteEnabled);
        tvMonthTicketVote.setAlpha(isVoteEnabled ? 1.0f : 0.3f);
        tvTodayTotal.setText(ResourceUtil.getString(R.string.month_ticket_today_count, monthTicketInfo.todayCount));
        tvTodayTotal.setVisibility(monthTicketInfo.todayCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Children are reused by index and created only where missing. Children past the end of the
     * list keep their earlier content: with 3 existing rows and 2 items, the third row is
     * untouched. A child at an index that is not a MonthTicketRankItemView is skipped.
     */
    public void bindMonthRankList(List<RankInfo> rankInfoList) {
        if (rankInfoList == null || rankInfoList.size() == 0) return;

        for (int i = 0; i < rankInfoList.size(); i++) {
            View childView = llMonthRanks.getChildAt(i);
            if (childView == null) {
                childView = new MonthTicketRankItemView(getContext());
                llMonthRanks.addView(childView);
            }
            if (childView instanceof MonthTicketRankItemView) {
                RankInfo rankInfo = rankInfoList.get(i);
                ((MonthTicketRankItemView) childView).setRankData(i, rankInfo);
                childView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        // Rows whose bookId is empty do nothing when clicked.
                        if (!TextUtils.isEmpty(rankInfo.bookId)) {
                            CardNavigator.openBookDetail(rankInfo.bookId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps both tab bars, the flag that names the page, the title styles, the panes and the
     * content or error state in step for one position.
     */
    public void selectTab(int position) {
        if (position == currentTab) {
            return;
        }
        // These calls run before currentTab is updated, so selecting a tab here can re-enter
        // through the other bar's listener once. Selecting an already selected tab goes to
        // onTabReselected, which is empty, so the nesting stops there.
        tabLayout.getTabAt(position).select();
        placeTabLayout.getTabAt(position).select();
        currentTab = position;
        mPresenter.isMonthTicketPage = position == 0;
        for (int i = 0; i < tabTextViews.size(); i++) {
            TextView textView = tabTextViews.get(i);
            if (position == i) {
                textView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                textView.getPaint().setFakeBoldText(true);
                textView.setAlpha(1f);
                textView.setScaleX(1f);
                textView.setScaleY(1f);
            } else {
                textView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                textView.getPaint().setFakeBoldText(false);
                textView.setAlpha(0.80f);
                textView.setScaleX(0.9f);
                textView.setScaleY(0.9f);
            }
        }
        if (!statsReported) {
            reportRewardOnce();
        }
        flReward.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        flMonth.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        updateRewardViews(position);

        // A tab shows content only when its data has loaded and its rank list is non-empty. If it
        // loaded empty, the error view is shown: month uses code -1, reward uses the presenter's
        // stored code and message. If it has not loaded, nothing changes here.
        if (currentTab == 0) {
            if (monthDataLoaded && mPresenter.monthRankList != null && mPresenter.monthRankList.size() > 0) {
                setContentVisible(true, 0);
            } else {
                if (monthDataLoaded && (mPresenter.monthRankList == null || mPresenter.monthRankList.size() == 0)) {
                    onLoadError(-1, "", 0);
                }
            }
        } else {
            if (rewardDataLoaded && mPresenter.rewardRankList != null && mPresenter.rewardRankList.size() > 0) {
                setContentVisible(true, 1);
            } else {
                if (rewardDataLoaded && (mPresenter.rewardRankList == null || mPresenter.rewardRankList.size() == 0)) {
                    onLoadError(mPresenter.errorCode, mPresenter.errorMessage, 1);
                }
            }
        }
    }

    /**
     * INVISIBLE is used rather than GONE, so switching tabs keeps each entrance view's space in
     * the layout.
     */
    public void updateRewardViews(int pos) {
        if (!initialized) return;
        int visibility = pos == 1 ? View.VISIBLE : View.INVISIBLE;
        int ticketVisibility = pos == 0 ? View.VISIBLE : View.INVISIBLE;
        if (mPresenter.pagConfig.rewardEntranceFile != null) {
            residentPag.setVisibility(visibility);
            rollViewReward.setVisibility(View.GONE);
        } else {
            rollViewReward.setVisibility(visibility);
        }

        if (mPresenter.pagConfig.monthEntranceFile != null) {
            residentTicketPag.setVisibility(ticketVisibility);
            llMonthRanks.setVisibility(View.GONE);
        } else {
            llMonthRanks.setVisibility(ticketVisibility);
        }
    }

    public void updateRechargeButton() {
        // Uses >=, so balance 100 with amount 100 shows the reward label, while balance 50 with
        // amount 100 shows the recharge label.
        if (mPresenter.balance >= mPresenter.rewardAmount) {
            tvRewardBtn.setText(ResourceUtil.getString(R.string.reward_btn));
        } else {
            tvRewardBtn.setText(ResourceUtil.getString(R.string.reward_recharge));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are swallowed only while the fallback success animation plays; the configured
        // successPag does not block input.
        if (rewardSuccessPag.isPlaying()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public JSONObject getPageKeys() {
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId), "chapterId",
            mPresenter.getChapterId(), "hasBalance", mPresenter.balance > 0);
    }

    @Override
    public String getPageName() {
        return mPresenter.isMonthTicketPage ? "月票半屏页" : "打赏页";
    }

    @Override
    public String getUmengEventId() {
        return mPresenter.isMonthTicketPage ? "vote_show" : "reward_show";
    }

    public String getPopupEvent() {
        return "show-popup-reward";
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = false;
        switch (message.what) {
            // Message what 6 is the trigger for initData. Every other message, and this one too
            // through the OR, is also offered to the base class.
            case 6: {
                initData();
                result = true;
                break;
            }
        }
        return result || super.handleMessage(message);
    }

    public void setGearList(List data) {
        adapter.setItems(data);
    }

    /**
     * With a month PAG configured, the resident loop is swapped for the configured success
     * animation, but only if a month success file exists. Otherwise the built-in ticket animation
     * plays.
     */
    public void checkTicketAnim() {
        if (mPresenter.pagConfig.hasMonthPag()) {
            if (mPresenter.pagConfig.monthSuccessFile != null) {
                successTicketPag.setVisibility(View.VISIBLE);
                residentTicketPag.setVisibility(View.INVISIBLE);
                successTicketPag.play();
            }
        } else {
            ticketSuccessPag.setVisibility(View.VISIBLE);
            ticketSuccessPag.play();
        }
    }

    /**
     * hasRewardPag picks the configured or the fallback success view. A view is hidden only if it
     * has stopped playing; the configured path also brings the resident loop back.
     */
    public void hideSuccessAnim() {
        if (mPresenter.pagConfig.hasRewardPag()) {
            if (!successPag.isPlaying() && successPag != null) {
                successPag.setVisibility(View.INVISIBLE);
                residentPag.setVisibility(View.VISIBLE);
            }
        } else {
            if (!rewardSuccessPag.isPlaying() && rewardSuccessPag != null) {
                rewardSuccessPag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a configured entrance, a toast is shown and the resident loop is swapped for the
     * success PAG, but only if a text layer exists. Amounts under 100 are written directly: 50
     * shows "50". Larger ones start at "0" and count up through balanceAnimator: 500 climbs to
     * 500.
     */
    public void onRewardSuccess() {
        if (mPresenter.pagConfig.rewardEntranceFile != null) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.reward_success));
            if (rewardSuccessFile != null && successText != null) {
                residentPag.setVisibility(View.INVISIBLE);
                successPag.setVisibility(View.VISIBLE);
                successPag.play();
            }

        } else {
            rewardSuccessPag.setVisibility(View.VISIBLE);
            rewardSuccessPag.play();
        }
        if (rewardSuccessFile != null && successText != null) {
            if (mPresenter.rewardAmount < 100) {
                successText.text = String.valueOf(mPresenter.rewardAmount);
                rewardSuccessFile.replaceText(0, successText);
            } else {
                successText.text = "0";
                rewardSuccessFile.replaceText(0, successText);
                balanceAnimator.start();
            }
        }
    }

    /**
     * pageType 1 means the reward tab; anything else means month. The loaded flag is set so later
     * tab switches re-check the list. Code 10003 turns retry into a login check, uses the server
     * message when present, and hides the roll view. The error view appears now only if its tab is
     * current.
     */
    public void onLoadError(int errorCode, String errorMessage, int pageType) {
        if (pageType == 1) {
            rewardDataLoaded = true;
            scrollReward.setVisibility(View.GONE);
            compositeViewReward.showError();
            if (errorCode == 10003) {
                compositeViewReward.setErrorRetry(LoginChecker::checkLogin);
                if (!TextUtils.isEmpty(errorMessage)) {
                    compositeViewReward.errorPage.setDesc(errorMessage);
                }
                rollViewReward.setVisibility(View.GONE);
            }
            if (currentTab == 1) {
                compositeViewReward.setVisibility(View.VISIBLE);
            }
        } else {
            monthDataLoaded = true;
            layoutMonthTicket.setVisibility(View.GONE);
            compositeViewMonth.showError();
            if (currentTab == 0) {
                compositeViewMonth.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Tab selection comes after initListeners so that it reaches selectTab. The first added tab
     * starts selected and initTabs selected place tab 1. With selectedTab 1, the title bar's
     * change fires the listener; with 0, the place bar's change does.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reward, null);
        initAllViews();
        initListeners();
        // 选中当前的tab
        tabLayout.getTabAt(mPresenter.selectedTab).select();
        placeTabLayout.getTabAt(mPresenter.selectedTab).select();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        BalanceManager.removeListener(balanceListener);
    }

    @Override
    public void onMultiWindowModeChanged(boolean enable) {
        super.onMultiWindowModeChanged(enable);
        softKeyboard.setInMultiWindow(enable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keyboard and roll view are suspended here and resumed in onResume, so they pause with
        // the page.
        softKeyboard.suspendKeyboard();
        rollViewReward.onPagePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        softKeyboard.resumeKeyboard();
        rollViewReward.onPageResume();
    }


    /**
     * type 0 is month, anything else is reward. Either way the loaded flag is set, the pane is
     * shown, and its composite view is reset to loading and hidden if its tab is current. Both
     * month branches show the ticket layout; success also fades the title bar in when the keyboard
     * is up. The keyboard is hidden only for month.
     */
    public void setContentVisible(boolean isSucc, int type) {
        if (type == 0) {
            monthDataLoaded = true;
            if (isSucc) {
                layoutMonthTicket.setVisibility(View.VISIBLE);
                if (keyboardShown) {
                    RotateAnimUtil.fadeIn(rlTitleBar, 100, 0f, 1f);
                }
            } else {
                layoutMonthTicket.setVisibility(View.VISIBLE);
            }
            compositeViewMonth.showLoading();
            if (currentTab == 0) {
                compositeViewMonth.setVisibility(View.GONE);
            }
            KeyboardUtil.hideSoftKeyboard(softKeyboard);
        } else {
            rewardDataLoaded = true;
            if (isSucc) {
                // Only a successful reward load fades the roll view in, over 600 ms.
                RotateAnimUtil.fadeIn(rollViewReward, 600, 0f, 1f);
            }
            scrollReward.setVisibility(View.VISIBLE);
            compositeViewReward.showLoading();
            if (currentTab == 1) {
                compositeViewReward.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives callers the gear adapter created in initViews.
     */
    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Gives callers the roll view, which is hidden or shown by bindRewardData and
     * updateRewardViews.
     */
    public MessageAutoRollView getRollView() {
        return rollViewReward;
    }
}
