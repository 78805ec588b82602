/*
 * Shows one book row (cover, title, description and a one-line info string) and opens that book's
 * detail page on click. Two binders fill it: setBook takes a SimpleBookBean and setBookInfo takes
 * a BookInfo. Both build a fresh BookInfo of author, category, word count and a
 * finished-or-updating label, then let BookInfoFormatter fit it into the given width. The list
 * owner calls updateBackground separately to round the card's top and/or bottom edges, so
 * consecutive rows can read as one card.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bookinfo.BookInfoFormatter;
import app.permission.AppRouter;
import app.ui.ImageHelper;

import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;

public class AuthorWorkItemView extends ConstraintLayout {
    public BookCoverView coverView;
    public TextView nameView;
    public TextView descView;
    public TextView infoView;

    /**
     * Read once at construction and reused by every updateBackground call.
     */
    public int cornerRadius = ResourceUtil.getDimen(R.dimen.app_content_card_corner_radius);

    public AuthorWorkItemView(Context context) {
        this(context, null);
    }

    public AuthorWorkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Width fills the parent and height wraps the content; set here so the row spans the full
        // width even when it is added in code without params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below resolve inside this row.
        LayoutInflater.from(getContext()).inflate(R.layout.item_author_works, this);
        coverView = findViewById(R.id.book_works_child_cover);
        nameView = findViewById(R.id.book_works_child_name);
        descView = findViewById(R.id.book_works_child_desc);
        infoView = findViewById(R.id.book_works_child_info);
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_72));
    }

    public void setBook(SimpleBookBean bookBean, int availableWidth) {
        coverView.setImage(bookBean.coverUrl);
        nameView.setText(bookBean.name);
        descView.setText(bookBean.desc);

        // Only isFinish == 1 counts as finished; 0 or any other value picks the updating label.
        BookInfo bookInfo = new BookInfo(bookBean.author, bookBean.type, bookBean.textNum,
                ResourceUtil.getString(bookBean.isFinish == 1 ? R.string.book_state_finish : R.string.book_state_updating));
        BookInfoFormatter.setEllipsizedInfo(infoView, bookInfo, availableWidth, true);

        // A new listener replaces the previous one on each bind, so a reused row opens the book it
        // shows now.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookDetail(bookBean.bookId);
            }
        });
    }

    /**
     * Writes the margin into the cover's existing ConstraintLayout params before binding. setBook
     * itself never resets it, so a row bound here keeps this margin on later setBook calls until
     * setBookInfo puts it back to 0.
     */
    public void setBookWithLeftMargin(SimpleBookBean bookBean, int availableWidth, int leftMargin) {
        ((LayoutParams) coverView.getLayoutParams()).leftMargin = leftMargin;
        setBook(bookBean, availableWidth);
    }

    public void setBookInfo(BookInfo bookInfo, int availableWidth) {
        ((LayoutParams) coverView.getLayoutParams()).leftMargin = 0;
        coverView.setImage(bookInfo.coverUrl);
        nameView.setText(bookInfo.title);
        descView.setText(bookInfo.description);
        // Same conversion as in setBook, but the finished state comes from isFinished() and the
        // fields use BookInfo's names.
        BookInfo h5BookInfo = new BookInfo(bookInfo.author, bookInfo.category, bookInfo.wordCount,
                ResourceUtil.getString(bookInfo.isFinished() ? R.string.book_state_finish : R.string.book_state_updating));
        BookInfoFormatter.setEllipsizedInfo(infoView, h5BookInfo, availableWidth, true);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookDetail(bookInfo.bookId);
            }
        });
    }

    /**
     * The first flag passed follows isFirst and the second follows isLast, so the four branches
     * differ only in those two booleans; a row that is both first and last gets both set.
     */
    public void updateBackground(boolean isLast, boolean isFirst) {
        if (isLast && isFirst) {
            setBackground(ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard),
                    cornerRadius, true, true));
        } else if (isFirst) {
            setBackground(ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard),
                    cornerRadius, true, false));
        } else if (isLast) {
            setBackground(ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard),
                    cornerRadius, false, true));
        } else {
            setBackground(ImageHelper.createVerticalRoundRect(
                    ResourceUtil.getColor(R.color.Bg_ContentCard),
                    cornerRadius, false, false));
        }
    }
}
