/*
 * Builds a ranking header card in code: an upper frame with rank background art, a title badge, an
 * avatar inside a decorative head frame, a name and a ticket value, then a lower card with a
 * gradient, a level-badge strip and a vertical list of per-user rows. The constructor creates the
 * whole view tree once, using sizes from resources and the screen width. bindData then reads
 * rankType and the presenter's isBoy flag to decide which parts show, sets drawables, colors and
 * text, resizes layout params, and reuses or appends TicketFansSingleUserView rows. Views and
 * their layout params are mutated in place on every bind, so anything set for one rank type stays
 * until a later bind changes it.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.world.ui.view.TicketFansSingleUserView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import i6.FansData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import presenter.RewardFansPresenter;

import util.DrawableUtil;

import text.TextMeasure;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageLoader;
import app.image.ImageCallback;

/**
 * @Description 月票榜粉丝榜 - Header - ListItem样式
 */
public class TicketFansListUserItemView extends LinearLayout {
    /**
     * Kept so bindData can create new row views after construction.
     */
    public final Context context;

    /**
     * horizontalPadding is subtracted from the screen width to give the card width used
     * throughout. It is also the nameText height and the initial headImage top margin.
     */
    public int horizontalPadding;
    /**
     * Used as the gap below this view, below contentFrame, and as the list's top padding in the
     * default rank branch.
     */
    public int itemBottomMargin;
    public int badgeTopMargin;
    /**
     * Holds UiConstants.cornerRadius. It is passed to the round images' corner style and reused as
     * the list's bottom padding when more than one user is shown.
     */
    public int textBottomMargin;
    /**
     * Added to the measured badge text width so each badge icon is wider than its text by this
     * amount on both sides combined.
     */
    public int titlePaddingWidth;
    /**
     * Lower bound for the name width, so short names still get a full-size background.
     */
    public int nameMinWidth;
    public int badgeIconHeight;

    /**
     * avatarSize is the default avatar square and the decode size for the loaded bitmap.
     * titleIconSize replaces the avatar square when isBoy is false in ranks 1 and 2.
     */
    public int avatarSize;
    public int titleIconSize;

    /**
     * Start as the *_Boy colors. bindData swaps in the *_Girl colors when isBoy is false: gold is
     * applied for rank 1, silver for rank 2 and common for rank 3.
     */
    public int goldTitleColor;
    public int silverTitleColor;
    public int commonTitleColor;

    /**
     * contentFrame holds topBgImage, titleBadgeFrame, avatarImage, headImage, nameText and
     * ticketValueText. cardFrame holds gradientView, badgeFrame (badgeBgImage and levelBadgeFrame)
     * and userListLayout. In each FrameLayout, children added later draw on top of earlier ones.
     */
    public RoundImageView avatarImage;
    public ImageView headImage;
    public TextView nameText;
    public TextView ticketValueText;
    public FrameLayout badgeFrame;
    public RoundImageView badgeBgImage;
    public FrameLayout titleBadgeFrame;
    public ImageView badgeIcon;
    public TextView badgeTitle;
    public FrameLayout levelBadgeFrame;
    public RoundImageView topBgImage;
    public ImageView badgeLevelIcon;
    public TextView badgeLevel;
    public FrameLayout cardFrame;
    public RewardGradientView gradientView;
    public LinearLayout userListLayout;
    public FrameLayout contentFrame;

    /**
     * initViews runs here, so every view field is non-null before bindData can be called.
     */
    public TicketFansListUserItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Reads all dimensions and colors first, because several later params are computed from them.
     * It then adds children in drawing order.
     */
    private void initViews() {
        itemBottomMargin = UiConstants.itemBottomMargin;
        badgeTopMargin = UiConstants.badgeTopMargin;
        int labelBottomMargin = UiConstants.labelBottomMargin;
        int labelRightMargin = UiConstants.labelRightMargin;
        textBottomMargin = UiConstants.cornerRadius;
        int topBgTop = ResourceUtil.getDimen(R.dimen.dp_23);
        badgeIconHeight = UiConstants.badgeIconHeight;
        horizontalPadding = ResourceUtil.getDimen(R.dimen.dp_32);
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_46);
        titleIconSize = ResourceUtil.getDimen(R.dimen.dp_44);
        titlePaddingWidth = ResourceUtil.getDimen(R.dimen.dp_52);
        nameMinWidth = ResourceUtil.getDimen(R.dimen.dp_100);

        int badgeLevelColor = UiConstants.titleTextColor;
        int nameColor = UiConstants.nameTextColor;
        int ticketValueColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);
        goldTitleColor = ResourceUtil.getColor(R.color.Rank_Gold_Title_Boy);
        silverTitleColor = ResourceUtil.getColor(R.color.Rank_Silver_Title_Boy);
        commonTitleColor = ResourceUtil.getColor(R.color.Rank_Common_Title_Boy);

        // Placeholder params. bindData replaces them with a bottom-margin version for every
        // rankType except 4.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 1 is LinearLayout.VERTICAL, so contentFrame stacks above cardFrame.
        setOrientation(1);

        contentFrame = new FrameLayout(context);
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParam.bottomMargin = itemBottomMargin;
        // Hidden until a rank 1 or 2 bind. Ranks 3, default and empty-avatar binds keep it gone.
        contentFrame.setVisibility(GONE);
        addView(contentFrame, layoutParam);

        topBgImage = new RoundImageView(context);
        // The width is the card width and the height is width*50/328 in integer math. For example,
        // a 1080 px screen with 96 px padding gives 984 by 150. bindData enlarges the height for
        // ranks 1 and 2.
        FrameLayout.LayoutParams topBgParam = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth() - horizontalPadding, (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328);
        topBgImage.setCornerStyle(textBottomMargin, 1, false);
        topBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentFrame.addView(topBgImage, topBgParam);

        // The frame wraps its content, so its size follows badgeIcon, whose width bindData sets
        // from the measured title text. badgeTitle is centered over it.
        titleBadgeFrame = new FrameLayout(context);
        FrameLayout.LayoutParams titleBadgeFrameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleBadgeFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentFrame.addView(titleBadgeFrame, titleBadgeFrameParams);

        badgeIcon = new ImageView(context);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        titleBadgeFrame.addView(badgeIcon, badgeParams);

        badgeTitle = new TextView(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        badgeTitle.setTextColor(badgeLevelColor);
        badgeTitle.setSingleLine();
        badgeTitle.setGravity(Gravity.CENTER);
        badgeTitle.setEllipsize(TextUtils.TruncateAt.END);
        badgeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        badgeTitle.setIncludeFontPadding(false);
        badgeTitle.getPaint().setFakeBoldText(true);
        titleBadgeFrame.addView(badgeTitle, titleParams);

        // Added before headImage, so the head frame image draws over the avatar. The avatar's top
        // margin and, when isBoy is false, its size are set per rank in bindData.
        avatarImage = new RoundImageView(context);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
        avatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        avatarImage.setRadiusAndStroke(topBgTop, false);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentFrame.addView(avatarImage, avatarParams);

        headImage = new ImageView(context);
        // Fixed 98 by 126 dp. Only the top margin changes per bind.
        FrameLayout.LayoutParams headImageParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_98), ResourceUtil.getDimen(R.dimen.dp_126));
        headImageParams.gravity = Gravity.CENTER_HORIZONTAL;
        headImageParams.topMargin = horizontalPadding;
        headImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentFrame.addView(headImage, headImageParams);

        nameText = new TextView(context);
        // The width starts as WRAP_CONTENT. Ranks 1 and 2 replace it with the measured name width
        // plus padding.
        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, horizontalPadding);
        nameParams.gravity = Gravity.CENTER_HORIZONTAL;
        nameText.setTextColor(nameColor);
        nameText.setSingleLine();
        nameText.setGravity(Gravity.CENTER);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header4));
        nameText.getPaint().setFakeBoldText(true);
        nameText.setIncludeFontPadding(false);
        contentFrame.addView(nameText, nameParams);

        ticketValueText = new TextView(context);
        FrameLayout.LayoutParams ticketValueParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchored to the bottom end corner for isBoy. bindData moves it to bottom-center with no
        // right margin when isBoy is false.
        ticketValueParams.gravity = Gravity.END | Gravity.BOTTOM;
        ticketValueParams.bottomMargin = labelBottomMargin;
        ticketValueParams.rightMargin = labelRightMargin;
        ticketValueText.setTextColor(ticketValueColor);
        ticketValueText.setSingleLine();
        ticketValueText.setEllipsize(TextUtils.TruncateAt.END);
        ticketValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        ticketValueText.setIncludeFontPadding(false);
        contentFrame.addView(ticketValueText, ticketValueParams);


        // Second vertical child. Its height is set explicitly in ranks 1–3 and reset to
        // WRAP_CONTENT in the default branch.
        cardFrame = new FrameLayout(context);
        LayoutParams contentLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(cardFrame, contentLayoutParam);

        //渐变背景
        gradientView = new RewardGradientView(context, ScreenUtil.getScreenWidth() - horizontalPadding);
        // A square the width of the card. With a card width of 984, the integer arguments passed
        // to setGradient are 430 (984*7/16) and 492.
        FrameLayout.LayoutParams gradientParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth() - horizontalPadding, ScreenUtil.getScreenWidth() - horizontalPadding);
        gradientView.setGradient(ResourceUtil.getColor(R.color.Ticket_Bg_Gold_Start_Boy),
                ResourceUtil.getColor(R.color.Ticket_Bg_Gold_End_Boy),
                (ScreenUtil.getScreenWidth() - horizontalPadding) * 7 / 16,
                (ScreenUtil.getScreenWidth() - horizontalPadding) / 2,
                0);
        cardFrame.addView(gradientView, gradientParams);

        // Shown only for ranks 1–3. Its drawable gives the strip the card's top background.
        badgeFrame = new FrameLayout(context);
        FrameLayout.LayoutParams badgeLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        badgeFrame.setVisibility(GONE);
        badgeFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_18));

        cardFrame.addView(badgeFrame, badgeLayoutParam);

        badgeBgImage = new RoundImageView(context);
        // Uses the same 50/328 strip height as userListLayout's top margin, so the rows begin
        // right under this strip.
        FrameLayout.LayoutParams badgeBgParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth() - horizontalPadding, (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328);
        badgeBgImage.setCornerStyle(textBottomMargin, 2, false);
        badgeBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        badgeFrame.addView(badgeBgImage, badgeBgParams);

        // Mirrors titleBadgeFrame. badgeLevel is centered over badgeLevelIcon, whose width is
        // sized from text in bindData.
        levelBadgeFrame = new FrameLayout(context);
        FrameLayout.LayoutParams levelBadgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelBadgeParams.gravity = Gravity.CENTER_HORIZONTAL;
        badgeFrame.addView(levelBadgeFrame, levelBadgeParams);

        badgeLevelIcon = new ImageView(context);
        FrameLayout.LayoutParams levelIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeLevelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        levelBadgeFrame.addView(badgeLevelIcon, levelIconParams);

        badgeLevel = new TextView(context);
        FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelParams.gravity = Gravity.CENTER;
        badgeLevel.setTextColor(badgeLevelColor);
        badgeLevel.setSingleLine();
        badgeLevel.setGravity(Gravity.CENTER);
        badgeLevel.setEllipsize(TextUtils.TruncateAt.END);
        badgeLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header5));
        badgeLevel.setIncludeFontPadding(false);
        badgeLevel.getPaint().setFakeBoldText(true);
        levelBadgeFrame.addView(badgeLevel, levelParams);

        // Starts empty. Rows are appended lazily by bindData and then kept for reuse.
        userListLayout = new LinearLayout(context);
        userListLayout.setOrientation(1);
        FrameLayout.LayoutParams userListLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Equal to the strip height, e.g. 150 for a 984 card. Ranks 1–3 set it again and the
        // default branch sets it to 0.
        userListLayoutParams.topMargin = (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328;
        cardFrame.addView(userListLayout, userListLayoutParams);
    }

    /**
     * rankType 1 and 2 share one branch: rankType==1 picks the gold assets, colors and
     * goldTicketValue, and 2 picks silver. 3 shows only the level strip and rows. Any other value
     * shows the rows alone. The presenter supplies isBoy and the ticket values.
     */
    @SuppressLint("SetTextI18n")
    public void bindData(final FansData data, RewardFansPresenter presenter) {

        // Runs before the switch because the color fields are read inside the branches.
        if (!presenter.isBoy) {
            goldTitleColor = ResourceUtil.getColor(R.color.Rank_Gold_Title_Girl);
            silverTitleColor = ResourceUtil.getColor(R.color.Rank_Silver_Title_Girl);
            commonTitleColor = ResourceUtil.getColor(R.color.Rank_Common_Title_Girl);
        }

        // For rankType 4 the view keeps whatever params it already has. Every other type gets
        // fresh params with itemBottomMargin below.
        if (data.rankType != 4) {
            LayoutParams contentLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayoutParam.bottomMargin = itemBottomMargin;
            setLayoutParams(contentLayoutParam);
        }

        // Bottom padding only when there are two or more rows. The default branch sets the padding
        // again and adds top padding.
        userListLayout.setPadding(0, 0, 0, data.userList.size() > 1 ? textBottomMargin : 0);
        switch (data.rankType) {
            case 1:
            case 2:
                ((FrameLayout.LayoutParams) userListLayout.getLayoutParams()).topMargin = (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328;
                contentFrame.setVisibility(VISIBLE);
                badgeFrame.setVisibility(VISIBLE);

                if (presenter.isBoy) {
                    badgeBgImage.setImageDrawable(ResourceUtil.getDrawable(data.rankType == 1 ? R.drawable.ic_fans_gold_min_bg_boy : R.drawable.ic_fans_silver_min_bg_boy));
                    topBgImage.setImageDrawable(ResourceUtil.getDrawable(data.rankType == 1 ? R.drawable.ic_fans_gold_bg_boy : R.drawable.ic_fans_silver_bg_boy));
                } else {
                    badgeBgImage.setImageDrawable(ResourceUtil.getDrawable(data.rankType == 1 ? R.drawable.ic_fans_gold_min_bg_girl : R.drawable.ic_fans_silver_min_bg_girl));
                    topBgImage.setImageDrawable(ResourceUtil.getDrawable(data.rankType == 1 ? R.drawable.ic_fans_gold_bg_girl : R.drawable.ic_fans_silver_bg_girl));
                }

                FrameLayout.LayoutParams topBgParams = (FrameLayout.LayoutParams) topBgImage.getLayoutParams();
                topBgParams.width = ScreenUtil.getScreenWidth() - horizontalPadding;
                // Rank 1 and every non-isBoy bind use 207/328. Rank 2 with isBoy uses 191/328. For
                // a 984 card these give 621 and 573.
                if (data.rankType == 1 || !presenter.isBoy) {
                    topBgParams.height = (ScreenUtil.getScreenWidth() - horizontalPadding) * 207 / 328;
                } else {
                    topBgParams.height = (ScreenUtil.getScreenWidth() - horizontalPadding) * 191 / 328;
                }

                FrameLayout.LayoutParams titleBadgeFrameParams = (FrameLayout.LayoutParams) titleBadgeFrame.getLayoutParams();
                titleBadgeFrameParams.topMargin = itemBottomMargin;
                FrameLayout.LayoutParams levelBadgeFrameParams = (FrameLayout.LayoutParams) levelBadgeFrame.getLayoutParams();
                levelBadgeFrameParams.topMargin = badgeTopMargin;

                //标题图标适配
                String measuredText = presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_12_silver_boy) : ResourceUtil.getString(R.string.fan_grade_12_silver_girl);
                // The width is the measured text at TextSize_Header5 plus titlePaddingWidth. For
                // example, 120 px of text with a 156 px padding width gives a 276 px icon.
                int iconWidth = TextMeasure.measureWidth(measuredText, ResourceUtil.getDimen(R.dimen.TextSize_Header5), true);
                FrameLayout.LayoutParams badgeIconParams = (FrameLayout.LayoutParams) badgeIcon.getLayoutParams();
                badgeIconParams.width = iconWidth + titlePaddingWidth;
                badgeIconParams.height = badgeIconHeight;

                // The level icon width comes from the grade prefix joined with fansGrade and "位".
                // It is measured at the same text size as badgeLevel.
                measuredText = presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_12_boy) + data.fansGrade + "位" : ResourceUtil.getString(R.string.fan_grade_12_girl) + data.fansGrade + "位";
                iconWidth = TextMeasure.measureWidth(measuredText, ResourceUtil.getDimen(R.dimen.TextSize_Header5), true);
                FrameLayout.LayoutParams badgeLevelIconParams = (FrameLayout.LayoutParams) badgeLevelIcon.getLayoutParams();
                badgeLevelIconParams.width = iconWidth + titlePaddingWidth;
                badgeLevelIconParams.height = badgeIconHeight;

                LinearLayout.LayoutParams cardFrameLayoutParams = (LayoutParams) cardFrame.getLayoutParams();
                // Strip height plus dp_52 per user, plus textBottomMargin when there is more than
                // one user. For example, a 150 strip, 3 users at 156 and a margin of 36 give 654.
                cardFrameLayoutParams.height = (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328
                        + data.userList.size() * ResourceUtil.getDimen(R.dimen.dp_52)
                        + (data.userList.size() > 1 ? textBottomMargin : 0);

                nameText.setText(data.userName);

                // Gold branch: a gradient plus a gold card background, with title, level text and
                // icons all in goldTitleColor.
                if (data.rankType == 1) {
                    gradientView.setVisibility(VISIBLE);
                    if (presenter.isBoy) {
                        cardFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_ticket_bg_gold_end_boy_radius_18));
                        gradientView.setColors(ResourceUtil.getColor(R.color.Ticket_Bg_Gold_Start_Boy), ResourceUtil.getColor(R.color.Ticket_Bg_Gold_End_Boy));
                    } else {
                        cardFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_ticket_bg_gold_end_girl_radius_18));
                        gradientView.setColors(ResourceUtil.getColor(R.color.Ticket_Bg_Gold_Start_Girl), ResourceUtil.getColor(R.color.Ticket_Bg_Gold_End_Girl));
                    }
                    badgeTitle.setTextColor(goldTitleColor);
                    badgeTitle.setText(ResourceUtil.getString(presenter.isBoy ? R.string.fan_grade_13_gold_boy : R.string.fan_grade_13_gold_girl));
                    badgeIcon.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_gold_title_boy : R.drawable.ic_fans_gold_title_girl));
                    badgeLevel.setTextColor(goldTitleColor);
                    badgeLevel.setText(presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_13_boy, data.fansGrade) : ResourceUtil.getString(R.string.fan_grade_13_girl, data.fansGrade));
                    badgeLevelIcon.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_gold_title_boy : R.drawable.ic_fans_gold_title_girl));
                    headImage.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_gold_head_bg_boy : R.drawable.ic_fans_gold_head_bg_girl));

                    // Avatar and head-frame top margins differ by isBoy. The non-isBoy path also
                    // shrinks the avatar square to titleIconSize.
                    FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatarImage.getLayoutParams();
                    FrameLayout.LayoutParams headImageParams = (FrameLayout.LayoutParams) headImage.getLayoutParams();
                    if (presenter.isBoy) {
                        avatarParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_64);
                        headImageParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_33);
                    } else {
                        avatarParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_65);
                        avatarParams.width = titleIconSize;
                        avatarParams.height = titleIconSize;
                        headImageParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_32);
                    }

                    //男版的昵称设置背景
                    if (presenter.isBoy) {
                        nameText.setBackground(ResourceUtil.getDrawable(R.drawable.ic_fans_gold_name));
                    }

                    // The name width is max(measured + dp_80, nameMinWidth). For example, 90 px of
                    // text plus 240 gives 330, which beats a 300 minimum. A 30 px name would fall
                    // back to 300.
                    int nameWidth = TextMeasure.measureWidth(data.userName, ResourceUtil.getDimen(R.dimen.TextSize_Header4), true);
                    FrameLayout.LayoutParams nameLayoutParams = (FrameLayout.LayoutParams) nameText.getLayoutParams();
                    nameLayoutParams.width = Math.max(nameWidth + ResourceUtil.getDimen(R.dimen.dp_80), nameMinWidth);
                    nameLayoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_136);

                    // The text is a prefix, goldTicketValue with comma grouping, then a unit
                    // string.
                    ticketValueText.setText(ResourceUtil.getString(R.string.first_ticket_value) + formatNumber(presenter.goldTicketValue) + ResourceUtil.getString(R.string.fee_unit_money_main));
                } else {
                    // Silver branch: the same structure as gold, but with silver resources, dp_60
                    // name padding, and a name top margin of dp_120 for isBoy instead of dp_136.
                    gradientView.setVisibility(VISIBLE);
                    if (presenter.isBoy) {
                        cardFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_ticket_bg_silver_end_boy_radius_18));
                        gradientView.setColors(ResourceUtil.getColor(R.color.Ticket_Bg_Silver_Start_Boy), ResourceUtil.getColor(R.color.Ticket_Bg_Silver_End_Boy));
                    } else {
                        cardFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_ticket_bg_silver_end_girl_radius_18));
                        gradientView.setColors(ResourceUtil.getColor(R.color.Ticket_Bg_Silver_Start_Girl), ResourceUtil.getColor(R.color.Ticket_Bg_Silver_End_Girl));
                    }
                    badgeTitle.setTextColor(silverTitleColor);
                    badgeTitle.setText(presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_12_silver_boy) : ResourceUtil.getString(R.string.fan_grade_12_silver_girl));
                    badgeIcon.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_silver_title_boy : R.drawable.ic_fans_silver_title_girl));
                    badgeLevel.setTextColor(silverTitleColor);
                    badgeLevel.setText(presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_12_boy, data.fansGrade) : ResourceUtil.getString(R.string.fan_grade_12_girl, data.fansGrade));
                    badgeLevelIcon.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_silver_mini_title : R.drawable.ic_fans_silver_title_girl));
                    headImage.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_silver_head_bg_boy : R.drawable.ic_fans_silver_head_bg_girl));
                    FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) avatarImage.getLayoutParams();
                    FrameLayout.LayoutParams headImageParams = (FrameLayout.LayoutParams) headImage.getLayoutParams();
                    if (presenter.isBoy) {
                        avatarParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_51);
                        headImageParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_30);
                    } else {
                        avatarParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_65);
                        avatarParams.width = titleIconSize;
                        avatarParams.height = titleIconSize;
                        headImageParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_32);
                    }

                    //男版的昵称设置背景
                    if (presenter.isBoy) {
                        nameText.setBackground(ResourceUtil.getDrawable(R.drawable.ic_fans_silver_name));
                    }

                    int nameWidth = TextMeasure.measureWidth(data.userName, ResourceUtil.getDimen(R.dimen.TextSize_Header4), true);
                    FrameLayout.LayoutParams nameLayoutParams = (FrameLayout.LayoutParams) nameText.getLayoutParams();
                    nameLayoutParams.width = Math.max(nameWidth + ResourceUtil.getDimen(R.dimen.dp_60), nameMinWidth);
                    nameLayoutParams.topMargin = ResourceUtil.getDimen(presenter.isBoy ? R.dimen.dp_120 : R.dimen.dp_136);

                    ticketValueText.setText(ResourceUtil.getString(R.string.first_ticket_value) + formatNumber(presenter.silverTicketValue) + ResourceUtil.getString(R.string.fee_unit_money_main));
                }

                // An empty or null avatarUrl hides the whole upper frame, including the name and
                // ticket value. Otherwise its children are made visible, because a rank 3 bind may
                // have hidden them.
                if (TextUtils.isEmpty(data.avatarUrl)) {
                    contentFrame.setVisibility(GONE);
                } else {
                    avatarImage.setVisibility(VISIBLE);
                    headImage.setVisibility(VISIBLE);
                    nameText.setVisibility(VISIBLE);
                    ticketValueText.setVisibility(VISIBLE);
                    // The avatar is decoded at avatarSize in RGB_565. A failed load leaves the
                    // avatar empty.
                    avatarImage.setImageDrawable(null);
                    // The tag records which URL this avatar now expects, so a result arriving
                    // after the view has been rebound is dropped by the check in the callback.
                    avatarImage.setTag(data.avatarUrl);
                    ImageLoader.loadPathFull(data.avatarUrl, new ImageCallback() {
                        @Override
                        public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                            // Compares against the URL captured for this bind. A bitmap for an
                            // older URL is ignored.
                            if (data.avatarUrl.equals(avatarImage.getTag())) {
                                avatarImage.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onDrawableLoaded(String url, @Nullable Drawable placeHolder) {
                        }
                    }, avatarSize, avatarSize, Bitmap.Config.RGB_565);
                }

                // isBoy binds keep the bottom-end placement from initViews.
                if (!presenter.isBoy) {
                    FrameLayout.LayoutParams ticketValueParams = (FrameLayout.LayoutParams) ticketValueText.getLayoutParams();
                    ticketValueParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    ticketValueParams.bottomMargin = UiConstants.badgeIconHeight;
                    ticketValueParams.rightMargin = 0;
                }
                break;

            // Ranks 3 and up never set contentFrame back to visible, so the title badge and avatar
            // area stay hidden. Only the badge strip with the level badge and the rows show.
            case 3:
                cardFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
                gradientView.setVisibility(GONE);
                ((FrameLayout.LayoutParams) userListLayout.getLayoutParams()).topMargin = (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328;
                badgeFrame.setVisibility(VISIBLE);
                contentFrame.setVisibility(GONE);

                badgeBgImage.setImageDrawable(DrawableUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_common_min_bg_boy : R.drawable.ic_fans_common_min_bg_girl));
                ((FrameLayout.LayoutParams) levelBadgeFrame.getLayoutParams()).topMargin = badgeTopMargin;
                // measuredText, iconWidth, badgeLevelIconParams and cardFrameLayoutParams were
                // declared in the case 1/2 body. Java switch cases share one scope, so this case
                // can assign them, and it does so before reading them.
                measuredText = presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_11_boy) + data.fansGrade + "位" : ResourceUtil.getString(R.string.fan_grade_11_girl) + data.fansGrade + "位";
                iconWidth = TextMeasure.measureWidth(measuredText, ResourceUtil.getDimen(R.dimen.TextSize_Header5), true);
                badgeLevelIconParams = (FrameLayout.LayoutParams) badgeLevelIcon.getLayoutParams();
                badgeLevelIconParams.width = iconWidth + titlePaddingWidth;
                badgeLevelIconParams.height = badgeIconHeight;

                // Same height formula as ranks 1 and 2: the strip plus dp_52 per user, plus a
                // margin for two or more users.
                cardFrameLayoutParams = (LayoutParams) cardFrame.getLayoutParams();
                cardFrameLayoutParams.height = (ScreenUtil.getScreenWidth() - horizontalPadding) * 50 / 328
                        + data.userList.size() * ResourceUtil.getDimen(R.dimen.dp_52)
                        + (data.userList.size() > 1 ? textBottomMargin : 0);

                badgeLevel.setTextColor(commonTitleColor);
                badgeLevel.setText(presenter.isBoy ? ResourceUtil.getString(R.string.fan_grade_11_boy, data.fansGrade) : ResourceUtil.getString(R.string.fan_grade_11_girl, data.fansGrade));
                badgeLevelIcon.setImageDrawable(ResourceUtil.getDrawable(presenter.isBoy ? R.drawable.ic_fans_common_title_boy : R.drawable.ic_fans_common_title_girl));

                // Hides the children that the avatar path makes visible, in addition to the gone
                // contentFrame.
                avatarImage.setVisibility(GONE);
                headImage.setVisibility(GONE);
                nameText.setVisibility(GONE);
                ticketValueText.setVisibility(GONE);
                break;
            // No badges, gradient or upper frame. The list starts at the card top with
            // itemBottomMargin of padding above it, and the card wraps its rows.
            default:
                cardFrame.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
                gradientView.setVisibility(GONE);
                badgeFrame.setVisibility(GONE);
                contentFrame.setVisibility(GONE);
                ((FrameLayout.LayoutParams) userListLayout.getLayoutParams()).topMargin = 0;
                cardFrameLayoutParams = (LayoutParams) cardFrame.getLayoutParams();
                cardFrameLayoutParams.height = LayoutParams.WRAP_CONTENT;
                userListLayout.setPadding(0, itemBottomMargin, 0, data.userList.size() > 1 ? textBottomMargin : 0);
        }


        // Loops up to the larger of the user count and the existing row count. For example, with 5
        // rows and 3 users, rows 0–2 are rebound and rows 3–4 are hidden. With 2 rows and 4 users,
        // rows 0–1 are rebound and rows 2–3 are created.
        int count = data.userList.size();
        for (int i = 0; i < Math.max(count, userListLayout.getChildCount()); i++) {
            if (i >= count) {
                // A null child means the index is past the last existing row, so nothing remains
                // to hide.
                if (userListLayout.getChildAt(i) != null) {
                    userListLayout.getChildAt(i).setVisibility(GONE);
                } else {
                    break;
                }
            } else if (userListLayout.getChildAt(i) != null) {
                // The cast relies on userListLayout holding only rows added by this loop.
                // Rebinding also makes a previously hidden row visible again.
                TicketFansSingleUserView ticketFansSingleUserView = (TicketFansSingleUserView) userListLayout.getChildAt(i);
                ticketFansSingleUserView.setVisibility(VISIBLE);
                ticketFansSingleUserView.bindData(data.userList.get(i), presenter);
            } else {
                // getChildAt returns null only once i reaches the child count, so appending keeps
                // child index equal to user index.
                TicketFansSingleUserView ticketFansSingleUserView = new TicketFansSingleUserView(context);
                ticketFansSingleUserView.bindData(data.userList.get(i), presenter);
                userListLayout.addView(ticketFansSingleUserView);
            }
        }

        // Both listeners are replaced on every bind and capture the current data, so a click opens
        // this bind's jumpUrl.
        headImage.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openUrl(data.jumpUrl);
            }
        });

        nameText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openUrl(data.jumpUrl);
            }
        });

        // With no rows, the card is hidden and contentFrame loses its bottom margin so no empty
        // gap trails the header. Otherwise the card shows and the margin comes back.
        if (data.userList == null || data.userList.size() == 0) {
            cardFrame.setVisibility(GONE);
            ((LayoutParams) contentFrame.getLayoutParams()).bottomMargin =  0;
        } else {
            cardFrame.setVisibility(VISIBLE);
            ((LayoutParams) contentFrame.getLayoutParams()).bottomMargin = itemBottomMargin;
        }
    }

    /**
     * The pattern groups digits in threes. Locale.US symbols give a comma separator and a dot
     * whatever the device locale is. An int has no fraction, so 1234567 becomes "1,234,567" and 0
     * becomes "0".
     */
    private String formatNumber(int number) {
        DecimalFormat decimalFormat = new DecimalFormat("###,###.####", new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(number);
    }
}
