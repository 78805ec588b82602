/*
 * Full-screen activity that hosts one ReadingFragment in a frame layout and gives it the launch
 * intent's extras as arguments. It reports reading state by querying the fragment's ReadEngine. A
 * static instance field tracks the newest reader: when a new one finishes its enter animation, it
 * closes the previous one without animation and takes its place. Saved brightness is applied on
 * create, and on stop the fragment may sync reading progress.
 */
package com.dralaro.reader.read.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dralaro.framework.ui.widget.WrapNoSaveStateFrameLayout;
import com.dralaro.reader.app.ui.activity.AbsFullscreenActivity;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.prefs.ConfigKeys;

import app.ui.WindowUtil;

import reader.ad.ReadConfig;

import reader.ReadEngine;

import app.home.helper.HomeTabHelper;

import app.permission.ToastUtil;

public class ReadingActivity extends AbsFullscreenActivity {
    /**
     * 静态实例
     */
    public static  ReadingActivity instance = null;
    /**
     * Created in onCreate; getNavBarAdaptViews and onLayoutAdapted use it without a null check, so
     * they rely on onCreate having run.
     */
    public ReadingFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WrapNoSaveStateFrameLayout rootView = new WrapNoSaveStateFrameLayout(this);
        setContentView(rootView);
        fragment = new ReadingFragment();
        // The extras are handed on as they are, so the fragment sees null arguments if the intent
        // carried none.
        fragment.setArguments(getIntent().getExtras());
        getFragmentManagerWrapper().startFragment(fragment, rootView);

        // 应用设置中保存的亮度
        applyBrightnessFromSettings();
        WindowUtil.setupWindow(getWindow());
    }

    /**
     * When brightness follows the system, the window attribute is left untouched.
     */
    private void applyBrightnessFromSettings() {
        // 如果不是系统亮度，则应用设置中的亮度值
        if (!ReadConfig.isBrightnessWithSystem()) {
            setScreenBrightness(ReadConfig.getBrightnessValue());
        }
    }

    @Override
    public ArrayList<View> getNavBarAdaptViews() {
        return fragment.getMenuViews();
    }

    @Override
    public void onLayoutAdapted(View navBarView) {
        fragment.adjustCataloguePadding();
    }

    @Override
    public void onDestroy() {
        if (instance == this){
            instance = null;
        }
        // Written as 0 on every destroy, even when this activity was never the tracked instance.
        ConfigKeys.hostPrefs.putInt("READING_BOOK_ID_LEAVING_APP", 0);
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Example: reader A is the instance and reader B opens; when B's animation ends, A is
        // finished without animation and instance becomes B. A's later onDestroy sees that
        // instance is not A, so it leaves B in place.
        if (instance != this){
            if (instance != null){
                instance.finishWithoutAnimation();
            }
            instance = this;
        }
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean shouldAdaptLayout() {
        return true;
    }

    /**
     * Returns an empty string when there is no fragment or engine, or the book is not open or is
     * empty. The cover chapter maps to the head-page string resource; any other chapter maps to
     * its title.
     */
    public String getReadPosition(){
        if (fragment == null){
            return "";
        } else {
            ReadEngine engine = fragment.readEngine;
            if (engine==null || !engine.isBookOpened() || engine.isBookEmpty()){
                return "";
            }
            int chapterId = engine.getCurrentChapterId();
            return chapterId==ReadEngine.COVER_CHAPTER_ID ?  ResourceUtil.getString(R.string.read_position_head_page) : engine.getChapterTitle(chapterId);
        }
    }

    /**
     * Returns 0 for an empty book, unlike getPageIndex, which skips the emptiness check.
     */
    public int getVisiblePageIndex(){
        if (fragment == null){
            return 0;
        } else {
            ReadEngine engine = fragment.readEngine;
            if (engine==null || !engine.isBookOpened() || engine.isBookEmpty()){
                return 0;
            }
            return engine.getPageIndex();
        }
    }
    public int getPageIndex(){
        if (fragment == null){
            return 0;
        } else {
            ReadEngine engine = fragment.readEngine;
            if (engine==null || !engine.isBookOpened()){
                return 0;
            }
            return engine.getPageIndex();
        }
    }
    /**
     * Affects only this window's brightness, not the system setting.
     */
    public void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    public boolean isPageLoaded() {
        if (fragment!=null){
            return fragment.isAfterOpenTime();
        }
        return false;
    }

    public boolean isBookEmpty() {
        if (fragment!=null){
            ReadEngine engine = fragment.readEngine;
            return engine != null && engine.isBookEmpty();
        }
        return false;
    }

    /**
     * The transition is chosen after super.finish(): it slides out to the right only when the home
     * flag is set, and otherwise there is no animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (!HomeTabHelper.isHomeFlagSet()) {
            ActivityUtil.overridePendingTransition(this, R.anim.anim_none, R.anim.anim_none);
        } else {
            ActivityUtil.overridePendingTransition(this, R.anim.anim_none, R.anim.push_right_out);
        }
    }

    /**
     * finish() has already requested a transition; the 0, 0 request follows it, so the last
     * request decides.
     */
    @Override
    public void finishWithoutAnimation() {
        finish();
        ActivityUtil.overridePendingTransition(this, 0, 0);
    }

    /**
     * Progress is synced only when a fragment exists and ToastUtil.isEnabled() is true.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (ToastUtil.isEnabled() && fragment!=null){
            fragment.syncReadProgress();
        }
    }
}
