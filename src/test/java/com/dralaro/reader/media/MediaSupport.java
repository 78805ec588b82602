package com.dralaro.reader.media;

import android.app.Activity;
import android.view.View;

import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.robolectric.Robolectric;

import java.util.List;

import account.VipUtil;
import app.login.LoginChecker;
import app.privacy.PrivacyDialog;
import app.startup.AppInitializer;

/** What the media tests share: the app agreed and logged in (guest) with HomeActivity on top. */
final class MediaSupport {
    private MediaSupport() {
    }

    static HomeActivity home() {
        PrivacyDialog.finish(true);
        AppInitializer.startAppLight();
        if (!VipUtil.isVerified()) {
            LoginChecker.guestLogin(null);
            AppTestSupport.idleUntil(VipUtil::isVerified, 8000);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestSupport.settle(800);
        return home;
    }

    static AbsBaseFragment top(Activity activity) {
        return ((AbsBaseActivity) activity).getFragmentManagerWrapper().getTopFragment();
    }

    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View v) {
        return AppTestSupport.texts(v);
    }
}
