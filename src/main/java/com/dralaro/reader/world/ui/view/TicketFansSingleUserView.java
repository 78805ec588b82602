/*
 * Builds one horizontal row of a fan ranking, left to right: a rank number, a round avatar, a
 * group holding the name and the fans badge that takes the remaining width, and the count at the
 * right end. The constructor creates every child once, and bindData fills them from a
 * TicketFansInfo.PlainUserInfo and may run again on the same view. The shared layoutParams field
 * serves as scratch while building and rebinding, so afterwards it holds only the last params
 * created. Avatar loading is asynchronous and checked against boundAvatarUrl, so only the latest
 * bind can set the image.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BookTicketFansView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import model.TicketFansInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import presenter.RewardFansPresenter;

import account.BalanceManager;

import util.TextStyleUtil;

import text.TextMeasure;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import viewfactory.TextViewFactory;

/**
 * 榜单中单个用户的 item
 */
public class TicketFansSingleUserView extends LinearLayout {
    public RoundImageView avatarView;//用户头像
    public TextView nameView;//用户
    public TextView rankView;//用户排名
    public TextView numberView;//打赏数/月票数/鲜花数
    public BookTicketFansView fansView; //粉丝牌
    public int firstRankColor;
    public int secondRankColor;
    public int thirdRankColor;
    public int defaultTextColor;
    public int avatarSize;
    public int marginLeft;
    public int marginRight;
    /**
     * URL from the most recent bindData call; the image callback compares its own URL against this
     * so a result from an earlier bind is dropped.
     */
    private String boundAvatarUrl;
    /**
     * Reassigned for each child; a child keeps the instance it was given, so replacing the field
     * later doesn't change views already added.
     */
    public LinearLayout.LayoutParams layoutParams;

    public TicketFansSingleUserView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        marginLeft = UiConstants.SPACING_SMALL;
        marginRight = UiConstants.SPACING_MEDIUM;
        int avatarRadius = ResourceUtil.getDimen(R.dimen.dp_14);
        int spliceWidth = UiConstants.SPACING_ITEM;
        int rankWidth = UiConstants.RANK_WIDTH;
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_28);
        int itemHeight = ResourceUtil.getDimen(R.dimen.dp_52);
        int paddingHorizontal = UiConstants.PADDING_PAGE;
        defaultTextColor = UiConstants.COLOR_TEXT_SECONDARY;
        int normalTextColor = UiConstants.COLOR_TEXT_PRIMARY;
        firstRankColor = ResourceUtil.getColor(R.color.FunctionColor_NotificationRed);
        secondRankColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        thirdRankColor = ResourceUtil.getColor(R.color.BranColor_Other_Rang3Yellow);

        // The row's height is fixed at dp_52 whatever its content, and its width matches the
        // parent.
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        setLayoutParams(this.layoutParams);
        setOrientation(HORIZONTAL);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        setGravity(Gravity.CENTER_VERTICAL);

        // A fixed-width rank column keeps every avatar at the same x position; a rank too wide for
        // RANK_WIDTH is cut with an ellipsis.
        rankView = TextViewFactory.createTextView(context);
        this.layoutParams = new LinearLayout.LayoutParams(rankWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rankView.setTextColor(defaultTextColor);
        rankView.setSingleLine();
        rankView.setGravity(Gravity.CENTER_VERTICAL);
        rankView.setEllipsize(TextUtils.TruncateAt.END);
        rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        TextStyleUtil.setNumberTypeface(rankView);
        addView(rankView, this.layoutParams);

        avatarView = new RoundImageView(context);
        this.layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        avatarView.setRadius(avatarRadius);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, this.layoutParams);

        // The inner group has zero width and weight 1, so it takes whatever space the rank, avatar
        // and count leave, which pushes the count to the right edge.
        LinearLayout layout = new LinearLayout(context);
        this.layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.layoutParams.weight = 1;
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        addView(layout, this.layoutParams);

        // These initial params give the name weight 1; bindData replaces them on every bind,
        // depending on whether the name fits.
        nameView = TextViewFactory.createTextView(context);
        this.layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.layoutParams.weight = 1;
        this.layoutParams.leftMargin = marginLeft;
        this.layoutParams.rightMargin = marginRight;
        nameView.setTextColor(normalTextColor);
        nameView.setSingleLine();
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        layout.addView(nameView, this.layoutParams);

        fansView = new BookTicketFansView(context);
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(fansView, this.layoutParams);

        // The count is added to the outer row after the weighted group, so it always sits at the
        // end; it has no ellipsize, so the number is never cut.
        numberView = TextViewFactory.createTextView(context);
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.layoutParams.leftMargin = spliceWidth;
        numberView.setTextColor(normalTextColor);
        numberView.setSingleLine();
        numberView.setGravity(Gravity.CENTER_VERTICAL);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        TextStyleUtil.setNumberTypeface(numberView);
        addView(numberView, this.layoutParams);
    }

    /**
     * 绑定数据
     *
     * @param mainPageItemInfo item 数据
     * @param fragmentPresenter presenter
     */
    public void bindData(final TicketFansInfo.PlainUserInfo mainPageItemInfo, FragmentPresenter fragmentPresenter) {
        // The badge flag is true for any presenter except a RewardFansPresenter, which supplies
        // its own showFansFlag.
        boolean showFanFlag = fragmentPresenter instanceof RewardFansPresenter ? ((RewardFansPresenter) fragmentPresenter).showFansFlag
                : true;
        // Decodes at the avatar's pixel size in RGB_565, so the bitmap has no alpha and uses 2
        // bytes per pixel. The image view is cleared first, so a failure leaves it empty.
        final String avatarUrl = mainPageItemInfo.avatarUrl;
        // Recorded before the load starts so that a callback arriving later can tell whether this
        // view has been rebound meanwhile.
        boundAvatarUrl = avatarUrl;
        avatarView.setImageDrawable(null);
        ImageLoader.loadPathFull(avatarUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // TextUtils.equals treats two nulls as equal, so a null URL on both sides still
                // sets the bitmap.
                if (TextUtils.equals(avatarUrl, boundAvatarUrl)) {
                    avatarView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
            }
        }, avatarSize, avatarSize, Bitmap.Config.RGB_565);

        nameView.setText(BalanceManager.getDisplayName(mainPageItemInfo.userId, mainPageItemInfo.nickName));
        // Ranks 1 to 3 get their own colours; the else branch restores the default so a rebound
        // view doesn't keep a top-three colour.
        rankView.setText(String.valueOf(mainPageItemInfo.rank));
        if (mainPageItemInfo.rank == 1) {
            rankView.setTextColor(firstRankColor);
        } else if (mainPageItemInfo.rank == 2) {
            rankView.setTextColor(secondRankColor);
        } else if (mainPageItemInfo.rank == 3) {
            rankView.setTextColor(thirdRankColor);
        } else {
            rankView.setTextColor(defaultTextColor);
        }
        // Made visible on each bind, so a badge hidden elsewhere is shown again before it is
        // configured for this row.
        fansView.setVisibility(VISIBLE);
        fansView.setFansTopMargin(mainPageItemInfo.fansLevel, false, false, mainPageItemInfo.fansState, showFanFlag);
        // Formatted once and reused both for display and for the width measurement below.
        String ticketNumber = formatNumber(mainPageItemInfo.ticketCount);
        numberView.setText(ticketNumber);
        // 名字放得下时宽度自适应，否则占满剩余空间
        if ((ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_146) - fansView.getIconWidth()
                - TextMeasure.measureWidth(ticketNumber, ResourceUtil.getDimen(R.dimen.TextSize_BKN14), false))
                > TextMeasure.measureWidth(BalanceManager.getDisplayName(mainPageItemInfo.userId,
                mainPageItemInfo.nickName), ResourceUtil.getDimen(R.dimen.TextSize_Normal1), false)) {
            // The name fits when the screen width, less dp_146, the badge icon width and the
            // count's text width, is still larger than the name's text width; for example 1080 −
            // 438 − 60 − 90 = 492 px against a 300 px name, so the name wraps its content and the
            // badge sits right after it.
            this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Otherwise the name takes the remaining width with weight 1 and is cut with an
            // ellipsis, which keeps the badge visible.
            this.layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.layoutParams.weight = 1;
        }
        // The margins are set again because a new params object replaced the one from initViews.
        this.layoutParams.leftMargin = marginLeft;
        this.layoutParams.rightMargin = marginRight;
        nameView.setLayoutParams(this.layoutParams);
        // Replaced on each bind so a click opens the home page of the user bound last, not of an
        // earlier row.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                CardNavigator.openUserHome(mainPageItemInfo.userId);
            }
        });
    }

    /**
     * 按千分位格式化数字
     */
    private String formatNumber(int num) {
        // Locale.US fixes the grouping separator to a comma on every device, so 1234567 gives
        // "1,234,567"; an int has no fraction, so the ".####" part never prints.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat("###,###.####", otherSymbols);
        return decimalFormat.format(num);
    }
}
