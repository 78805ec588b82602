/*
 * A list row with a cover, a name, and either a count with an arrow or an action button, filled in
 * one of two modes. bindRelation fills it from a ChapterRelationBean and shows the count and
 * arrow; bindBook fills it from a BookBrowseItem and shows a shelf action button. updateBackground
 * then shapes the row as part of a rounded card based on its position, setting its corners,
 * vertical padding and divider. Because updateBackground also sets the divider, calling it after
 * bindRelation overrides the divider choice that bindRelation made.
 */
package com.dralaro.reader.user.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import browse.BookBrowseItem;
import bean.ChapterRelationBean;

import app.ui.TextFormatter;
import app.ui.ImageHelper;

public class ChapterRelationBookItemView extends ConstraintLayout {

    public BookCoverView coverView;
    public TextView nameView;
    public TextView countView;
    public CommonDividedLine dividerLine;
    public TextView actionButton;
    public View arrowView;

    /**
     * These dimensions are read from resources once per instance, when the instance is
     * constructed.
     */
    public int dividerHeight = ResourceUtil.getDimen(R.dimen.dp_0_5);
    public int verticalPadding = ResourceUtil.getDimen(R.dimen.dp_8);
    public int cornerRadius = ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius);
    public int coverSize = ResourceUtil.getDimen(R.dimen.dp_34);
    public int buttonRadius = ResourceUtil.getDimen(R.dimen.dp_400);

    public ChapterRelationBookItemView(Context context) {
        this(context, null);
    }

    public ChapterRelationBookItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The row sets its own match-width, wrap-height params so that rows created in code fill
        // the width; a parent may replace these when it adds the view.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        LayoutInflater.from(getContext()).inflate(R.layout.item_chapter_relation_book, this);
        coverView = findViewById(R.id.book_cover);
        nameView = findViewById(R.id.book_name);
        countView = findViewById(R.id.book_count);
        arrowView = findViewById(R.id.iv_arrow);
        actionButton = findViewById(R.id.btn_end);
        dividerLine = findViewById(R.id.divided_line);
        // The cover width is fixed at dp_34.
        coverView.setCoverWidth(coverSize);
    }

    public void bindRelation(ChapterRelationBean bean) {
        coverView.setImage(bean.extraInfo);
        nameView.setText(bean.showName);
        // The raw count is formatted by formatBadgeLabel.
        countView.setText(TextFormatter.formatBadgeLabel(bean.count));
        // Each bind method sets the visibility of the button, the arrow and the count, so a reused
        // row switching modes shows no leftover controls.
        actionButton.setVisibility(GONE);
        arrowView.setVisibility(VISIBLE);
        countView.setVisibility(VISIBLE);
        // The divider is hidden under the last relation; a later updateBackground call sets it
        // again, to INVISIBLE.
        dividerLine.setVisibility(bean.isLastItem ? GONE : VISIBLE);
    }

    public void bindBook(BookBrowseItem book) {
        // Audio books pass true so the cover is drawn with its icon.
        coverView.setImageWithIcon(book.coverUrl, book.bookType == BookBrowseItem.TYPE_AUDIO);
        nameView.setText(book.bookName);
        Drawable bgDrawable = ImageUtil.getShapeRoundBg(dividerHeight,
                ResourceUtil.getColor(R.color.DividedLine),
                buttonRadius,
                ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        actionButton.setBackground(bgDrawable);
        // The label is chosen like this: a book not in the shelf gets add_to_shelf; a book in the
        // shelf that is a video gets play_now_history; any other book in the shelf gets
        // browse_history_open_book.
        actionButton.setText(ResourceUtil.getString(book.inShelf ? (book.bookType == BookBrowseItem.TYPE_VIDEO ? R.string.play_now_history : R.string.browse_history_open_book) : R.string.add_to_shelf));
        actionButton.setVisibility(VISIBLE);
        arrowView.setVisibility(GONE);
        countView.setVisibility(GONE);
    }

    /**
     * 更新背景样式啊
     */
    public void updateBackground(boolean isLastItem, boolean isFirstItem) {

        GradientDrawable gradientDrawable;
        // A single-item list is rounded and padded at both ends; a first item is rounded at the
        // top, a last item at the bottom, and a middle item at neither, so neighbouring rows join
        // into one card. For example, three rows give a top-rounded row with top padding, a square
        // row, and a bottom-rounded row with bottom padding.
        if (isLastItem && isFirstItem) {
            gradientDrawable = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard),cornerRadius, true, true);
            setPadding(0, verticalPadding, 0, verticalPadding);
        } else if (isFirstItem) {
            setPadding(0, verticalPadding, 0, 0);
            gradientDrawable = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard),cornerRadius, true, false);
        } else if (isLastItem) {
            setPadding(0, 0, 0, verticalPadding);
            gradientDrawable = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard),cornerRadius, false, true);
        } else {
            setPadding(0, 0, 0, 0);
            gradientDrawable = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), cornerRadius,false, false);
        }
        // INVISIBLE rather than GONE keeps the divider's space in the layout for the last row.
        dividerLine.setVisibility(isLastItem ? INVISIBLE : VISIBLE);
        setBackground(gradientDrawable);
    }
}
