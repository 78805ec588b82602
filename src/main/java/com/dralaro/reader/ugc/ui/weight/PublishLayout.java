/*
 * Assembles the full-screen publish page in code on a FrameLayout: a title bar at the top, a
 * ScrollView holding PublishContentLayout, and a PublishBottomLayout at the bottom. Children are
 * added in that order, so later ones draw over earlier ones where they overlap. A second bottom
 * bar, floatingBottomLayout, is built with an opaque background but not added here. Its two
 * buttons forward taps to the attached bar's buttons, so only bottomLayout's click listeners need
 * to be set.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.ui.StatusBarHelper;

/**
 * 发布书评的界面
 */
public class PublishLayout extends FrameLayout {
    public PublishContentLayout contentLayout;
    public PublishBottomLayout bottomLayout;
    public TitleBar titleBar;
    public PublishBottomLayout floatingBottomLayout;
    public ScrollView scrollView;

    public PublishLayout(@NonNull Context context) {
        super(context);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        initViews();
    }

    private void initViews() {
        // The title bar is added before the scroll view, and the bottom bar last, so the bottom
        // bar draws on top of the content.
        initTitleBar();
        initContentLayout();
        initBottomLayouts();
    }

    private void initBottomLayouts() {
        bottomLayout = new PublishBottomLayout(getContext());
        this.addView(bottomLayout);

        floatingBottomLayout = new PublishBottomLayout(getContext());
        floatingBottomLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        // performClick runs whatever listener bottomLayout's button has when tapped, so later
        // changes to those listeners apply to both bars.
        floatingBottomLayout.bookButton.setOnClickListener((view) -> bottomLayout.bookButton.performClick());
        floatingBottomLayout.pictureButton.setOnClickListener((view) -> bottomLayout.pictureButton.performClick());
    }

    private void initContentLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The top margin keeps the content below the status bar and title bar. The bottom margin
        // leaves a title-bar-height band free for the bottom bar.
        lp.setMargins(0, StatusBarHelper.getTitleBarHeight(), 0, AppConstants.TITLE_BAR_HEIGHT);

        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);

        contentLayout = new PublishContentLayout(getContext());
        scrollView.addView(contentLayout);

        this.addView(scrollView, lp);
    }

    private void initTitleBar() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.TITLE_BAR_HEIGHT);

        titleBar = new TitleBar(getContext());
        // A fixed id lets other code find this title bar with findViewById.
        titleBar.setId(R.id.id_common_titlebar);
        titleBar.setStatusBarFit(true);

        this.addView(titleBar, lp);
    }
}
