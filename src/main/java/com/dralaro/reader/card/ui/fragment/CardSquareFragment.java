/*
 * Hosts a two-tab card screen. Tab 0 uses a linear list and carries a stack of floating navigation
 * buttons. Tab 1 is a three-column grid of the user's cards with a smelt mode. The title-bar
 * button toggles that mode through enterSmeltMode and exitSmeltMode. These switch the presenter's
 * mode, redraw the grid, change the list footer text and slide a bottom panel in or out; the
 * panel's button starts smelting for the presenter's selected card. A result under request code 31
 * subtracts the smelted counts from the owned cards and leaves smelt mode. Both tabs load when the
 * view is created, and tab 1 reloads on resume when a shared refresh flag was raised while the
 * fragment was paused.
 */
package com.dralaro.reader.card.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.fragment.BaseSimpleTabPageFragment;
import com.dralaro.reader.card.bean.MyCardBean;
import com.dralaro.reader.card.ui.holder.MyCardItemViewHolder;
import com.dralaro.reader.card.ui.holder.SeriesItemViewHolder;
import com.dralaro.reader.widget.scrollpaging.SimpleTabPageView;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.recycler.ListItem;

import java.util.Iterator;
import java.util.List;

import util.DrawableUtil;
import viewutil.RotateAnimUtil;

import background.CardBackgrounds;

import org.json.JSONObject;

import account.BalanceManager;

import cardpresenter.SquarePresenter;

import router.CardNavigator;

import constants.UiConstants;

import app.login.LoginChecker;

import viewfactory.TextViewFactory;

/**
 * 广场页面：广场/我的卡牌双Tab + 悬浮按钮 + 熔炼入口
 */
public class CardSquareFragment extends BaseSimpleTabPageFragment<SquarePresenter> {

    /**
     * View-type ids that onPageReady maps to their holders; list items must carry one of these to
     * be bound.
     */
    public static final int ITEM_TYPE_SERIES = 1;
    public static final int ITEM_TYPE_MY_CARD = 2;
    public static final String IS_MY_CARD_KEY = "BUNDLE_IS_MY_CARD";
    public static final String IS_SMELT_KEY = "BUNDLE_IS_SMELT";

    /**
     * Title-bar toggle for smelt mode. It stays null until onTitleBarInit runs, so onPageSelected
     * checks it before use.
     */
    public TextView headerSmeltButton;//熔炼按钮
    /**
     * Set by createBottomPanel during initTabPages. enterSmeltMode and exitSmeltMode read its
     * height and animate it, so they depend on initTabPages having run first.
     */
    public FrameLayout bottomPanel;
    public TextView bottomSmeltButton;
    /**
     * Raised in onPause and cleared at the end of every onResume, so the shared refresh flag only
     * triggers a reload after the fragment has really been paused, never on its first resume.
     */
    public boolean needRefreshOnResume;

    @Override
    public int getDefaultTab() {
        return 0;
    }

    @Override
    public String[] getTabTitles() {
        return new String[]{
                ResourceUtil.getString(R.string.card_square),
                ResourceUtil.getString(R.string.card_mine)
        };
    }

    @Override
    public void initTabPages() {
        tabPageView.setBackground(CardBackgrounds.createPageBackground());
        tabPageView.notifyPagesChanged();
        // Opens on the cards tab when the presenter flags the smelt entry, otherwise on the square
        // tab.
        selectTab(mPresenter.showSmeltEntry ? 1 : 0);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = UiConstants.SPACE_L;
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.SPACE_XL;
        View view = createBottomPanel();
        // The smelt panel lies over the bottom of the cards page (index 1) and stays invisible
        // until enterSmeltMode shows it.
        tabPageView.getPage(1).addView(view, layoutParams);
        //悬浮按钮面板
        addNavButtons();

    }

    /**
     * Stacks three floating buttons vertically at the bottom-end corner of page 0. They share one
     * LayoutParams, so each gets the same top margin, and they share one background Drawable
     * instance.
     */
    private void addNavButtons() {
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);

        int textColor = ResourceUtil.getColor(R.color.CardColor_Dark);

        Drawable btnDarkBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_cardcolor_light_main_left_radius_16);

        LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        navParams.topMargin = UiConstants.SPACE_TOP;

        TextView btnTask = createNavButton();
        btnTask.setTextColor(textColor);
        btnTask.setText(ResourceUtil.getString(R.string.card_task));
        btnTask.setBackground(btnDarkBackground);
        btnTask.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openTaskPage(false);
            }
        });
        buttons.addView(btnTask, navParams);

        TextView btnSeries = createNavButton();
        btnSeries.setTextColor(textColor);
        btnSeries.setText(ResourceUtil.getString(R.string.card_series));
        btnSeries.setBackground(btnDarkBackground);
        btnSeries.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openSeriesPage();
            }
        });
        buttons.addView(btnSeries, navParams);

        TextView btnOrder = createNavButton();
        btnOrder.setTextColor(textColor);
        btnOrder.setText(ResourceUtil.getString(R.string.my_order));
        btnOrder.setBackground(btnDarkBackground);
        btnOrder.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openMineOrder();
            }
        });
        buttons.addView(btnOrder, navParams);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        lp.bottomMargin = UiConstants.SPACE_L;
        tabPageView.getPage(0).addView(buttons, lp);
    }

    /**
     * Applies the padding, centring and small pixel text size the three nav buttons share; callers
     * add colour, text, background and click action.
     */
    private TextView createNavButton() {
        TextView btn = TextViewFactory.createTextView(getContext());
        btn.setPadding(UiConstants.SPACE_XS, UiConstants.SPACE_XXS, UiConstants.SPACE_S, UiConstants.SPACE_XXS);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_S);
        return btn;
    }

    /**
     * 创建熔炼底部面板：提示文字 + 熔炼按钮
     */
    private View createBottomPanel() {
        FrameLayout panel = new FrameLayout(getContext());
        // Kept in a field because entering and leaving smelt mode must reach the panel later.
        this.bottomPanel = panel;
        panel.setPadding(UiConstants.PAGE_PADDING, UiConstants.SPACE_S, UiConstants.PAGE_PADDING, UiConstants.SPACE_S);
        panel.setBackground(DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.Bg_ContentCard), UiConstants.SPACE_S));

        // 左侧：提示文字（LinearLayout 垂直排列）
        LinearLayout leftLayout = new LinearLayout(getContext());
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        panel.addView(leftLayout, leftParams);

        BKNTextView topTipText = new BKNTextView(getContext());
        topTipText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        topTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_M);
        topTipText.setText(ResourceUtil.getString(R.string.card_smelt_bottom_top_tip));
        leftLayout.addView(topTipText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        BKNTextView bottomTipText = new BKNTextView(getContext());
        bottomTipText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        bottomTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_S);
        bottomTipText.setText(ResourceUtil.getString(R.string.card_smelt_bottom_bottom_tip));
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = UiConstants.SPACE_M;
        leftLayout.addView(bottomTipText, tipParams);

        // 右侧：熔炼按钮（挂在 FrameLayout 上右对齐）
        TextView smeltBtn = this.bottomSmeltButton = new BKNTextView(getContext());
        smeltBtn.setPadding(UiConstants.SPACE_XS, 0, UiConstants.SPACE_XS, 0);
        smeltBtn.setBackground(DrawableUtil.createRoundDrawable(
                ResourceUtil.getColor(R.color.CardColor_Main), UiConstants.RADIUS_S));
        smeltBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_M);
        smeltBtn.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        smeltBtn.setText(ResourceUtil.getString(R.string.card_smelt));
        smeltBtn.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_30));
        btnParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        panel.addView(smeltBtn, btnParams);

        // Starts disabled, and enterSmeltMode disables it again on every entry; nothing in this
        // class enables it.
        mPresenter.setViewEnabled(smeltBtn, false);

        smeltBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Taps outside smelt mode do nothing, even if the panel is still on screen while
                // its slide-out animation runs.
                if (mPresenter.isSmeltMode()) {
                    CardBackgrounds.startSmelt(mPresenter.getSmeltCardId());
                }
            }
        });

        // INVISIBLE rather than GONE keeps the panel laid out, so getHeight() in enterSmeltMode
        // returns its real height for the slide-in distance.
        panel.setVisibility(View.INVISIBLE);
        return panel;
    }

    /**
     * Leaves smelt mode: restores the footer and header texts, sets the presenter mode to 0,
     * refreshes the grid, then slides the panel down over 200 ms and hides it when the animation
     * ends.
     */
    private void exitSmeltMode() {
        setLoadMoreText("");//底部加载更多
        headerSmeltButton.setText(ResourceUtil.getString(R.string.card_smelt));
        mPresenter.setSmeltMode(0);
        List<ListItem> cards = getMyCardList().getItems();

        // If cards remain, a redraw is enough to drop the smelt state from each cell. If none
        // remain, for example after every card was smelted away, the list is set again as a
        // refresh so that setTabListData shows the empty description and the pick action.
        if (cards.size() > 0) {
            getMyCardList().getAdapter().notifyDataSetChanged();
        } else {
            setTabListData(1, cards, true);
        }
        // 隐藏底部面板
        int height = bottomPanel.getHeight() + ((ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams()).bottomMargin;
        RotateAnimUtil.startTranslate(bottomPanel, 200, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bottomPanel.setVisibility(View.INVISIBLE);
            }
        }, 0, height);
    }

    /**
     * Does nothing when the card list is null or empty, so the panel never slides up over an empty
     * grid.
     */
    private void enterSmeltMode() {
        List<ListItem> cards = getMyCardList().getItems();
        if (cards == null || cards.isEmpty()) return;

        // Two spaces count as non-empty, so setLoadMoreText shows them as they are instead of the
        // load-finished string.
        setLoadMoreText("  ");
        headerSmeltButton.setText(ResourceUtil.getString(R.string.btn_cancel));
        // Every card's selected count is reset to 0, so no selection carries over from an earlier
        // smelt session.
        for (ListItem card : cards) {
            if (card instanceof MyCardBean) {
                ((MyCardBean) card).smeltNum = 0;
            }
        }
        mPresenter.setSmeltMode(1);
        getMyCardList().getAdapter().notifyDataSetChanged();
        mPresenter.setViewEnabled(bottomSmeltButton, false);
        // 显示底部面板
        bottomPanel.setVisibility(View.VISIBLE);
        int height = bottomPanel.getHeight() + ((ViewGroup.MarginLayoutParams) bottomPanel.getLayoutParams()).bottomMargin;
        // Slides from its hidden offset (height) back to 0, the reverse of exitSmeltMode's
        // movement.
        RotateAnimUtil.startTranslate(bottomPanel, 200, null, height, 0);
    }


    /**
     * An empty or null text falls back to the load-finished string.
     */
    private void setLoadMoreText(String text) {
        getMyCardList().getRecyclerView().setFooterText(TextUtils.isEmpty(text) ? ResourceUtil.getString(R.string.common_load_more_finish) : text);
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Only request code 31 is handled; results for any other code are ignored.
        if (requestCode == 31) {
            // 解析返回的 smeltInfo，扣减对应卡牌的持有数量
            String smeltInfo = data == null ? null : data.getStringExtra("smeltInfo");
            if (!TextUtils.isEmpty(smeltInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(smeltInfo);
                    List<ListItem> cards = getMyCardList().getItems();
                    if (cards != null && !cards.isEmpty()) {
                        Iterator<String> keys = jsonObject.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            // optInt gives 0 for a missing or non-numeric value, which leaves the
                            // owned count unchanged.
                            int value = jsonObject.optInt(key);
                            // Each key is matched against cardId. Example: own 3 minus value 2
                            // leaves 1, so the card stays; own 2 minus value 2 leaves 0, so the
                            // card is removed. While a count stays positive the loop goes on, so
                            // later items with the same id are reduced as well.
                            for (ListItem card : cards) {
                                if (card instanceof MyCardBean) {
                                    if (TextUtils.equals(key, ((MyCardBean) card).cardId)) {
                                        int num = ((MyCardBean) card).own;
                                        num -= value;
                                        ((MyCardBean) card).own = num;
                                        if (num <= 0) {
                                            cards.remove(card);
                                            // Stopping right after remove keeps the for-each from
                                            // advancing over a list it has just changed, which
                                            // would throw ConcurrentModificationException.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Runs only when the list was non-empty before the update. It also
                        // refreshes the grid, or resets it to the empty state if every card was
                        // removed.
                        exitSmeltMode();
                    }
                } catch (Exception e) {
                    // ignore malformed data
                }
            }
        }
    }

    @Override
    public void onPageReady() {
        tabPageView.registerItemType(ITEM_TYPE_SERIES, SeriesItemViewHolder.class);
        tabPageView.registerItemType(ITEM_TYPE_MY_CARD, MyCardItemViewHolder.class);
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting tab 1 while logged out stops here and leaves the header button as it was.
        // Switching to tab 0 drops smelt mode, and the header button is shown only on tab 1.
        super.onPageSelected(position);
        mPresenter.setCurrentTab(position);
        if (position == 1 && !LoginChecker.isLoggedIn()) {
            return;
        }
        if (position == 0 && mPresenter.isSmeltMode()) {
            exitSmeltMode();
        }
        if (headerSmeltButton != null) {
            headerSmeltButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * After the base class stores the data, only page 1 gets extra handling: a pending smelt
     * request, the header button state and the empty-state action.
     */
    @Override
    public void setTabListData(int pageIndex, List items, boolean isRefresh) {
        super.setTabListData(pageIndex, items, isRefresh);

        if (pageIndex == 1) {
            boolean empty = items == null || items.size() == 0;
            if (mPresenter.pendingSmeltState == 1) {
                // The request is cleared before emptiness is checked, so it is used up once even
                // when that load returns no cards.
                mPresenter.pendingSmeltState = 0;
                if (!empty) {
                    enterSmeltMode();
                }
            }
            // The header toggle is enabled only while the card list has items; its first enabling
            // happens here after the initial page-1 load.
            mPresenter.setViewEnabled(headerSmeltButton, !empty);
            if (empty) {
                getMyCardList().getCompositeView().setEmptyDesc(ResourceUtil.getString(R.string.card_empty_tips));
                // The empty-state action sends the user to tab 0 to pick cards.
                getMyCardList().getCompositeView().setEmptyAction(ResourceUtil.getString(R.string.card_pick), true, new Runnable() {
                    @Override
                    public void run() {
                        selectTab(0);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager[] getLayoutManagers() {
        // The order matches the tab indices: a linear list for tab 0 and a three-column grid for
        // tab 1.
        return new RecyclerView.LayoutManager[]{
                new LinearLayoutManager(getContext()),
                new GridLayoutManager(getContext(), 3)
        };
    }

    @Override
    public String getPageName() {
        SimpleTabPageView tabPageView = this.tabPageView;
        // Falls back to tab 0's title when the tab view does not exist yet.
        return tabPageView != null && tabPageView.getCurrentPageIndex() == 1 ? getTabTitles()[1] : getTabTitles()[0];
    }

    /**
     * Page 1 holds the card grid; all smelt-mode and result handling reach it through here.
     */
    public BasePageRecyclerView getMyCardList() {
        return tabPageView.getPage(1);
    }

    @Override
    public void onPageScrollStateChanged(int position, int offset) {
        super.onPageScrollStateChanged(position, offset);
    }

    public void onPageChanged(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the presenter's current tab in step after returning to the screen.
        mPresenter.setCurrentTab(tabPageView.getCurrentPageIndex());
        // Reloads tab 1 only when the shared flag is set and the fragment was paused since its
        // last resume; the shared flag is cleared once acted on.
        if (CardBackgrounds.needRefresh && needRefreshOnResume) {
            CardBackgrounds.needRefresh = false;
            mPresenter.loadPage(1, false);
        }
        needRefreshOnResume = false;
        // When on tab 1 and BalanceManager reports a pending refresh, the view switches back to
        // tab 0.
        if (tabPageView.getCurrentPageIndex() == 1 && BalanceManager.needsRefresh()) {
            selectTab(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.needRefreshOnResume = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both tabs are requested up front; page 1's result passes through setTabListData, which
        // enables the header button when cards exist.
        mPresenter.loadPage(0, false);
        mPresenter.loadPage(1, false);
    }

    @Override
    public void onTitleBarInit() {
        // Starts with the smelt label and no extra argument; clicks toggle between entering and
        // leaving smelt mode based on the presenter's current mode.
        headerSmeltButton = createTextItem(ResourceUtil.getString(R.string.card_smelt), null);
        headerSmeltButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.isSmeltMode()) {
                    exitSmeltMode();
                } else {
                    enterSmeltMode();
                }
            }
        });
        headerSmeltButton.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        headerSmeltButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_M);
        headerSmeltButton.getPaint().setFakeBoldText(true);
        // Shown only when the presenter flags the smelt entry, and disabled until setTabListData
        // receives a non-empty card list.
        headerSmeltButton.setVisibility(mPresenter.showSmeltEntry ? View.VISIBLE : View.GONE);
        //入口按钮
        mPresenter.setViewEnabled(headerSmeltButton, false);
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    public boolean isTabScrollEnabled() {
        return true;
    }

}
