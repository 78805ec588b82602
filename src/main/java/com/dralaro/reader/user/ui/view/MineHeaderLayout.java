/*
 * Builds the profile header in code and colors it from the user's avatar. It stacks a blurred
 * background with a gradient overlay, a message button with a notification dot, an avatar and
 * nickname row, a VIP strip and an account card, all placed by top margins in one FrameLayout.
 * refresh reads the guest state, nickname and avatar URL from BalanceManager. When the avatar
 * bitmap loads, it goes to the blur view, whose color callback tints the passed-in container, the
 * overlay, the account card and every menu view from one hue. The host must forward onResume,
 * onPause and onDestroy so the VIP strip's animation follows its lifecycle.
 */
package com.dralaro.reader.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import account.BalanceManager;

import util.DrawableUtil;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import viewfactory.TextViewFactory;

@SuppressLint("ViewConstructor")
public class MineHeaderLayout extends FrameLayout {

    /**
     * The header never adds this view to itself. Its background is replaced with the light tint
     * each time the blur view reports a color.
     */
    public final ViewGroup container;
    /**
     * Stored by reference and iterated only inside the color callback, so the list's contents at
     * that moment decide which menu views get the card tint.
     */
    public final List<MenuAbstractView> menuViews;

    public BlurImageView blurBackground;
    public View overlayView;
    public BKNImageView arrowIcon;
    public RoundImageView avatarView;
    public View notificationDot;
    public MineHeaderVipLayout vipLayout;
    public TextView nicknameText;
    public TextView userPageText;
    public ViewGroup accountCard;
    /**
     * Kept as a field because the color callback rebuilds the account card background and must
     * reuse the same radius.
     */
    public int cornerRadius;
    /**
     * Pixel offset from the top of this layout to the bottom of the account card: status bar +
     * header + VIP height + account height. It is set once in initViews.
     */
    public int contentBottom;

    /**
     * All child views exist once the constructor returns, but the nickname, avatar and tints stay
     * empty until refresh is called.
     */
    public MineHeaderLayout(@NonNull Context context, @NonNull ViewGroup container, @NonNull List<MenuAbstractView> menuViews) {
        super(context);
        this.container = container;
        this.menuViews = menuViews;
        initViews();
    }

    /**
     * Children sit in a FrameLayout placed only by top margins, so each vertical position is a
     * running sum of heights. If one height changes, every later topMargin and contentBottom must
     * change with it. Views added later draw on top of earlier ones.
     */
    private void initViews() {
        int marginHorizontal = UiConstants.PAGE_MARGIN;
        int textColorPrimary = UiConstants.TEXT_COLOR_PRIMARY;
        int textColorSecondary = UiConstants.TEXT_COLOR_SECONDARY;
        cornerRadius = UiConstants.CORNER_RADIUS;
        Context context = getContext();
        int statusBarHeight = UiConstants.STATUS_BAR_HEIGHT;
        // Header band below the status bar: title bar row, the 60dp user row and an 18dp gap. The
        // VIP strip starts right under it.
        int headerHeight = ResourceUtil.getDimen(R.dimen.titlebar_height) + ResourceUtil.getDimen(R.dimen.dp_60) + ResourceUtil.getDimen(R.dimen.dp_18);
        blurBackground = new BlurImageView(context);
        // The blur and the overlay share exactly this height, so the gradient overlay covers the
        // blurred area and nothing more.
        LayoutParams blurParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight + headerHeight);
        addView(blurBackground, blurParams);
        overlayView = new View(context);
        LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight + headerHeight);
        addView(overlayView, overlayParams);
        // Added after the overlay so the decoration draws above the tint rather than under it.
        AppCompatImageView decorateView = new BKNImageView(context);
        decorateView.setImageResource(R.drawable.ic_mine_header_decorate);
        LayoutParams decorateParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(decorateView, decorateParams);
        FrameLayout messageButton = new FrameLayout(context);
        // A square as tall as the title bar, pushed below the status bar and to the end edge, so
        // it lines up with the title bar row.
        LayoutParams messageButtonParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.titlebar_height), ResourceUtil.getDimen(R.dimen.titlebar_height));
        messageButtonParams.topMargin = statusBarHeight;
        messageButtonParams.gravity = Gravity.END;
        addView(messageButton, messageButtonParams);
        int iconSize = UiConstants.ICON_SIZE_LARGE;
        AppCompatImageView envelopeIcon = new BKNImageView(context);
        envelopeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_envelope, textColorPrimary));
        FrameLayout.LayoutParams iconFrame = new FrameLayout.LayoutParams(iconSize, iconSize);
        iconFrame.rightMargin = marginHorizontal;
        iconFrame.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        messageButton.addView(envelopeIcon, iconFrame);
        notificationDot = new View(context);
        int dotSize = UiConstants.ICON_SIZE_SMALL;
        // A radius of half the side turns the square background into a circle.
        Drawable dotBackground = DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed), (float) dotSize / 2);
        notificationDot.setBackground(dotBackground);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize);
        dotParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_11);
        // The margin is SPACING_TINY smaller than the envelope's, so the dot sits slightly further
        // toward the end edge and overlaps the icon's top corner.
        dotParams.rightMargin = marginHorizontal - UiConstants.SPACING_TINY;
        dotParams.gravity = Gravity.TOP | Gravity.END;
        messageButton.addView(notificationDot, dotParams);
        LinearLayout userInfoLayout = new LinearLayout(context);
        userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        userInfoLayout.setPadding(marginHorizontal, 0, marginHorizontal, 0);
        userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams userInfoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_60));
        // Starts below the status bar and title bar, so the 60dp row fills the top of the header
        // band.
        userInfoParams.topMargin = statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height);
        addView(userInfoLayout, userInfoParams);
        avatarView = new RoundImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A radius of half of the 60dp side makes the avatar a circle.
        avatarView.setRadius(ResourceUtil.getDimen(R.dimen.dp_60) / 2.0F);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_60), ResourceUtil.getDimen(R.dimen.dp_60));
        userInfoLayout.addView(avatarView, avatarParams);
        nicknameText = TextViewFactory.createTextView(context);
        nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        nicknameText.setTextColor(textColorPrimary);
        nicknameText.getPaint().setFakeBoldText(true);
        nicknameText.setSingleLine();
        nicknameText.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the nickname whatever width is left after the avatar,
        // user page text and arrow. A long name ellipsizes instead of pushing them off screen.
        LinearLayout.LayoutParams nicknameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nicknameParams.leftMargin = UiConstants.SPACING_LARGE;
        nicknameParams.rightMargin = UiConstants.SPACING_MEDIUM;
        userInfoLayout.addView(nicknameText, nicknameParams);
        userPageText = TextViewFactory.createTextView(context);
        userPageText.setTextColor(textColorSecondary);
        userPageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        userPageText.setText(ResourceUtil.getString(R.string.user_page));
        LinearLayout.LayoutParams userPageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userInfoLayout.addView(userPageText, userPageParams);
        arrowIcon = new BKNImageView(context);
        arrowIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, textColorSecondary));
        int arrowSize = UiConstants.ICON_SIZE_SMALL;
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        arrowParams.leftMargin = UiConstants.SPACING_SMALL;
        userInfoLayout.addView(arrowIcon, arrowParams);
        int vipHeight = ResourceUtil.getDimen(R.dimen.dp_44);
        vipLayout = new MineHeaderVipLayout(context);
        // Extra cornerRadius of height makes the VIP strip end cornerRadius below accountTop. The
        // account card is added after it, so it draws over that overlap and its rounded top
        // corners show the strip behind them.
        LayoutParams vipParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, vipHeight + cornerRadius);
        vipParams.topMargin = headerHeight + statusBarHeight;
        vipParams.leftMargin = UiConstants.SPACING_MEDIUM;
        vipParams.rightMargin = UiConstants.SPACING_MEDIUM;
        addView(vipLayout, vipParams);
        int accountTop = statusBarHeight + headerHeight + vipHeight;
        int accountHeight = ResourceUtil.getDimen(R.dimen.dp_51);
        accountCard = new FrameLayout(context);
        // Same call the color callback repeats with a tinted color, so the initial and tinted card
        // shapes match.
        Drawable accountBackground = DrawableUtil.createCorners(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius, true, false);
        accountCard.setBackground(accountBackground);
        // Bottom padding plus BOTTOM gravity on the inner layout keeps the title and arrow near
        // the lower edge of the fixed 51dp card.
        accountCard.setPadding(marginHorizontal, 0, marginHorizontal, UiConstants.SPACING_MEDIUM);
        LayoutParams accountCardParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, accountHeight);
        accountCardParams.leftMargin = UiConstants.SPACING_MEDIUM;
        accountCardParams.rightMargin = UiConstants.SPACING_MEDIUM;
        accountCardParams.topMargin = accountTop;
        addView(accountCard, accountCardParams);
        FrameLayout accountContentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams accountContentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        accountContentParams.gravity = Gravity.BOTTOM;
        accountCard.addView(accountContentLayout, accountContentParams);
        TextView accountTitleText = TextViewFactory.createTextView(context);
        accountTitleText.setTextColor(textColorPrimary);
        accountTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SUBTITLE);
        accountTitleText.getPaint().setFakeBoldText(true);
        accountTitleText.setText(ResourceUtil.getString(R.string.my_account));
        FrameLayout.LayoutParams accountTitleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountContentLayout.addView(accountTitleText, accountTitleParams);
        AppCompatImageView accountArrow = new BKNImageView(context);
        accountArrow.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, UiConstants.TEXT_COLOR_TERTIARY));
        int accountArrowSize = UiConstants.ICON_SIZE_MEDIUM;
        FrameLayout.LayoutParams accountArrowParams = new FrameLayout.LayoutParams(accountArrowSize, accountArrowSize);
        accountArrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        accountContentLayout.addView(accountArrow, accountArrowParams);
        // Read through getContentBottom by callers that position content below the header.
        contentBottom = accountTop + accountHeight;

        // Each clickable area opens its screen through CardNavigator. The user row reads the user
        // id at click time, not at build time.
        messageButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openMessageCenter();
            }
        });
        userInfoLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openUserHome(BalanceManager.getUserId());
            }
        });
        accountCard.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openMyAccount();
            }
        });
    }

    /**
     * A guest sees a login prompt in the nickname slot. The user page text and arrow become
     * INVISIBLE rather than GONE, so they keep their space and the nickname's width does not jump.
     */
    private void refreshUserInfo() {
        boolean isGuest = BalanceManager.isGuest();
        nicknameText.setText(isGuest ? ResourceUtil.getString(R.string.login_now) : BalanceManager.getNickName());
        userPageText.setVisibility(isGuest ? View.INVISIBLE : View.VISIBLE);
        arrowIcon.setVisibility(isGuest ? View.INVISIBLE : View.VISIBLE);

        String url = BalanceManager.getAvatarUrl();
        // TextUtils.isEmpty is true for null as well as "". In that case nothing loads, and the
        // previous avatar and tints stay as they are.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadPathWithCallback(url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String loadedUrl, @NonNull Bitmap bitmap) {
                    // Registered before setBlurImage, so the listener is already in place when the
                    // blur view reports a main color for this bitmap.
                    blurBackground.setListener(new BlurImageView.OnColorListener() {
                        @Override
                        public void onColorChanged(int mainColor) {
                            // colorToHSL fills hue in degrees plus saturation and lightness in
                            // 0..1. Only the hue from the avatar survives the overrides below.
                            float[] hsl = new float[]{0, 0, 0};
                            ColorUtils.colorToHSL(mainColor, hsl);
                            //保留色相，固定饱和度和亮度得到浅色背景
                            hsl[1] = 0.3f;
                            hsl[2] = 0.92f;
                            int lightColor = ColorUtils.HSLToColor(hsl);
                            container.setBackgroundColor(lightColor);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            // Top-to-bottom gradient from lightColor at 0.8 alpha to opaque
                            // lightColor. More of the blurred avatar shows at the top, and the
                            // bottom blends into the container.
                            gradientDrawable.setColors(new int[]{ColorUtil.getAlphaColor(0.8f, lightColor), lightColor});
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
                            overlayView.setBackground(gradientDrawable);
                            // Second tone from the same hue: less saturated and lighter than the
                            // container's 0.3/0.92. For a hue of 0 the container becomes HSL(0,
                            // 0.3, 0.92) and the cards HSL(0, 0.24, 0.97), so cards stand out
                            // slightly brighter.
                            hsl[1] = 0.24f;
                            hsl[2] = 0.97f;
                            int cardColor = ColorUtils.HSLToColor(hsl);
                            Drawable accountBackground = DrawableUtil.createCorners(cardColor, cornerRadius, true, false);
                            accountCard.setBackground(accountBackground);
                            for (MenuAbstractView menuView : menuViews) {
                                menuView.applyBackground(cardColor);
                            }
                        }
                    });
                    // The same bitmap drives both the blur background and the round avatar, so the
                    // tint always matches the avatar shown.
                    blurBackground.setBlurImage(url, bitmap, false, 3);
                    avatarView.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable placeholderDrawable) {

                }
            });
        }
    }

    private void refreshVipLayout() {
        vipLayout.refreshVipItems();
    }

    public int getContentBottom() {
        return contentBottom;
    }

    /**
     * User info and VIP items refresh independently. Call this after login state or account data
     * changes.
     */
    public void refresh() {
        refreshUserInfo();
        refreshVipLayout();
    }

    /**
     * These three only forward to the VIP strip. If the host skips them, its animation keeps
     * running while the page is hidden.
     */
    public void onResume() {
        vipLayout.resumeAnimation();
    }

    public void onPause() {
        vipLayout.pauseAnimation();
    }

    public void onDestroy() {
        vipLayout.stopAnimation();
    }

    /**
     * GONE does not shift other views here, because the dot lives alone in a FrameLayout corner of
     * the message button.
     */
    public void setNotificationVisible(boolean visible) {
        notificationDot.setVisibility(visible ? VISIBLE : GONE);
    }
}
