/*
 * Bottom sheet for reading layout settings: line spacing, paragraph indent, screen timeout,
 * volume-key paging and left-tap paging. The views are built lazily on the first show(). Each
 * option listener writes the choice to ReadConfig or ReadFontConfig. Only when that write returns
 * true does it log a tracking point and push the new value to readEngine. show() slides the card
 * up while bottomSettingLayout fades out, and hide() does the reverse. A tap on the backdrop or on
 * the close icon hides the sheet.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.publish.ReadPresenter;

import com.dralaro.reader.read.ui.widget.ReadSkinThemeLinearLayout;
import com.dralaro.reader.read.ui.widget.SettingMenuItemView;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.ClickHelper;

import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.ReadFontConfig;
import reader.ad.ReadingUtil;
import reader.ad.ScreenLockHelper;
import reader.ad.SkinLoader;

import reader.ReadEngine;

/**
 * Bottom sheet of extra reading settings. bind() must run before the first show(), because the
 * option listeners built on first show use readEngine and lockScreenLayout.
 */
public class MenuMoreSettingLayout extends ThemeFrameLayout {
    /**
     * Optional. When it is null, the card skin and the item skins are set to null and the title
     * tap does nothing.
     */
    public ReadPresenter presenter;
    public ReadEngine readEngine;
    public ReadSkinThemeLinearLayout menuLayout;
    public SettingMenuItemView lineSpaceItem;
    public SettingMenuItemView indentItem;
    public SettingMenuItemView screenItem;
    public SettingMenuItemView volumePageItem;
    public SettingMenuItemView leftNextPageItem;
    /**
     * Its alpha is animated in the opposite direction to this sheet by animateVisibility().
     */
    public MenuBottomSettingLayout bottomSettingLayout;
    /**
     * Opened by the screen option. bind() binds it back to this view.
     */
    public MenuLockScreenLayout lockScreenLayout;

    public MenuMoreSettingLayout(Context context) {
        super(context);
        init(context);
    }

    public MenuMoreSettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuMoreSettingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MenuMoreSettingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Runs on every show() but builds only once. A non-null menuLayout means inflation has already
     * happened, so later calls return at once and listeners are not attached twice.
     */
    private void initViews() {
        if (menuLayout != null) {
            return;
        }

        // The root view listens for clicks, so a tap that lands outside menuLayout reaches
        // clickListener and hides the sheet.
        setOnClickListener(clickListener);
        LayoutInflater.from(getContext()).inflate(R.layout.read_menu_more_setting, this);

        menuLayout = findViewById(R.id.menu_more_setting_layout);
        menuLayout.setClickable(true);  // 拦截点击事件
        // The card skin is set once, at build time; show() re-skins only the items.
        menuLayout.setSkin(presenter == null ? null : presenter.contentLoader);

        ImageView closeIcon = menuLayout.findViewById(R.id.menu_more_setting_close);
        closeIcon.setOnClickListener(clickListener);

        // 行间距
        lineSpaceItem = menuLayout.findViewById(R.id.menu_more_setting_line_space);
        lineSpaceItem.setTitle(ResourceUtil.getString(R.string.read_menu_more_setting_line_space_title));
        // Options are value and label pairs, ordered from big to small, followed by the stored
        // value that marks the current choice. The listener below treats index as one of these
        // values: 3, 2 or 1.
        lineSpaceItem.setOptions(
                3, ResourceUtil.getString(R.string.read_menu_more_setting_line_space_big),
                2, ResourceUtil.getString(R.string.read_menu_more_setting_line_space_normal),
                1, ResourceUtil.getString(R.string.read_menu_more_setting_line_space_small),
                ReadFontConfig.getRowSpacingType());
        lineSpaceItem.setOnOptionSelectListener(new SettingMenuItemView.OnOptionSelectListener() {
            @Override
            public boolean onOptionSelect(int index) {
                // The result is returned to the item view; nothing is tracked or applied when the
                // store returns false.
                boolean res = ReadFontConfig.setRowSpacingType(index);
                if (res) {
                    String point;
                    // Any index other than 3 or 1 is tracked as the default point, for example 2.
                    if (index == 3) {
                        point = "行间距-宽松";
                    } else if (index == 1) {
                        point = "行间距-紧密";
                    } else {
                        point = "行间距-默认";
                    }
                    ReadingUtil.trackSettingClick(readEngine.getBookId(), point);
                    // Spacing and line height are read back from ReadFontConfig after the store,
                    // not derived from index.
                    readEngine.applyLineSpacing(ReadFontConfig.getRowSpacingPx(), ReadFontConfig.getLineHeight());
                }
                return res;
            }
        });

        // 段落缩进
        indentItem = menuLayout.findViewById(R.id.menu_more_setting_indent);
        indentItem.setTitle(ResourceUtil.getString(R.string.read_menu_more_setting_indent_title));
        // Here each value is the indent in characters: 2, 1 or 0.
        indentItem.setOptions(
                2, ResourceUtil.getString(R.string.read_menu_more_setting_indent_two),
                1, ResourceUtil.getString(R.string.read_menu_more_setting_indent_one),
                0, ResourceUtil.getString(R.string.read_menu_more_setting_indent_zero),
                ReadConfig.getParagraphIndentWordCount()
        );
        indentItem.setOnOptionSelectListener(new SettingMenuItemView.OnOptionSelectListener() {
            @Override
            public boolean onOptionSelect(int index) {
                boolean res = ReadConfig.setParagraphIndentWordCount(index);
                if (res) {
                    String point;
                    if (index == 0) {
                        point = "段首缩进-无";
                    } else if (index == 1) {
                        point = "段首缩进-1个字";
                    } else {
                        // Any index other than 0 or 1 is tracked as the two-character indent.
                        point = "段首缩进-2个字";
                    }
                    ReadingUtil.trackSettingClick(readEngine.getBookId(), point);
                    readEngine.applyParagraphIndent(ReadConfig.getParagraphIndentWordCount());
                }
                return res;
            }
        });

        // 屏幕
        screenItem = menuLayout.findViewById(R.id.menu_more_setting_screen);
        screenItem.setTitle(ResourceUtil.getString(R.string.read_menu_more_setting_screen_title));
        screenItem.setOnOptionSelectListener(new SettingMenuItemView.OnOptionSelectListener() {
            @Override
            public boolean onOptionSelect(int index) {
                // Any selection just opens the lock-screen menu and reports success. The timeout
                // itself is chosen in that menu.
                lockScreenLayout.show();
                return true;
            }
        });
        // Shows the stored timeout as the arrow text as soon as the item is built.
        refreshScreenItem();

        // 音量切换页面
        volumePageItem = menuLayout.findViewById(R.id.menu_more_setting_volume_page);
        volumePageItem.setTitle(ResourceUtil.getString(R.string.read_menu_more_setting_volume_page_title));
        volumePageItem.setSwitchChecked(ReadConfig.isVolumeTurnPage());
        volumePageItem.setOnOptionSelectListener(new SettingMenuItemView.OnOptionSelectListener() {
            @Override
            public boolean onOptionSelect(int index) {
                // Switch items report 1 for on. This setting is only stored; readEngine is not
                // notified, unlike the left-tap switch below.
                return ReadConfig.setVolumeTurnPage(index == 1);
            }
        });

        // 左边点击进入下一页
        leftNextPageItem = menuLayout.findViewById(R.id.menu_more_setting_left_next_page);
        leftNextPageItem.setTitle(ResourceUtil.getString(R.string.read_menu_more_setting_left_next_page_title));
        // The switch starts from the stored value; index 1 means on.
        leftNextPageItem.setSwitchChecked(ReadConfig.isGotoNextPageByClickLeft());
        leftNextPageItem.setOnOptionSelectListener(new SettingMenuItemView.OnOptionSelectListener() {
            @Override
            public boolean onOptionSelect(int index) {
                // As with the options above, readEngine is updated only when the store returns
                // true.
                boolean res = ReadConfig.setGotoNextPageByClickLeft(index == 1);
                if (res) {
                    readEngine.setClickLeftNextPage(index == 1);
                }
                return res;
            }
        });

        // 夜间模式
        if (ReadConfig.isNightMode()) {
            menuLayout.setNightMode(true);
        }

        // A tap on the title shows the bookmark tip through presenter, but only when a presenter
        // is bound.
        ClickHelper.bindClickListener(findViewById(R.id.menu_more_setting_title), new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    presenter.showInvisibleBookmarkTip();
                }
            }
        }, true, false);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        return super.setNightMode(isNightMode);
    }

    /**
     * Slides menuLayout along Y and fades bottomSettingLayout the opposite way. Both animations
     * run together in one AnimatorSet with the shared interpolator. An earlier animation is not
     * cancelled first.
     */
    private void animateVisibility(final boolean visible) {
        if (visible) {
            // 方便动画属性的获取
            setVisibility(VISIBLE);
        };

        // Before the first layout pass the height is 0. In that case getMenuHeight(5) gives a
        // fallback height, so the slide does not run over a distance of 0.
        int height = menuLayout.getHeight();
        if (height == 0) {
            height = FloatCardDrawables.getMenuHeight(5);
        }

        // When showing, the card moves from height below its resting place up to 0. When hiding,
        // it moves from 0 down to height.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                menuLayout, "translationY",
                visible ? height : 0, visible ? 0 : height);
        translationAnimator.setDuration(200);
        // Alpha goes from 1 to 0 when showing and from 0 to 1 when hiding, so the bottom settings
        // make way for this sheet and then return.
        ObjectAnimator bottomAlphaAnimator = ObjectAnimator.ofFloat(
                bottomSettingLayout, "alpha",
                visible ? 1.0f : 0.0f, !visible ? 1.0f : 0.0f);
        bottomAlphaAnimator.setDuration(100);
        // When showing, the fade starts after 100 ms and so fills the second half of the 200 ms
        // slide. When hiding, it fills the first half.
        if (visible) {
            bottomAlphaAnimator.setStartDelay(100);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimator, bottomAlphaAnimator);
        animatorSet.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is set only when a hide ends, so the slide-out stays visible until it
                // finishes.
                if (!visible) {
                    setVisibility(GONE);
                }
            }
        });
        animatorSet.start();
    }

    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            // Both the backdrop, which is this view, and the close icon lead to the same hide().
            if (v == MenuMoreSettingLayout.this) {
                hide();
            } else if (v.getId() == R.id.menu_more_setting_close) {
                hide();
            }
        }
    };

    /**
     * Only animates the sheet away; the built views are kept for the next show().
     */
    public void hide() {
        animateVisibility(false);
    }

    /**
     * Reads the timeout from ReadConfig on each call. screenItem exists only after the first
     * show().
     */
    public void refreshScreenItem() {
        screenItem.setArrowText(ScreenLockHelper.getScreenTimeoutText(ReadConfig.getScreenLightTime()));
    }

    /**
     * Stores the collaborators for the listeners built later. presenter and bottomSettingLayout
     * are not marked NonNull.
     */
    public void bind(@NonNull ReadEngine readEngine, ReadPresenter presenter, MenuBottomSettingLayout bottomSettingLayout, @NonNull MenuLockScreenLayout lockScreenLayout) {
        this.readEngine = readEngine;
        this.presenter = presenter;
        this.bottomSettingLayout = bottomSettingLayout;
        this.lockScreenLayout = lockScreenLayout;
        this.lockScreenLayout.bind(presenter, this);
    }

    /**
     * Builds the views on the first call, then re-skins the items and slides the card in.
     */
    public void show() {
        initViews();
        // Skins are read from presenter on every show, so a skin change between openings is
        // applied. With no presenter they are set to null.
        SkinLoader skinLoader = presenter == null ? null : presenter.contentLoader;
        lineSpaceItem.applySkin(skinLoader);
        indentItem.applySkin(skinLoader);
        screenItem.applySkin(skinLoader);
        volumePageItem.applySkin(skinLoader);
        leftNextPageItem.applySkin(skinLoader);
        animateVisibility(true);
    }
}
