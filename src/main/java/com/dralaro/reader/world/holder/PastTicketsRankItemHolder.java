/*
 * Binds one row of a past-tickets ranking list: it loads a book's cover, title and ticket count,
 * shows a two-digit rank derived from the adapter position, and colours the top three ranks.
 * onInitView looks up the child views once and installs the click handler. bindData then fills
 * those views for each position. The click reads the rank field that the latest bindData stored.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.permission.AppRouter;
import app.bookinfo.BookInfoFormatter;
import app.bookinfo.TextMeasureUtil;
import app.model.BookInfo;
import app.ui.FontUtil;
import app.ui.card.ContentCardUtil;
import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

@HolderLayoutId(R.layout.item_past_tickets_rank)
@SuppressLint("NonConstantResourceId")
public class PastTicketsRankItemHolder extends BaseXmlHolder<BookInfo> {
    /**
     * Holds data.coverUrl after bindData; this is the value passed to coverView.setImage.
     */
    public String bookId;
    /**
     * Holds data.bookId after bindData; the click handler passes it to AppRouter.openBookDetail.
     */
    public int rank;

    public BookCoverView coverView;
    public TextView bookNameView;
    public TextView orderView;
    public TextView orderInvisibleView;
    public TextView ticketNumView;
    public TextView bookInfoView;

    public PastTicketsRankItemHolder(@NonNull ViewGroup parent, int layoutResId) {
        super(parent, layoutResId);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);

        coverView = convertView.findViewById(R.id.bcv_book);
        bookNameView = convertView.findViewById(R.id.tv_book_name);
        orderView = convertView.findViewById(R.id.tv_order);
        orderInvisibleView = convertView.findViewById(R.id.tv_order_invisible);
        ticketNumView = convertView.findViewById(R.id.tv_num);
        bookInfoView = convertView.findViewById(R.id.tv_book_info);

        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_39));

        // The listener reads rank at click time, so it opens whichever item the holder was bound
        // to most recently, not the one bound when the view was created.
        convertView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookDetail(rank);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindData(BookInfo data, int position) {
        // A null item returns early and leaves every view showing what the previous bind put
        // there.
        if (data == null) {
            return;
        }
        rank = data.bookId;
        bookId = data.coverUrl;
        coverView.setImage(bookId);

        ContentCardUtil.applyCardBackground(this, data, position, null);

        bookNameView.setText(data.title);
        ticketNumView.setText(data.ticketCount + ResourceUtil.getString(R.string.ticket));

        // The rank is the 1-based position padded to two digits: position 0 shows "01" and
        // position 11 shows "12".
        int order = position + 1;
        orderView.setText(order < 10 ? "0" + order : String.valueOf(order));
        FontUtil.applyFont(orderView);
        FontUtil.applyFont(orderInvisibleView);
        // Every bind sets a colour, so a recycled row that once showed a top-three rank gets
        // Text_16 back when it is bound at rank 4 or later.
        switch (order) {
            case 1:
                orderView.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
                break;
            case 2:
                orderView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_OrangeD));
                break;
            case 3:
                orderView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_Rang3Yellow));
                break;
            default:
                orderView.setTextColor(ResourceUtil.getColor(R.color.Text_16));
                break;
        }
        BookInfoFormatter.setEllipsizedInfo(bookInfoView, data, getTextWidth(), true);
    }

    /**
     * Width allowed for the ellipsized book info: the screen width minus the fixed dp_123
     * dimension and minus the measured width of the sample "01" at the rank text size. The sample
     * is fixed, so every row gets the same width whatever its rank.
     */
    private int getTextWidth() {
        return ScreenUtil.getScreenWidth()
                - ResourceUtil.getDimen(R.dimen.dp_123)
                // 排名文字宽度
                - TextMeasureUtil.measureTextWidth("01", ResourceUtil.getDimen(R.dimen.TextSize_BKN12), true)
                ;
    }
}
