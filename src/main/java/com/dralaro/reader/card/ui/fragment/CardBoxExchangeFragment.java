/*
 * Builds and runs a card exchange screen whose counts live in the CardBoxPresenter held in
 * mPresenter. createContentView lays out a scrolling page with an info box, a horizontal row of SR
 * cards, a row of R cards with a running total, and an exchange button pinned at the bottom.
 * bindEvents then wires pull-to-refresh and the button, so it must run after those views exist.
 * onResume zeroes the presenter's selection counters and asks it to load. showContent fills the
 * rows through bindCards, and updateSummary recomputes the labels and the button state from
 * srSelected, rSelected and ratio. Confirming the exchange packs the selected cards into JSON
 * strings and passes them, with the presenter's book and address fields, to CardNavigator.
 */
package com.dralaro.reader.card.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.CardBoxView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.titlebar.TitleBarItem;
import background.CardBackgrounds;
import model.CardBookItem;
import router.CardNavigator;
import app.permission.ToastUtil;
import constants.UiConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import presenter.CardBoxPresenter;

/**
 * Holds no selection state of its own. Every count it reads or writes (srSelected, rSelected,
 * their totals and maxima, and the card lists) sits on mPresenter, so views and logic stay in step
 * only through that shared object.
 */
public class CardBoxExchangeFragment extends BaseFragment<CardBoxPresenter> {
    public BasePageView pageView;
    /**
     * Holds one CardBoxView per SR card. refreshSelection assumes child i matches
     * mPresenter.srCards entry i.
     */
    public LinearLayout srCardContainer;
    /**
     * Same as srCardContainer but for the R cards in mPresenter.rCards, matched by index in
     * refreshSelection.
     */
    public LinearLayout rCardContainer;
    /**
     * A LinearLayout used as the button so it can hold both the label and notifyText side by side.
     * updateSummary switches it between alpha 0.4 disabled and alpha 1.0 enabled.
     */
    public LinearLayout exchangeButton;
    /**
     * Shows srSelected * ratio next to the R title. It is hidden, together with leftLabel and
     * unitLabel, whenever that product is not positive.
     */
    public BKNTextView totalCountText;
    public BKNTextView leftLabel;
    public BKNTextView unitLabel;
    public BKNTextView notifyText;
    public BKNTextView ratioText;
    public BKNTextView feeText;
    /**
     * Scratch layout params reused for each view as it is added during construction. createCardRow
     * and createHorizontalRow also overwrite it, so it never keeps a meaningful value after
     * createContentView.
     */
    public LinearLayout.LayoutParams layoutParams;
    /**
     * Set at the start of createContentView as the page margin minus the item margin. It must be
     * set before createCardRow runs, because both card rows read it for their side padding.
     */
    public int horizontalPadding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // createContentView runs first so that every view field exists before bindEvents attaches
        // listeners to exchangeButton and pageView.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.card_exchange));
        // Adds the right-hand title bar action, a text view whose click runs refreshSelection.
        // hideLoading and showContent later toggle the first right-side view, and this is the only
        // action the fragment adds.
        TitleBarItem right = new TitleBarItem<BKNTextView>() {
            @Override
            public BKNTextView createView() {
                BKNTextView tv = new BKNTextView(getContext());
                tv.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeBody);
                tv.setText(ResourceUtil.getString(R.string.bookshelf_left_all_chose));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(UiConstants.pageMarginHorizontal, 0, UiConstants.pageMarginHorizontal, 0);
                tv.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        refreshSelection();
                    }
                });
                return tv;
            }
        };
        pageView.getTitleBar().addAction(right);

        // Must come after createContentView has run inside the BasePageView constructor call;
        // otherwise exchangeButton would still be null here.
        bindEvents();

        return pageView;
    }

    /**
     * Selects the maximum allowed count of each rarity by spreading it greedily across the cards
     * in list order. Each card takes as many as it owns until the remainder runs out, and the rest
     * are reset. For example, srMax 5 with owned counts 2, 4 and 1 fills the first card (remainder
     * 3), sets the second to 3 (remainder 0) and resets the third.
     */
    private void refreshSelection() {
        mPresenter.srSelected = mPresenter.srMax;
        mPresenter.rSelected = mPresenter.rMax;
        // The remainder starts at the newly set srSelected and drops by each fully filled card's
        // ownedCount. It only works while child views and srCards share the same index order.
        int srRemainder = mPresenter.srSelected;
        if (srCardContainer != null){
            int len = srCardContainer.getChildCount();
            if (len > 0) {
                for (int i = 0; i<len; i++) {
                    // Children that are not CardBoxView are skipped, and the index still advances,
                    // so the card list lookup stays aligned with the child position.
                    if (srCardContainer.getChildAt(i) != null && srCardContainer.getChildAt(i) instanceof CardBoxView) {
                        CardBoxView view = (CardBoxView) srCardContainer.getChildAt(i);
                        if (srRemainder > 0) {
                            if (mPresenter.srCards.get(i).ownedCount <= srRemainder) {
                                view.fillToMax();
                                srRemainder -= mPresenter.srCards.get(i).ownedCount;
                            } else {
                                view.setCount(srRemainder);
                                srRemainder = 0;
                            }
                        } else {
                            view.reset();
                        }
                    }
                }
            }
        }
         // The R row repeats the SR distribution with its own remainder, starting from rMax.
         int rRemainder = mPresenter.rSelected;
        if (rCardContainer != null){
            int len = rCardContainer.getChildCount();
            if (len > 0) {
                for (int i = 0; i<len; i++) {
                    if (rCardContainer.getChildAt(i) != null && rCardContainer.getChildAt(i) instanceof CardBoxView) {
                        CardBoxView view = (CardBoxView) rCardContainer.getChildAt(i);
                        if (rRemainder > 0) {
                            if (mPresenter.rCards.get(i).ownedCount <= rRemainder) {
                                view.fillToMax();
                                rRemainder -= mPresenter.rCards.get(i).ownedCount;
                            } else {
                                view.setCount(rRemainder);
                                rRemainder = 0;
                            }
                        } else {
                            view.reset();
                        }
                    }
                }
            }
        }
        // Refreshes the total, the notify text and the button enablement for the new srSelected
        // and rSelected values.
        updateSummary();
    }

    @Override
    public String getPageName() {
        return "奖品兑换";
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public void onResume() {
        // Every time the page comes back, the selected, total and max counters are cleared before
        // loading again. ratio and the card lists are left as they are until the load replaces
        // them.
        super.onResume();
        mPresenter.srSelected = 0;
        mPresenter.rSelected = 0;
        mPresenter.srTotal = 0;
        mPresenter.rTotal = 0;
        mPresenter.srMax = 0;
        mPresenter.rMax = 0;
        // Runs before loadData so the summary labels hide and the button goes to its disabled
        // state while the new data is loading.
        updateSummary();
        mPresenter.loadData();
    }

    private View createContentView() {
        // Computed first because createCardRow, called further down, pads each card row with this
        // value.
        horizontalPadding = UiConstants.pageMarginHorizontal - UiConstants.itemMargin;
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        LinearLayout root = new LinearLayout(getContext());
        root.setBackground(CardBackgrounds.createPageBackground());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new BKNScrollView(getContext());
        // The top padding equals the status bar plus the title bar height, so the first content
        // row starts below both.
        scrollView.setPadding(0, UiConstants.statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height), 0, 0);
        scrollView.setVerticalScrollBarEnabled(false);
        // Zero height with weight 1 lets the scroll view take all the space left over after the
        // exchange button, which keeps the button at the bottom.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        root.addView(scrollView, layoutParams);
        exchangeButton = new LinearLayout(getContext());
        exchangeButton.setGravity(Gravity.CENTER);
        // Starts at alpha 0.4, the same look updateSummary gives the disabled state. onResume then
        // calls updateSummary, which also sets the enabled flag.
        exchangeButton.setAlpha(0.4f);
        exchangeButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        exchangeButton.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_42));
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.pageMarginHorizontal;
        layoutParams.topMargin = UiConstants.marginMedium;
        layoutParams.bottomMargin = UiConstants.marginSmall;
        root.addView(exchangeButton, layoutParams);
        BKNTextView exchangeText = new BKNTextView(getContext());
        exchangeText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        exchangeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeButton);
        exchangeText.setText(ResourceUtil.getString(R.string.card_order_btn_exchange));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        exchangeButton.addView(exchangeText, layoutParams);
        // Part of the button, next to its label, showing the srSelected count. It starts hidden
        // with a count of 0, and updateSummary shows it once srSelected is not zero.
        notifyText = new BKNTextView(getContext());
        notifyText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        notifyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeHint);
        notifyText.setText(ResourceUtil.getString(R.string.card_box_button_notify, 0));
        notifyText.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.marginMedium;
        exchangeButton.addView(notifyText, layoutParams);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content, layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout choiceBox = new LinearLayout(getContext());
        choiceBox.setOrientation(LinearLayout.VERTICAL);
        choiceBox.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.marginMedium;
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.pageMarginHorizontal;
        content.addView(choiceBox, layoutParams);
        BKNTextView choiceText = new BKNTextView(getContext());
        choiceText.setPadding(UiConstants.marginMedium, 0, UiConstants.marginMedium, 0);
        choiceText.setTextColor(textColor);
        choiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeBody);
        choiceText.setText(ResourceUtil.getString(R.string.card_box_choice));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.marginMedium;
        choiceBox.addView(choiceText, layoutParams);
        // Left empty here; showContent fills it from mPresenter.ratio once data arrives.
        ratioText = new BKNTextView(getContext());
        ratioText.setPadding(UiConstants.marginMedium, 0, UiConstants.marginMedium, 0);
        ratioText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        ratioText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeCaption);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.marginSmall;
        layoutParams.bottomMargin = UiConstants.marginMedium;
        choiceBox.addView(ratioText, layoutParams);
        // Shown or hidden by showContent depending on whether mPresenter.fee is zero.
        feeText = new BKNTextView(getContext());
        feeText.setPadding(UiConstants.marginMedium, 0, UiConstants.marginMedium, 0);
        feeText.getPaint().setFakeBoldText(true);
        feeText.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        feeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeTitle);
        feeText.setText(ResourceUtil.getString(R.string.card_box_fee));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.marginSmall;
        layoutParams.bottomMargin = UiConstants.marginMedium;
        choiceBox.addView(feeText, layoutParams);
        BKNTextView srText = new BKNTextView(getContext());
        srText.setPadding(UiConstants.pageMarginHorizontal, 0, 0, 0);
        srText.getPaint().setFakeBoldText(true);
        srText.setTextColor(textColor);
        srText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeTitle);
        srText.setText(ResourceUtil.getString(R.string.card_book_sr_title));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.marginLarge;
        content.addView(srText, layoutParams);
        // The SR cards sit in a horizontally scrolling row, so any number of cards fits on one
        // line.
        BKNHorizontalScrollView horizontalScrollView = createHorizontalRow();
        content.addView(horizontalScrollView);
        srCardContainer = createCardRow();
        horizontalScrollView.addView(srCardContainer);
        LinearLayout rTitleRow = new LinearLayout(getContext());
        rTitleRow.setGravity(Gravity.CENTER_VERTICAL);
        rTitleRow.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiConstants.marginMedium;
        content.addView(rTitleRow, layoutParams);
        BKNTextView rText = new BKNTextView(getContext());
        rText.setPadding(UiConstants.pageMarginHorizontal, 0, UiConstants.marginTiny, 0);
        rText.getPaint().setFakeBoldText(true);
        rText.setTextColor(textColor);
        rText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeTitle);
        rText.setText(ResourceUtil.getString(R.string.card_book_r_title));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rTitleRow.addView(rText, layoutParams);
        // leftLabel, totalCountText and unitLabel together read as one phrase after the R title.
        // All three start hidden and updateSummary toggles them together.
        leftLabel = new BKNTextView(getContext());
        leftLabel.setTextColor(textColor);
        leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeSmall);
        leftLabel.setText(ResourceUtil.getString(R.string.card_box_left));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftLabel.setVisibility(View.GONE);
        rTitleRow.addView(leftLabel, layoutParams);
        totalCountText = new BKNTextView(getContext());
        totalCountText.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        totalCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeSmall);
        totalCountText.setText("0");
        totalCountText.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rTitleRow.addView(totalCountText, layoutParams);
        unitLabel = new BKNTextView(getContext());
        unitLabel.setTextColor(textColor);
        unitLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeSmall);
        unitLabel.setText(ResourceUtil.getString(R.string.month_ticket_unit));
        unitLabel.setVisibility(View.GONE);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rTitleRow.addView(unitLabel, layoutParams);
        // Reuses the local variable for a second, separate scroll row that holds the R cards.
        horizontalScrollView = createHorizontalRow();
        content.addView(horizontalScrollView);
        rCardContainer = createCardRow();
        horizontalScrollView.addView(rCardContainer);

        return root;
    }

    /**
     * Builds an empty horizontal card row padded by horizontalPadding on both sides. bindCards
     * fills it later.
     */
    private LinearLayout createCardRow() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    private BKNHorizontalScrollView createHorizontalRow() {
        BKNHorizontalScrollView horizontalScrollView = new BKNHorizontalScrollView(getContext());
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setLayoutParams(layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return horizontalScrollView;
    }

    /**
     * Reuses existing child views where possible: it walks max(list size, child count) slots. It
     * resets and rebinds children that match list entries, appends new CardBoxViews for extra
     * entries, and hides leftover children. For example, 3 items over 5 children rebinds children
     * 0 to 2 and hides 3 and 4, while 5 items over 2 children rebinds 0 and 1 and appends three
     * new views. A null or empty list hides the whole row.
     */
    private void bindCards(LinearLayout cardContainer, ArrayList<CardBookItem> mList) {
        CardBoxView cardView;
        if (mList != null && mList.size() > 0) {
            cardContainer.setVisibility(View.VISIBLE);
            int len = mList.size();
            int slotCount = Math.max(len, cardContainer.getChildCount());
            for (int i = 0; i < slotCount; i++) {
                if (i >= len) {
                    // Past the end of the list, a missing child means there is nothing more to
                    // hide, so the loop stops.
                    if (cardContainer.getChildAt(i) == null) {
                        break;
                    }
                    cardContainer.getChildAt(i).setVisibility(View.GONE);
                } else {
                    CardBookItem item = mList.get(i);
                    // When a new view is appended it lands at index i only if the row held exactly
                    // i children. That holds while the existing children are all CardBoxViews.
                    if (cardContainer.getChildAt(i) == null || !(cardContainer.getChildAt(i) instanceof CardBoxView)) {
                        cardView = new CardBoxView(getContext());
                        cardContainer.addView(cardView);
                    } else {
                        cardView = (CardBoxView) cardContainer.getChildAt(i);
                        cardView.setVisibility(View.VISIBLE);
                        // reset clears whatever count the reused view showed before setData binds
                        // the new item and the presenter.
                        cardView.reset();
                    }
                    cardView.setData(item, mPresenter);
                }
            }
        } else {
            cardContainer.setVisibility(View.GONE);
        }
    }

    private void bindEvents() {
        // On refresh with no valid network, a toast is shown and hideLoading switches the page to
        // its error state instead of loading.
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                hideLoading();
            } else {
                mPresenter.loadData();
            }
        });
        exchangeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.card_exchange_confirm),
                        ResourceUtil.getString(R.string.btn_cancel),
                        ResourceUtil.getString(R.string.card_order_btn_exchange), (which, data) -> {
                            if (which == ToastUtil.RESULT_CONFIRM) {
                                // cardIdMap maps card id to selected count. A repeated id keeps
                                // only the last count put. cardNameList holds display lines like
                                // "Name (SR) *2", using SR for rarity 3 and R otherwise.
                                JSONObject cardIdMap = new JSONObject();
                                JSONArray cardNameList = new JSONArray();
                                // Each list is null-checked before looping. A JSONException on one
                                // card is printed and that card is skipped, so the remaining cards
                                // are still collected.
                                if(mPresenter.srCards != null) {
                                    for(int k = 0; k < mPresenter.srCards.size(); ++k) {
                                        try {
                                            CardBookItem item = mPresenter.srCards.get(k);
                                            if (item.selectedCount > 0) {
                                                cardIdMap.put(item.id, item.selectedCount);
                                                cardNameList.put(item.name + " (" + (item.rarity == 3 ? "SR) *" : "R) *") + item.selectedCount);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (mPresenter.rCards != null) {
                                    for(int k = 0; k < mPresenter.rCards.size(); ++k) {
                                        try {
                                            CardBookItem item = mPresenter.rCards.get(k);
                                            if (item.selectedCount > 0) {
                                                cardIdMap.put(item.id, item.selectedCount);
                                                cardNameList.put(item.name + " (" + (item.rarity == 3 ? "SR) *" : "R) *") + item.selectedCount);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Opens the order page with both JSON strings serialized. The box
                                // label is boxName followed by "*" and srSelected, for example
                                // "Box*3" when 3 SR cards are chosen. Fee and the receiver address
                                // fields come straight from the presenter.
                                CardNavigator.openExchangeOrder(mPresenter.bookId, mPresenter.bookName,
                                        cardNameList.toString(), cardIdMap.toString(), mPresenter.fee,
                                        mPresenter.boxName + "*" + mPresenter.srSelected, mPresenter.receiverName, mPresenter.receiverPhone, mPresenter.province, mPresenter.city,
                                        mPresenter.district, mPresenter.street, mPresenter.detailAddress, mPresenter.postcode);
                            }
                        });
            }
        });
    }

    /**
     * Hides the first right-side title bar view and shows the page error state. It is called from
     * the refresh listener when the network is invalid.
     */
    public void hideLoading() {
        ArrayList<View> visibleViews = pageView.getTitleBar().getRightViews();
        if (visibleViews != null && visibleViews.size() > 0) {
            visibleViews.get(0).setVisibility(View.GONE);
        }
        pageView.showError();
    }

    /**
     * Shows the title bar action again, clears the empty state and rebinds both card rows from the
     * presenter's current lists. It also fills the ratio text and hides the fee line when fee is
     * 0.
     */
    public void showContent() {
        ArrayList<View> visibleViews = pageView.getTitleBar().getRightViews();
        if (visibleViews != null && visibleViews.size() > 0) {
            visibleViews.get(0).setVisibility(View.VISIBLE);
        }
        pageView.setEmptyState(false);

        bindCards(srCardContainer, mPresenter.srCards);
        bindCards(rCardContainer, mPresenter.rCards);

        ratioText.setText(ResourceUtil.getString(R.string.card_box_ratio, mPresenter.ratio));

        int fee = mPresenter.fee;
        feeText.setVisibility(fee == 0 ? View.GONE: View.VISIBLE);
    }

    /**
     * Derives every summary view from srSelected, rSelected and ratio. With ratio 2 and srSelected
     * 3, the total shows 6 and the button enables only when rSelected is exactly 6.
     */
    public void updateSummary() {
        // When the product is zero or negative, for example before data loads or with nothing
        // selected, the total, its label and its unit are all hidden.
        if (mPresenter.srSelected * mPresenter.ratio > 0) {
            totalCountText.setText(String.valueOf(mPresenter.srSelected * mPresenter.ratio));
            leftLabel.setVisibility(View.VISIBLE);
            totalCountText.setVisibility(View.VISIBLE);
            unitLabel.setVisibility(View.VISIBLE);
        } else {
            leftLabel.setVisibility(View.GONE);
            totalCountText.setVisibility(View.GONE);
            unitLabel.setVisibility(View.GONE);
        }
        if (mPresenter.srSelected == 0) {
            notifyText.setVisibility(View.GONE);
        } else {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(ResourceUtil.getString(R.string.card_box_button_notify, mPresenter.srSelected));
        }
        // Requires an exact match, so choosing more or fewer R cards than srSelected * ratio keeps
        // the button disabled. srSelected must also be non-zero, which keeps an empty selection
        // with ratio 0 from enabling it.
        if (mPresenter.srSelected * mPresenter.ratio == mPresenter.rSelected && mPresenter.srSelected !=0) {
            exchangeButton.setAlpha(1.0f);
            exchangeButton.setEnabled(true);
        } else {
            exchangeButton.setAlpha(0.4f);
            exchangeButton.setEnabled(false);
        }
    }
}
