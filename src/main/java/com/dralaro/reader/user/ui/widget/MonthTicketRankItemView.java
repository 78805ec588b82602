/*
 * Builds in code one column of a three-place ranking display: a rounded card with a gradient
 * pushed into its top-left corner, a rank badge at the top, and an avatar, name and ticket count
 * stacked up from the bottom. setRankData sets the column's height, margins, colours and badge
 * from rank, then fills the texts from a RedPacketHandler. Rank 1 is the taller column with gaps
 * on both sides, rank 0 takes the left side margin, and any other rank takes the right one. The
 * params it creates are LinearLayout ones, so the view must sit in a LinearLayout.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import account.VipUtil;

import app.api.AppConstants;
import app.image.ImageLoader;
import app.ui.ImageHelper;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.world.holder.RewardGradientView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import monthticket.RedPacketHandler;

public class MonthTicketRankItemView extends ConstraintLayout {

    public RewardGradientView gradientView;
    public ImageView rankIcon;
    public TextView countView;
    public TextView nameView;
    public RoundImageView coverView;

    /**
     * Rank 1 takes this ratio for its height against itemWidth; every other rank uses
     * otherHeightRatio.
     */
    public float firstHeightRatio = 1.41F; // 第一名为1:1.41
    public float otherHeightRatio = 1.3F; // 其他为1:1.3
    /**
     * A third of the screen width after a dp_52 allowance, computed at the end of initView; for
     * example 1080 px less 156 px gives 308.
     */
    public int itemWidth;

    public MonthTicketRankItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The root needs an id before any child constraint names it as the parent through getId().
        setId(View.generateViewId());
        int margin4 = AppConstants.DP_4;
        int margin8 = AppConstants.DP_8;
        LayoutParams lpRoot = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The card fills the view but starts 4 dp down, while the badge is pinned to the very top,
        // so the badge rises 4 dp above the card's edge.
        lpRoot.bottomToBottom = getId();
        lpRoot.topToTop = getId();
        lpRoot.topMargin = margin4;

        FrameLayout rankView = new FrameLayout(getContext());
        rankView.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_6, ResourceUtil.getColor(R.color.Bg_ContentCard)));
        addView(rankView, lpRoot);

        int imgSize = ScreenUtil.getScreenWidth() / 2;
        float scale = 2.5f;
        FrameLayout.LayoutParams lpImg = new FrameLayout.LayoutParams(imgSize, imgSize);
        // Negative margins shift the gradient up and left by imgSize / 2.5. For a 1080 px screen,
        // imgSize is 540 and the offset is -216, so part of the gradient falls outside the card
        // and is clipped by the frame.
        lpImg.leftMargin = lpImg.topMargin = (int) (-imgSize / scale);
        gradientView = new RewardGradientView(getContext(), imgSize);
        rankView.addView(gradientView, lpImg);

        LayoutParams lpRank = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_24), ResourceUtil.getDimen(R.dimen.dp_35));
        rankIcon = new ImageView(getContext());
        lpRank.startToStart = getId();
        lpRank.topToTop = getId();
        lpRank.leftMargin = AppConstants.DP_12;
        addView(rankIcon, lpRank);

        LayoutParams lpCountView = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpCountView.startToStart = getId();
        lpCountView.endToEnd = getId();
        lpCountView.bottomToBottom = getId();
        lpCountView.bottomMargin = AppConstants.DP_12;
        lpCountView.leftMargin = lpCountView.rightMargin = AppConstants.TEXT_SIDE_MARGIN;
        countView = new TextView(getContext());
        // The id is generated here because nameView's bottomToTop constraint names it below.
        countView.setId(View.generateViewId());
        countView.setGravity(Gravity.CENTER);
        countView.setEllipsize(TextUtils.TruncateAt.END);
        countView.setSingleLine();
        countView.setTextColor(AppConstants.COLOR_TEXT_40);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        addView(countView, lpCountView);

        nameView = new TextView(getContext());
        nameView.setGravity(Gravity.CENTER);
        nameView.setId(View.generateViewId());
        nameView.setTextColor(AppConstants.COLOR_TEXT_80);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setSingleLine();

        LayoutParams lpNameView = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpNameView.startToStart = getId();
        lpNameView.endToEnd = getId();
        // The name sits above the count and the cover above the name, so the stack grows upward
        // from the card's bottom.
        lpNameView.bottomToTop = countView.getId();
        lpNameView.bottomMargin = margin4;
        lpNameView.leftMargin = lpNameView.rightMargin = margin8;
        addView(nameView, lpNameView);

        coverView = new RoundImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setRadius(ResourceUtil.getDimen(R.dimen.dp_400));
        int coverSize = ResourceUtil.getDimen(R.dimen.dp_48);
        LayoutParams lpCoverView = new LayoutParams(coverSize, coverSize);
        lpCoverView.startToStart = getId();
        lpCoverView.endToEnd = getId();
        lpCoverView.bottomToTop = nameView.getId();
        lpCoverView.bottomMargin = AppConstants.DP_10;
        addView(coverView, lpCoverView);
        itemWidth = (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_52)) / 3;
    }

    public void setRankData(int rank, RedPacketHandler info) {
        boolean isFirst = rank == 1;
        // Weight 1 with a ratio-based height. For itemWidth 308, rank 1 is (int) (308 * 1.41) =
        // 434 px tall and the others are (int) (308 * 1.3) = 400 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (itemWidth * (isFirst ? firstHeightRatio : otherHeightRatio)), 1);
        // Bottom gravity lines the columns up along their bottom edge despite their different
        // heights.
        lp.gravity = Gravity.BOTTOM;
        if (rank == 0) {
            lp.leftMargin = AppConstants.RANK_SIDE_MARGIN;
            // Bold is set or cleared in every branch because the paint keeps the flag across
            // rebinds.
            nameView.getPaint().setFakeBoldText(false);
        } else if (rank == 1) {
            nameView.getPaint().setFakeBoldText(true);
            lp.leftMargin = lp.rightMargin = AppConstants.DP_10;
        } else {
            nameView.getPaint().setFakeBoldText(false);
            lp.rightMargin = AppConstants.RANK_SIDE_MARGIN;
        }
        setLayoutParams(lp);
        // Gradient colours and badge follow one mapping: rank 1 gets the first set, rank 0 the
        // second, and anything else the third.
        if (rank == 1) {
            gradientView.setColors(ResourceUtil.getColor(R.color.Bg_Rank_Start1), ResourceUtil.getColor(R.color.Bg_Rank_End1));
            rankIcon.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_month_first));
        } else if (rank == 0) {
            gradientView.setColors(ResourceUtil.getColor(R.color.Bg_Rank_Start2), ResourceUtil.getColor(R.color.Bg_Rank_End2));
            rankIcon.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_month_second));
        } else {
            gradientView.setColors(ResourceUtil.getColor(R.color.Bg_Rank_Start3), ResourceUtil.getColor(R.color.Bg_Rank_End3));
            rankIcon.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_month_third));
        }

        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isFirst ? AppConstants.TEXT_SIZE_HEADER_4 : AppConstants.TEXT_SIZE_NORMAL_2);

        // An empty userId shows the placeholder avatar and the nickname as given. countView is
        // then cleared.
        if (!TextUtils.isEmpty(info.userId)) {
            // 展示头像、昵称+人数
            nameView.setText(VipUtil.getDisplayName(info.userId, info.nickname));
            // ticketCount is a String here: it is formatted into the resource, and its length
            // sizes the highlighted span.
            String monthCountString = ResourceUtil.getString(R.string.month_ticket_contribution_count, info.ticketCount);
            SpannableString spannableString = new SpannableString(monthCountString);
            int count = info.ticketCount.length();
            // The formatted string must end with the count followed by exactly one character. For
            // example, a length of 10 with count "12" gives spanStart = 10 - 2 - 1 = 7, and the span
            // covers [7, 9).
            int spanStart = spannableString.length() - count - 1;
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.Text_80)), spanStart, count + spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countView.setText(spannableString);
            ImageLoader.loadUrl(info.avatarUrl).into(coverView);
            // The name colour is set in both branches so a column rebound from one state to the
            // other does not keep the old colour.
            nameView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        } else {
            // 虚位以待
            coverView.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_reward_none));
            nameView.setText(info.nickname);
            // Cleared so a column reused from a filled state does not keep an old count.
            countView.setText("");
            nameView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        }
    }
}
