/*
 * Privacy settings screen with two switches, one for hiding the user's home page and one for
 * personalized push, stacked in a vertical LinearLayout inside a refreshable BasePageView.
 * Settings load from the presenter when the view is created and again on pull-to-refresh.
 * applySwitchStates sets both switches, and refreshPage shows the error state. A tap never toggles
 * a switch locally; it hands the switch and its key to presenter.updateSwitch.
 */
package com.dralaro.reader.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.beizi.fusion.BeiZis;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.view.MenuWithSwitch;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import account.VipUtil;

import app.user.presenter.PrivacySetPresenter;

/**
 * 类描述：隐私设置
 */

public class PrivacySetFragment extends BaseFragment<PrivacySetPresenter> {

    public BasePageView pageView;
    public MenuWithSwitch hideUserPageSwitch;
    public MenuWithSwitch personalPushSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Horizontal page padding on both sides, a small top padding and none at the bottom.
        layout.setPadding(AppConstants.PADDING_HOR, AppConstants.DP_8, AppConstants.PADDING_HOR, 0);

        this.hideUserPageSwitch = new MenuWithSwitch(context, ResourceUtil.getString(R.string.hide_user_home_page), true, false);
        this.hideUserPageSwitch.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                // The key string names the setting the presenter changes, so it must stay in step
                // with the presenter.
                mPresenter.updateSwitch(hideUserPageSwitch, "USER_PAGE_SWITCH");
            }
        });
        layout.addView(this.hideUserPageSwitch);

        this.personalPushSwitch = new MenuWithSwitch(context, ResourceUtil.getString(R.string.setting_personal_push_switch_title), false, true);
        this.personalPushSwitch.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                // Same pattern as above, with the push switch and its own key.
                mPresenter.updateSwitch(personalPushSwitch, "USER_PUSH_SWITCH");
            }
        });
        layout.addView(this.personalPushSwitch);

        // BasePageView wraps the layout to provide the refresh gesture and the empty and error
        // states used below.
        pageView = new BasePageView(getContext(), layout, false);
        pageView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        pageView.setRefreshListener(new BasePageView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mPresenter.loadPrivacySettings();
            }
        });

        // Initial load; pull-to-refresh repeats the same call.
        mPresenter.loadPrivacySettings();
        return pageView;
    }

    public void refreshPage() {
        // Only shows the BasePageView error state; the switches keep their current values.
        pageView.showError();
    }

    public void applySwitchStates(boolean hideUserPage, boolean personalPush) {
        // Clears the empty state so the switches are visible once values arrive.
        pageView.setEmptyState(false);
        hideUserPageSwitch.setChecked(hideUserPage);
        personalPushSwitch.setChecked(personalPush);
        // The push value also feeds the stored setting in VipUtil and
        // BeiZis.setSupportPersonalized, so one flag drives both.
        VipUtil.setPersonalAdEnabled(personalPush);
        BeiZis.setSupportPersonalized(personalPush);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.setup_privacy);
    }

    @Override
    public String getPageName() {
        return "隐私设置";
    }
}
