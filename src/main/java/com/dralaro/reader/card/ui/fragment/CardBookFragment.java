/*
 * Builds a card-collection page in code: four titled horizontal rows (UR, SSR, SR, R) inside a
 * vertical scroll area, above a pick button, all wrapped in a BasePageView that supplies the title
 * bar, refresh and error display. onCreateView builds the views, wires the listeners and asks the
 * presenter to load. updateViews then reads the presenter's four card lists and pickUrl, and
 * refills each row through fillRow, which reuses existing child views. The builder helpers share
 * the layoutParams and padding fields, so padding must be set before any row is created.
 */
package com.dralaro.reader.card.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.CardBookView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import background.CardBackgrounds;

import presenter.CardBookPresenter;

import constants.UiConstants;

import model.CardBookItem;

import app.permission.ToastUtil;

import router.CardNavigator;

public class CardBookFragment extends BaseFragment<CardBookPresenter> {
    public static final String ACTOR_ID_KEY = "ACTOR_ID";
    public static final String ACTOR_NAME_KEY = "ACTOR_NAME";
    /**
     * Wraps the built content and is what onCreateView returns, so it must exist before
     * setupListeners registers the refresh callback on it.
     */
    public BasePageView pageView;

    public BKNTextView pickButton;
    public BKNTextView urTitle;
    public BKNTextView ssrTitle;
    public BKNTextView srTitle;
    public BKNTextView rTitle;
    public BKNHorizontalScrollView urList;
    public BKNHorizontalScrollView ssrList;
    public BKNHorizontalScrollView srList;
    public BKNHorizontalScrollView rList;
    public LinearLayout urRow;
    public LinearLayout ssrRow;
    public LinearLayout srRow;
    public LinearLayout rRow;
    /**
     * Scratch field that every builder helper overwrites with a fresh object; each view keeps the
     * instance it was handed, so reassigning the field never changes views already laid out.
     */
    public LinearLayout.LayoutParams layoutParams;
    /**
     * Horizontal padding for each card row, set at the start of buildContentView and read by
     * createRowLayout.
     */
    public int padding;

    private View buildContentView() {
        // Must run before the createRowLayout calls below, or the rows would get the field's
        // default of zero.
        padding = UiConstants.pagePadding - UiConstants.itemSpacing;
        Context context = getContext();
        LinearLayout overAllLayout = new LinearLayout(context);
        overAllLayout.setBackground(CardBackgrounds.createPageBackground());
        overAllLayout.setOrientation(LinearLayout.VERTICAL);
        BKNScrollView scrollView = new BKNScrollView(context);
        // Top padding equals the status bar height plus the title bar dimension, so the first
        // title starts below both.
        scrollView.setPadding(0, UiConstants.statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height), 0, 0);
        scrollView.setVerticalScrollBarEnabled(false);
        // Zero height with weight 1 lets the scroll area take all height left after the fixed 42dp
        // button and its margins.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1);
        overAllLayout.addView(scrollView, layoutParams);
        // 底部
        pickButton = new BKNTextView(context);
        pickButton.setGravity(Gravity.CENTER);
        pickButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        pickButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        pickButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.buttonTextSize);
        pickButton.setText(ResourceUtil.getString(R.string.card_pick));
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_42));
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.pagePadding;
        layoutParams.topMargin = layoutParams.bottomMargin = UiConstants.verticalMargin;
        overAllLayout.addView(pickButton, layoutParams);
        // ScrollView
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Single vertical column holding, for each rarity in the fixed order UR, SSR, SR, R, a
        // title followed by its horizontally scrolling row.
        scrollView.addView(linearLayout, layoutParams);
        // UR
        linearLayout.addView(urTitle = createTitleView(ResourceUtil.getString(R.string.card_book_ur_title)));
        linearLayout.addView(urList = createHorizontalList());
        urList.addView(urRow = createRowLayout());
        // SSR
        linearLayout.addView(ssrTitle = createTitleView(ResourceUtil.getString(R.string.card_book_ssr_title)));
        linearLayout.addView(ssrList = createHorizontalList());
        ssrList.addView(ssrRow = createRowLayout());
        // SR
        linearLayout.addView(srTitle = createTitleView(ResourceUtil.getString(R.string.card_book_sr_title)));
        linearLayout.addView(srList = createHorizontalList());
        srList.addView(srRow = createRowLayout());
        // R
        linearLayout.addView(rTitle = createTitleView(ResourceUtil.getString(R.string.card_book_r_title)));
        linearLayout.addView(rList = createHorizontalList());
        rList.addView(rRow = createRowLayout());
        return overAllLayout;
    }

    private LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        // Row padding is pagePadding minus itemSpacing.
        layout.setPadding(padding, 0, padding, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    private BKNHorizontalScrollView createHorizontalList() {
        BKNHorizontalScrollView scrollView = new BKNHorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(layoutParams);
        return scrollView;
    }


    private BKNTextView createTitleView(String title) {
        BKNTextView view = new BKNTextView(getContext());
        view.setPadding(UiConstants.pagePadding, UiConstants.titleTopPadding, UiConstants.pagePadding, UiConstants.verticalMargin);
        view.getPaint().setFakeBoldText(true);
        view.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(title);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return view;
    }


    /**
     * Shows or hides one rarity section and binds its cards. A null or empty list hides the title,
     * the scroll container and the row, and returns early. Otherwise all three are shown again, so
     * a section hidden by an earlier update comes back when data arrives.
     */
    private void fillRow(LinearLayout row, BKNTextView title, BKNHorizontalScrollView rowScroll, ArrayList<CardBookItem> items) {
        if (items != null && items.size() > 0) {
            row.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            rowScroll.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            rowScroll.setVisibility(View.GONE);
            return;
        }
        int count = items.size();
        int childCount = row.getChildCount();
        // Loops over the larger of the item count and the child count. With 3 items and 5 existing
        // children, indices 0 to 2 are rebound and 3 to 4 are set GONE. With 5 items and 2
        // children, indices 2 to 4 get new CardBookViews appended.
        int max = Math.max(count, childCount);
        // Reuse existing child views, hiding the ones beyond the item count
        for (int i = 0; i < max; i++) {
            if (i >= count) {
                // Stops once past the last existing child, because there is nothing left to hide.
                if (row.getChildAt(i) == null) {
                    break;
                }
                row.getChildAt(i).setVisibility(View.GONE);
            } else {
                CardBookItem item = items.get(i);
                CardBookView view;
                if (row.getChildAt(i) == null || !(row.getChildAt(i) instanceof CardBookView)) {
                    view = new CardBookView(getContext());
                    row.addView(view);
                } else {
                    view = (CardBookView)row.getChildAt(i);
                    // A reused view may have been set GONE by a shorter earlier list, so it is
                    // made visible again before binding.
                    view.setVisibility(View.VISIBLE);
                }
                view.bindBook(item);
            }
        }
    }

    private void setupListeners() {
        // Pull-to-refresh path. When NetUtil reports the network invalid, it shows a toast and the
        // error state and skips loading, so no request is attempted.
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showError();
                return;
            }
            mPresenter.loadData();
        });
        // Opens whatever pickUrl the presenter holds at click time, not at setup time. The
        // listener class is meant to ignore rapid repeat taps.
        pickButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openUrl(mPresenter.pickUrl);
            }
        });
    }
    public void showError() {
        pageView.showError();
    }

    /**
     * Redraws the page from the presenter's current fields. It clears the empty state first, then
     * fills the four sections in display order.
     */
    public void updateViews() {
        pageView.setEmptyState(false);
        fillRow(urRow, urTitle, urList, mPresenter.urCards);
        fillRow(ssrRow, ssrTitle, ssrList, mPresenter.ssrCards);
        fillRow(srRow, srTitle, srList, mPresenter.srCards);
        fillRow(rRow, rTitle, rList, mPresenter.rCards);
        // The button is dimmed to 40% opacity when pickUrl is null or empty and is fully opaque
        // otherwise. Only the appearance changes here; the click listener is left as it is.
        pickButton.setAlpha(TextUtils.isEmpty(mPresenter.pickUrl) ? 0.4f : 1f);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // buildContentView runs first, as a constructor argument, so pickButton and the rows exist
        // before setupListeners and any later updateViews touch them.
        pageView = new BasePageView(getContext(), true,  true, buildContentView(),true, false);
        // The title string is formatted with the presenter's bookName, so the presenter must
        // already hold it when the view is created.
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.card_book_title, mPresenter.bookName));
        setupListeners();
        // Loads once after the listeners are in place. Later loads come from the refresh listener.
        mPresenter.loadData();
        return pageView;
    }

    @Override
    public String getPageName() {
        // Fixed name identifying this page to the base fragment.
        return "卡册";
    }

    @Override
    public boolean enableScrollRight() {
        // Returns false to turn off the base fragment's scroll-right behaviour for this page.
        return false;
    }
}
