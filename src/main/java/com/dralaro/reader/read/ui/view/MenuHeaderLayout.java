/*
 * Builds the reading menu's top header from the read_menu_header layout and sends its item clicks
 * through one quick-click-guarded listener that branches on view id. initView inflates the layout,
 * sizes the status-bar spacer, and pushes the title bar and the more panel down by the status-bar
 * height. bind must follow to supply readEngine and presenter; the click branches, the bookmark
 * row and the chapter-comment button all read from these. toggleMoreLayout refreshes the panel's
 * rows and book info before sliding it in or out. setBackgroundColor repaints the three sections
 * and both switches from either the presenter's skin or a plain color.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.publish.ReadPresenter;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.read.ui.widget.ReadSwitchView;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeRelativeLayout;
import com.dralaro.reader.theme.ThemeView;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.login.LoginChecker;

import app.permission.AppRouter;

import app.api.AppConstants;

import app.ui.ImageHelper;

import push.PushManager;

import push.PushSwitchHelper;

import reader.ad.SwitchViewStyler;
import reader.ad.ReadingUtil;
import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

import app.reader.chapter.BookInfo;

import config2.PageLayout;
import reader.ReadEngine;

/**
 * Reading-menu header: a status-bar spacer, a title bar, and a "more" panel that slides down below
 * them. presenter and readEngine stay null until bind(), so most handlers check them before use.
 */
public class MenuHeaderLayout extends ThemeFrameLayout {
    public ReadPresenter presenter;
    public ReadEngine readEngine;
    /**
     * Copied from presenter.bookId in bind and stays 0 if bind gets a null presenter; it is the id
     * passed to the tracking and push-switch calls.
     */
    public int bookId;
    public ThemeView statusBarView;
    public ThemeRelativeLayout titleBarLayout;
    public ViewGroup addBookshelfLayout;
    public ThemeLinearLayout moreLayout;

    public BookCoverView bookCoverView;
    public TextView bookNameView;
    public TextView bookAuthorView;
    public ReadSwitchView commentSwitch;
    public ReadSwitchView updateNotifySwitch;

    public ThemeView dividerThreeView;
    public ThemeImageView bookmarkIconView;
    public TextView bookmarkDescView;
    public ViewGroup duanpingLayout;
    public ViewGroup bookmarkItem;
    public ViewGroup itemThreeLayout;
    public ViewGroup reportItem;

    /**
     * Bookmark icons are built lazily on first use in updateBookmarkState and then reused, one per
     * row state: added, not added and disabled.
     */
    public Drawable bookmarkedIcon;
    public Drawable unbookmarkedIcon;
    public Drawable bookmarkDisabledIcon;
    public Drawable dingyueIcon;
    public Drawable altIcon;

    /**
     * Becomes true once the cover bitmap taken from BookInfo is not recycled; while it is false,
     * each toggle of the more panel copies the cover, name and author again.
     */
    public boolean coverLoaded;
    public String coverUrl;
    /**
     * One instance is shared by every slide animation that toggleMoreLayout starts.
     */
    public final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Most branches that use presenter or readEngine do nothing until bind has supplied them, so
     * early clicks are ignored rather than failing.
     */
    public ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            int id = v.getId();
            if (id == R.id.menu_header_back) {
                if (presenter != null) {
                    presenter.getView().exitReadingWithMenu(true);
                }
            } else if (id == R.id.menu_header_add_bookshelf) {
                // The button hides itself before the null check, so a click with no presenter
                // still removes it but saves nothing.
                addBookshelfLayout.setVisibility(View.GONE);
                if (presenter != null) {
                    ReadingUtil.trackSettingClick(bookId, "加入书架按钮");
                    presenter.saveBookShelfNow();
                }
            } else if (id == R.id.menu_header_duanping) {
                if (presenter != null && readEngine != null) {
                    // Passes the current chapter id together with that chapter's title, which is
                    // looked up by the same id.
                    AppRouter.openChapterTopicList(presenter.bookId, readEngine.getCurrentChapterId(),
                            presenter.getBookName(), readEngine.getChapterTitle(readEngine.getCurrentChapterId()),
                            presenter.contentLoader,
                            presenter.getView().pageHelper.getClassificationLevelOne());
                }
            } else if (id == R.id.menu_header_more) {
                toggleMoreLayout();
            } else if (id == R.id.menu_header_more_book_layout || id == R.id.menu_header_more_book_cover) {
                if (presenter != null) {
                    AppRouter.openBookDetail(presenter.bookId);
                    ReadingUtil.trackSettingClick(bookId, "书详");
                }
            } else if (id == R.id.menu_header_book_update_notify_item) {
                // A false checkLogin result ends the click here, leaving the switch unchanged.
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                boolean currentState = updateNotifySwitch.isChecked();
                // Turning the reminder off is always allowed, but turning it on needs system
                // notifications enabled. For example, an unchecked switch with notifications
                // disabled opens notification settings instead of calling the push helper.
                if (currentState || PushSwitchHelper.areNotificationsEnabled()) {
                    PushSwitchHelper.setBookPushSwitch(!currentState, bookId, new PushSwitchHelper.OnSwitchQueryListener() {
                        @Override
                        public void onSuccess(boolean isSubscribed) {
                            // The switch and presenter.isSubscribed both take the state reported
                            // by the callback, not the requested one, so a refused change leaves
                            // them consistent.
                            if (presenter == null) {
                                return;
                            }
                            presenter.isSubscribed = isSubscribed;
                            updateNotifySwitch.setChecked(isSubscribed);
                            ReadingUtil.trackSettingClick(bookId, isSubscribed ? "开启更新提醒" : "关闭更新提醒");
                        }
                    });
                } else {
                    PushManager.openNotificationSettings(getContext());
                }
            } else if (id == R.id.menu_header_paragraph_comment_item) {
                // The new state is the inverse of the switch and is stored in ReadConfig first.
                // The engine flag and the chapter refresh follow only when an engine is bound,
                // while the switch, toast and tracking update either way.
                boolean open = !commentSwitch.isChecked();
                ReadConfig.setParagraphUgcSwitch(open);
                if (readEngine != null) {
                    readEngine.setParagraphCommentEnabled(open);
                    readEngine.refreshChapter(readEngine.getCurrentChapterId());
                }
                commentSwitch.setChecked(open);
                int tipResId = open ? R.string.read_menu_comment_switch_tips_open : R.string.read_menu_comment_switch_tips_close;
                ReadingUiHelper.showToastRes(tipResId);
                ReadingUtil.trackSettingClick(bookId, open ? "开启段评" : "关闭段评");
            } else if (id == R.id.menu_header_bookmark_item) {
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                // A false result from toggleBookmark leaves the icon and text as they were.
                if (presenter != null && presenter.toggleBookmark()) {
                    updateBookmarkState();
                }
            } else if (id == R.id.menu_header_report_item) {
                // 跳转到举报页
                if (readEngine == null) {
                    return;
                }
                // The chapter id and name travel in a Bundle. The book name is read from
                // bookNameView, which only toggleMoreLayout fills from BookInfo.
                Bundle bundle = new Bundle();
                bundle.putInt("chapterId", readEngine.getCurrentChapterId());
                bundle.putString("chapterName", readEngine.getChapterName());
                AppRouter.openReport(2, String.valueOf(readEngine.getBookId()), bookNameView.getText().toString(), bundle);
                ReadingUtil.trackSettingClick(bookId, "举报");
            }
        }
    };

    /**
     * Opens the panel when it is not VISIBLE and closes it otherwise, sliding it on translationY
     * over 200 ms. Before opening, it lays out the third row for the last-chapter case or syncs
     * the update switch, and redraws the bookmark row.
     */
    private void toggleMoreLayout() {
        boolean isShowing = moreLayout.getVisibility() == View.VISIBLE;

        if (!isShowing) {
            if (presenter != null) {
                // At the last chapter the divider aligns left and the report item takes half the
                // screen width, e.g. 540 px on a 1080 px screen. Otherwise the divider is centered
                // and the reminder switch mirrors presenter.isSubscribed.
                if (presenter.isAtLastChapter()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerThreeView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    layoutParams = (RelativeLayout.LayoutParams) reportItem.getLayoutParams();
                    layoutParams.width = ScreenUtil.getScreenWidth() / 2;
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerThreeView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    updateNotifySwitch.setChecked(presenter.isSubscribed);
                }
            }

            // Runs on every open so the row matches whatever page is current at that moment.
            updateBookmarkState();
        }

        // Runs on closes too, until a usable bitmap arrives; a recycled bitmap keeps coverLoaded
        // false so the next toggle retries.
        if (!coverLoaded && presenter != null && presenter.getView() != null) {
            BookInfo bookInfo = presenter.getView().pageHelper.getBookInfo();
            bookCoverView.setCoverBitmap(bookInfo.coverBitmap);
            bookNameView.setText(bookInfo.showName);
            bookAuthorView.setText(bookInfo.authorName);
            coverUrl = bookInfo.picUrl;
            coverLoaded = !ImageUtil.isRecycle(bookInfo.coverBitmap);
        }

        // Opening moves from minus dp_205 to 0, and closing moves from 0 to minus the panel's
        // measured height. The view is made VISIBLE in both cases so the closing slide is drawn;
        // GONE comes only at the end of a close.
        float fromY = isShowing ? 0 : -ResourceUtil.getDimen(R.dimen.dp_205);
        float toY = isShowing ? -moreLayout.getHeight() : 0;
        moreLayout.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(moreLayout, "translationY", fromY, toY);
        animator.setDuration(200);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // isShowing was captured before the animation started, so true here means this run
                // was a close.
                if (isShowing) {
                    moreLayout.setVisibility(View.GONE);
                }
            }
        });

        animator.start();
    }


    public MenuHeaderLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 绑定readEngine
     */
    public void bind(ReadEngine readEngine, ReadPresenter presenter) {
        statusBarView.setNightBackground(FloatCardDrawables.createPlainCard());
        titleBarLayout.setNightBackground(FloatCardDrawables.createPlainCard());
        moreLayout.setNightBackground(FloatCardDrawables.createCornerCard());
        this.readEngine = readEngine;
        this.presenter = presenter;
        if (presenter != null) {
            bookId = presenter.bookId;
        }
        if (readEngine != null) {
            // This step runs only when an engine is bound; otherwise the switch keeps its inflated
            // state.
            commentSwitch.setChecked(PageLayout.paragraphMarksEnabled); // 段评 as the switch set it (ReadEngine.setParagraphCommentEnabled)
        }
        // Called after readEngine is stored, because the enabled state depends on it.
        updateDuanpingState();
    }

    /**
     * 更新加入书架按钮显式状态
     */
    public void updateAddBookshelf(boolean visible, boolean isFullBook) {
        // The add button hides for a full book whose current chapter state is 1; with no engine or
        // a non-full book, only visible decides. For example, visible true, full book and state 1
        // hide it. Every call also closes the more panel at once, without animation.
        boolean isCanAdd = true;
        if (isFullBook && readEngine != null) {
            int state = readEngine.getChapterState(readEngine.getCurrentChapterId());
            isCanAdd = state != 1;
        }
        setAddBookshelfVisible(visible && isCanAdd);
        hideMoreLayout();
    }

    public void setAddBookshelfVisible(boolean visible) {
        addBookshelfLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initView(Context context) {
        // Inflating into this header attaches the layout as its children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.read_menu_header, this);
        setClickable(true);

        titleBarLayout = findViewById(R.id.menu_header_titlebar);
        int statusBarHeight = BarUtil.getStatusBarHeight();
        // With a status-bar height of 0, the title bar keeps its layout margin and statusBarView
        // keeps its layout height.
        statusBarView = findViewById(R.id.menu_header_statusbar);
        if (statusBarHeight > 0) {
            statusBarView.getLayoutParams().height = statusBarHeight;
            MarginLayoutParams lp = (MarginLayoutParams) titleBarLayout.getLayoutParams();
            lp.topMargin = statusBarHeight;
        }

        findViewById(R.id.menu_header_back).setOnClickListener(clickListener);
        addBookshelfLayout = findViewById(R.id.menu_header_add_bookshelf);
        addBookshelfLayout.setOnClickListener(clickListener);
        duanpingLayout = findViewById(R.id.menu_header_duanping);
        duanpingLayout.setOnClickListener(clickListener);
        findViewById(R.id.menu_header_more).setOnClickListener(clickListener);

        // The more panel sits under both bars, with a top margin equal to status-bar height plus
        // titlebar_height. For example, when no status-bar height is reported, the margin is
        // titlebar_height alone.
        int marginTop = statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height);
        moreLayout = findViewById(R.id.menu_header_more_layout);
        MarginLayoutParams moreLayoutParams = (MarginLayoutParams) moreLayout.getLayoutParams();
        moreLayoutParams.topMargin = marginTop;

        ViewGroup moreItemBook = findViewById(R.id.menu_header_more_book_layout);
        moreItemBook.setOnClickListener(clickListener);
        bookCoverView = moreItemBook.findViewById(R.id.menu_header_more_book_cover);
        bookCoverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_39));
        bookCoverView.setOnClickListener(clickListener);
        // Returning true consumes the long press, so the cover's click listener does not also
        // fire.
        bookCoverView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (readEngine != null) {
                    readEngine.onCoverLongClick();
                }
                return true;
            }
        });

        bookNameView = moreItemBook.findViewById(R.id.menu_header_more_book_name);

        bookAuthorView = moreItemBook.findViewById(R.id.menu_header_more_book_author);

        ViewGroup paragraphItem = findViewById(R.id.menu_header_paragraph_comment_item);
        paragraphItem.setOnClickListener(clickListener);
        commentSwitch = paragraphItem.findViewById(R.id.menu_header_comment_switch);

        // The third row holds the divider that toggleMoreLayout repositions.
        itemThreeLayout = findViewById(R.id.menu_header_item_three);
        dividerThreeView = itemThreeLayout.findViewById(R.id.menu_header_item_divider_three);
        ViewGroup bookUpdateNotifyItem = findViewById(R.id.menu_header_book_update_notify_item);
        bookUpdateNotifyItem.setOnClickListener(clickListener);
        updateNotifySwitch = bookUpdateNotifyItem.findViewById(R.id.menu_header_book_update_notify_switch);

        bookmarkItem = findViewById(R.id.menu_header_bookmark_item);
        bookmarkItem.setOnClickListener(clickListener);
        bookmarkIconView = bookmarkItem.findViewById(R.id.menu_header_bookmark_icon);
        bookmarkDescView = bookmarkItem.findViewById(R.id.menu_header_bookmark_desc);

        reportItem = findViewById(R.id.menu_header_report_item);
        reportItem.setOnClickListener(clickListener);
    }

    /**
     * Returns early until bind supplies both objects. The row is enabled only when the engine
     * allows a bookmark, and it shows the added state only when enabled and a bookmark already
     * exists. The description keeps the "need" text except in the added case.
     */
    private void updateBookmarkState() {
        if (readEngine == null || presenter == null) {
            return;
        }
        boolean isEnabled = readEngine.canAddBookmark();
        boolean isAdded = isEnabled && readEngine.hasBookmark();
        bookmarkItem.setEnabled(isEnabled);
        bookmarkDescView.setEnabled(isEnabled);

        if (dingyueIcon == null) {
            dingyueIcon = ImageUtil.getVectorDrawable(R.drawable.ic_dingyue,
                    ResourceUtil.getColor(R.color.Reading_Text_80));
            altIcon = null;
        }

        int descResId = R.string.read_menu_bookmark_need;
        if (isEnabled) {
            // The night tint is reset on every call because the same icon view switches between
            // the enabled and disabled tints.
            bookmarkIconView.setNightTintColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
            if (isAdded) {
                if (bookmarkedIcon == null) {
                    bookmarkedIcon = ImageUtil.getVectorDrawable(R.drawable.ic_yijiashuqian, ResourceUtil.getColor(R.color.Reading_Text_80));
                }
                bookmarkIconView.setImageDrawable(bookmarkedIcon);

                descResId = R.string.read_menu_bookmark_exist;
            } else {
                if (unbookmarkedIcon == null) {
                    unbookmarkedIcon = ImageUtil.getVectorDrawable(R.drawable.ic_jiashuqian, ResourceUtil.getColor(R.color.Reading_Text_80));
                }
                bookmarkIconView.setImageDrawable(unbookmarkedIcon);
            }
            bookmarkDescView.setText(ResourceUtil.getString(descResId));
        } else {
            if (bookmarkDisabledIcon == null) {
                bookmarkDisabledIcon = ImageUtil.getVectorDrawable(R.drawable.ic_jiashuqian, ResourceUtil.getColor(R.color.Reading_Text_16));
            }
            bookmarkIconView.setNightTintColor(ResourceUtil.getColor(R.color.Reading_Text_16_night));
            bookmarkIconView.setImageDrawable(bookmarkDisabledIcon);
            bookmarkDescView.setText(ResourceUtil.getString(R.string.read_menu_bookmark_need));
        }
    }

    /**
     * Alpha follows the given color; each switch is then styled from the presenter's skin loader,
     * or with a null skin when no presenter is bound.
     */
    private void applySwitchTheme(int color) {
        commentSwitch.applyStateAlpha(color);
        updateNotifySwitch.applyStateAlpha(color);
        SkinLoader skin = presenter == null ? null : presenter.contentLoader;
        SwitchViewStyler.applyThemeToSwitch(skin, commentSwitch);
        SwitchViewStyler.applyThemeToSwitch(skin, updateNotifySwitch);
    }

    /**
     * Hides at once, unlike toggleMoreLayout, and leaves translationY untouched.
     */
    public void hideMoreLayout() {
        moreLayout.setVisibility(View.GONE);
    }

    /**
     * Refreshes the bookmark row from readEngine for the chapter now showing.
     */
    public void onChapterSwitched(int readChapterId) {
        updateBookmarkState();
    }

    /**
     * The chapter-comment button stays disabled and at 40% alpha until readEngine reports a
     * chapter id of 0 or more.
     */
    public void updateDuanpingState() {
        boolean isVisible = readEngine != null && readEngine.getCurrentChapterId() >= 0;
        duanpingLayout.setEnabled(isVisible);
        duanpingLayout.setAlpha(isVisible ? 1f : 0.4f);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        return super.setNightMode(isNightMode);
    }

    @Override
    public void setNightBackgroundColor(int background) {
        // Skipped while moreLayout is null, that is, before initView has filled the child fields.
        if (moreLayout != null) {
            statusBarView.setNightBackgroundColor(background);
            titleBarLayout.setNightBackgroundColor(background);
            moreLayout.setNightBackgroundColor(background);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (moreLayout != null) {
            // With a skin shown, all three sections take the skin's bgColor and the color argument
            // only drives switch alpha. The panel gets a rounded rect with DP_24 corners.
            boolean isImageBackground = presenter != null && presenter.contentLoader.isSkinShown();
            if (isImageBackground) {
                int statusBarColor = presenter.contentLoader.getSkin().bgColor;
                statusBarView.setBackgroundColor(statusBarColor);
                titleBarLayout.setBackgroundColor(statusBarColor);
                moreLayout.setBackground(ImageHelper.createVerticalRoundRect(statusBarColor, AppConstants.DP_24, false, true));
            } else {
                // Without a skin, card drawables are built from the given color, and the panel
                // uses the cornered variant.
                statusBarView.setBackground(FloatCardDrawables.createCardDrawable(color));
                titleBarLayout.setBackground(FloatCardDrawables.createCardDrawable(color));
                moreLayout.setBackground(FloatCardDrawables.createCardDrawableWithCorners(color));
            }
            applySwitchTheme(color);
        }
    }

    /**
     * Like the other constructors, this one runs initView right after super, so the child view
     * fields exist once construction returns.
     */
    public MenuHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
