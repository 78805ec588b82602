/*
 * Builds a rounded card for a book's header: a row with the cover on the left and a column of
 * title, author and info line, with a foldable intro and a label row spanning the full width below
 * it. The constructors only build the child views, and bindData later fills them from the
 * presenter's BookInfo and labels and wires the click actions. applyThemeColor tints the
 * background and the author link from a hue, and it reads the bookInfo that bindData stored, so
 * before binding it changes only the background. Both bindData and applyThemeColor style the
 * author line through updateArrowColor.
 */
package com.dralaro.reader.audio.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.ui.view.FoldTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;

import app.api.AppConstants;

import app.feed.TitleValueItem;

import app.ui.ImageHelper;

import app.book.presenter.BookDetailPresenter;

import app.bookinfo.BookInfoFormatter;

import app.permission.ToastUtil;

import app.permission.AppRouter;

import app.bookstore.util.BookstoreTracker;

public class HeadInfoView extends LinearLayout {

    public BKNTextView titleView;
    public BKNTextView authorView;
    public BKNTextView infoView;
    public BKNLabelLayout labelLayout;
    public FoldTextView introView;
    public BookCoverView coverView;
    /**
     * Null until bindData runs. The click listeners read this field when tapped, not a captured
     * copy, so a later bindData changes what the cover and author open.
     */
    public BookInfo bookInfo;

    public HeadInfoView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public HeadInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HeadInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
    	// Used as the text color of the single-line info row, not of a score view.
    	final int scoreColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        final int introColor = ResourceUtil.getColor(R.color.Reading_Text_60);
        final int infoTopMargin = ResourceUtil.getDimen(R.dimen.dp_7);
		final int coverMargin =  ResourceUtil.getDimen(R.dimen.dp_13);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(AppConstants.DP_16, AppConstants.DP_18, AppConstants.DP_16, AppConstants.DP_24);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));

        LinearLayout headLayout = new LinearLayout(context);
        headLayout.setGravity(Gravity.CENTER_VERTICAL);
        headLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(headLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        coverView = new BookCoverView(context);
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_81));
        LinearLayout.LayoutParams coverLl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLayout.addView(coverView, coverLl);

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the info column take whatever row width the cover leaves,
        // so long titles wrap or ellipsize instead of pushing the cover aside.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        infoParams.leftMargin = coverMargin;
        headLayout.addView(infoLayout, infoParams);

        titleView = new BKNTextView(context);
        titleView.setTextAppearance(getContext(), R.style.Text_Header3);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Header3), 1);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleView, titleParams);

        authorView = new BKNTextView(context);
        authorView.setTextAppearance(getContext(), R.style.Text_Normal3);
        authorView.setSingleLine();
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authorParams.topMargin = AppConstants.DP_10;
        infoLayout.addView(authorView, authorParams);

        infoView = new BKNTextView(context);
        infoView.setTextAppearance(getContext(), R.style.Text_Normal4);
        infoView.setTextColor(scoreColor);
        infoView.setSingleLine();
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoViewParams.topMargin = infoTopMargin;
        infoLayout.addView(infoView, infoViewParams);

        // The intro and labels are added to the outer vertical layout, not the info column, so
        // they sit under the whole header row and span the card's width.
        introView = new FoldTextView(context);
        introView.setTextColor(introColor);
        introView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2));
        introView.setTextSize(ResourceUtil.getDimen(R.dimen.TextSize_Normal2));
        LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        introParams.topMargin = AppConstants.DP_12;
        addView(introView, introParams);

        labelLayout = new BKNLabelLayout(context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = AppConstants.DP_12;
        addView(labelLayout, labelParams);
    }

    public void bindData(final BookDetailPresenter presenter) {
        bookInfo = presenter.bookInfo;
        coverView.setImageWithIcon(bookInfo.coverUrl, false);
        titleView.setText(bookInfo.title);
        authorView.setText(bookInfo.author);
        // Both branches set the drawable and color because the view can be rebound: a book without
        // an author id must clear the arrow and link color left by an earlier book that had one.
        if (!TextUtils.isEmpty(bookInfo.authorId)) {
            updateArrowColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        } else {
            authorView.setCompoundDrawables(null, null, null, null);
            authorView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        }

    	// The formatter ellipsizes the info line within the screen width minus a fixed dp_142, not
    	// within the measured width of the info column.
    	BookInfoFormatter.setEllipsizedInfo(infoView, bookInfo, ScreenUtil.getScreenWidth()-ResourceUtil.getDimen(R.dimen.dp_142), false);
        introView.setText(bookInfo.description);
        // A null or empty list hides the row with GONE, so its 12dp top margin no longer takes
        // space under the intro.
        if (presenter.labels != null && presenter.labels.size() > 0) {
            labelLayout.setLabels(presenter.labels, 3);
            labelLayout.setVisibility(View.VISIBLE);
        } else {
            labelLayout.setVisibility(View.GONE);
        }
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A book with zero chapters only shows a toast; otherwise the tap is tracked and
                // the player opens with the book id.
                if (bookInfo.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                } else {
                    BookstoreTracker.trackBookDetailClick(presenter, "立即阅读", null, null);
                    AppRouter.playAudio(bookInfo.bookId);
                }
            }
        });
        authorView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The listener is attached even when there is no author id, so in that case a tap
                // does nothing.
                if (!TextUtils.isEmpty(bookInfo.authorId)) {
                    BookstoreTracker.trackBookDetailClick(presenter, "作者", null, null);
                    AppRouter.openUserHome(bookInfo.authorId);
                }
            }
        });
        labelLayout.setOnItemClickListener((v, position) -> {
            // Checks the position against the current list before get, so a stale position cannot
            // throw.
            if (presenter.labels != null && presenter.labels.size() > position) {
                TitleValueItem item = presenter.labels.get(position);
                // A label with count 0 or no detail link opens the tag page by name and value; for
                // example count 5 with a non-empty detail jumps to that detail link instead.
                if (item.count == 0 || TextUtils.isEmpty(item.detail)) {
                    BookstoreTracker.trackBookDetailClick(presenter, "书籍标签", null, null);
                    AppRouter.openTagDetail(item.name, item.value, true);
                } else {
                    BookstoreTracker.trackBookDetailClick(presenter, "书籍排行", null, null);
                    AppRouter.jump(item.detail);
                }
            }
        });
    }

    public void applyThemeColor(float[] hsl) {
        // Keeps only the hue and fixes saturation 0.7 and lightness 0.97, giving a very pale card
        // tint of the same hue with rounded corners.
        setBackground(ImageHelper.createVerticalRoundRect(ColorUtils.HSLToColor(new float[]{hsl[0], 0.7f, 0.97f}), AppConstants.DP_18, true, true));
        float[] color;
        // Hues 230 to 280 get a lighter color than the rest: hue 250 gives {250, 0.7, 0.6}, while
        // hue 30 gives {30, 0.65, 0.4}.
        if (hsl[0] >= 230 && hsl[0] <= 280) {
            color = new float[] {hsl[0], 0.7f, 0.6f};
        } else {
            color = new float[] {hsl[0], 0.65f, 0.4f};
        }
        // Recolors only when the author is a link; otherwise the gray text set by bindData stays,
        // and before bindData nothing is touched.
        if (bookInfo != null && !TextUtils.isEmpty(bookInfo.authorId)) {
            updateArrowColor(ColorUtils.HSLToColor(color));
        }
    }

    private void updateArrowColor(int color) {
        Drawable authorDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, color);
        // setCompoundDrawables draws nothing without bounds, so the arrow is given a 10dp square
        // first.
        authorDrawable.setBounds(0, 0, AppConstants.DP_10, AppConstants.DP_10);
        authorView.setCompoundDrawables(null, null, authorDrawable, null);
        // Text and arrow share one color so the author reads as a single link.
        authorView.setTextColor(color);
    }
}
