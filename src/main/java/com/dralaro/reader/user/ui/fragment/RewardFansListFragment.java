/*
 * Shows a book's reward fan rankings on two swipeable tabs, all-time and monthly, with a bottom
 * bar for each tab that slides with the pager. onCreateView builds a vertical layout in code: the
 * tab pager fills the space above a FrameLayout holding both bottom bars, the monthly one pushed a
 * screen width to the right. The presenter loads each list when its tab is selected or refreshed,
 * and reloads both after a reward result comes back. Both bottom bars open the reward screen for
 * the presenter's bookId.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.holder.RewardFansList123Holder;
import com.dralaro.reader.user.ui.holder.RewardFansListUserHolder;
import com.dralaro.reader.user.ui.widget.RewardListBottomView;
import com.dralaro.reader.widget.scrollpaging.SimpleTabPageView;
import com.dralaro.reader.world.holder.TicketFansListUserHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import presenter.RewardFansPresenter;

import util.NumberUtil;

import org.json.JSONObject;

import router.CardNavigator;

import listener.TabChangeListener;

/**
 * 作品粉丝榜
 */
public class RewardFansListFragment extends BaseFragment<RewardFansPresenter> implements TabChangeListener {
    public static final String BOOK_ID_KEY = "book_id";
    public static final String FANS_1ST_KEY = "FANS_1ST";
    public static final String FANS_2ND_KEY = "FANS_2ND";
    public static final String FANS_3RD_KEY = "FANS_3RD";

    public SimpleTabPageView tabPageView;
    public RewardListBottomView allBottomView;
    public RewardListBottomView monthBottomView;

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.reward_all_list);
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        // Adds a text item to the title bar that opens the reward explanation.
        createTextItem(ResourceUtil.getString(R.string.explain), null).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openRewardExplain();
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int screenWidth = ScreenUtil.getScreenWidth();
        LinearLayout llContainer = new LinearLayout(getContext());
        llContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llContainer.setLayoutParams(containerParams);
        llContainer.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        // Zero height with weight 1 lets the pager take all the height left after the bottom
        // container measures at wrap_content.
        LinearLayout.LayoutParams tpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        tpLayoutParams.weight = 1;
        tabPageView = new SimpleTabPageView(getContext());
        tabPageView.setLayoutParams(tpLayoutParams);
        tabPageView.initTabs(ResourceUtil.getString(R.string.reward_fans_all_list),
                ResourceUtil.getString(R.string.reward_fans_month_list));
        // Registers three holder types in one chain: the top-three block, reward fan rows and
        // ticket fan rows.
        tabPageView.registerItemType(HolderTypes.REWARD_FANS_TOP3, RewardFansList123Holder.class).registerItemType(HolderTypes.REWARD_FANS_USER, RewardFansListUserHolder.class).registerItemType(HolderTypes.TICKET_FANS_USER, TicketFansListUserHolder.class);
        // The presenter and this fragment as tab callback are attached before the pages are
        // notified; onTabSelected then decides which list to load.
        tabPageView.setPresenter(mPresenter);
        tabPageView.setPageCallback(this);
        tabPageView.notifyPagesChanged();

        // 空白页
        tabPageView.setEmptyMessage(ResourceUtil.getString(R.string.reward_fans_empty_data_tip));
        // Pull-to-refresh reloads the all-time list on page 0 and the monthly list on page 1, the
        // same split as onTabSelected.
        tabPageView.getPage(0).setRefreshListener(() -> {
            mPresenter.loadAllList();
        });
        tabPageView.getPage(1).setRefreshListener(() -> {
            mPresenter.loadMonthList();
        });
        llContainer.addView(tabPageView);

        FrameLayout bottomContainer = new FrameLayout(getContext());
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llContainer.addView(bottomContainer);
        // 总榜
        allBottomView = new RewardListBottomView(getContext(), true);
        allBottomView.rewardButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // bookId is parsed to an int by NumberUtil before the reward screen opens; both
                // bars do the same.
                CardNavigator.openReward(NumberUtil.parseInt(mPresenter.bookId));
            }
        });
        bottomContainer.addView(allBottomView);
        // 月榜
        monthBottomView = new RewardListBottomView(getContext(), false);
        // The monthly bar starts one screen width to the right, off screen, while the all-time tab
        // shows.
        monthBottomView.setTranslationX(screenWidth);
        monthBottomView.rewardButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openReward(NumberUtil.parseInt(mPresenter.bookId));
            }
        });
        bottomContainer.addView(monthBottomView);

        tabPageView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The bars follow the swipe pixel for pixel. While position is 0, the all-time bar
                // moves left by the offset and the monthly bar comes in from screenWidth; from
                // position 1 on they rest at -screenWidth and 0. On a 1080 px screen, a halfway
                // offset of 540 puts them at -540 and 540.
                allBottomView.setTranslationX(position == 0 ? -positionOffsetPixels : -screenWidth);
                monthBottomView.setTranslationX(position == 0 ? screenWidth - positionOffsetPixels : 0);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return llContainer;
    }

    @Override
    public void onTabSelected(int position) {
        // Tab changes that arrive before the presenter exists are ignored.
        if (mPresenter == null) {
            return;
        }
        if (position == 0) {
            mPresenter.loadAllList();
        } else if (position == 1) {
            mPresenter.loadMonthList();
        }
    }

    @Override
    public String getUmengEventId() {
        return "show-reward-rank";
    }

    @Override
    public JSONObject getPageKeys() {
        // The page keys carry the presenter's bookId.
        return createPageKeys("bookId", mPresenter.bookId);
    }

    @Override
    public String getPageName() {
        return "作品粉丝榜";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the all-time bar's scrolling text when the fragment is destroyed; onPause and
        // onResume pause and resume the same text.
        allBottomView.scrollText.cancelScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        allBottomView.scrollText.pauseScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        allBottomView.scrollText.resumeScroll();
    }

    /**
     * 打赏成功返回，需要刷新列表
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only request code 16 with result data is handled; a returned reward array or a non-zero
        // ticket amount reloads both lists and passes the same data on as this fragment's result.
        if (requestCode == 16 && data != null) {
            String[] idAmount = data.getStringArrayExtra("RESULT_REWARD_AMOUNT");
            int ticketAmount = data.getIntExtra("RESULT_TICKET_AMOUNT", 0);
            if (idAmount != null || ticketAmount != 0) {
                mPresenter.loadAllList();
                mPresenter.loadMonthList();
                setResult(Activity.RESULT_OK, data);
            }
        }
    }
}
