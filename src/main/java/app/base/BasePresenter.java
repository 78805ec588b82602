package app.base;

import com.dralaro.framework.mvp.IView;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.utils.Util;

import app.theme.ThemeManager;
import app.theme.ThemeStyle;

/**
 * A page presenter whose page is skinned (themed): loadTheme loads the theme config of the page
 * modules (getThemeModules) into getThemeDir, and the holders read their style with
 * getThemeStyle(module). onThemeLoaded is called once the theme is loaded, or after
 * getThemeTimeout ms at the latest; onThemeChanged when its colours change afterwards.
 */
public abstract class BasePresenter<V extends IView> extends FragmentPresenter<V> implements ThemeManager.RefreshListener {

    public ThemeManager themeManager;
    public boolean themeNotified;
    private Runnable themeTimeoutTask;

    /** Names of the page modules the theme config has styles for. */
    public String[] getThemeModules() {
        return new String[0];
    }

    /** Directory the theme files of this page are kept in. */
    public abstract String getThemeDir();

    /** Longest wait for the theme before the page shows without it, in ms. */
    public int getThemeTimeout() {
        return 1000;
    }

    public void onThemeLoaded() {
    }

    public void onThemeChanged() {
    }

    /**
     * Loads the theme given by configUrl (colours from colorModule) for this page.
     */
    public void loadTheme(String configUrl, String colorModule) {
        if (themeManager != null) {
            themeManager.release();
        }
        themeNotified = false;
        themeManager = new ThemeManager(this);
        themeManager.load(colorModule, configUrl, getThemeDir(), getThemeModules());
        themeTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (themeTimeoutTask != this) {
                    return;
                }
                themeTimeoutTask = null;
                notifyThemeLoaded();
            }
        };
        Util.runOnUiThreadDelayed(themeTimeoutTask, getThemeTimeout());
    }

    public void notifyThemeLoaded() {
        if (themeNotified) {
            return;
        }
        themeNotified = true;
        onThemeLoaded();
    }

    @Override
    public void onLoaded() {
        notifyThemeLoaded();
    }

    @Override
    public void onRefresh() {
        onThemeChanged();
    }

    /** Style of one page module; the common style (or the base style) fills what it lacks. */
    public ThemeStyle getThemeStyle(String module) {
        if (themeManager == null) {
            themeManager = new ThemeManager(this);
        }
        return themeManager.getPageConfig(module);
    }

    /** The page's common style. */
    public ThemeStyle getConfig() {
        if (themeManager == null) {
            themeManager = new ThemeManager(this);
        }
        return themeManager.getCommonConfig();
    }

    public void releaseTheme() {
        themeTimeoutTask = null;
        if (themeManager != null) {
            themeManager.release();
        }
    }
}
