/*
 * Builds the account-deletion screen entirely in code: a title bar with a back button, a
 * scrollable agreement text, and a delete button fixed below the scroll area. Tapping the delete
 * button opens phone verification through AppRouter. A result with request code 6 and RESULT_OK
 * supplies a phone number and code, and the user must accept a confirm dialog. The fragment then
 * calls the account-destroy endpoint with them. On success it clears cached account data, resets
 * the home tabs and opens the login page.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.home.helper.HomeTabHelper;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import net.ellazo.Param;
import app.permission.AppRouter;
import app.permission.ToastUtil;

/**
 * 注销账号界面
 */
public class UnRegisterFragment extends BaseFragment {
    /**
     * View fields are created in onCreateView; backButton and unregisterButton must exist before
     * initListeners attaches their handlers.
     */
    public LinearLayout rootLayout;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public TextView unregisterButton;
    /**
     * Shared scratch field, reassigned to a new params object before each child is styled, so
     * earlier children keep their own params.
     */
    public LinearLayout.LayoutParams layoutParams;
    public ImageView backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The hierarchy is built by hand; inflater and container are not used.
        rootLayout = new LinearLayout(getContext());
        // 基本样式初始化
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        // TitleBar
        RelativeLayout titleBar = new RelativeLayout(getContext());
        // Height is 48dp plus the status bar height; the back button and title each get a top
        // margin of the status bar height, so they sit in the 48dp band below it.
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_48) + AppConstants.STATUS_BAR_HEIGHT));
        rootLayout.addView(titleBar);
        // 返回按钮
        backButton = new BKNImageView(getContext());
        // A 52x48dp touch area with 16dp horizontal and 14dp vertical padding leaves a 20x20dp box
        // for the arrow (52-32, 48-28), which FIT_XY stretches the drawable to fill.
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_52), ResourceUtil.getDimen(R.dimen.dp_48));
        backLayoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        backButton.setLayoutParams(backLayoutParams);
        backButton.setPadding(ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_14), ResourceUtil.getDimen(R.dimen.dp_16), ResourceUtil.getDimen(R.dimen.dp_14));
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_arrow_left));
        titleBar.addView(backButton);
        // 标题
        TextView titleTextView = new TextView(getContext());
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_48));
        titleLayoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        // Centering uses the RelativeLayout parent, so the title stays centered on the screen
        // whatever the back button's width.
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTextView.setLayoutParams(titleLayoutParams);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(ResourceUtil.getString(R.string.unregister_account));
        titleTextView.setTextAppearance(getContext(), R.style.Text_Header3);
        titleBar.addView(titleTextView);

        // ScrollView
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(layoutParams);
        rootLayout.addView(scrollView);

        // ContentLayout
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so both text views go into contentLayout.
        scrollView.addView(contentLayout);
        // UnregisterTitleTextView
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_18);
        TextView unregisterTitleTextView = new TextView(getContext());
        unregisterTitleTextView.setLayoutParams(layoutParams);
        unregisterTitleTextView.setTextAppearance(getContext(), R.style.Text_Header3);
        unregisterTitleTextView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        unregisterTitleTextView.setText(ResourceUtil.getString(R.string.agreement_title));
        contentLayout.addView(unregisterTitleTextView);
        // UnregisterTextView
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        layoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        TextView unregisterTextView = new TextView(getContext());
        unregisterTextView.setLayoutParams(layoutParams);
        unregisterTextView.setTextAppearance(getContext(), R.style.Text_Normal3);
        unregisterTextView.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        unregisterTextView.setText(ResourceUtil.getString(R.string.agreement_content));
        contentLayout.addView(unregisterTextView);

        // UnregisterButton
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_40));
        layoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_7);
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_7);
        layoutParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        layoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        unregisterButton = new TextView(getContext());
        unregisterButton.setLayoutParams(layoutParams);
        unregisterButton.setGravity(Gravity.CENTER);
        unregisterButton.setText(ResourceUtil.getString(R.string.unregister));
        unregisterButton.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        // COMPLEX_UNIT_PX makes the dimension count as pixels instead of being scaled again as sp.
        unregisterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        unregisterButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius));
        rootLayout.addView(unregisterButton);
        // 初始化监听
        initListeners();

        // The root returned here becomes the fragment's view; the title bar, scroll view and
        // button are its three children, in that order.
        return rootLayout;
    }


    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Only request code 6 with RESULT_OK continues; phone and code are read from the result
        // Intent and captured for the dialog callback.
        super.onResultReceived(requestCode, resultCode, data);
        // 验证通过
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            String phone = data.getStringExtra("phone");
            String code = data.getStringExtra("code");
            // 确认注销弹窗
            ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.confirm_unregister), (buttonIndex, o) -> {
                // Only button index 11 sends the request; any other index closes the dialog and
                // leaves the account as it is.
                if (buttonIndex == 11) {
                    requestUnregister(phone, code);
                }
            }, null);
        }
    }

    /**
     * Both handlers use ClickUtil's OnAvoidQuickClickListener.
     */
    private void initListeners() {
        // backButton点击监听
        backButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        // unregisterButton点击监听
        unregisterButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 启动验证界面
                AppRouter.openVerifyPhone(3);
            }
        });
    }


    /**
     * Sends a signed request to accountDestroyUrl with the params "phone" and "pCode"; the failure
     * text goes to ToastCallback, and only onResult is overridden here.
     */
    private void requestUnregister(String phone, String pcode) {
        String failText = ResourceUtil.getString(R.string.unregister_fail);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.accountDestroyUrl, new ToastCallback<Object>(failText) {
            @Override
            public void onResult(Object data, boolean isFromCache) {
                // The base callback's handling runs first, then the success toast and the account
                // cleanup.
                super.onResult(data, isFromCache);
                ToastUtil.showToast(ResourceUtil.getString(R.string.unregister_success));
                // 清除账号数据
                VipUtil.clearCache();
                // Clears back to home and then opens login, in that order, after
                // VipUtil.clearCache has removed the cached account data.
                HomeTabHelper.clearToHome(true);
                // 启动登陆界面
                AppRouter.openLogin();
            }
        }, Param.ofType1("phone", phone), Param.ofType1("pCode", pcode)
        );
    }

    @Override
    public String getPageName() {
        // Fixed page name string.
        return "注销账号";
    }

}
