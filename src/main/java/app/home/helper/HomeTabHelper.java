/*
 * Helpers for navigating back to the home screen and querying or refreshing it, all based on the
 * activity returned by AbsAppHelper.getCurActivity(). clearToHome either clears the fragment stack
 * of an already-showing HomeActivity or launches HomeActivity with clear-top. The remaining
 * methods read the home activity's alive flag or the current tab icon, refresh the mine tab on the
 * top fragment, or forward to AppLeaveTimer.
 */
package app.home.helper;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import reader.persist.AppLeaveTimer;

import app.permission.ToastUtil;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.homeframe.model.MainTabConfig;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.homeframe.ui.fragment.MainTabFragment;

public class HomeTabHelper {

    /**
     * 返回首页
     */
    public static void backToHome() {
        clearToHome(false);
    }


    /**
     * When HomeActivity is on top, its fragment stack is cleared in place and update is passed
     * through. Otherwise HomeActivity is started with FLAG_ACTIVITY_CLEAR_TOP and a "clearTop"
     * extra so activities above an existing home instance are finished. If there is no current
     * activity at all, nothing happens.
     */
    public static void clearToHome(boolean update) {
        if (isOnHome()) {
            ((BaseActivity) AbsAppHelper.getCurActivity()).getFragmentManagerWrapper().clearTop(update);
        } else {
            if (null != AbsAppHelper.getCurActivity()) {
                Intent intent = new Intent(AbsAppHelper.getCurActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("clearTop", true);
                AbsAppHelper.getCurActivity().startActivity(intent);
            }
        }
    }

    /**
     * 获取当前首页tab图标
     *
     * @return 当前首页tab图标
     */
    public static Drawable getMainTabIcon() {
        return MainTabConfig.getCurrentTabIcon();
    }

    public static boolean isOnHome() {
        // instanceof is false for null, so having no current activity counts as not being on home.
        return AbsAppHelper.getCurActivity() instanceof HomeActivity;
    }

    /**
     * 判断当前首页Activity是否存活
     *
     * @return true/false
     */
    public static boolean isHomeFlagSet() {
        return HomeActivity.isAlive;
    }

    /**
     * 刷新首页
     */
    public static void refreshMainTab() {
        BaseFragment curFragment = ToastUtil.getTopFragment();
        // This is a no-op unless the top fragment is a MainTabFragment.
        if (curFragment instanceof MainTabFragment) {
            ((MainTabFragment) curFragment).refreshMineTab();
        }
    }

    public static void resumeHomeTasks() {
        AppLeaveTimer.onAppPaused();
    }

    public static void pauseHomeTasks() {
        AppLeaveTimer.onAppStopped();
    }
}
