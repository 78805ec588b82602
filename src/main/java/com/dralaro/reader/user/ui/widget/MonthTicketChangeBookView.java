/*
 * Card showing one book's cover, bold title and author, plus a vote view styled with a rounded
 * brand-colour background. Every constructor inflates the layout and looks up the children once.
 * bindData then fills only the cover, title and author from a MonthTicketBook.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AppConstants;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import monthticket.MonthTicketBook;

/**
 * 月票转书卡片
 */
public class MonthTicketChangeBookView extends ConstraintLayout {

    public BookCoverView coverView;
    public TextView nameView;
    public TextView authorView;
    public TextView voteView;

    public MonthTicketChangeBookView(Context context) {
        super(context);
        initView();
    }

    public MonthTicketChangeBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MonthTicketChangeBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_month_ticket_change_book, this);
        coverView = findViewById(R.id.book_cover);
        nameView = findViewById(R.id.tv_book_name);
        // Fake bold is applied to the TextView's paint, so it works on whatever typeface the
        // layout gives.
        nameView.getPaint().setFakeBoldText(true);
        authorView = findViewById(R.id.tv_book_author);
        voteView = findViewById(R.id.tv_vote);
        voteView.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400),
                ResourceUtil.getColor(R.color.BranColor_Main_Main)));
        // Cover width and corner radius are fixed in code here, on top of the inflated layout.
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_54));
        coverView.setCornerRadius(AppConstants.DP_6);
    }

    public void bindData(MonthTicketBook monthBook) {
        coverView.setImage(monthBook.coverUrl);
        nameView.setText(monthBook.name);
        authorView.setText(monthBook.author);
    }
}
