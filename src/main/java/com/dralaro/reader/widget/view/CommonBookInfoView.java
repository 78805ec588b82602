/*
 * Shows a small book card with a cover, a title and an info line built from author, type, word
 * count and finish state, using the view_small_book_info layout inflated in the constructor.
 * contentWidth is computed once, at construction, from the screen width, and setBook uses it to
 * ellipsize the info line.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AppConstants;

import app.model.BookInfo;

import app.bookinfo.BookInfoFormatter;

import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class CommonBookInfoView extends ConstraintLayout {
    public BookCoverView cover;
    public TextView nameView;
    public TextView infoView;
    public int contentWidth;

    public CommonBookInfoView(Context context) {
        this(context, null);
    }

    public CommonBookInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBookInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        int coverWidth = ResourceUtil.getDimen(R.dimen.dp_34);
        // Screen width minus the cover and six DP_8 gaps; because it is computed once, later
        // screen-width changes are not reflected.
        contentWidth = ScreenUtil.getScreenWidth() - (3 * AppConstants.DP_8 + coverWidth + 3 * AppConstants.DP_8);
        setPadding(AppConstants.DP_8, 0, AppConstants.DP_8, 0);

        LayoutInflater.from(getContext()).inflate(R.layout.view_small_book_info, this);
        cover = findViewById(R.id.book_cover);
        nameView = findViewById(R.id.book_name);
        infoView = findViewById(R.id.tv_book_info);

        cover.setCornerRadius(AppConstants.DP_3);
        cover.setCoverWidth(coverWidth);
    }

    public void setBook(SimpleBookBean book) {
        cover.setImage(book.coverUrl);
        nameView.setText(book.name);
        // isFinish equal to 1 reads as finished; any other value, including 0, reads as updating.
        String bookStatus = ResourceUtil.getString(book.isFinish == 1 ? R.string.book_state_finish : R.string.book_state_updating);
        // 作者名字太长最多显示8个字
        if (book.author != null && book.author.length() > 10) {
            // Writes the shortened author back into the bean. A 12-character name becomes its
            // first 8 characters plus "...", 11 in all, while names of 9 or 10 characters stay
            // whole. Calling setBook again with the same bean cuts that 11-character result back
            // to the same text.
            book.author = book.author.substring(0, 8) + "...";
        }
        BookInfoFormatter.setEllipsizedInfo(infoView, new BookInfo(book.author, book.type, book.textNum, bookStatus), contentWidth, true);
    }
}
