/*
 * Runs the reader's full-screen menu overlay. It has a header at the top, a bottom container
 * holding the home and setting panels, a bottom tab bar, a catalogue panel, and font,
 * more-settings and lock-screen sub-panels. The constructors inflate and look up every child, and
 * bind() then wires them to the presenter and engine and installs the tab and setting listeners.
 * Tab actions drive slide and fade animations between the home, setting and catalogue states.
 * Day/night and background changes are pushed to the children and then reported to the presenter.
 * Every dismissal goes through hideWithListener, then animateMenu(false), then hide(). hide()
 * calls closeListener every time and the one-shot pendingCloseListener once.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.publish.ReadPresenter;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import reader.ReadEngine;
import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

public class MenuMainLayout extends ThemeFrameLayout {
    public MenuHeaderLayout headerLayout;
    public ViewGroup bottomContainer;
    public MenuBottomHomeLayout bottomHomeLayout;
    public MenuBottomSettingLayout bottomSettingLayout;
    public MenuCatalogueSetLayout catalogueSetLayout;
    public MenuBottomTabLayout bottomTabLayout;
    public MenuHighLightBookMark highLightBookMark;
    public MenuFontLayout fontLayout;
    public MenuMoreSettingLayout moreSettingLayout;
    public MenuLockScreenLayout lockScreenLayout;

    public ReadEngine readEngine;
    public ReadPresenter readerPresenter;
    /**
     * Set to true by bind() and not cleared in this class.
     */
    public boolean bound;

    public interface MenuCloseCallback {
        void onClose();
    }

    /**
     * closeListener is fixed by bind() and called on every hide. pendingCloseListener is stored
     * per dismissal and cleared after it fires once.
     */
    public MenuCloseCallback closeListener, pendingCloseListener;

    public MenuMainLayout(Context context) {
        super(context);
        init(context);
    }

    public MenuMainLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuMainLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuMainLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The root gets the click listener so that taps on the bare overlay, outside any child,
        // dismiss the menu.
        setOnClickListener(menuClickListener);
        LayoutInflater.from(context).inflate(R.layout.read_menu_main, this);
        headerLayout = (MenuHeaderLayout) findViewById(R.id.menu_main_header);
        bottomContainer = (ViewGroup) findViewById(R.id.menu_main_bottom);
        bottomHomeLayout = (MenuBottomHomeLayout) bottomContainer.findViewById(R.id.menu_main_bottom_home);
        bottomSettingLayout = (MenuBottomSettingLayout) bottomContainer.findViewById(R.id.menu_main_bottom_setting);
        catalogueSetLayout = (MenuCatalogueSetLayout) findViewById(R.id.menu_main_catalogue_set);
        bottomTabLayout = (MenuBottomTabLayout) findViewById(R.id.menu_main_bottom_tab_layout);
        highLightBookMark = (MenuHighLightBookMark) findViewById(R.id.menu_main_highlight_bookmark);
        fontLayout = (MenuFontLayout) findViewById(R.id.menu_main_font);
        moreSettingLayout = (MenuMoreSettingLayout) findViewById(R.id.menu_main_more_setting);
        lockScreenLayout = (MenuLockScreenLayout) findViewById(R.id.menu_main_lock_screen);
    }

    public void applySkin(SkinLoader skinLoader) {
        // In night mode only the night flag is applied. In day mode the skin-styled background
        // colour is applied, with the texture flag taken from whether the skin is shown.
        if (ReadConfig.isNightMode()) {
            setNightMode(true);
        } else {
            applyBackgroundColor(ReadConfig.getStyledBgColor(skinLoader), skinLoader.isSkinShown());
        }
    }

    private void animateMenu(boolean show) {
        // When the menu is closed while the catalogue is open, only the catalogue slides out, and
        // its end listener calls hide(). The header and bottom are not animated in this case.
        if (!show && catalogueSetLayout.getVisibility() == VISIBLE) {
            animateCatalogueSet(false, true);
            return;
        }
        int topHeight = headerLayout.getHeight();
        // Before the first layout the header height is 0, so the status bar height plus the title
        // bar height is used as the slide distance.
        if (topHeight == 0) {
            topHeight = BarUtil.getStatusBarHeight() + ResourceUtil.getDimen(R.dimen.titlebar_height);
        }
        if (show) {
            // Opening always resets to the home state: header opaque and visible, home panel
            // opaque, setting and catalogue panels gone.
            setVisibility(VISIBLE);
            headerLayout.setVisibility(VISIBLE);
            headerLayout.setAlpha(1);
            bottomHomeLayout.setAlpha(1);
            bottomSettingLayout.setVisibility(GONE);
            catalogueSetLayout.setVisibility(GONE);
        }
        // The header slides down from above the screen while the bottom container and tab bar rise
        // by the bottom height. All three run together over 200 ms.
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(headerLayout, "translationY", show ? -topHeight : 0, show ? 0 : -topHeight);

        int bottomHeight = bottomContainer.getHeight();
        if (bottomHeight == 0) {
            // Falls back to the dp_124 dimension when the bottom container has not been laid out
            // yet.
            bottomHeight = ResourceUtil.getDimen(R.dimen.dp_124);
        }
        int from = show ? bottomHeight : 0;
        int to = show ? 0 : bottomHeight;
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", from, to);
        ObjectAnimator bottomTabAnim = ObjectAnimator.ofFloat(bottomTabLayout, "translationY", from, to);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(topAnim, bottomAnim, bottomTabAnim);
        set.setDuration(200);
        set.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a closing animation hides the overlay and fires the close callbacks.
                if (!show) {
                    hide();
                }
            }
        });
        set.start();
    }

    private void animateBottomPanel(boolean show) {
        if (show) {
            // Opening the setting panel refreshes its brightness mode first. Closing it collapses
            // the header's extra layout.
            bottomSettingLayout.updateBrightnessMode();
        } else {
            headerLayout.hideMoreLayout();
        }
        headerLayout.setVisibility(VISIBLE);
        // The setting panel is made visible before either animation runs so it can slide. The end
        // listener decides what ends up gone.
        bottomSettingLayout.setVisibility(VISIBLE);
        bottomSettingLayout.setAlpha(1);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After closing, the setting panel and catalogue are gone. After opening, the
                // header is gone, because it was faded out or covered.
                if (!show) {
                    catalogueSetLayout.setVisibility(GONE);
                    bottomSettingLayout.setVisibility(GONE);
                } else {
                    headerLayout.setVisibility(GONE);
                }
            }
        });

        // The setting panel slides by the fixed dp_236 dimension, not by its measured height.
        int height = ResourceUtil.getDimen(R.dimen.dp_236);
        int fromY = show ? height : 0;
        int toY = show ? 0 : height;
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomSettingLayout, "translationY", fromY, toY);
        bottomAnim.setDuration(200);

        AnimatorSet.Builder builder = set.play(bottomAnim);
        // When settings open over an open catalogue, the catalogue slides down by its own height
        // and the header and home fades are skipped.
        if (show && catalogueSetLayout.getVisibility() == VISIBLE) {
            ObjectAnimator catalogueAnim = ObjectAnimator.ofFloat(catalogueSetLayout, "translationY", 0, catalogueSetLayout.getHeight());
            catalogueAnim.setDuration(200);
            builder.with(catalogueAnim);
        } else {
            // Otherwise the header and home panel fade. On show they go from 1 to 0 after a 100 ms
            // delay; on hide they go from 0 to 1 at once, each over 100 ms, while the slide takes
            // 200 ms.
            float start = show ? 1 : 0;
            float end = show ? 0 : 1;
            ObjectAnimator topAlphaAnim = ObjectAnimator.ofFloat(headerLayout, "alpha", start, end);
            ObjectAnimator bottomAlphaAnim = ObjectAnimator.ofFloat(bottomHomeLayout, "alpha", start, end);
            topAlphaAnim.setDuration(100);
            bottomAlphaAnim.setDuration(100);
            if (show) {
                topAlphaAnim.setStartDelay(100);
                bottomAlphaAnim.setStartDelay(100);
            }
            builder.with(topAlphaAnim).with(bottomAlphaAnim);
        }
        set.start();
    }

    private void animateCatalogueSet(boolean show, boolean exitMenu) {
        // Closing the catalogue refreshes its content and collapses the header's extra layout
        // before the slide starts.
        if (!show) {
            catalogueSetLayout.refreshContent();
            headerLayout.hideMoreLayout();
        }
        // The catalogue must be visible for its slide to be seen in either direction. When
        // closing, the end listener sets it GONE.
        catalogueSetLayout.setVisibility(VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    // exitMenu true means the whole menu is closing, so hide() runs first. The
                    // catalogue and setting panel are then set GONE either way.
                    if (exitMenu) {
                        hide();
                    }
                    catalogueSetLayout.setVisibility(GONE);
                    bottomSettingLayout.setVisibility(GONE);
                } else {
                    // After opening, the catalogue's data is loaded on a delayed post, after the
                    // slide has finished.
                    catalogueSetLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            catalogueSetLayout.loadData();
                        }
                    }, 133);
                }
            }
        });
        // The slide distance is the screen height less one menu item line height. For example,
        // 2000 and 120 give a slide of 1880 px.
        int totalDy = ScreenUtil.getScreenHeight() - ResourceUtil.getDimen(R.dimen.read_menu_item_line_height);
        int fromY = show ? totalDy : 0;
        int toY = show ? 0 : totalDy;
        ObjectAnimator catalogueAnim = ObjectAnimator.ofFloat(catalogueSetLayout, "translationY", fromY, toY);

        AnimatorSet.Builder builder = set.play(catalogueAnim);
        // When the whole menu is exiting, only the catalogue moves and nothing fades back in.
        if (!exitMenu) {
            float start = show ? 1 : 0;
            float end = show ? 0 : 1;
            // Opening over a visible setting panel fades that panel out. Otherwise the header and
            // home panel fade, out on show and back in on hide, over the set's 200 ms.
            if (show && bottomSettingLayout.getVisibility() == VISIBLE) {
                ObjectAnimator bottomAlphaAnim = ObjectAnimator.ofFloat(bottomSettingLayout, "alpha", start, end);
                builder.with(bottomAlphaAnim);
            } else {
                ObjectAnimator topAlphaAnim = ObjectAnimator.ofFloat(headerLayout, "alpha", start, end);
                ObjectAnimator bottomAlphaAnim = ObjectAnimator.ofFloat(bottomHomeLayout, "alpha", start, end);
                builder.with(topAlphaAnim).with(bottomAlphaAnim);
            }
        }
        set.start();
    }

    public final ClickUtil.OnAvoidQuickClickListener menuClickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View view) {
            // Reacts only to the root view itself. Child clicks are handled by the children.
            if (view == MenuMainLayout.this) {
                dismiss();
            }
        }
    };

    public final MenuBottomSettingLayout.MenuBottomCallback bottomSettingListener = new MenuBottomSettingLayout.MenuBottomCallback() {
        @Override
        public void onNightModeChanged(boolean isNight) {
            bottomHomeLayout.applyTheme(ResourceUtil.getColor(isNight ? R.color.Reading_Bg_ContainerNight : R.color.Reading_Bg_ContainerDefault));
            // The presenter is told only when setNightMode returns true; the home panel's theme
            // colour is updated either way.
            if (setNightMode(isNight)) {
                readerPresenter.onNightModeChanged(isNight);
            }
        }

        @Override
        public void onBackgroundChanged(int color, boolean hideTexture) {
            applyBackgroundColor(color, hideTexture);
            readerPresenter.onNightModeChanged(hideTexture);
        }

        @Override
        public void onAutoReadClick() {
            // The menu is dismissed before auto-reading starts.
            dismiss();
            readerPresenter.getView().autoReadManager.start();
        }
    };

    public final MenuBottomTabLayout.OnTabActionListener bottomTabListener = new MenuBottomTabLayout.OnTabActionListener() {
        @Override
        public void onDayNightChanged(boolean isNight) {
            // As the setting panel's night/day buttons do (bottomSettingListener): the chapter slider's knob takes its day colour from here
            bottomHomeLayout.applyTheme(ResourceUtil.getColor(isNight ? R.color.Reading_Bg_ContainerNight : R.color.Reading_Bg_ContainerDefault));
            if (setNightMode(isNight)) {
                // Both bottom panels are redrawn so they pick up the new mode.
                bottomHomeLayout.invalidate();
                bottomSettingLayout.invalidate();
                readerPresenter.onNightModeChanged(isNight);
                // Returning to day also reapplies the skin-styled background and texture and
                // reports the texture flag to the presenter.
                if (!isNight) {
                    SkinLoader skinLoader = readerPresenter.contentLoader;
                    boolean needTexture = skinLoader.isSkinShown();
                    int bgColor = ReadConfig.getStyledBgColor(skinLoader);
                    MenuMainLayout.this.applyBackgroundColor(bgColor, needTexture);
                    readerPresenter.onNightModeChanged(needTexture);
                }
            }
        }

        @Override
        public void onCatalogueToggled(boolean isShow) {
            animateCatalogueSet(isShow, false);
        }

        @Override
        public void onSettingChanged(boolean isShow) {
            animateBottomPanel(isShow);
        }
    };

    private void applyBackgroundColor(int color, boolean hideTexture) {
        // The tab bar and home panel are redrawn, while the header and catalogue get the plain
        // colour. This path reads readerPresenter, so it needs bind() to have run.
        bottomTabLayout.invalidate();
        headerLayout.setBackgroundColor(color);
        bottomHomeLayout.invalidate();
        bottomHomeLayout.applyTheme(color);
        catalogueSetLayout.setBackgroundColor(color);
        // The catalogue also takes the skin's theme when the texture is hidden.
        if (hideTexture) {
            catalogueSetLayout.applyTheme(readerPresenter.contentLoader);
        }
    }

    public void dismissHeaderPanel() {
        headerLayout.updateDuanpingState();
    }

    public void showMenu(boolean shelfBook, boolean isOnlineBook, boolean isDuanping) {
        // The open animation starts first, and the header, tab and chapter list are then refreshed
        // for this book.
        animateMenu(true);
        headerLayout.updateAddBookshelf(shelfBook, isDuanping);
        bottomTabLayout.showDefaultTab();
        bottomHomeLayout.loadChapters(isOnlineBook);
    }

    private void hide() {
        setVisibility(GONE);
        // The setting panel is hidden along with the root so it is not left visible on the next
        // open, which resets only the catalogue and setting visibility explicitly.
        bottomSettingLayout.setVisibility(GONE);
        if (closeListener != null) {
            closeListener.onClose();
        }
        if (pendingCloseListener != null) {
            // The one-shot listener is cleared after it runs so a later hide does not call it
            // again.
            pendingCloseListener.onClose();
            pendingCloseListener = null;
        }
    }

    public MenuHeaderLayout getHeaderLayout() {
        return headerLayout;
    }

    public MenuHighLightBookMark getHighLightBookMark() {
        return highLightBookMark;
    }

    public void dismiss() {
        hideWithListener(null);
    }

    public void hideWithListener(MenuCloseCallback listener) {
        if (readerPresenter != null) {
            // The presenter's bookmark view is reset on every dismissal request, even when the
            // menu is already hidden. This is skipped when bind() has not run.
            readerPresenter.updateBookmarkView(false, null, null);
        }
        // If the menu is already gone no animation will end, so the listener runs at once.
        if (getVisibility() == View.GONE) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }
        // The listener is held until the close animation ends. Calling again before then replaces
        // it.
        pendingCloseListener = listener;
        animateMenu(false);
    }

    /**
     * Must be called before showMenu or any tab action, because the listeners and
     * applyBackgroundColor use readerPresenter.
     */
    public void bind(ReadPresenter presenter, ReadEngine readEngine, MenuCloseCallback callback) {
        bound = true;
        this.readEngine = readEngine;
        readerPresenter = presenter;
        headerLayout.bind(readEngine, presenter);
        bottomTabLayout.bind(presenter, readEngine, bottomTabListener);
        bottomHomeLayout.bind(presenter, readEngine, this);
        catalogueSetLayout.showBookmark(presenter, readEngine, highLightBookMark, bottomTabLayout);
        // The setting panel gets the font, more-settings and lock-screen sub-panels so it can open
        // them.
        bottomSettingLayout.bind(presenter, readEngine, bottomSettingListener, fontLayout, moreSettingLayout, lockScreenLayout);
        closeListener = callback;
        // The skin is applied last, once readerPresenter is set, because the day path of applySkin
        // calls applyBackgroundColor, which reads the presenter's contentLoader.
        applySkin(presenter.contentLoader);
    }

    /**
     * Returns true when the back press was handled. The topmost sub-panel closes first, in the
     * order font, lock screen, more settings.
     */
    public boolean onBackPressed(boolean fromReading) {
        if (getVisibility() == VISIBLE) {
            if (fontLayout.getVisibility() == VISIBLE) {
                fontLayout.hide();
            } else if (lockScreenLayout.getVisibility() == VISIBLE) {
                lockScreenLayout.hide();
            } else if (moreSettingLayout.getVisibility() == VISIBLE) {
                moreSettingLayout.hide();
            } else if (headerLayout.getVisibility() == VISIBLE && !(headerLayout.getAlpha() < 1)) {
                if (!fromReading) {
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            } else {
                // In the setting or catalogue state the whole menu is dismissed.
                dismiss();
            }
            return true;
        }
        // Returns false when the menu is not visible, so the caller handles the back press.
        return false;
    }

    public void updateProgress(int chapterProgress) {
        // Progress updates are ignored while the menu is hidden.
        if (getVisibility() == VISIBLE) {
            headerLayout.onChapterSwitched(chapterProgress);
            bottomHomeLayout.setChapter(chapterProgress);
        }
    }

}
