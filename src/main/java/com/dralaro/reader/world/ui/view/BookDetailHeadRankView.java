/*
 * Shows a rounded card with three equal-width columns: a rank column with a number above a name
 * and right arrow, a collect count with its label, and a hot value with its label. initViews
 * builds every view once from each constructor. bind then recolors the texts for a highlighted or
 * normal background and fills them from an AlbumHeaderItem, so it can be called again on the same
 * view.
 */
package com.dralaro.reader.world.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.api.AppConstants;

import app.feed.AlbumHeaderItem;

import app.ui.FontUtil;
import app.ui.TextFormatter;

public class BookDetailHeadRankView extends LinearLayout {
    public BKNTextView rankNumberText;
    public BKNTextView rankNameText;
    public BKNTextView valueText;
    public BKNTextView valueLabel;
    public BKNTextView hotValueText;
    public BKNTextView hotLabel;
    public LinearLayout rankLayout;
    /**
     * The first two colors are for the large numbers and the small labels when bind is asked to
     * highlight; the other two are used otherwise.
     */
    public int highlightColor;
    public int secondaryColor;
    public int normalTextColor;
    public int dimTextColor;

    public BookDetailHeadRankView(Context context) {
        super(context);
        initViews(context);
    }

    public BookDetailHeadRankView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BookDetailHeadRankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        highlightColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;
        secondaryColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);
        normalTextColor = AppConstants.COLOR_TEXT_80;
        dimTextColor = AppConstants.COLOR_TEXT_40;
        // Children are laid out left to right and centered vertically within the card.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_radius_8));

        rankLayout = new LinearLayout(context);
        rankLayout.setOrientation(VERTICAL);
        rankLayout.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives each of the three columns an equal share of the row.
        LinearLayout.LayoutParams rankLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        addView(rankLayout, rankLayoutParams);

        rankNumberText = new BKNTextView(context);
        rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        rankNumberText.setSingleLine(true);
        // FontUtil is applied to the rank number alone; the other texts keep their default
        // typeface.
        FontUtil.applyFont(rankNumberText);
        LinearLayout.LayoutParams rankNumberLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The arrow is built here but attached to rankNameText below. Its bounds must be set
        // because setCompoundDrawables draws a drawable at its own bounds, here 12 dp square.
        Drawable d = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, AppConstants.COLOR_TEXT_40);
        d.setBounds(0, 0, AppConstants.DP_12, AppConstants.DP_12);
        rankLayout.addView(rankNumberText, rankNumberLp);


        rankNameText = new BKNTextView(context);
        rankNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        rankNameText.setSingleLine(true);
        rankNameText.setCompoundDrawablePadding(AppConstants.DP_4);
        rankNameText.setCompoundDrawables(null, null, d, null);
        LinearLayout.LayoutParams rankNameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rankNameLp.topMargin = AppConstants.DP_1;
        rankLayout.addView(rankNameText, rankNameLp);

        LinearLayout valueLayout = new LinearLayout(context);
        valueLayout.setOrientation(VERTICAL);
        valueLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f);
        // Only the middle column has side margins, which space it from its neighbors.
        valueLayoutParams.leftMargin = AppConstants.DP_4;
        valueLayoutParams.rightMargin = AppConstants.DP_4;
        addView(valueLayout, valueLayoutParams);

        valueText = new BKNTextView(context);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        // Fake bold thickens the glyphs through the paint without needing a bold typeface.
        valueText.getPaint().setFakeBoldText(true);
        valueText.setSingleLine(true);
        LinearLayout.LayoutParams valueLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLayout.addView(valueText, valueLp);

        valueLabel = new BKNTextView(context);
        valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        // The labels are fixed here; bind only changes their colors.
        valueLabel.setText(ResourceUtil.getString(R.string.collect));
        valueLabel.setSingleLine(true);
        LinearLayout.LayoutParams valueLabelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueLabelLp.topMargin = AppConstants.DP_2;
        valueLayout.addView(valueLabel, valueLabelLp);

        LinearLayout hotLayout = new LinearLayout(context);
        hotLayout.setOrientation(VERTICAL);
        hotLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hotLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f);
        addView(hotLayout, hotLayoutParams);

        hotValueText = new BKNTextView(context);
        hotValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        hotValueText.getPaint().setFakeBoldText(true);
        hotValueText.setSingleLine(true);
        LinearLayout.LayoutParams hotValueLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hotLayout.addView(hotValueText, hotValueLp);

        hotLabel = new BKNTextView(context);
        hotLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_5);
        hotLabel.setText(ResourceUtil.getString(R.string.hot_value));
        hotLabel.setSingleLine(true);
        LinearLayout.LayoutParams hotLabelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hotLabelLp.topMargin = AppConstants.DP_2;
        hotLayout.addView(hotLabel, hotLabelLp);
    }

    /**
     * Colors are applied before the null check, so a null header still recolors the view. The rank
     * column's visibility, text and click target are set anew on each call.
     */
    @SuppressLint("SetTextI18n")
    public void bind(final AlbumHeaderItem header, boolean highlight) {
        if (highlight) {
            rankNumberText.setTextColor(highlightColor);
            valueText.setTextColor(highlightColor);
            hotValueText.setTextColor(highlightColor);
            rankNameText.setTextColor(secondaryColor);
            valueLabel.setTextColor(secondaryColor);
            hotLabel.setTextColor(secondaryColor);
        } else {
            rankNumberText.setTextColor(normalTextColor);
            valueText.setTextColor(normalTextColor);
            hotValueText.setTextColor(normalTextColor);
            rankNameText.setTextColor(dimTextColor);
            valueLabel.setTextColor(dimTextColor);
            hotLabel.setTextColor(dimTextColor);
        }
        // A null header leaves the text from the previous bind in place.
        if (header == null) {
            return;
        }
        // The rank column is hidden when rankName is empty or contains either of the two listed
        // names.
        if (TextUtils.isEmpty(header.rankName) || header.rankName.contains("畅销榜") || header.rankName.contains("月票榜")) {
            rankLayout.setVisibility(View.GONE);
        } else {
            rankLayout.setVisibility(View.VISIBLE);
            // Shows the rank as No. followed by the number, for example No.3 for a rankIndex of 3.
            rankNumberText.setText("No." + header.rankIndex);
            rankNameText.setText(header.rankName);
            // Replaced on each bind, so it always opens the current header's rank link through
            // AppRouter.
            rankLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    AppRouter.jump(header.rankLinkUrl);
                }
            });
        }
        // Both counts go through the same TextFormatter call and are written even when the rank
        // column is hidden.
        valueText.setText(TextFormatter.formatCountWan(header.collectCount));
        hotValueText.setText(TextFormatter.formatCountWan(header.hotScore));
    }
}
