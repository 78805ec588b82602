/*
 * Shows one book as a horizontal card: a cover on the left and, in the remaining width, a one-line
 * bold title, a description of up to two lines and a one-line info line. bind fills these from a
 * BookInfo and installs a click handler. That handler first sends an analytics event whose shape
 * depends on the concrete FragmentPresenter type, then opens either the book detail page or the
 * reader. setStyle and applyTextColor change the look after construction. setPresenter and
 * setDataSource supply the module objects that the WorldPresenter tracking path checks first, so
 * they need to be set before a click.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.world.ui.fragment.ReadTailFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookinfo.BookInfoFormatter;
import app.book.presenter.ReadTailPresenter;
import app.book.presenter.TagDetailPresenter;
import app.book.presenter.TypeDetailPresenter;
import app.book.presenter.WorldPresenter;
import app.bookstore.util.BookstoreTracker;
import app.feed.BookCardItem;
import app.feed.TopicGroupItem;
import app.permission.AppRouter;
import app.ui.card.ContentCardUtil;

import java.util.ArrayList;

import app.model.BookInfo;
import app.model.ChannelInfo;

public class BookVerticalContentView extends FrameLayout {
    public BookCoverView coverView;
    public TextView titleView;
    public TextView subTitleView;
    public TextView descView;
    public LinearLayout container;
    public final Context context;

    /**
     * presenter and dataSource are read only by the WorldPresenter branch of the click handler,
     * which prefers presenter, then dataSource, then the current channel.
     */
    public TopicGroupItem presenter;
    public BookCardItem dataSource;

    public BookVerticalContentView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        int titleMarginDesc = AppConstants.DP_8;
        int descMarginAuthor = AppConstants.DP_9;
        int containerPadding = AppConstants.DP_12;
        int coverWidth = ResourceUtil.getDimen(R.dimen.dp_72);
        int descTextSize = AppConstants.TEXT_SIZE_NORMAL_3;
        int authorTextSize = AppConstants.TEXT_SIZE_NORMAL_4;
        int titleTextSize = AppConstants.TEXT_SIZE_HEADER_4;
        int descLineSpacing = ResourceUtil.getDimen(R.dimen.LineSpace_Normal3);
        int titleTextColor = AppConstants.COLOR_TEXT_80;
        int descTextColor = AppConstants.COLOR_TEXT_60;
        int authorTextColor = AppConstants.COLOR_TEXT_40;

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container = new LinearLayout(context);
        // Only vertical padding is set at first; setStyle later replaces it with padding on all
        // four sides.
        container.setPadding(0, containerPadding, 0, containerPadding);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        coverView = new BookCoverView(context);
        coverView.setCoverWidth(coverWidth);
        coverView.setLayoutParams(LLParams);
        container.addView(coverView);

        // Zero width with weight 1 makes the text column take all the width the fixed-width cover
        // leaves in the horizontal container.
        LLParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLParams.weight = 1;
        LLParams.leftMargin = containerPadding;
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setLayoutParams(LLParams);
        textContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLP.bottomMargin = titleMarginDesc;
        titleView = ContentCardUtil.createTextView(context);
        titleView.setLayoutParams(titleLP);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(titleTextColor);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textContainer.addView(titleView);

        LinearLayout.LayoutParams descLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descLP.bottomMargin = descMarginAuthor;
        descView = ContentCardUtil.createTextView(context);
        descView.setLayoutParams(descLP);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize);
        descView.setLineSpacing(descLineSpacing, 1);
        descView.setTextColor(descTextColor);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        textContainer.addView(descView);

        LinearLayout.LayoutParams authorLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // subTitleView is the one-line info line; bind fills it through BookInfoFormatter rather
        // than with setText.
        subTitleView = new TextView(context);
        subTitleView.setLayoutParams(authorLP);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTextSize);
        subTitleView.setTextColor(authorTextColor);
        subTitleView.setMaxLines(1);
        subTitleView.setGravity(Gravity.CENTER_VERTICAL);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        textContainer.addView(subTitleView);

        container.addView(textContainer);

        addView(container);
    }

    /**
     * The background colors and padding are applied every time, but side margins are only added
     * when isSlimStyle is false and are never reset, so a view that once got setStyle(false) keeps
     * its margins.
     */
    public void setStyle(boolean isSlimStyle) {
        int containerMargin = AppConstants.DP_8;
        int containerPadding = AppConstants.DP_12;
        int containerPaddingHor = AppConstants.DP_16;
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        container.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        container.setPadding(containerPaddingHor, containerPadding, containerPaddingHor, containerPadding);
        if (!isSlimStyle) {
            // The cast works because container was added without explicit params, so this
            // FrameLayout gave it default FrameLayout.LayoutParams, which extend
            // MarginLayoutParams.
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) container.getLayoutParams();
            marginLayoutParams.rightMargin = containerMargin;
            marginLayoutParams.leftMargin = containerMargin;
            container.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Replaces the three text colors set in initView with the float-white variants; nothing in
     * this view switches them back.
     */
    public void applyTextColor() {
        int titleColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;
        int descColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        int authorColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);
        titleView.setTextColor(titleColor);
        descView.setTextColor(descColor);
        subTitleView.setTextColor(authorColor);
    }

    /**
     * These static accessors read the fields of the given view; the click listener passes
     * BookVerticalContentView.this to reach the outer instance.
     */
    public static TopicGroupItem getPresenter(BookVerticalContentView view) {
        return view.presenter;
    }

    public void setPresenter(TopicGroupItem presenter) {
        this.presenter = presenter;
    }

    public static BookCardItem getDataSource(BookVerticalContentView view) {
        return view.dataSource;
    }

    /**
     * position is used only for tracking: the TypeDetailPresenter path reports position - 1 and
     * the TagDetailPresenter path reports position unchanged.
     */
    public void bind(BookInfo bookInfo, boolean isSlimStyle, FragmentPresenter fragmentPresenter, int position) {
        coverView.setImageWithIcon(bookInfo.coverUrl, bookInfo.hasCoverIcon());
        titleView.setText(bookInfo.title);
        // Carriage returns and line feeds are removed so the description wraps as one paragraph
        // within its two lines; a null or empty description clears any text left from an earlier
        // bind.
        if (!TextUtils.isEmpty(bookInfo.description)) {
            descView.setText(bookInfo.description.replace("\r", "").replace("\n", ""));
        } else {
            descView.setText("");
        }
        // A new listener is set on every bind and captures this bind's bookInfo, position and
        // fragmentPresenter, so a reused view always reports and opens the book it shows now.
        container.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A null fragmentPresenter skips tracking, but the navigation below still runs.
                if (fragmentPresenter != null) {
                    if (fragmentPresenter instanceof TypeDetailPresenter) {
                        BookstoreTracker.trackBooklistClick(((TypeDetailPresenter) fragmentPresenter).getView().getPageName(),
                                ((TypeDetailPresenter) fragmentPresenter).getView().categoryId,
                                ((TypeDetailPresenter) fragmentPresenter).getView().categoryName,
                                String.valueOf(bookInfo.bookId),
                                position - 1);
                    } else if (fragmentPresenter instanceof TagDetailPresenter) {
                        boolean isTag = ((TagDetailPresenter) fragmentPresenter).getView().isTag;
                        BookstoreTracker.trackBooklistClick(isTag ? "" : "",
                                ((TagDetailPresenter) fragmentPresenter).getView().tagId,
                                ((TagDetailPresenter) fragmentPresenter).getView().tagName,
                                String.valueOf(bookInfo.bookId),
                                position);
                    } else if (fragmentPresenter instanceof WorldPresenter) {
                        // The chosen object is both the tracked module and the source of its
                        // showName, so the first non-null one wins: presenter, then dataSource,
                        // then the channel.
                        if (getPresenter(BookVerticalContentView.this) != null) {
                            BookstoreTracker.trackModuleClick(getPresenter(BookVerticalContentView.this), getPresenter(BookVerticalContentView.this).showName, "", String.valueOf(bookInfo.bookId), "", "");
                        } else if (getDataSource(BookVerticalContentView.this) != null) {
                            BookstoreTracker.trackModuleClick(getDataSource(BookVerticalContentView.this), getDataSource(BookVerticalContentView.this).showName, "", String.valueOf(bookInfo.bookId), "", "");
                        } else {
                            WorldPresenter presenter = (WorldPresenter) fragmentPresenter;
                            ArrayList<ChannelView> currentDataList = presenter.getView().pagerAdapter.getChannelViews();
                            int currentPosition = presenter.getView().currentPosition;
                            // Bounds and null checks guard the lookup; if the channel list is
                            // missing, the index is out of range, or the channel has no
                            // pendingRequest, no event is sent for this click.
                            if (currentDataList != null && currentPosition >= 0 && currentPosition < currentDataList.size()) {
                                ChannelInfo channelInfo = currentDataList.get(currentPosition).pendingRequest;
                                if (channelInfo != null) {
                                    BookstoreTracker.trackModuleClick(channelInfo, channelInfo.showName, "", String.valueOf(bookInfo.bookId), "", "");
                                }
                            }
                        }
                    } else if (fragmentPresenter instanceof ReadTailPresenter) {
                        ReadTailPresenter presenter = (ReadTailPresenter) fragmentPresenter;
                        ReadTailFragment fragment = presenter.getView();
                        // Missing values become empty strings: an empty bookName or a null
                        // selectedBook sends "" in its place, while fragment.bookId is always
                        // sent.
                        BookstoreTracker.trackRecommendBookClick(TextUtils.isEmpty(fragment.bookName) ? "" : fragment.bookName,
                                fragment.selectedBook != null ? String.valueOf(fragment.selectedBook.bookId) : "",
                                String.valueOf(fragment.bookId));
                    }
                }
                // Books that are VIP-level or have a cover icon open the detail page; any other
                // book goes straight into reading.
                if (bookInfo.isVipLevelBook() || bookInfo.hasCoverIcon()) {
                    AppRouter.openBookDetail(bookInfo.bookId);
                } else {
                    AppRouter.startReading(bookInfo.bookId);
                }
            }
        });
        // 设置作者/标签/类型等
        int textWidth = isSlimStyle ? (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_116))
                : (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_132));
        // The available width is the screen width minus dp_116 in slim style or minus dp_132
        // otherwise, and it is passed to the formatter together with subTitleView and the book.
        BookInfoFormatter.setEllipsizedInfo(subTitleView, bookInfo, textWidth, true);
    }

    public void setDataSource(BookCardItem dataSource) {
        this.dataSource = dataSource;
    }
}
