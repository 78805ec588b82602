/*
 * Builds and runs the role detail screen. onCreateView stacks these into one FrameLayout inside a
 * BasePageView: a full-screen action view, a back area with a title, an info view, an invite view,
 * a bottom-end menu and a hidden dialog view. It then asks the presenter to load data. The
 * presenter holds the role state (ids, interactive and unlocked flags, dialog lists, pageVisible)
 * and calls back into refreshPage, showMainView and the panel methods. Gift, clothing, game, guide
 * and the other overlays are created on first use and stacked above earlier children. resetViews
 * hides the main overlay for a panel or dialog, and showMainView restores it and closes overlays,
 * with onBackPress closing them one layer at a time.
 */
package com.dralaro.reader.role.ui.fragment;

import presenter.RoleDetailPresenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.role.ui.view.RoleActionView;
import com.dralaro.reader.role.ui.view.RoleBottomAbstractView;
import com.dralaro.reader.role.ui.view.RoleBuyInvitationView;
import com.dralaro.reader.role.ui.view.RoleClothingView;
import com.dralaro.reader.role.ui.view.RoleDetailInfoView;
import com.dralaro.reader.role.ui.view.RoleDialogView;
import com.dralaro.reader.role.ui.view.RoleExcellentPicView;
import com.dralaro.reader.role.ui.view.RoleGameView;
import com.dralaro.reader.role.ui.view.RoleGiftView;
import com.dralaro.reader.role.ui.view.RoleGuideView;
import com.dralaro.reader.role.ui.view.RoleImpressionIncreaseView;
import com.dralaro.reader.role.ui.view.RoleInfoView;
import com.dralaro.reader.role.ui.view.RoleInviteView;
import com.dralaro.reader.role.ui.view.RoleMenuView;
import com.dralaro.reader.role.ui.view.RoleUnLockSuccessView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.prefs.ConfigKeys;

import app.ui.BitmapUtil;

import org.json.JSONObject;

import router.CardNavigator;
import app.permission.ToastUtil;
import constants.UiConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.login.LoginChecker;
import model.DialogItem;
import order.OrderLauncher;
import callback.ActionCallback;

/**
 * 角色详情页
 */
public class RoleDetailFragment extends BaseFragment<RoleDetailPresenter> {
    /**
     * Intent extra keys: ACTOR_ID_EXTRA is read for request code 32. The status, value, impression
     * and balance keys are read for request code 33. STATUS_CHANGE_EXTRA is also written into this
     * page's own result in onDestroy.
     */
    public static final String ACTOR_ID_EXTRA = "ACTOR_ID";
    public static final String STATUS_CHANGE_EXTRA = "STATUS_CHANGE";
    public static final String VALUE_CHANGE_EXTRA = "VALUE_CHANGE";
    public static final String IMPRESSION_VALUE_EXTRA = "IMPRESSION_VALUE";
    public static final String IMPRESSION_BALANCE_EXTRA = "IMPRESSION_BALANCE";
    public static final String ROLE_PAGE_TRANSITION = "rolePageTransition";

    /**
     * These views exist once onCreateView has run because createContentView builds them eagerly:
     * actionView, titleLayout, titleView, infoView, inviteView, menuView and dialogView.
     */
    public BasePageView pageView;
    public FrameLayout rootLayout;
    public FrameLayout titleLayout;
    public RoleActionView actionView;
    public BKNTextView titleView;
    public RoleMenuView menuView;
    public RoleInviteView inviteView;
    public RoleDialogView dialogView;
    /**
     * This field and the overlay fields after it stay null until their show or add method first
     * runs, so code outside those methods checks them for null before use.
     */
    public RoleGiftView giftView;
    public RoleClothingView clothingView;
    public RoleExcellentPicView excellentPicView;
    public RoleDetailInfoView detailInfoView;
    public RoleImpressionIncreaseView impressionIncreaseView;
    public RoleInfoView infoView;
    public RoleGameView gameView;
    public RoleUnLockSuccessView unlockSuccessView;
    public RoleBuyInvitationView buyInvitationView;
    public RoleGuideView guideView;

    /**
     * Scratch params shared by the add and show methods; each assigns a fresh instance before its
     * addView, so one view's margins or gravity are never carried over to another.
     */
    public FrameLayout.LayoutParams layoutParams;

    /**
     * 当前主题色
     */
    public int themeColor = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // 创建页面主视图
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        // 透明页面时隐藏标题栏和阴影
        if (mPresenter.isTransparent) {
            // showErrorView undoes this hidden title bar and transparent background so the error
            // page is readable.
            pageView.getTitleBar().setVisibility(View.GONE);
            pageView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        // 配置页面错误重试行为
        loadContent();
        // Initial load; every loadData call in this class passes false, whether for first load,
        // retry, result-driven reload or actor switch.
        mPresenter.loadData(false);
        return pageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports whether the role's status changed; onFragmentResult reads the same key for
        // request code 33, so a nested role detail page passes its change back into this one.
        Intent intent = new Intent();
        // 将状态是否变化传递给上一页面
        intent.putExtra(STATUS_CHANGE_EXTRA, mPresenter.statusChanged);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // gameView exists only after showGameView ran with hasGame set, hence the null check;
        // infoView and actionView always exist after onCreateView.
        if (gameView != null) {
            gameView.cancelAnimations();
        }
        // Animators are stopped and the action view paused while the page is not in front;
        // onResume resumes the action view and resets the game cards.
        infoView.cancelAnimators();
        actionView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameView != null) {
            gameView.resetCardViews();
        }
        actionView.resume();
    }

    /**
     * 创建页面内容视图，包括角色动作视图、信息视图、标题栏、对话框等
     *
     * @return 页面内容视图
     */
    private View createContentView() {
        // FrameLayout draws children in add order, so the action view is the bottom layer and the
        // full-size dialog view, added last, covers the title, info, invite and menu; overlays
        // added later stack above all of these.
        rootLayout = new FrameLayout(getContext());

        addActionView();
        addTitleBar();
        addInfoView();
        addInviteView();
        addMenuView();
        addDialogView();
        return rootLayout;
    }

    /**
     * 显示错误页面，并且设置背景色
     */
    public void showErrorView() {
        // Undoes both the transparent setup from onCreateView and the title bar hiding done in
        // refreshPage, so the error page shows its title bar on an opaque full-screen background.
        pageView.getTitleBar().setVisibility(View.VISIBLE);
        pageView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FullScreenBg));
        pageView.showError();
    }

    /**
     * 配置错误页重试按钮行为
     * <p>
     * 若无网络，提示网络错误并显示错误页面
     */
    private void loadContent() {
        // Runs on the page's retry action; with no network it only toasts and re-shows the error
        // page, so an offline retry never reaches the presenter.
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showErrorView();
            } else {
                mPresenter.loadData(false);
            }
        });
    }

    /**
     * 数据加载完成后刷新页面
     *
     * @param isRefresh 是否显示解锁成功视图
     */
    @SuppressLint("SetTextI18n")
    public void refreshPage(boolean isRefresh) {
        // 隐藏标题栏
        pageView.getTitleBar().setVisibility(View.GONE);
        // Clears any empty state from an earlier load before the main view is restored; the title
        // text set just after shows only for an interactive role that is still locked, and is
        // empty otherwise.
        pageView.setEmptyState(false);
        // 显示页面
        showMainView();
        // 加载封面颜色，用于主题色渲染
        loadCoverColor();
        // 设置标题
        titleView.setText(mPresenter.isInteractive && !mPresenter.isUnlocked ? mPresenter.titleText : "");
        // 刷新信息视图
        infoView.refreshContent();
        // 刷新邀请视图
        inviteView.updateView();
        // 刷新菜单视图
        menuView.updateView();
        // 初始化新手引导
        showNewUserGuide();
        // 显示解锁成功视图
        if (isRefresh) {
            // Shown after the page is fully refreshed so it sits over the new content; when
            // showMainView later finds it visible it hides it, marks the role unlocked and plays
            // the unlock dialog.
            showUnlockSuccess(true);
        }
    }

    /**
     * 配置按钮菜单视图
     */
    private void addMenuView() {
        // Bound to the presenter and pinned to the bottom-end corner; setMenuState, hideMainInfo,
        // resetViews and showMainView toggle its visibility.
        menuView = new RoleMenuView(getContext());
        menuView.setRoleInfo(mPresenter);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        rootLayout.addView(menuView, layoutParams);
    }

    /**
     * 0 shows the menu and marks the main page visible, 1 hides it and marks it not visible; any
     * other value hides it only when the presenter's menuHidden flag is set, and otherwise asks
     * the presenter to reload the header with true without changing visibility here.
     */
    public void setMenuState(int menuState) {
        if (menuState == 0) {
            menuView.setVisibility(View.VISIBLE);
            mPresenter.pageVisible = true;
        } else if (menuState == 1) {
            menuView.setVisibility(View.GONE);
            mPresenter.pageVisible = false;
        } else {
            if (mPresenter.menuHidden) {
                menuView.setVisibility(View.GONE);
                mPresenter.pageVisible = false;
            } else {
                mPresenter.reloadHeader(true);
            }
        }
    }

    /**
     * Restores the main overlay and closes transient overlays; pageVisible true is what lets
     * onBackPress fall through to the default back handling.
     */
    public void showMainView() {
        mPresenter.pageVisible = true;
        actionView.setZoomed(false);
        actionView.showNextAction();
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // The info view appears only for an interactive unlocked role; an interactive locked role
        // hides it the same as a non-interactive one.
        infoView.setVisibility(mPresenter.isInteractive && mPresenter.isUnlocked ? View.VISIBLE : View.GONE);
        infoView.toggleStatus();
        inviteView.updateView();
        menuView.setVisibility(View.VISIBLE);

        // The dialog is hidden directly rather than dismissing itself, so notifyDismiss is called
        // here to let the dialog view handle the dismissal.
        if (dialogView.getVisibility() == View.VISIBLE) {
            dialogView.setVisibility(View.GONE);
            dialogView.notifyDismiss();
        }
        if (impressionIncreaseView != null) {
            impressionIncreaseView.setVisibility(View.GONE);
        }
        // A visible success view counts as a pending unlock: isUnlocked is set before playDialog
        // because playDialog returns early for locked roles. After the dialog, a non-default role
        // reloads data while a default role just returns to the main view.
        if (unlockSuccessView != null && unlockSuccessView.getVisibility() == View.VISIBLE) {
            unlockSuccessView.setVisibility(View.GONE);
            mPresenter.isUnlocked = true;
            mPresenter.getView().playDialog(mPresenter.unlockDialogText, true, false, false,
                    () -> {
                        if (!unlockSuccessView.defaultRole) {
                            mPresenter.loadData(false);
                        } else {
                            showMainView();
                        }
                    });
        }
        if (buyInvitationView != null) {
            buyInvitationView.setVisibility(View.GONE);
        }
        // Even a hidden game view has its animations cancelled, its cards reset and an entry
        // animation started, so it reopens from a clean state.
        if (gameView != null) {
            gameView.cancelAnimations();
            gameView.resetCardViews();
            gameView.animateIn(0);
        }
        // A deferred play request is consumed once: the flag is cleared before refreshPlayState
        // runs, so a later showMainView does not repeat it.
        if (mPresenter.pendingPlay) {
            mPresenter.pendingPlay = false;
            mPresenter.refreshPlayState();
        }
    }

    /**
     * 隐藏标题或弹窗杂项内容，用于沉浸式体验
     *
     * @param resetTitleView 是否同时隐藏返回按钮区域，全屏显示时为 true
     */
    public void resetViews(boolean resetTitleView) {
        // pageVisible false makes the next back press restore the main view. Full-screen mode
        // (true) hides the back area and zooms the action view at once; otherwise the zoom is
        // animated and the back area stays.
        mPresenter.pageVisible = false;
        if (resetTitleView) {
            titleLayout.setVisibility(View.GONE);
            actionView.setZoomed(true);
        } else {
            actionView.animateZoom(true);
        }
        titleView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        inviteView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
    }

    /**
     * 配置角色对话弹窗视图
     */
    private void addDialogView() {
        // Full-size and hidden until playDialog shows it; showMainView hides it again.
        dialogView = new RoleDialogView(getContext(), mPresenter);
        dialogView.setVisibility(View.GONE);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(dialogView, layoutParams);
    }

    /**
     * 配置邀请信息视图
     */
    private void addInviteView() {
        // Hidden at creation; refreshPage and showMainView call updateView on it, and resetViews
        // hides it.
        inviteView = new RoleInviteView(getContext());
        inviteView.setRoleData(mPresenter);
        inviteView.setVisibility(View.GONE);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = UiConstants.PAGE_MARGIN;
        layoutParams.bottomMargin = UiConstants.BOTTOM_MARGIN;
        rootLayout.addView(inviteView, layoutParams);
    }

    /**
     * 配置页面标题栏视图，包括返回按钮和标题
     */
    private void addTitleBar() {
        // 返回按钮区域宽度
        int titleMaxWidth = ResourceUtil.getDimen(R.dimen.dp_56);

        // The container is only the back area's width, so the click listener set on it makes just
        // that area tappable; the title view is added to rootLayout separately and spans the full
        // width.
        titleLayout = new FrameLayout(getContext());
        titleLayout.setPadding(UiConstants.PADDING_HORIZONTAL, UiConstants.PADDING_VERTICAL, UiConstants.PADDING_HORIZONTAL, UiConstants.PADDING_VERTICAL);
        layoutParams = new FrameLayout.LayoutParams(titleMaxWidth, UiConstants.TITLE_BAR_HEIGHT);
        layoutParams.topMargin = UiConstants.STATUS_BAR_HEIGHT;
        rootLayout.addView(titleLayout, layoutParams);

        // 返回按钮背景
        View shadow = new View(getContext());
        shadow.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius));
        layoutParams = new FrameLayout.LayoutParams(UiConstants.BACK_BUTTON_BG_SIZE, UiConstants.BACK_BUTTON_BG_SIZE);
        titleLayout.addView(shadow, layoutParams);

        // 创建返回按钮
        AppCompatImageView backIconView = new BKNImageView(getContext());
        backIconView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, UiConstants.ICON_COLOR));
        layoutParams = new FrameLayout.LayoutParams(UiConstants.ICON_SIZE, UiConstants.ICON_SIZE);
        // The chained assignment gives the arrow equal left and top insets inside its round
        // background.
        layoutParams.leftMargin = layoutParams.topMargin = UiConstants.ICON_MARGIN;
        titleLayout.addView(backIconView, layoutParams);
        // Clicking anywhere in the back area closes the page.
        titleLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        // 创建标题视图
        titleView = new BKNTextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TITLE_TEXT_SIZE);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // 左右留出相同边距，使标题居中且不与返回按钮重叠
        titleView.setPadding(ResourceUtil.getDimen(R.dimen.dp_60), 0, ResourceUtil.getDimen(R.dimen.dp_60), 0);
        // Fake bold thickens the stroke on the paint without needing a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiConstants.TITLE_BAR_HEIGHT);
        // Same top margin and height as the back area, so title and back button share one row just
        // below the status bar.
        layoutParams.topMargin = UiConstants.STATUS_BAR_HEIGHT;
        rootLayout.addView(titleView, layoutParams);
    }

    /**
     * 配置动作播放视图，并添加点击触发随机对话事件
     */
    private void addActionView() {
        // The root background is set here because the action view, the first and full-size child,
        // sits directly on it.
        rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_defaultchbg_start_end_radius_0));
        // Created without data; loadCoverColor and changeClothing call setData once OrderLauncher
        // has prepared the role's resources.
        actionView = new RoleActionView(getContext(), false, mPresenter);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(actionView, layoutParams);
        // Taps only produce a random dialog for an interactive unlocked role; taps on other roles
        // do nothing.
        actionView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 互动角色已解锁时，点击触发随机对话
                if (mPresenter.isInteractive && mPresenter.isUnlocked) {
                    showRandomDialog();
                }
            }
        });
    }

    /**
     * 配置好感度和昵称信息视图
     */
    private void addInfoView() {
        // END gravity with no vertical part puts the info view in the top-end corner of the root.
        infoView = new RoleInfoView(getContext());
        infoView.setRoleData(mPresenter);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        rootLayout.addView(infoView, layoutParams);
    }

    /**
     * 根据角色图片加载主题色，并设置动作视图数据
     */
    private void loadCoverColor() {
        // Two async paths start here and may finish in either order: the image load derives
        // themeColor, and OrderLauncher.prepare supplies the action view's data.
        ImageLoader.loadPathFull(mPresenter.imageUrl,
                new ImageCallback() {
                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                    }

                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        // Only the extracted color's hue is kept; saturation is fixed at 0.63 and
                        // lightness at 0.97, giving a pale tint. For example, a pure red cover
                        // (hue 0) becomes about RGB 252, 243, 243.
                        BitmapUtil.extractColor(mPresenter.imageUrl, bitmap, 1, (color) -> {
                            float hsl[] = {0, 0, 0};
                            ColorUtils.colorToHSL(color, hsl);
                            float targetHsl[] = {hsl[0], 0.63f, 0.97f};
                            themeColor = ColorUtils.HSLToColor(targetHsl);
                            // Panels already built are restyled here; panels built later take
                            // themeColor through applyThemeColor. The menu and dialog views always
                            // exist, so they need no check.
                            if (giftView != null) {
                                giftView.setBackgroundStyle(themeColor);
                            }
                            if (clothingView != null) {
                                clothingView.setBackgroundStyle(themeColor);
                            }
                            if (excellentPicView != null) {
                                excellentPicView.setBackgroundStyle(themeColor);
                            }
                            if (detailInfoView != null) {
                                detailInfoView.setBackgroundStyle(themeColor);
                            }
                            menuView.applyThemeColor(themeColor);
                            dialogView.setGradientColors(themeColor);
                        });
                    }
                },
                256, 1920, Bitmap.Config.ARGB_8888);
        // 资源准备完成后，设置动作视图数据
        OrderLauncher.prepare(mPresenter.actorId, mPresenter.costumeId, mPresenter.actorSourceId, new ActionCallback() {
            @Override
            public void onSuccess() {
                actionView.setData(mPresenter.actorId, mPresenter.costumeId,
                        mPresenter.pagPath, mPresenter.actionList, mPresenter.staticImagePath, mPresenter.imageUrl, true);
            }
        });
    }

    /**
     * 准备好服饰资源后更换服饰，并播放对应对话
     */
    public void changeClothing(String costumeId, String clothingId, String clothingName) {
        // The loading indicator stays until onSuccess runs; if the presenter's view is no longer
        // attached, the callback returns before touching any view.
        ToastUtil.showLoading();
        OrderLauncher.prepare(mPresenter.actorId, costumeId, clothingId,
                new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        if (!mPresenter.isViewAttached()) {
                            return;
                        }
                        ToastUtil.hideLoading();
                        // The new costume id is stored in the presenter before setData, so later
                        // calls to loadCoverColor prepare and show the same costume.
                        mPresenter.costumeId = costumeId;
                        actionView.setData(mPresenter.actorId, costumeId, mPresenter.pagPath, mPresenter.actionList, mPresenter.staticImagePath,
                                mPresenter.imageUrl, false);
                        OrderLauncher.saveSelection(mPresenter.actorId, costumeId);
                        OrderLauncher.saveSelection(mPresenter.actorId, costumeId);
                        if (clothingView != null) {
                            clothingView.selectCostumeById(costumeId);
                        }
                        // The clothing name is used as the speech id and shown as a bubble; it
                        // displays only when a dialog item with that id exists for an interactive
                        // unlocked role.
                        playDialog(clothingName, false, true, false, null);
                    }
                });
    }

    /**
     * 显示礼物面板
     */
    private void showGiftView() {
        // The main overlay is hidden first; the panel is built once and reused, shown through
        // applyThemeColor each time. Hiding it returns to the main view, and a sent gift forwards
        // its two numbers to onImpressionChanged.
        resetViews(false);
        if (giftView == null) {
            giftView = new RoleGiftView(getContext(), mPresenter, new RoleGiftView.GiftResultListener() {
                @Override
                public void onHide() {
                    showMainView();
                }

                @Override
                public void onGiftSent(int balance, int value) {
                    onImpressionChanged(balance, value);
                }
            });
        }
        applyThemeColor(giftView);
    }

    /**
     * 显示角色换装面板
     */
    private void showClothingView() {
        // Buying an item goes through changeClothing, which prepares the costume's resources
        // before switching and playing its dialog.
        resetViews(false);
        if (clothingView == null) {
            clothingView = new RoleClothingView(getContext(), mPresenter, new RoleClothingView.OnClothingBuyListener() {
                @Override
                public void onHide() {
                    showMainView();
                }

                @Override
                public void onBuy(String costumeId, String clothingId, String clothingName) {
                    changeClothing(costumeId, clothingId, clothingName);
                }
            });
        }
        applyThemeColor(clothingView);
    }

    /**
     * 显示精彩图集列表
     */
    public void showExcellentPicView() {
        // Built once with a hide listener that returns to the main view, then shown with the
        // current theme color.
        resetViews(false);
        if (excellentPicView == null) {
            excellentPicView = new RoleExcellentPicView(getContext(), mPresenter, new RoleBottomAbstractView.OnHideListener() {
                @Override
                public void onHide() {
                    showMainView();
                }
            });
        }
        applyThemeColor(excellentPicView);
    }

    /**
     * 显示角色详情面板
     */
    public void showDetailInfoView() {
        // Built once with a hide listener that returns to the main view, then shown with the
        // current theme color.
        resetViews(false);
        if (detailInfoView == null) {
            detailInfoView = new RoleDetailInfoView(getContext(), mPresenter,
                    new RoleBottomAbstractView.OnHideListener() {
                        @Override
                        public void onHide() {
                            showMainView();
                        }
                    });
        }
        applyThemeColor(detailInfoView);
    }

    public void showGameView() {
        // 检查是否有游戏资源
        if (!mPresenter.hasGame) {
            return;
        }
        // The main overlay is hidden, then the game view is added once as a full-size layer above
        // existing children, or made visible again on later calls.
        mPresenter.getView().resetViews(false);
        if (gameView == null) {
            gameView = new RoleGameView(getContext());
            gameView.setPresenter(mPresenter);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(gameView, layoutParams);
        } else {
            gameView.setVisibility(View.VISIBLE);
        }
        gameView.show();
    }

    /**
     * 以主题色展示底部面板，主题色未加载时使用默认卡片底色
     *
     * @param bottomAbstractView 待展示的底部面板
     */
    private void applyThemeColor(@NonNull RoleBottomAbstractView bottomAbstractView) {
        // For example, before the cover color arrives themeColor is still -1, so the panel is
        // shown on the Bg_ContentCard color.
        bottomAbstractView.show(themeColor == -1 ? ResourceUtil.getColor(R.color.Bg_ContentCard) : themeColor, rootLayout);
    }

    /**
     * 标记为已解锁并播放解锁对话
     *
     * @param requestInvite 对话结束后为 true 时回到主界面，否则重新加载数据
     */
    public void showPendingDialog(boolean requestInvite) {
        // isUnlocked must be set before playDialog, which shows nothing for locked roles;
        // showMainView uses the same order for its unlock dialog.
        mPresenter.isUnlocked = true;
        mPresenter.getView().playDialog(mPresenter.unlockDialogText, true, false, false,
                () -> {
                    if (!requestInvite) {
                        mPresenter.loadData(false);
                    } else {
                        showMainView();
                    }
                });
    }

    /**
     * 未展示过新手引导且有引导图时，添加新手引导视图
     */
    public void showNewUserGuide() {
        // Shown while the stored ROLE_DETAIL_NEW_USER_GUIDE flag is false (default false) and a
        // guide image url is present. This class sets the flag only in onBackPress when the guide
        // is dismissed, so refreshes keep showing the guide until then.
        if (!ConfigKeys.SYSTEM_NORMAL_STORE.getBoolean("ROLE_DETAIL_NEW_USER_GUIDE", false) && !TextUtils.isEmpty(mPresenter.guideImageUrl)) {
            if (guideView == null) {
                guideView = new RoleGuideView(getContext());
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.addView(guideView, layoutParams);
            }
            guideView.setVisibility(View.VISIBLE);
            guideView.loadImage(mPresenter.guideImageUrl);
        }
    }

    /**
     * 显示好感度增加提示弹窗
     *
     * @param info  弹窗文案
     * @param score 增加的数值
     */
    public void showImpressionIncrease(String info, int score) {
        // pageVisible false makes a back press run showMainView, which hides this overlay.
        mPresenter.pageVisible = false;
        if (impressionIncreaseView == null) {
            impressionIncreaseView = new RoleImpressionIncreaseView(getContext());
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(impressionIncreaseView, layoutParams);
        } else {
            impressionIncreaseView.setVisibility(View.VISIBLE);
        }
        impressionIncreaseView.showIncrease(info, score);
    }

    public void showInfo(int score) {
        // Forces the info view visible, even for a role where showMainView would hide it, before
        // showing the score change.
        infoView.setVisibility(View.VISIBLE);
        infoView.showScoreChange(score);
    }

    /**
     * 展示解锁成功视图
     */
    public void showUnlockSuccess(boolean auto) {
        // Visibility is set on every call, since showMainView treats a visible success view as a
        // pending unlock. The auto flag is passed through to the view.
        mPresenter.pageVisible = false;
        if (unlockSuccessView == null) {
            unlockSuccessView = new RoleUnLockSuccessView(getContext(), mPresenter);
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(unlockSuccessView, layoutParams);
        }
        unlockSuccessView.setVisibility(View.VISIBLE);
        unlockSuccessView.show(mPresenter.unlockTitle, mPresenter.actorId, mPresenter.titleText, auto);
    }

    /**
     * Expands the info view and hides the menu; pageVisible false makes the next back press
     * restore the main view.
     */
    public void hideMainInfo() {
        infoView.expandMore();
        menuView.setVisibility(View.GONE);
        mPresenter.pageVisible = false;
    }

    /**
     * An empty actorId is passed by the callers in this class when the invitation concerns the
     * current role.
     */
    public void showBuyInvitation(boolean afterPurchase, String actorId) {
        mPresenter.pageVisible = false;
        if (buyInvitationView == null) {
            buyInvitationView = new RoleBuyInvitationView(getContext());
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(buyInvitationView, layoutParams);
        } else {
            buyInvitationView.setVisibility(View.VISIBLE);
        }
        buyInvitationView.updateData(afterPurchase, mPresenter, actorId);
    }

    /**
     * 回到主界面并展示购买邀请函视图
     */
    public void showBuyInvitationPrompt() {
        // showMainView must run first: it hides buyInvitationView, so reversing the order would
        // close the view just shown.
        showMainView();
        showBuyInvitation(true, "");
    }

    /**
     * Advances the action view to its next action without changing any other view.
     */
    public void refreshActionView() {
        actionView.showNextAction();
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public String getPageName() {
        return "\u89d2\u8272\u4e3b\u9875";
    }

    @Override
    public JSONObject getPageKeys() {
        // Keys alternate name then value: characterId, then pageType chosen from three fixed
        // labels by isInteractive and isUnlocked. A non-interactive role gets the same label
        // whether or not it is unlocked.
        return createPageKeys(new Object[]{
                "characterId", mPresenter.actorId,
                "pageType", mPresenter.isInteractive
                        ? (mPresenter.isUnlocked ? "\u4e92\u52a8\u89d2\u8272-\u5df2\u89e3\u9501" : "\u4e92\u52a8\u89d2\u8272-\u672a\u89e3\u9501")
                        : "\u975e\u4e92\u52a8\u89d2\u8272"
        });
    }

    @Override
    public String getUmengEventId() {
        return "show-page-character";
    }

    public String getPageDeriveEvent() {
        return "derive_characterShow";
    }

    /**
     * 按阶段播放对应的对话
     */
    public void playDialogByIndex(int index) {
        // Indices 1, 3, 4 and 5 play stage items 0, 1, 2 and 3 as bubbles, but only when exactly
        // four stage items exist; index 2 just hides the dialog view. Indices 4 and 5 also set the
        // play stage to 2 and 3 even when no dialog played. For example, index 4 with four items
        // plays item 2 and sets stage 2.
        switch (index) {
            case 1:
                if (mPresenter.stageItems != null && mPresenter.stageItems.size() == 4) {
                    mPresenter.getView().playDialog(mPresenter.stageItems.get(0).id, false, true, false, null);
                }
                break;
            case 2:
                mPresenter.getView().dialogView.setVisibility(View.GONE);
                break;
            case 3:
                if (mPresenter.stageItems != null && mPresenter.stageItems.size() == 4) {
                    mPresenter.getView().playDialog(mPresenter.stageItems.get(1).id, false, true, false, null);
                }
                break;
            case 4:
                if (mPresenter.stageItems != null && mPresenter.stageItems.size() == 4) {
                    mPresenter.getView().playDialog(mPresenter.stageItems.get(2).id, false, true, false, null);
                }
                mPresenter.setPlayStage(2);
                break;
            case 5:
                if (mPresenter.stageItems != null && mPresenter.stageItems.size() == 4) {
                    mPresenter.getView().playDialog(mPresenter.stageItems.get(3).id, false, true, false, null);
                }
                mPresenter.setPlayStage(3);
                break;
            default:
                break;
        }
    }

    /**
     * 从随机对话列表中随机播放一段对话
     */
    private void showRandomDialog() {
        // Math.random() is in [0, 1), so the index runs from 0 to count - 1. For example, count 3
        // with a random value of 0.7 gives index 2.
        if (mPresenter.randomItems != null && mPresenter.randomItems.size() > 0) {
            int count = mPresenter.randomItems.size();
            int randomIndex = (int) (Math.random() * count);
            // isAction true makes playDialog call resetViews(true), hiding the back area as well.
            // The play stage is set to 1 even when no dialog item matched the chosen id.
            playDialog(mPresenter.randomItems.get(randomIndex).id, false, false, true, null);
            mPresenter.setPlayStage(1);
        }
    }

    /**
     * 播放指定id的对话文案及对应动作
     *
     * @param speechId 对话的id
     */
    public void playDialog(String speechId, boolean clearAllSpeech, boolean isBubble, boolean isAction, RoleDialogView.DismissListener listener) {
        // Nothing happens for a non-interactive or locked role or an empty dialog list, and a
        // speech id with no matching item also shows nothing. Only the first matching item plays.
        if (!mPresenter.isInteractive || !mPresenter.isUnlocked || mPresenter.dialogItems == null || mPresenter.dialogItems.size() <= 0) {
            return;
        } else {
            for (DialogItem data : mPresenter.dialogItems) {
                if (TextUtils.equals(data.id, speechId)) {
                    if (isBubble) {
                        // Bubble mode keeps the main overlay and positions the bubble at a quarter
                        // of the screen height (2400 px gives 600); the listener is not passed in
                        // this mode.
                        dialogView.show(data.text, clearAllSpeech, RoleDialogView.bubbleType, -1, ScreenUtil.getScreenHeight() / 4, null);
                    } else {
                        // Main mode hides the overlay, full-screen when isAction is true, and
                        // passes the listener so the caller learns when the dialog closes.
                        resetViews(isAction);
                        dialogView.show(data.text, clearAllSpeech, RoleDialogView.mainType, -1, -1, listener);
                    }
                    // The item's action is played on the action view alongside its text.
                    actionView.showActionWithLoop(data.actionName, false);
                    break;
                }
            }
        }
    }

    /**
     * 根据菜单点击位置展示对应面板
     */
    public void showPanel(int index) {

        // Nothing opens without login. Indices 3, 5 and 6 also need the presenter's hasClothing,
        // hasExcellentPics and hasCardBook flags, and index 2 relies on the hasGame check inside
        // showGameView.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        switch (index) {
            case 1:
                showGiftView();
                break;
            case 2:
                showGameView();
                break;
            case 3:
                if (mPresenter.hasClothing) {
                    showClothingView();
                }
                break;
            case 4:
                showDetailInfoView();
                break;
            case 5:
                if (mPresenter.hasExcellentPics) {
                    showExcellentPicView();
                }
                break;
            case 6:
                if (mPresenter.hasCardBook) {
                    CardNavigator.openCardBook(mPresenter.actorId, mPresenter.titleText);
                }
                break;
            case 7:
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                CardNavigator.openRoleMenu(mPresenter);
                break;
            default:
                break;
        }
    }

    /**
     * 切换角色到目标角色，更新页面数据
     */
    public void switchActor(String newActorId) {
        // The new id is stored before resetPage and loadData so the reload fetches the new role;
        // the info view's score is reset first so the old role's value is not left on screen.
        mPresenter.actorId = newActorId;
        infoView.resetScore();
        mPresenter.resetPage();
        mPresenter.loadData(false);
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Request code 3 refreshes whichever of the clothing or gift panels is visible (clothing
        // checked first). Code 22 reloads the page, code 32 switches to a returned actor id, and
        // code 33 merges status and impression changes reported by a nested page.
        if (requestCode == 3) {
            // 返回后刷新可能受影响的面板
            if (clothingView != null && clothingView.getVisibility() == View.VISIBLE) {
                clothingView.refreshOrderArea();
            } else if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
                giftView.refreshBalance();
            }
        } else if (requestCode == 22) {
            mPresenter.loadData(false);
        } else if (requestCode == 32) {
            if (data != null) {
                String actorId = data.getStringExtra(ACTOR_ID_EXTRA);
                // An empty id or the current role's id is ignored, so returning the same role
                // causes no reload.
                if (!TextUtils.isEmpty(actorId) && !TextUtils.equals(actorId, mPresenter.actorId)) {
                    switchActor(actorId);
                }
            }
        } else if (requestCode == 33) {
            if (data != null) {
                // 同步返回页面中的状态与好感度变化
                mPresenter.pageVisible = true;
                // A reported status change marks the role unlocked, sets statusChanged so this
                // page reports it onward in onDestroy, and increments statusVersion. It then
                // refreshes without the unlock success view and reloads the header with false.
                if (data.getBooleanExtra(STATUS_CHANGE_EXTRA, false)) {
                    mPresenter.isUnlocked = true;
                    mPresenter.statusChanged = true;
                    mPresenter.statusVersion++;
                    refreshPage(false);
                    mPresenter.reloadHeader(false);
                }
                if (data.getBooleanExtra(VALUE_CHANGE_EXTRA, false)) {
                    // Missing extras fall back to the presenter's default impression and balance
                    // values.
                    int valueChange = data.getIntExtra(IMPRESSION_VALUE_EXTRA, mPresenter.defaultImpression);
                    int balanceChange = data.getIntExtra(IMPRESSION_BALANCE_EXTRA, mPresenter.defaultBalance);
                    mPresenter.updateImpression(valueChange, balanceChange);
                }
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // Layers close in a fixed order: the guide first (dismissing it stores the flag so it is
        // not shown again), then each bottom panel, then any other covered state via pageVisible.
        // Only a visible main page reaches the default back handling.
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            ConfigKeys.SYSTEM_NORMAL_STORE.putBoolean("ROLE_DETAIL_NEW_USER_GUIDE", true);
            guideView.setVisibility(View.GONE);
            return true;
        }
        // While the game view is not ready, back presses are consumed and nothing else happens.
        if (gameView != null && !gameView.isReady()) {
            return true;
        }

        // 依次关闭已展示的面板
        if (excellentPicView != null && excellentPicView.dismissIfShown()) {
            return true;
        }

        if (giftView != null && giftView.dismissIfShown()) {
            return true;
        }

        if (clothingView != null && clothingView.dismissIfShown()) {
            return true;
        }

        if (detailInfoView != null && detailInfoView.dismissIfShown()) {
            return true;
        }

        if (!mPresenter.pageVisible) {
            showMainView();
            return true;
        }
        return super.onBackPress();
    }

    /**
     * 选中新的角色
     * <p>
     * 根据当前好感度决策请求邀请函或者展示购买邀请弹窗
     * @param actorId 选中的角色Id
     */
    public void onSelectActor(String actorId) {
        // Requires login. For the same role, a count at or above the threshold requests an invite
        // with an empty id, otherwise the purchase view opens; for example, count 80 against
        // threshold 100 opens the purchase view. A different role first returns to the main view,
        // then makes the same choice with the new id.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (TextUtils.equals(actorId, mPresenter.actorId)) {
            if (mPresenter.impressionCount >= mPresenter.impressionThreshold) {
                mPresenter.requestInvite(true, "");
            } else {
                showBuyInvitation(false, "");
            }
        } else {
            showMainView();
            if (mPresenter.impressionCount >= mPresenter.impressionThreshold) {
                mPresenter.requestInvite(true, actorId);
            } else {
                showBuyInvitation(false, actorId);
            }
        }
    }

    /**
     * 更新好感度，并随机播放一段对话
     */
    public void onImpressionChanged(int impression, int balance) {
        // The presenter is updated before the random dialog, which is played as a bubble so the
        // main overlay stays in place.
        mPresenter.updateImpression(balance, impression);
        if (mPresenter.impressionItems != null && mPresenter.impressionItems.size() > 0) {
            int size = mPresenter.impressionItems.size();
            // Picks an index from 0 to size - 1; for example, size 4 with a random value of 0.5
            // gives index 2.
            int randomIndex = (int) (Math.random() * size);
            playDialog(mPresenter.impressionItems.get(randomIndex).id, false, true, false, null);
        }
    }
}
