/*
 * Builds one row of a book ranking list entirely in code: a cover on the left, a numbered rank
 * badge, a thin vertical fading divider, and a column with the book title above an icon-and-tag
 * line. All children share one FrameLayout and are placed side by side only through left margins
 * that grow as each piece is added, so the horizontal layout depends on the order of the steps in
 * initView. The rank number and badge color are fixed by the position passed to the constructor.
 * bind later fills the cover, title and tag from a BookInfo and can be called again on the same
 * view.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.card.ContentCardUtil;

import app.model.BookInfo;

/**
 * 排行榜内容View
 */
public class BookRankContentView extends FrameLayout {
    public BookCoverView coverView;
    public TextView titleView;
    public TextView tagView;
    /**
     * Holds both the dot icon and tagView, so bind can hide or show the whole tag line with one
     * visibility change.
     */
    public ViewGroup tagContainer;

    /**
     * position is used only here, for the badge text and color; a view keeps that rank for its
     * whole lifetime, because bind never touches the badge.
     */
    public BookRankContentView(@NonNull Context context, int position) {
        super(context);
        initView(context, position);
    }

    private void initView(Context context, int position) {
        int lineDimen = ResourceUtil.getDimen(R.dimen.divider_line);
        int tagRadiusPadding = AppConstants.DP_4;
        int coverMarginHor = AppConstants.DP_6;
        int tagMarginTop = AppConstants.DP_8;
        int iconSize = AppConstants.DP_10;
        int coverMarginVer = AppConstants.DP_12;
        int tagHeight = ResourceUtil.getDimen(R.dimen.dp_14);
        int lineHeight = AppConstants.DP_24;
        int tagWidth = AppConstants.DP_18;
        int coverWidth = ResourceUtil.getDimen(R.dimen.dp_51);
        int tagSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN11);
        int rankSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN12);
        int nameSize = AppConstants.TEXT_SIZE_HEADER_5;
        int nameLineSpace = ResourceUtil.getDimen(R.dimen.LineSpace_Header5);

        int lineColorTop = ResourceUtil.getColor(R.color.Text_16);
        int tagColor = AppConstants.COLOR_TEXT_40;
        int descColor = AppConstants.COLOR_TEXT_80;
        int whiteColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;
        int oneColor = ResourceUtil.getColor(R.color.FunctionColor_NotificationRed);
        int twoColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        int threeColor = ResourceUtil.getColor(R.color.BranColor_Other_Rang3Yellow);

        // 内容容器
        MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // 书籍封面
        LayoutParams childParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cover is the only child without CENTER_VERTICAL, so it stays at the top-left, inset
        // by coverMarginVer above and below; the other children center vertically within the
        // height the row wraps to.
        childParams.topMargin = childParams.bottomMargin = coverMarginVer;
        coverView = new BookCoverView(context);
        coverView.setLayoutParams(childParams);
        coverView.setCoverWidth(coverWidth);
        addView(coverView);

        // 排序Tag
        int margin = coverWidth + coverMarginHor;
        // margin is a running left offset: the badge starts at coverWidth + coverMarginHor, the
        // divider at that plus tagWidth, and the text column at that plus another coverMarginHor.
        childParams = new LayoutParams(tagWidth, tagHeight);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        childParams.leftMargin = margin;
        TextView orderTag = ContentCardUtil.createTextView(context);
        orderTag.setLayoutParams(childParams);
        orderTag.setGravity(Gravity.CENTER);
        FontUtil.applyFont(orderTag);
        orderTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankSize);
        orderTag.setTextColor(whiteColor);
        // The raw position is formatted through a string resource, so the badge text and the color
        // choice below always refer to the same number.
        orderTag.setText(ResourceUtil.getString(R.string.world_sort_num_format, position));
        // Positions 1, 2 and 3 each get their own color; any other value, including 0 or anything
        // above 3, keeps lineColorTop (for example, position 4 ends up with lineColorTop).
        int currentRankColor = lineColorTop;
        if (position == 1) {
            currentRankColor = oneColor;
        } else if (position == 2) {
            currentRankColor = twoColor;
        } else if (position == 3) {
            currentRankColor = threeColor;
        }
        // tagRadiusPadding serves as the badge corner radius here and is reused later as the gap
        // between the tag icon and its text.
        orderTag.setBackground(ImageHelper.createHorizontalRoundRect(currentRankColor, tagRadiusPadding,true));
        addView(orderTag);

        // 线上面部分
        margin += tagWidth;
        // The divider is lineDimen wide and lineHeight tall, sits right after the badge and is
        // centered vertically in the row.
        childParams = new LayoutParams(lineDimen, lineHeight);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        childParams.leftMargin = margin;
        View line = new View(context);
        line.setLayoutParams(childParams);
        int maskColor = ResourceUtil.getColor(R.color.GeneralMaskLight);
        int alpha0 = ColorUtil.getAlphaColor(0, maskColor);
        int alpha1 = ColorUtil.getAlphaColor(1, maskColor);
        GradientDrawable lineBg = new GradientDrawable();
        lineBg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // Colors run top to bottom as alpha0, alpha1, alpha1, alpha0, so the gradient is
        // symmetric: both ends use the alpha-0 variant of the mask color and the middle uses the
        // alpha-1 variant.
        lineBg.setColors(new int[]{alpha0, alpha1, alpha1, alpha0});
        line.setBackground(lineBg);
        addView(line);

        // 竖向垂直容器
        margin += coverMarginHor;
        LinearLayout linearLayout = new LinearLayout(context);
        childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER_VERTICAL;
        // The text column starts after the divider plus coverMarginHor and is MATCH_PARENT, so it
        // fills the rest of the row to the right edge.
        childParams.leftMargin = margin;
        linearLayout.setLayoutParams(childParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout);

        // 书名
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView = ContentCardUtil.createTextView(context);
        titleView.setLayoutParams(LLParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        titleView.setLineSpacing(nameLineSpace, 1);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(descColor);
        // Long titles wrap to at most two lines and end with an ellipsis, which keeps the height
        // of the text column bounded.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(titleView);

        // TAG
        LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLParams.topMargin = tagMarginTop;
        // tagContainer is a FrameLayout, so its two children overlap unless they are offset by
        // margins.
        tagContainer = new FrameLayout(context);
        tagContainer.setLayoutParams(LLParams);
        linearLayout.addView(tagContainer);

        // Inside this class, plain LayoutParams means FrameLayout.LayoutParams, which matches
        // tagContainer being a FrameLayout.
        childParams = new LayoutParams(iconSize, iconSize);
        BKNImageView iconView = new BKNImageView(context);
        iconView.setLayoutParams(childParams);
        iconView.setImageResource(R.drawable.ic_point);
        tagContainer.addView(iconView);

        childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This shifts the tag text to the right of the icon by the icon width plus
        // tagRadiusPadding; without it the text would draw over the icon.
        childParams.leftMargin = iconSize + tagRadiusPadding;
        tagView = ContentCardUtil.createTextView(context);
        tagView.setLayoutParams(childParams);
        FontUtil.applyFont(tagView);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagSize);
        tagView.setTextColor(tagColor);
        tagContainer.addView(tagView);
    }

    /**
     * Only the cover, the title and the tag change here; the rank badge and the divider keep the
     * values they got in the constructor.
     */
    public void bind(BookInfo book) {
        coverView.setImage(book.coverUrl);
        titleView.setText(book.title);
        // A null or empty tag sets the container to GONE, which also removes its tagMarginTop
        // space; a non-empty tag makes the container VISIBLE again, so a view reused after a
        // tagless book shows its tag once more.
        if (TextUtils.isEmpty(book.tag)) {
           tagContainer.setVisibility(GONE);
        } else {
            tagContainer.setVisibility(VISIBLE);
            tagView.setText(book.tag);
        }
    }

}
