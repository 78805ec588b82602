/*
 * Builds the page for the user's monthly tickets: the current count, the tickets gained, a
 * progress bar toward the month's obtainable total, and a list of suggested books that can be
 * swapped for another batch. onCreateView inflates the layout, binds the views, wires the
 * listeners and asks the presenter for both the ticket info and the book list. showTicketInfo and
 * showChangeBooks fill the views from that data, and showChangeBooks reuses the book views already
 * in the container so repeated swaps do not grow it. Taps on the record entries or on books go out
 * through CardNavigator.
 */
package com.dralaro.reader.user.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.widget.MonthTicketChangeBookView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import bean.ChangeBook;

import java.util.List;

import presenter.MonthTicketPresenter;

import network.TicketHelper;

import util.DrawableUtil;
import viewutil.RotateAnimUtil;
import util.TextStyleUtil;

import router.CardNavigator;
import app.permission.ToastUtil;

import statistics.StatisticsHelper;

import constants.UiConstants;

import app.login.LoginChecker;

public class MonthTicketFragment extends BaseFragment<MonthTicketPresenter> {

    public View rootView;
    public CommonCompositeView compositeView;
    public ViewGroup contentLayout;
    public TextView countText;
    public TextView incomeText;
    public TextView seekBarInfoText;
    public SeekBar seekBar;
    public ViewGroup changeLayout;
    public ViewGroup changeContainer;
    public ImageView changeIcon;

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.month_ticket_mine);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the layout root's own layout params are not applied; the
        // fragment container sizes the returned view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mine_month_ticket, null);
        compositeView = rootView.findViewById(R.id.composite_view);
        contentLayout = rootView.findViewById(R.id.layout_content);
        countText = rootView.findViewById(R.id.tv_mine_month_ticket_count);
        TextStyleUtil.setNumberTypeface(countText);
        incomeText = rootView.findViewById(R.id.tv_income_ticket_count);
        seekBarInfoText = rootView.findViewById(R.id.tv_seek_bar_info);
        seekBar = rootView.findViewById(R.id.seek_bar_month_ticker);
        changeLayout = rootView.findViewById(R.id.layout_change);
        changeContainer = rootView.findViewById(R.id.ll_container);
        changeIcon = rootView.findViewById(R.id.iv_change);
        ViewGroup monthTicketHome = rootView.findViewById(R.id.layout_month_ticket_home);
        monthTicketHome.setBackground(DrawableUtil.getDrawable(R.drawable.ic_bg_mine_month_ticker));
        // initListeners uses rootView, compositeView, seekBar and changeIcon, so it must follow
        // the lookups above.
        initListeners();
        loadData();
        return rootView;
    }

    private void loadData() {
        // Two separate requests; the swap button also reloads the book list on its own.
        mPresenter.loadTicketInfo();
        mPresenter.loadChangeBooks();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        rootView.findViewById(R.id.tv_month_ticket_question)
            .setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // The question entry only records a tracking event here.
                    StatisticsHelper.track("brinotro_get_month_ticket");
                }
            });

        rootView.findViewById(R.id.fl_month_ticket_gain_record)
            .setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // The gain-record entry passes 0 and the vote-record entry below passes 1 to
                    // the same record screen.
                    CardNavigator.openTicketRecord(0);
                }
            });

        rootView.findViewById(R.id.fl_month_ticket_vote_record)
            .setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    CardNavigator.openTicketRecord(1);
                }
            });

        rootView.findViewById(R.id.ll_change_a_change)
            .setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Offline taps stop here with a toast, before the icon spins or loading shows;
                    // otherwise the icon turns once over 600 ms while the list reloads.
                    if (NetUtil.isInvalid()) {
                        ToastUtil.showToast(R.string.common_net_error);
                        return;
                    }
                    RotateAnimUtil.rotate(changeIcon, 600L, 0.0F, 360.0F);
                    TicketHelper.getInstance().showLoading(true, "");
                    mPresenter.loadChangeBooks();
                }
            });

        compositeView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                // Retry does nothing while logged out, so the error view stays until the user logs
                // in.
                if (!LoginChecker.isLoggedIn()) {
                    return;
                }
                loadData();
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the bar only displays progress and
                // cannot be dragged.
                return true;
            }
        });
    }

    public void showChangeBooks(List<ChangeBook> books) {
        // A null or empty list hides both the header and the list container.
        if (books == null || books.size() == 0) {
            changeLayout.setVisibility(View.GONE);
            changeContainer.setVisibility(View.GONE);
            return;
        }
        changeLayout.setVisibility(View.VISIBLE);
        changeContainer.setVisibility(View.VISIBLE);
        int realChildCount = books.size();
        // The loop runs over whichever count is larger, books or existing children, so surplus
        // children get hidden and missing ones get created. For example, 3 books and 5 children
        // hide children 3 and 4, while 5 books and 3 children add two new views.
        int fixChildCount = Math.max(realChildCount, changeContainer.getChildCount());
        for (int i = 0; i < fixChildCount; i++) {
            View itemView = changeContainer.getChildAt(i);
            if (i >= realChildCount) {
                if (itemView == null) {
                    // Past the last book, once no children remain there is nothing left to hide.
                    return;
                }
                itemView.setVisibility(View.GONE);
            } else {
                if (itemView == null) {
                    itemView = new MonthTicketChangeBookView(getContext());
                    changeContainer.addView(itemView);
                }
                // Children of any other type are skipped and keep their previous state.
                if (itemView instanceof MonthTicketChangeBookView) {
                    ChangeBook book = books.get(i);
                    MonthTicketChangeBookView bookView = (MonthTicketChangeBookView) itemView;
                    bookView.bindData(book);
                    // Only the last book gets the rounded bottom background and bottom padding;
                    // the rest get a flat card colour and zero padding, so a view that was last
                    // before is reset when reused higher up.
                    if (i == realChildCount - 1) {
                        bookView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));
                        bookView.setPadding(0, 0, 0, UiConstants.cardBottomPadding);
                    } else {
                        bookView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
                        bookView.setPadding(0, 0, 0, 0);
                    }
                    // 作品
                    bookView.coverView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            CardNavigator.openBookDetail(book.bookId, 0, false, true);
                        }
                    });
                    bookView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                        @Override
                        public void onAvoidQuickClick(View v) {
                            CardNavigator.openBook(book.bookId, book.chapterId);
                        }
                    });
                }
            }
        }
    }

    /**
     * 显示月票信息
     */
    public void showTicketInfo(int addTicket, int currentTicket, int receivedTicket, int totalNums, int monthTicket, boolean isAll) {
        countText.setText(String.valueOf(currentTicket));
        incomeText.setText(String.valueOf(addTicket));
        // When every ticket has been received, the bar shows full, with max and progress both 1.
        if (isAll) {
            String textInfo = ResourceUtil.getString(R.string.month_ticket_get_all_ticket_desc);
            seekBarInfoText.setText(textInfo);
            seekBar.setMax(1);
            seekBar.setProgress(1);
        } else {
            // Otherwise the received count is wrapped in a coloured font tag, and the string
            // resource gets the fraction, the remaining count and monthTicket as format arguments;
            // 3 received of 10 gives "3/10" with the 3 coloured, 7 remaining, and a bar at 3 of
            // 10.
            String numHtmlText = "<font color=#FF784F>" + receivedTicket + "</font>/" + totalNums;
            String textInfo = ResourceUtil.getString(R.string.month_ticket_seek_bar_info, numHtmlText, totalNums - receivedTicket, monthTicket);
            seekBarInfoText.setText(Html.fromHtml(textInfo));
            seekBar.setMax(totalNums);
            seekBar.setProgress(receivedTicket);
        }
    }

    /* 统计 **************************************************************************************************************************************************** */
    @Override
    public String getPageName() {
        return "月票主页";
    }
}
