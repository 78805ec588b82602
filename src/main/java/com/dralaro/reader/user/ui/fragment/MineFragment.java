/*
 * Builds the account page entirely in code. A scroll view holds a notification icon with a dot,
 * then a header card with avatar, name, login hint, divider and VIP block, then five menu rows.
 * Header and VIP content are filled by updateLoginState, which runs once during view creation and
 * again whenever the VipUtil listener fires, until onDestroy unregisters it. Each row opens
 * another page through AppRouter, except the reading-preference row, which saves over the network
 * and then plays its animation. When the avatar bitmap loads, its extracted hue tints the four
 * icon rows and the header background.
 */
package com.dralaro.reader.user.ui.fragment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.view.MenuAbstractView;
import com.dralaro.reader.user.ui.view.MenuWithIcon;
import com.dralaro.reader.user.ui.view.MenuWithPag;
import com.dralaro.reader.user.ui.view.MineHeaderVipLayout;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import account.VipUtil;

import analytics.UserEventTracker;

import app.api.AppConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.login.LoginHelper;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.ui.BitmapUtil;
import app.ui.DeviceUtil2;
import app.ui.ImageHelper;
import app.ui.card.ContentCardUtil;

import app.user.presenter.MinePresenter;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment<MinePresenter> {

    /**
     * Vertical container directly inside the scroll view; every section and menu row is added to
     * it in display order, so the order of addView calls is the on-screen order.
     */
    public LinearLayout contentLayout;

    /**
     * Reading-preference row; its animation state stands for the chosen preference and is brought
     * in line with the account on every onResume.
     */
    public MenuWithPag preferenceMenu;
    public RoundImageView avatarView;
    public LinearLayout userInfoLayout;
    public TextView nameText;
    public TextView loginText;
    public BKNImageView arrowView;
    // 红点提示
    public View redDotView;
    public MineHeaderVipLayout vipLayout;

    /**
     * Rows that take the avatar-derived tint. Only the four icon rows are added here;
     * preferenceMenu sits in the layout but not in this list, so it keeps its own background.
     */
    public final List<MenuAbstractView> menuList = new ArrayList<>();

    /**
     * Lock against overlapping preference saves: cleared when a save starts and set again in both
     * the success and the error callback, so a save that never calls back leaves the row locked.
     */
    public boolean switchEnabled = true;

    /**
     * Registered with VipUtil in onCreateView and removed in onDestroy; each callback refreshes
     * the name, avatar and VIP block.
     */
    public final VipUtil.VipListener loginStateListener = new VipUtil.VipListener() {
        @Override
        public void onSuccess() {
            updateLoginState(true);
        }

        @Override
        public void onResult(boolean subscribeEnable) {
            updateLoginState(true);
        }

        @Override
        public void onFailure(int errCode) {
            // updateLoginState does nothing for false, so an error code of zero or below leaves
            // the shown data as it is, while a positive code still refreshes.
            updateLoginState(errCode > 0);
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Title bar height is reused as both width and height of the square tap area in the top
        // corner.
        int paddingTop = ResourceUtil.getDimen(R.dimen.titlebar_height);
        int iconSize = ResourceUtil.getDimen(R.dimen.dp_42);
        Context context = getContext();
        ScrollView rootView = new ScrollView(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setVerticalScrollBarEnabled(false);
        rootView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Top padding of the status bar height keeps the first row clear of the status bar; side
        // padding of DP_8 applies to every section below.
        contentLayout.setPadding(AppConstants.DP_8, AppConstants.STATUS_BAR_HEIGHT, AppConstants.DP_8, 0);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(contentLayout);

        FrameLayout topLayout = new FrameLayout(context);
        // Square tap area one title bar high, aligned to the end; the whole square, not just the
        // small icon, opens the notification page.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(paddingTop, paddingTop);
        layoutParams.gravity = Gravity.END;
        contentLayout.addView(topLayout, layoutParams);
        {
            BKNImageView imageView = new BKNImageView(context);
            imageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_envelope, AppConstants.COLOR_TEXT_80));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppConstants.DP_20, AppConstants.DP_20);
            // DP_8 is subtracted because contentLayout already pads DP_8 on the right, so the icon
            // ends up ICON_RIGHT_EDGE from the screen edge.
            params.rightMargin = AppConstants.ICON_RIGHT_EDGE - AppConstants.DP_8;
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            topLayout.addView(imageView, params);

            redDotView = new View(context);
            // A DP_10 square with corner radius DP_10 / 2 is drawn as a circle.
            redDotView.setBackground(ImageHelper.createRoundRect(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed),
                                                                 AppConstants.DP_10 / 2f));
            params = new FrameLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
            params.topMargin = ResourceUtil.getDimen(R.dimen.dp_11);
            // A right margin DP_6 smaller than the icon's shifts the dot further right, so it
            // overlaps the icon's upper-right corner.
            params.rightMargin = AppConstants.ICON_RIGHT_EDGE - AppConstants.DP_8 - AppConstants.DP_6;
            params.gravity = Gravity.TOP | Gravity.END;
            topLayout.addView(redDotView, params);
        }

        userInfoLayout = new LinearLayout(context);
        userInfoLayout.setPadding(AppConstants.DP_10, AppConstants.DP_10, AppConstants.DP_10, AppConstants.DP_14);
        userInfoLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = AppConstants.DP_8;
        contentLayout.addView(userInfoLayout, layoutParams);

        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Row height equals the avatar size, so the avatar fills it and the centred text lines up
        // with the avatar's middle.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
        userInfoLayout.addView(nameLayout, layoutParams);
        {
            avatarView = new RoundImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Radius of half the side turns the square avatar into a circle.
            avatarView.setRadius(iconSize / 2f);
            layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            nameLayout.addView(avatarView, layoutParams);

            nameText = ContentCardUtil.createTextView(context);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_2);
            nameText.setTextColor(AppConstants.COLOR_TEXT_80);
            nameText.getPaint().setFakeBoldText(true);
            nameText.setSingleLine();
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 gives the name all space left by avatar, login text and
            // arrow; a long name is then cut with an ellipsis instead of pushing the arrow off the
            // row.
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.leftMargin = AppConstants.DP_16;
            layoutParams.rightMargin = AppConstants.DP_8;
            nameLayout.addView(nameText, layoutParams);
            nameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 复制用户名到剪贴板
                    DeviceUtil2.copyToClipboard(VipUtil.getUserName());
                    ToastUtil.showToast(ResourceUtil.getString(R.string.username_copy_success));
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            loginText = ContentCardUtil.createTextView(context);
            loginText.setTextColor(AppConstants.COLOR_TEXT_60);
            loginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
            loginText.setText(ResourceUtil.getString(R.string.user_page));
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameLayout.addView(loginText, layoutParams);

            arrowView = new BKNImageView(context);
            arrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_60));
            layoutParams = new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
            layoutParams.leftMargin = AppConstants.DP_4;
            nameLayout.addView(arrowView, layoutParams);
        }

        // 间隔线
        View line = new View(context);
        line.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.divider_line));
        layoutParams.topMargin = AppConstants.DP_30;
        layoutParams.bottomMargin = AppConstants.DP_16;
        userInfoLayout.addView(line, layoutParams);

        //VIP item
        vipLayout = new MineHeaderVipLayout(context);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        userInfoLayout.addView(vipLayout, layoutParams);

        MenuWithIcon menuPublishImage = new MenuWithIcon(context, ResourceUtil.getString(R.string.my_publish), true, false, AppConstants.DP_8);
        MenuWithIcon menuHistoryImage = new MenuWithIcon(context, ResourceUtil.getString(R.string.read_history), false, false, AppConstants.DP_8);
        // The starting animation state comes from isGirlPreference, which reads the account's pay
        // type.
        preferenceMenu = new MenuWithPag(
                context,
                ResourceUtil.getString(R.string.read_preference),
                "pag/boygirl/boy_girl_status_switch_set.pag",
                ResourceUtil.getDimen(R.dimen.dp_62),
                ResourceUtil.getDimen(R.dimen.dp_24), isGirlPreference(),
                false,
                false);
        MenuWithIcon menuRedeemImage = new MenuWithIcon(context, ResourceUtil.getString(R.string.exchange_code), false, true, AppConstants.DP_8);
        MenuWithIcon menuSettingImage = new MenuWithIcon(context, ResourceUtil.getString(R.string.read_menu_setting), true, true, AppConstants.DP_8);

        contentLayout.addView(menuPublishImage);
        contentLayout.addView(menuHistoryImage);
        contentLayout.addView(preferenceMenu);
        contentLayout.addView(menuRedeemImage);
        contentLayout.addView(menuSettingImage);
        menuList.add(menuPublishImage);
        menuList.add(menuHistoryImage);
        menuList.add(menuRedeemImage);
        menuList.add(menuSettingImage);



        // Fills the header from the current account state before the listener is registered; it
        // must run after the views above exist, because refreshUserInfo and refreshVip write into
        // them.
        updateLoginState(true);
        VipUtil.addListener(loginStateListener);

        topLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openNotifyReply();
            }
        });
        nameLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(VipUtil.getUserName());
            }
        });
        menuPublishImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openMinePublish();
            }
        });
        menuHistoryImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBrowseHistory();
            }
        });
        preferenceMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Offline: only a toast is shown; the lock is not taken, so the next tap can try
                // again.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                    return;
                }
                // Drops taps while an earlier save is still pending.
                if (!switchEnabled) {
                    return;
                }

                switchEnabled = false;

                // The event label is picked from the row's state before the save, so it names the
                // switch being requested.
                String label = preferenceMenu.canPlay() ? "切换女频" : "切换男频";
                UserEventTracker.trackHomeClick(label);
                // The animation plays only after a successful save, so on error the row keeps
                // showing the old preference.
                LoginHelper.savePreference(new LoginHelper.LoginCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtil.showToast(errorMsg);
                        switchEnabled = true;
                    }

                    @Override
                    public void onSuccess() {
                        preferenceMenu.play();
                        switchEnabled = true;
                    }
                }, null);
            }
        });
        menuRedeemImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openRedeemCode();
            }
        });
        menuSettingImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openSettings();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the static VipUtil would keep calling into this fragment and its detached
        // views after destruction.
        VipUtil.removeListener(loginStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dot is shown only for logged-in accounts and hidden for everyone else.
        setRedDotVisible(VipUtil.isLoggedIn());
        VipUtil.refreshAccount();
        BarUtil.setStatusBarMode(getActivity(), true);
        // play toggles the row, so it runs only when the row and VipUtil.isSubscribeEnabled
        // disagree: canPlay true with subscription off, or canPlay false with it on. When both
        // agree nothing runs, so repeated resumes do not flip the row back and forth.
        if (preferenceMenu != null) {
            if(preferenceMenu.canPlay() && !VipUtil.isSubscribeEnabled()){
                preferenceMenu.play();
            }else if(!preferenceMenu.canPlay() && VipUtil.isSubscribeEnabled()){
                preferenceMenu.play();
            }
        }
    }

    /**
     * Only the exact string "1" counts; null or any other pay type gives false.
     */
    private boolean isGirlPreference() {
        return TextUtils.equals(VipUtil.getPayType(), "1");
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        return "我的页";
    }

    /**
     * Must be called only after onCreateView has created redDotView.
     */
    public void setRedDotVisible(boolean visible) {
        redDotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * false is a no-op; true refreshes user info and then the VIP block.
     */
    public void updateLoginState(boolean refresh) {
        if (refresh) {
            refreshUserInfo();
            refreshVip();
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        String nickname = VipUtil.getDisplayName();
        // An empty or null display name leaves whatever the name view already shows.
        if (!TextUtils.isEmpty(nickname)) {
            // 昵称超过 9 个字显示前 9 个字, 后面跟三个点
            if (nickname.length() > 9) {
                nickname = nickname.substring(0, 9) + "...";
            }
            nameText.setText(nickname);
        }

        boolean guest = VipUtil.isGuest();
        // Guests see the login prompt; any other account sees the user-page label.
        loginText.setText(ResourceUtil.getString(guest ? R.string.login_now : R.string.user_page));

        // The value from getSessionId is used as the image path; when it is empty, nothing is
        // loaded and the avatar and tints stay as they were.
        String avatarUrl = VipUtil.getSessionId();
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadPathWithCallback(avatarUrl,
                                              new ImageCallback() {
                                                  @Override
                                                  public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                                                  }

                                                  @Override
                                                  public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                                                      // Only the hue of the extracted color survives,
                                                      // because saturation and lightness are overwritten
                                                      // below, so any avatar gives tints of its own hue at
                                                      // fixed strengths.
                                                      BitmapUtil.extractColor(avatarUrl, bitmap, 3, color -> {
                                                          float[] hsl = {0, 0, 0};
                                                          ColorUtils.colorToHSL(color, hsl);
                                                          // Saturation 0.24 and lightness 0.97 give a very
                                                          // pale tint for the menu cards.
                                                          hsl[1] = 0.24f;
                                                          hsl[2] = 0.97f;
                                                          // 修改卡片颜色
                                                          color = ColorUtils.HSLToColor(hsl);
                                                          for (MenuAbstractView menuAbstractView : menuList) {
                                                              menuAbstractView.applyBackground(color);
                                                          }

                                                          // The same hsl array is reused, so the hue stays;
                                                          // saturation 0.45 and lightness 0.86 make a stronger
                                                          // tint for the header block.
                                                          hsl[1] = 0.45f;
                                                          hsl[2] = 0.86f;
                                                          // 修改头部的背景色块
                                                          color = ColorUtils.HSLToColor(hsl);
                                                          userInfoLayout.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, color));
                                                      });
                                                      // 头像
                                                      avatarView.setImageBitmap(bitmap);
                                                  }
                                              });
        }
    }

    /**
     * Delegates to the VIP block, which rebuilds its own items.
     */
    private void refreshVip() {
        vipLayout.refreshVipItems();
    }

}
