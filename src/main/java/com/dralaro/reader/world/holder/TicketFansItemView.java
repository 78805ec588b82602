/*
 * Builds in code a rounded card with two halves. The left half shows the top reward fan and the
 * right half the top monthly-ticket voter, each with a bold title, a count, a name line and a
 * round avatar under a rank badge. bind stores the shared FansTicketInfo and runs refreshLeft,
 * then refreshRight. addTickets raises the stored counts in place and refreshes again. Both
 * refresh methods replace the avatar containers' margins, and refreshRight may narrow both, so it
 * must run after refreshLeft. Tapping a half opens the book's fans list or its monthly-ticket
 * page.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import i6.FansTicketInfo;

import account.BalanceManager;

import util.DrawableUtil;
import util.NumberUtil;
import util.TextStyleUtil;

import app.account.Account;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

public class TicketFansItemView extends FrameLayout {
    private RoundImageView leftAvatar;
    private BKNImageView leftBadge;
    private BKNTextView leftCountText;
    private BKNTextView leftNameText;

    private RoundImageView rightAvatar;
    private BKNImageView rightBadge;
    private BKNTextView rightCountText;
    private BKNTextView rightNameText;
    private BKNTextView rightTitleText;

    private FrameLayout leftContainer;
    private FrameLayout rightContainer;

    /**
     * Set only by bind and read by both click listeners and both refresh methods; addTickets
     * changes its counts in place, so the caller's object sees the new values too.
     */
    private FansTicketInfo fansInfo;

    public TicketFansItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public TicketFansItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TicketFansItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Run by every constructor; builds the whole view tree and fills in placeholder text and
     * images, so the card shows an empty state before bind supplies data.
     */
    public void initViews(Context context) {
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        setPadding(UiConstants.CARD_PADDING_HORIZONTAL, UiConstants.CARD_PADDING_TOP,
                UiConstants.CARD_PADDING_HORIZONTAL, UiConstants.CARD_PADDING_BOTTOM);
        // Full width lets the right half, added later with END gravity, sit at the far edge while
        // the left half keeps the default start position.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout llLeft = new LinearLayout(context);
        llLeft.setOrientation(LinearLayout.HORIZONTAL);
        llLeft.setGravity(Gravity.CENTER_VERTICAL);
        addView(llLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Listeners are attached before any data exists, so each tap checks fansInfo and does
        // nothing until bind has run.
        llLeft.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (fansInfo != null) {
                    CardNavigator.openRewardFansList(fansInfo.bookId);
                }
            }
        });

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the text column take the room the avatar container does not need.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.topMargin = UiConstants.TEXT_AREA_MARGIN_TOP;
        llLeft.addView(ll, params);

        LinearLayout lltitle = new LinearLayout(context);
        lltitle.setOrientation(LinearLayout.HORIZONTAL);
        lltitle.setGravity(Gravity.CENTER_VERTICAL);
        ll.addView(lltitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        BKNTextView textView = new BKNTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TITLE_TEXT_SIZE);
        textView.setTextColor(UiConstants.TITLE_TEXT_COLOR);
        textView.getPaint().setFakeBoldText(true);
        textView.setSingleLine();
        textView.setText(ResourceUtil.getString(R.string.reward_all_list));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        lltitle.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        leftCountText = new BKNTextView(context);
        leftCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        leftCountText.setSingleLine();
        leftCountText.setEllipsize(TextUtils.TruncateAt.END);
        // Initial count text; refreshLeft hides this view when no one has a reward count and shows
        // it again otherwise.
        leftCountText.setText(ResourceUtil.getString(R.string.no_1));
        TextStyleUtil.setNumberTypeface(leftCountText);
        LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpNumber.leftMargin = UiConstants.COUNT_MARGIN_LEFT;
        lltitle.addView(leftCountText, lpNumber);

        //name
        leftNameText = new BKNTextView(context);
        leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.DESC_TEXT_SIZE);
        leftNameText.setTextColor(UiConstants.DESC_TEXT_COLOR);
        leftNameText.setText(ResourceUtil.getString(R.string.none_reward_user));
        leftNameText.setSingleLine();
        leftNameText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpName.topMargin = UiConstants.DESC_MARGIN_TOP;
        ll.addView(leftNameText, lpName);

        // Stacks the badge over the avatar; refreshLeft and refreshRight later replace its layout
        // params to change its left margin.
        leftContainer = new FrameLayout(context);
        LinearLayout.LayoutParams leftContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftContainerParams.leftMargin = UiConstants.AVATAR_MARGIN;
        llLeft.addView(leftContainer, leftContainerParams);

        leftAvatar = new RoundImageView(context);
        leftAvatar.setRadius(ResourceUtil.getDimen(R.dimen.dp_400));
        leftAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        leftAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(UiConstants.AVATAR_SIZE, UiConstants.AVATAR_SIZE);
        avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Pushing the avatar down by AVATAR_MARGIN leaves the badge, which sits at the container's
        // top-left, overlapping the avatar's top edge.
        avatarParams.topMargin = UiConstants.AVATAR_MARGIN;
        leftContainer.addView(leftAvatar, avatarParams);

        leftBadge = new BKNImageView(context);
        leftBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(UiConstants.BADGE_WIDTH, UiConstants.BADGE_HEIGHT);
        // No drawable yet; bind picks the male or female reward badge.
        leftContainer.addView(leftBadge, badgeParams);

        //右侧
        LinearLayout llRight = new LinearLayout(context);
        llRight.setOrientation(LinearLayout.HORIZONTAL);
        llRight.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams llRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llRightParams.gravity = Gravity.END;
        addView(llRight, llRightParams);
        llRight.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (fansInfo != null) {
                    // This route takes the book id as an int, parsed with NumberUtil, while the
                    // fans-list route on the left takes the id as it is stored.
                    CardNavigator.openMonthTicket(NumberUtil.parseInt(fansInfo.bookId), 0, false, true);
                }
            }
        });
        LinearLayout llRightTextContainer = new LinearLayout(context);
        llRightTextContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llRTContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llRTContainerParams.topMargin = UiConstants.TEXT_AREA_MARGIN_TOP;
        llRight.addView(llRightTextContainer, llRTContainerParams);

        LinearLayout llRightTitle = new LinearLayout(context);
        llRightTitle.setOrientation(LinearLayout.HORIZONTAL);
        llRightTitle.setGravity(Gravity.CENTER_VERTICAL);
        llRightTextContainer.addView(llRightTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        rightTitleText = new BKNTextView(context);
        rightTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TITLE_TEXT_SIZE);
        rightTitleText.setTextColor(UiConstants.TITLE_TEXT_COLOR);
        rightTitleText.getPaint().setFakeBoldText(true);
        rightTitleText.setSingleLine();
        rightTitleText.setText(ResourceUtil.getString(R.string.month_ticket_first));
        rightTitleText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams rightTitleTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        llRightTitle.addView(rightTitleText, rightTitleTextParams);

        rightCountText = new BKNTextView(context);
        // Left empty here; refreshRight writes the count with its suffix.
        rightCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.COUNT_TEXT_SIZE);
        rightCountText.setSingleLine();
        rightCountText.setEllipsize(TextUtils.TruncateAt.END);
        rightCountText.getPaint().setFakeBoldText(true);

        LinearLayout.LayoutParams rightCountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rightCountParams.leftMargin = UiConstants.COUNT_MARGIN_LEFT;
        llRightTitle.addView(rightCountText, rightCountParams);

        rightNameText = new BKNTextView(context);
        rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.DESC_TEXT_SIZE);
        rightNameText.setTextColor(UiConstants.DESC_TEXT_COLOR);
        rightNameText.setText(ResourceUtil.getString(R.string.vote_now));
        rightNameText.setSingleLine();
        rightNameText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams rightNameTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightNameTextParams.topMargin = UiConstants.DESC_MARGIN_TOP;
        llRightTextContainer.addView(rightNameText, rightNameTextParams);

        rightContainer = new FrameLayout(context);
        LinearLayout.LayoutParams rightContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightContainerParams.leftMargin = UiConstants.AVATAR_MARGIN;
        llRight.addView(rightContainer, rightContainerParams);

        rightAvatar = new RoundImageView(context);
        rightAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        rightAvatar.setRadius(ResourceUtil.getDimen(R.dimen.dp_400));
        rightAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams rightAvatarParams = new FrameLayout.LayoutParams(UiConstants.AVATAR_SIZE, UiConstants.AVATAR_SIZE);
        rightAvatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        rightAvatarParams.topMargin = UiConstants.AVATAR_MARGIN;
        rightContainer.addView(rightAvatar, rightAvatarParams);

        rightBadge = new BKNImageView(context);
        rightBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        // Default badge so the half is not blank before bind swaps in the gender-specific one.
        rightBadge.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_ticket_first_boy));
        FrameLayout.LayoutParams rightBadgeParams = new FrameLayout.LayoutParams(UiConstants.BADGE_WIDTH, UiConstants.BADGE_HEIGHT);
        rightContainer.addView(rightBadge, rightBadgeParams);
    }

    @SuppressLint("SetTextI18n")
    private void refreshLeft() {
        if (fansInfo != null) {
            FansTicketInfo.RewardUserInfo first = fansInfo.rewardFirst;
            // When nobody has a count yet, the count is hidden and the name and avatar go back to
            // the placeholder text and image.
            if (first == null || (first.count == 0 && first.myCount == 0)) {
                leftCountText.setVisibility(GONE);
                leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.DESC_TEXT_SIZE);
                leftNameText.setTextColor(UiConstants.DESC_TEXT_COLOR);
                leftNameText.setText(ResourceUtil.getString(R.string.none_reward_user));
                leftAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
                return;
            }
        }
        // Reached when there is a first-place entry with a nonzero count or a nonzero count from
        // the current user.
        leftNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.USER_NAME_TEXT_SIZE);
        leftNameText.setTextColor(ResourceUtil.getColor(R.color.UserName));
        leftCountText.setVisibility(VISIBLE);

        FansTicketInfo.RewardUserInfo user = fansInfo.rewardFirst;
        // the current user has caught up with the first place, show the current user instead
        if (fansInfo.rewardFirst.count <= fansInfo.rewardFirst.myCount) {
            // The replacement entry uses the current user's avatar, account user name and
            // nickname, with myCount as its count and 0 as its own myCount.
            user = new FansTicketInfo.RewardUserInfo(BalanceManager.getAvatarUrl(), Account.getInstance().userName,
                    BalanceManager.getNickName(), fansInfo.rewardFirst.myCount, 0);
        }
        leftCountText.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        String name = BalanceManager.getDisplayName(user.nickName, user.userName);
        // Half of the screen width left after the page's side spacing, minus the badge and avatar
        // margin. For example, a 1080 px screen, 96 px spacing, a 40 px badge and a 12 px margin
        // give (1080 - 96) / 2 - 40 - 12 = 440 px.
        float maxWidth = (ScreenUtil.getScreenWidth() - UiConstants.PAGE_HORIZONTAL_SPACE) / 2f
                - UiConstants.BADGE_WIDTH - UiConstants.AVATAR_MARGIN;
        // breakText counts from the start how many characters fit in maxWidth; a result below the
        // name's length means the name would overflow.
        int index = leftNameText.getPaint().breakText(name, true, maxWidth, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // If 15 of 20 characters fit, the first 14 are kept and "..." is added, dropping one more
        // character to make room for the dots.
        if (index > 0 && index < name.length()) {
            leftNameText.setText(name.substring(0, index - 1) + "...");
            // A truncated name still fills the width, so the avatar container gets the narrower
            // margin.
            layoutParams.leftMargin = UiConstants.AVATAR_MARGIN_NARROW;
        } else {
            leftNameText.setText(name);
            layoutParams.leftMargin = UiConstants.AVATAR_MARGIN;
        }
        // Fresh params replace any margin set earlier, including the narrowing that refreshRight
        // may have applied to this container.
        leftContainer.setLayoutParams(layoutParams);
        ImageLoader.loadPathFull(user.avatar, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                leftAvatar.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                // If the loader reports a drawable instead of a bitmap, the whole card is hidden;
                // bind makes it visible again.
                setVisibility(GONE);
            }
        }, UiConstants.AVATAR_SIZE, UiConstants.AVATAR_SIZE, Bitmap.Config.ARGB_8888);
    }

    @SuppressLint("SetTextI18n")
    private void refreshRight() {
        if (fansInfo != null) {
            FansTicketInfo.TicketUserInfo first = fansInfo.ticketFirst;
            if (first == null || (first.count == 0 && first.myCount == 0)) {
                rightCountText.setVisibility(GONE);
                rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.DESC_TEXT_SIZE);
                rightNameText.setTextColor(UiConstants.DESC_TEXT_COLOR);
                rightNameText.setText(ResourceUtil.getString(R.string.vote_now));
                rightAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
                return;
            }
        }
        rightNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.USER_NAME_TEXT_SIZE);
        rightNameText.setTextColor(ResourceUtil.getColor(R.color.UserName));
        rightCountText.setVisibility(VISIBLE);

        FansTicketInfo.TicketUserInfo user = fansInfo.ticketFirst;
        // the current user has caught up with the first place, show the current user instead
        if (fansInfo.ticketFirst.count <= fansInfo.ticketFirst.myCount) {
            user = new FansTicketInfo.TicketUserInfo(BalanceManager.getAvatarUrl(), Account.getInstance().userName,
                    BalanceManager.getNickName(), fansInfo.ticketFirst.myCount, 0);
        }
        rightCountText.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        // The count is followed by a one-character unit suffix; the same string is measured just
        // below.
        rightCountText.setText(user.count + "票");

        String name = BalanceManager.getDisplayName(user.nickName, user.userName);
        // Uses the larger of the title-plus-count text width and the half-screen width from
        // refreshLeft. For example, 300 px of title text and 60 px of count text against a 440 px
        // half width give max(360, 440) = 440 px.
        float maxWidth = Math.max((int) (rightTitleText.getPaint().measureText(ResourceUtil.getString(R.string.month_ticket_first))
                        + rightCountText.getPaint().measureText(user.count + "票")),
                (ScreenUtil.getScreenWidth() - UiConstants.PAGE_HORIZONTAL_SPACE) / 2f
                        - UiConstants.BADGE_WIDTH - UiConstants.AVATAR_MARGIN);
        int index = rightNameText.getPaint().breakText(name, true, maxWidth, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index > 0 && index < name.length()) {
            rightNameText.setText(name.substring(0, index - 1) + "...");
            layoutParams.leftMargin = UiConstants.AVATAR_MARGIN_NARROW;
        } else {
            rightNameText.setText(name);
            layoutParams.leftMargin = UiConstants.AVATAR_MARGIN;
        }
        rightContainer.setLayoutParams(layoutParams);

        // Both containers' current params were just set by the refresh methods, so they are
        // LinearLayout params and the casts hold.
        LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftContainer.getLayoutParams();
        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightContainer.getLayoutParams();
        // Counts of two or more digits widen the count text, so both avatar containers switch to
        // the narrow margin; the params are changed in place, not set again.
        if (user.count > 9) {
            rightLayoutParams.leftMargin = leftLayoutParams.leftMargin = UiConstants.AVATAR_MARGIN_NARROW;
        }

        ImageLoader.loadPathFull(user.avatar, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                rightAvatar.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                // Same as the left half: a drawable result hides the whole card.
                setVisibility(GONE);
            }
        }, UiConstants.AVATAR_SIZE, UiConstants.AVATAR_SIZE, Bitmap.Config.ARGB_8888);
    }

    /**
     * Adds locally cast votes: rewardVotes goes to the reward side and ticketVotes to the ticket
     * side. Values of zero or less leave that side untouched. Must be called only after bind().
     */
    public void addTickets(int rewardVotes, int ticketVotes) {
        if (rewardVotes > 0) {
            fansInfo.rewardFirst.myCount += rewardVotes;
            refreshLeft();
        }

        if (ticketVotes > 0) {
            // The ticket half is redrawn by the shared refreshRight call below, not here.
            fansInfo.ticketFirst.myCount += ticketVotes;
        }
        if (rewardVotes > 0 || ticketVotes > 0) {
            // refreshRight runs after either change because refreshLeft resets the left
            // container's margin, and only refreshRight applies the narrowing that depends on the
            // vote count to both containers.
            refreshRight();
        }
    }

    /**
     * Entry point for new data. isMale selects the badge artwork for both halves, and the left
     * half is refreshed before the right one.
     */
    public void bind(FansTicketInfo fansInfo, boolean isMale) {
        // A null argument is ignored, so the card keeps whatever it showed before.
        if (fansInfo == null) {
            return;
        }
        this.fansInfo = fansInfo;
        // Undoes a GONE set by a failed avatar load from an earlier bind.
        setVisibility(VISIBLE);

        leftBadge.setImageDrawable(DrawableUtil.getDrawable(isMale ? R.drawable.ic_reward_first_boy : R.drawable.ic_reward_first_girl));
        rightBadge.setImageDrawable(DrawableUtil.getDrawable(isMale ? R.drawable.ic_ticket_first_boy : R.drawable.ic_ticket_first_girl));

        refreshLeft();
        refreshRight();
    }
}
