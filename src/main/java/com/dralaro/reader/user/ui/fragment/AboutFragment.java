package com.dralaro.reader.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.sdk.AppInfo;
import app.ui.DateHelper;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.view.MenuWithIcon;
import com.dralaro.reader.widget.widget.ShadowCardView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root element are
        // not applied. The result is cast to ViewGroup on the next line, so the layout root must
        // be one.
        View view = inflater.inflate(R.layout.fragment_about, null);
        initMenus((ViewGroup) view);
        return view;
    }

    private void initMenus(ViewGroup rootView) {
        // 阴影
        ShadowCardView shadowCardView = rootView.findViewById(R.id.about_shadow_card);
        shadowCardView.setShadowStyle(true, AppConstants.DP_24);

        // 版本号，长按显示内部版本号
        TextView version = rootView.findViewById(R.id.about_app_version);
        // The version number is a fixed literal and is not read from the package, so it has to be
        // changed here whenever the version changes.
        version.setText(ResourceUtil.getString(R.string.about_app_version, "0.10.6",
                AppInfo.getChannel()));
        version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.inside_version_number) + AppInfo.getAppId());
                // Returning true consumes the long press, so it is not also treated as an ordinary
                // click.
                return true;
            }
        });

        // 菜单
        ViewGroup scrollLayout = rootView.findViewById(R.id.about_app_scroll_layout);
        Context context = scrollLayout.getContext();

        // Rows appear in the order they are added, and the two boolean flags differ between the
        // first, middle and last rows. A new row must therefore take over the flags that fit its
        // position.
        FrameLayout userAgreement = new MenuWithIcon(context, ResourceUtil.getString(R.string.about_user_agreement), true, false);
        scrollLayout.addView(userAgreement);
        userAgreement.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserAgreement();
            }
        });

        FrameLayout privacyAgreement = new MenuWithIcon(context, ResourceUtil.getString(R.string.about_privacy_agreement), false, false);
        scrollLayout.addView(privacyAgreement);
        privacyAgreement.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openPrivacyPolicy();
            }
        });

        FrameLayout report = new MenuWithIcon(context, ResourceUtil.getString(R.string.problem_feedback), false, true);
        scrollLayout.addView(report);
        report.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openReport(3, null);
            }
        });

        // 版权
        TextView copyright = rootView.findViewById(R.id.about_copyright);
        // Math.max keeps the year at least 2022, so a device clock that reports an earlier year
        // still shows 2022.
        copyright.setText(ResourceUtil.getString(R.string.about_copyright,
                Math.max(DateHelper.getCurrentYear(), 2022)));
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.about_title);
    }

    @Override
    public String getPageName() {
        // A fixed literal, unlike getTitle, which reads a string resource.
        return "关于";
    }

}
