/*
 * Pill-backed horizontal badge built entirely in code from a rank icon, a title and a rank number
 * in a custom font. setRank fills both texts or hides the badge, and setDimTextColor switches both
 * texts to a dimmer reading color.
 */
package com.dralaro.reader.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.FontUtil;
import app.ui.ImageHelper;

public class CommonRankButton extends LinearLayout {
    /**
     * Kept from the constructor and used to create the two text views.
     */
    public Context context;
    public TextView rankTitleView;
    public TextView rankNumberView;

    public CommonRankButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public CommonRankButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRankButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The dimensions are read once from resources and reused for the padding, the margins and
        // the icon size.
        final int dp2 = ResourceUtil.getDimen(R.dimen.dp_2);
        final int dp4 = ResourceUtil.getDimen(R.dimen.dp_4);
        final int dp8 = ResourceUtil.getDimen(R.dimen.dp_8);
        final int dp14 = ResourceUtil.getDimen(R.dimen.dp_14);
        final int dp18 = ResourceUtil.getDimen(R.dimen.dp_18);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontentb_radius));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp8, dp4, dp14, dp4);

        // init rankCover
        ImageView rankCover = new ImageView(getContext());
        // The icon is a fixed dp18 square, and the two texts wrap their content and follow it in
        // the order they are added.
        LayoutParams stampParams = new LayoutParams(dp18, dp18);
        rankCover.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_book_detail_rank));
        addView(rankCover, stampParams);

        // init rankTitle
        LayoutParams rankTitleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rankTitleParams.leftMargin = dp4;
        // The title gets dp4 before it and dp2 after. That dp2 is the only gap before the rank
        // number, which has no margins of its own.
        rankTitleParams.rightMargin = dp2;
        rankTitleView = new TextView(context);
        rankTitleView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        // Font padding is turned off on both texts, so their heights follow the glyphs rather than
        // the font's extra top and bottom padding.
        rankTitleView.setIncludeFontPadding(false);
        rankTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        addView(rankTitleView, rankTitleParams);

        // init rankNumber
        LayoutParams rankNumberParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rankNumberView = new TextView(context);
        rankNumberView.setIncludeFontPadding(false);
        rankNumberView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        rankNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        FontUtil.applyFont(rankNumberView);
        addView(rankNumberView, rankNumberParams);
    }

    @SuppressLint("SetTextI18n")
    public void setRank(String title, int rank) {
        // An empty or null title, or a rank below 1, hides the whole badge. The other branch only
        // sets text and leaves visibility as it is, so a badge hidden by an earlier call stays
        // GONE.
        if (TextUtils.isEmpty(title) || rank < 1) {
            setVisibility(GONE);
        } else {
            // For example, rank 3 shows as "NO.3" next to the title.
            rankNumberView.setText("NO." + rank);
            rankTitleView.setText(title);
        }
    }

    public void setDimTextColor() {
        // Applies one color to both texts, replacing the Text_FloatWhite set at construction.
        rankNumberView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        rankTitleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
    }
}
