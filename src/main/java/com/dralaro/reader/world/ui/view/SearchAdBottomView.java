/*
 * Builds, in code, a 48dp-high search result banner with a rounded background image and a centred
 * row holding a bold one-line title and a tinted right arrow. bindData stores the ad, the
 * presenter and the position, and shows the ad title. The click listener is attached once in
 * initView and reads those same fields only when a click happens, so a click before the first bind
 * does nothing. A click whose ad has both a title and a url notifies the presenter, sends an
 * analytics event and then routes to the url.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.AnalyticsHelper;

import app.api.AppConstants;

import app.book.presenter.SearchPresenter;

import app.feed.BookReviewItem;
import app.feed.ReplyItem;

import app.permission.AppRouter;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.model.SearchAdInfo;

public class SearchAdBottomView extends FrameLayout {
    public TextView titleView;
    public SearchPresenter presenter;
    public Context context;
    /**
     * Stays null until bindData runs; the click handler ignores clicks while it is null.
     */
    public SearchAdInfo adData;
    /**
     * Used only as the positionNumber value in the click analytics event.
     */
    public int position;

    public SearchAdBottomView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // These values are read from resources as pixel sizes once, at construction, so later
        // changes to the resources do not restyle an existing view.
        int DP_8 = ResourceUtil.getDimen(R.dimen.dp_8);
        int MARGIN_PADDING = ResourceUtil.getDimen(R.dimen.dp_16);
        int SIZE_TEXT_IMPORTANT = ResourceUtil.getDimen(R.dimen.TextSize_Header4);
        int TEXT_COLOR = ResourceUtil.getColor(R.color.Text_VIPText);

        LayoutParams adBottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_48));
        setLayoutParams(adBottomParams);
        RoundImageView bgImage = new RoundImageView(context);
        LayoutParams bgImageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgImage.setLayoutParams(bgImageParams);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setCornerStyle(AppConstants.DP_18, 3, false);
        bgImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.vip_now));
        // Added first, so it is drawn beneath the text container added after it.
        addView(bgImage);

        LinearLayout container = new LinearLayout(context);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        container.setGravity(Gravity.CENTER);
        container.setPadding(MARGIN_PADDING, 0, MARGIN_PADDING, 0);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);

        titleView = new TextView(getContext());
        titleView.setTextColor(TEXT_COLOR);
        // The dimension is already in pixels, so the PX unit stops it being scaled again as sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_TEXT_IMPORTANT);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Caps the title so that the arrow and the padding still fit. For example, on a 1080px
        // screen where dp_88 is 264px, the title can be at most 816px wide, and longer text is cut
        // with an end ellipsis.
        titleView.setMaxWidth(ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_88));
        container.addView(titleView, titleParams);

        BKNImageView arrowView = new BKNImageView(getContext());
        arrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, TEXT_COLOR));
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(MARGIN_PADDING, MARGIN_PADDING);
        arrowParams.leftMargin = DP_8;
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(arrowView, arrowParams);

        // The whole banner is the click target, not just the arrow, and rapid repeat taps are
        // filtered by the quick-click listener.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Both title and url must be non-empty, so an ad that has a title but no url shows
                // text yet does nothing when tapped.
                if (adData != null && !TextUtils.isEmpty(adData.title) && !TextUtils.isEmpty(adData.url)) {
                    if (presenter != null) {
                        // A null presenter skips only this call; tracking and navigation still
                        // run.
                        presenter.subscribeExtension(adData.id, adData.keyword);
                    }
                    // bookId is filled only when the ad object is a BookReviewItem and is
                    // otherwise an empty string. cardType is "banner" for a ReplyItem and the
                    // fixed keyword label for anything else.
                    AnalyticsHelper.track("search_resultClick", "keyword", adData.keyword, "keywordType", adData.keywordType, "positionNumber",
                            position, "bookId", adData instanceof BookReviewItem ? String.valueOf(((BookReviewItem) adData).bookId) : "",
                            "cardPosition", "底栏", "cardType", adData instanceof ReplyItem ? "banner" : "书籍关键词");
                    // Navigation happens last, after the presenter call and the tracking event.
                    AppRouter.jump(adData.url);
                }
            }
        });
    }

    public void bindData(SearchAdInfo adInfo, SearchPresenter searchPresenter, int pos) {
        adData = adInfo;
        presenter = searchPresenter;
        position = pos;

        // Fields are replaced before this check, so a null ad or empty title leaves the text from
        // the previous bind in place while clicks are then ignored.
        if (adData == null || TextUtils.isEmpty(adData.title)) {
            return;
        }
        titleView.setText(adData.title);
    }

    /**
     * Builds the same children and layout params as the code-only constructor.
     */
    public SearchAdBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
}
