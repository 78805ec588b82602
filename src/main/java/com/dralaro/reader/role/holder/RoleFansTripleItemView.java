/*
 * Builds, in code, a horizontal row of three equal-width FrameLayout columns. Each column layers a
 * card mask, a translucent card background, a badge image, an avatar, a name and a
 * RoleFansContentView, placed by top margins. initView resolves every dimension once, creates the
 * three columns, then fills each one, giving the middle column a taller card, a larger avatar and
 * a bold name. bindData first resets all columns to placeholders and then fills them from the fans
 * list: entry 0 goes to the middle, entry 1 to the left and entry 2 to the right. Avatars arrive
 * later through ImageLoader callbacks, and tapping a filled column opens that fan's user home.
 */
package com.dralaro.reader.role.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.role.ui.view.RoleFansContentView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import w3.RoleFanItem;
import w3.RoleFansTripleData;

/**
 * Shows the top three fans side by side; the top-ranked fan sits in the larger middle column.
 */
public class RoleFansTripleItemView extends LinearLayout {

    /**
     * The columns in left-to-right order; the middle one (secondColumn) shows fans entry 0, and
     * only it gets horizontal margins.
     */
    public FrameLayout firstColumn;
    public FrameLayout secondColumn;
    public FrameLayout thirdColumn;

    /**
     * Left-column views, bound to fans entry 1.
     */
    public RoundImageView firstAvatar;
    public BKNTextView firstNameView;
    public RoleFansContentView firstContent;

    /**
     * Middle-column views, bound to fans entry 0; the avatar here uses avatarSize and
     * avatarCornerRadius rather than the small UiConstants values.
     */
    public RoundImageView secondAvatar;
    public BKNTextView secondNameView;
    public RoleFansContentView secondContent;

    /**
     * Right-column views, bound to fans entry 2.
     */
    public RoundImageView thirdAvatar;
    public BKNTextView thirdNameView;
    public RoleFansContentView thirdContent;

    /**
     * Shared name colour for all three columns; avatarCornerRadius is applied only to the middle
     * avatar.
     */
    public int textColor;
    public int avatarCornerRadius;


    /**
     * Pixel sizes resolved once in initView. Each margin is measured from the top of its own
     * column, so the stacked children overlap as a FrameLayout allows.
     */
    public int avatarTopMargin;
    public int cardTopMargin;
    public int badgeWidth;
    public int badgeHeight;
    public int rewardImageTopMargin;
    public int avatarSize;
    /**
     * cardHeight is the card height for the two side columns; firstCardHeight is the taller card
     * used by the middle column.
     */
    public int cardHeight;
    public int nameTopMargin;
    public int contentTopMargin;
    public int firstCardHeight;


    public RoleFansTripleItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Sizes and creates the three columns before filling them, because the initXColumn methods add
     * children to firstColumn, secondColumn and thirdColumn and need those fields already set.
     */
    private void initView(Context context) {
        // Screen width minus a fixed allowance, split three ways; for example, a 1080 px screen
        // where dp_84 resolves to 252 px gives (1080 - 252) / 3 = 276 px per column.
        int width = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_84)) / 3;
        avatarTopMargin = ResourceUtil.getDimen(R.dimen.dp_11);
        cardTopMargin = ResourceUtil.getDimen(R.dimen.dp_15);
        badgeWidth = ResourceUtil.getDimen(R.dimen.dp_24);
        avatarCornerRadius = ResourceUtil.getDimen(R.dimen.dp_27);
        badgeHeight = ResourceUtil.getDimen(R.dimen.dp_35);
        rewardImageTopMargin = ResourceUtil.getDimen(R.dimen.dp_43);
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_54);

        cardHeight = ResourceUtil.getDimen(R.dimen.dp_133);
        nameTopMargin = ResourceUtil.getDimen(R.dimen.dp_103);
        contentTopMargin = ResourceUtil.getDimen(R.dimen.dp_124);
        firstCardHeight = ResourceUtil.getDimen(R.dimen.dp_144);
        textColor = ResourceUtil.getColor(R.color.Text_80);
        setOrientation(HORIZONTAL);
        // Bottom gravity lines up the bottoms of the shorter side columns with the taller middle
        // column.
        setGravity(Gravity.BOTTOM);
        setPadding(UiConstants.CARD_PADDING_HORIZONTAL, UiConstants.CARD_PADDING_TOP, UiConstants.CARD_PADDING_HORIZONTAL, UiConstants.CARD_PADDING_BOTTOM);
        firstColumn = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        addView(firstColumn, layoutParams);

        secondColumn = new FrameLayout(context);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // Only the middle column gets left and right margins, so the row needs 3 × width + 2 ×
        // COLUMN_MARGIN plus the horizontal padding.
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.COLUMN_MARGIN;
        addView(secondColumn, layoutParams);

        thirdColumn = new FrameLayout(context);
        layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        addView(thirdColumn, layoutParams);

        initFirstColumn(context);
        initSecondColumn(context);
        initThirdColumn(context);
    }

    /**
     * Builds the left column. FrameLayout draws children in the order they are added, so the mask
     * sits at the bottom and the content view on top.
     */
    private void initFirstColumn(Context context) {
        View cardMask = new View(context);
        cardMask.setBackground(ResourceUtil.getDrawable(R.drawable.shape_gradien_cardmas_end_radius_6));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, cardHeight);
        params.topMargin = cardTopMargin;
        firstColumn.addView(cardMask, params);

        View cardBg = new View(context);
        // The background is drawn at 20% opacity over the mask added just before it; both have the
        // same size and offset so that they overlap exactly.
        cardBg.setAlpha(0.2f);
        cardBg.setBackground(ResourceUtil.getDrawable(R.drawable.shape_role_fans_1st));
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cardHeight);
        params.topMargin = cardTopMargin;
        firstColumn.addView(cardBg, params);

        AppCompatImageView badge = new BKNImageView(context);
        badge.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_fans_2));
        params = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
        // The badge's left margin reuses the CARD_PADDING_BOTTOM constant.
        params.leftMargin = UiConstants.CARD_PADDING_BOTTOM;
        params.topMargin = avatarTopMargin;
        firstColumn.addView(badge, params);

        firstAvatar = new RoundImageView(context);
        firstAvatar.setRadius(UiConstants.SMALL_AVATAR_RADIUS);
        firstAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts with the placeholder avatar and placeholder name, the same state bindData
        // restores before filling in data.
        firstAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        params = new FrameLayout.LayoutParams(UiConstants.SMALL_AVATAR_SIZE, UiConstants.SMALL_AVATAR_SIZE);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = rewardImageTopMargin;
        firstColumn.addView(firstAvatar, params);

        firstNameView = new BKNTextView(context);
        firstNameView.setTextColor(textColor);
        firstNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_MEDIUM);
        firstNameView.setSingleLine();
        firstNameView.setEllipsize(TextUtils.TruncateAt.END);
        firstNameView.setGravity(Gravity.CENTER);
        firstNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = nameTopMargin;
        firstColumn.addView(firstNameView, params);

        firstContent = new RoleFansContentView(context);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = contentTopMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        firstColumn.addView(firstContent, params);
    }

    /**
     * Builds the middle column, which differs from the side columns in its taller firstCardHeight
     * card at LARGE_CARD_TOP_MARGIN, its larger avatar using avatarSize and avatarCornerRadius,
     * and its larger bold name text.
     */
    private void initSecondColumn(Context context) {
        View cardMask = new View(context);
        cardMask.setBackground(ResourceUtil.getDrawable(R.drawable.shape_gradien_cardmas_end_radius_6));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, firstCardHeight);
        params.topMargin = UiConstants.LARGE_CARD_TOP_MARGIN;
        secondColumn.addView(cardMask, params);

        View cardBg = new View(context);
        cardBg.setAlpha(0.2f);
        cardBg.setBackground(ResourceUtil.getDrawable(R.drawable.shape_role_fans_2nd));
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, firstCardHeight);
        params.topMargin = UiConstants.LARGE_CARD_TOP_MARGIN;
        secondColumn.addView(cardBg, params);

        AppCompatImageView badge = new BKNImageView(context);
        badge.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_fans_1));
        params = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
        params.leftMargin = UiConstants.CARD_PADDING_BOTTOM;
        // No top margin is set, so this badge sits at the very top of the column, unlike the side
        // badges placed at avatarTopMargin.
        secondColumn.addView(badge, params);

        secondAvatar = new RoundImageView(context);
        secondAvatar.setRadius(avatarCornerRadius);
        secondAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        secondAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // The avatar is placed by LARGE_AVATAR_TOP_MARGIN, while the name and content below it
        // still use the shared nameTopMargin and contentTopMargin.
        params.topMargin = UiConstants.LARGE_AVATAR_TOP_MARGIN;
        secondColumn.addView(secondAvatar, params);

        secondNameView = new BKNTextView(context);
        secondNameView.setTextColor(textColor);
        secondNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_LARGE);
        secondNameView.setSingleLine();
        secondNameView.setEllipsize(TextUtils.TruncateAt.END);
        secondNameView.setGravity(Gravity.CENTER);
        // Makes the text bold by setting fake-bold on the view's Paint, not by changing the
        // typeface.
        secondNameView.getPaint().setFakeBoldText(true);
        secondNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = nameTopMargin;
        secondColumn.addView(secondNameView, params);

        secondContent = new RoleFansContentView(context);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = contentTopMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        secondColumn.addView(secondContent, params);
    }

    /**
     * Builds the right column exactly like the left one, except for its card background drawable
     * and badge drawable.
     */
    private void initThirdColumn(Context context) {
        View cardMask = new View(context);
        cardMask.setBackground(ResourceUtil.getDrawable(R.drawable.shape_gradien_cardmas_end_radius_6));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, cardHeight);
        params.topMargin = cardTopMargin;
        thirdColumn.addView(cardMask, params);

        View cardBg = new View(context);
        cardBg.setAlpha(0.2f);
        cardBg.setBackground(ResourceUtil.getDrawable(R.drawable.shape_role_fans_3rd));
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cardHeight);
        params.topMargin = cardTopMargin;
        thirdColumn.addView(cardBg, params);

        AppCompatImageView badge = new BKNImageView(context);
        badge.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_fans_3));
        params = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
        params.leftMargin = UiConstants.CARD_PADDING_BOTTOM;
        params.topMargin = avatarTopMargin;
        thirdColumn.addView(badge, params);

        thirdAvatar = new RoundImageView(context);
        thirdAvatar.setRadius(UiConstants.SMALL_AVATAR_RADIUS);
        thirdAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        thirdAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        params = new FrameLayout.LayoutParams(UiConstants.SMALL_AVATAR_SIZE, UiConstants.SMALL_AVATAR_SIZE);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = rewardImageTopMargin;
        thirdColumn.addView(thirdAvatar, params);

        thirdNameView = new BKNTextView(context);
        thirdNameView.setTextColor(textColor);
        thirdNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_MEDIUM);
        thirdNameView.setSingleLine();
        thirdNameView.setEllipsize(TextUtils.TruncateAt.END);
        thirdNameView.setGravity(Gravity.CENTER);
        thirdNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = nameTopMargin;
        thirdColumn.addView(thirdNameView, params);

        thirdContent = new RoleFansContentView(context);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = contentTopMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        thirdColumn.addView(thirdContent, params);
    }

    /**
     * A null argument returns before anything is touched, so the view keeps whatever it showed
     * before. Otherwise every column is reset and then refilled, so data from an earlier bind
     * cannot remain in a column that now has no fan.
     */
    public void bindData(RoleFansTripleData data) {
        if (data == null) return;
        // Chooses between two card background drawables, depending on whether this row is flagged
        // as the last item.
        if (data.isLastItem) {
            setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        } else {
            setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_18));
        }
        firstNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        secondNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        thirdNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        firstAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        secondAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        thirdAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        // INVISIBLE rather than GONE keeps the content view's space in the layout, so an empty
        // column keeps the same height as a filled one.
        firstContent.setVisibility(View.INVISIBLE);
        secondContent.setVisibility(View.INVISIBLE);
        thirdContent.setVisibility(View.INVISIBLE);
        // Clearing the listeners stops an empty column from still opening the user home of a fan
        // from an earlier bind.
        firstColumn.setOnClickListener(null);
        secondColumn.setOnClickListener(null);
        thirdColumn.setOnClickListener(null);
        // Only columns that have a matching entry are updated. With fewer than three fans, the
        // remaining columns keep the placeholder state set above.
        if (data.fans != null) {
            // size decides which columns are filled. For example, with two fans, entry 0 fills the
            // middle column and entry 1 fills the left column, while the right column keeps its
            // placeholders.
            int size = data.fans.size();
            if (size > 0) {
                RoleFanItem item = data.fans.get(0);
                // The shown name comes from BalanceManager.getDisplayName, which is given both the
                // user id and the nickname.
                secondNameView.setText(BalanceManager.getDisplayName(item.userId, item.nickName));
                secondContent.updateLikeState(true, item.contribution);
                secondContent.setVisibility(View.VISIBLE);
                // Loads the avatar at avatarSize × avatarSize, which matches the middle avatar's
                // layout size. The placeholder set above stays on screen until onBitmapLoaded
                // replaces it.
                ImageLoader.loadPathFull(item.avatarUrl, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        secondAvatar.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                    }
                }, avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
                // The anonymous listener captures this item, so a tap opens the user home of the
                // fan bound at the time of this call.
                secondColumn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openUserHome(item.userId);
                    }
                });
            }
            // Entry 1 fills the left column, the same way entry 0 filled the middle one.
            if (size > 1) {
                RoleFanItem item = data.fans.get(1);
                firstNameView.setText(BalanceManager.getDisplayName(item.userId, item.nickName));
                firstContent.updateLikeState(true, item.contribution);
                firstContent.setVisibility(View.VISIBLE);
                // Decoded at SMALL_AVATAR_SIZE, the layout size of the side avatars.
                ImageLoader.loadPathFull(item.avatarUrl, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        firstAvatar.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                    }
                }, UiConstants.SMALL_AVATAR_SIZE, UiConstants.SMALL_AVATAR_SIZE, Bitmap.Config.ARGB_8888);
                firstColumn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openUserHome(item.userId);
                    }
                });
            }
            // Entry 2 fills the right column; any entries past index 2 are never read.
            if (size > 2) {
                RoleFanItem item = data.fans.get(2);
                thirdNameView.setText(BalanceManager.getDisplayName(item.userId, item.nickName));
                thirdContent.updateLikeState(true, item.contribution);
                thirdContent.setVisibility(View.VISIBLE);
                ImageLoader.loadPathFull(item.avatarUrl, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        thirdAvatar.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                    }
                }, UiConstants.SMALL_AVATAR_SIZE, UiConstants.SMALL_AVATAR_SIZE, Bitmap.Config.ARGB_8888);
                thirdColumn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openUserHome(item.userId);
                    }
                });
            }
        }

    }
}
