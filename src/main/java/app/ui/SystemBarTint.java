package app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dralaro.utils.BarUtil;

/**
 * Tint views behind translucent system bars: a view of the status bar's height at the top and one
 * of the navigation bar's height at the bottom of the window's decor view, shown while enabled.
 */
public class SystemBarTint {
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final View statusBarTintView;
    private final View navBarTintView;

    public SystemBarTint(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = createTintView(activity, decorView, BarUtil.getStatusBarHeight(), Gravity.TOP);
        navBarTintView = createTintView(activity, decorView, BarUtil.getNavBarHeight(), Gravity.BOTTOM);
    }

    private static View createTintView(Activity activity, ViewGroup decorView, int height, int gravity) {
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        view.setBackgroundColor(DEFAULT_TINT_COLOR);
        view.setVisibility(View.GONE);
        decorView.addView(view);
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
