/*
 * Renders a book-detail card with a header list row, a horizontal strip of up to three topic
 * cards, and a star-rating row that is shown only when there are no topics. recycleItem creates
 * every child view and derives widths from the theme, and unbindItem then fills them from a
 * TalkPublishItem. recycleItem must run first, because unbindItem uses the views it creates. Topic
 * cards are created lazily, reused across binds, and hidden when there is no data for them. Click
 * handlers open the publish screen or the full comment list through AppRouter, and the static
 * accessors give those listeners the presenter and star view.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.user.ui.widget.StarView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.HorizontalViewPage;
import com.dralaro.reader.world.ui.widget.ListWithHeadView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.api.AppConstants;
import app.book.presenter.BookDetailPresenter;
import app.feed.TalkPublishItem;
import app.permission.AppRouter;
import app.theme.ThemeStyle;
import app.bookstore.util.BookstoreTracker;

public class BookCommentTopicView extends SkinLinearLayout<TalkPublishItem> {
    public int screenWidth;
    /**
     * Set in recycleItem to the theme's horizontal margin plus scroll margin, which is also this
     * view's own left and right padding; used to size a lone topic card.
     */
    public int incompleteEdge;
    public int paddingHor;
    public int paddingVer;
    public int itemMargin;
    /**
     * Width of each topic card when several are shown. For example, with screen 1080,
     * theme.paddingHor 40, dp_48 as 144, itemMargin 24 and marginHor 30, it is 1080 - (80 + 144 +
     * 24 + 60) = 772.
     */
    public int itemWidth;

    public ListWithHeadView listView;
    public HorizontalViewPage topicPager;
    public LinearLayout topicContainer;
    public FrameLayout starContainer;
    public BKNTextView hintText;
    public StarView starView;
    /**
     * Loaded in recycleItem and passed to the header on every bind, so resources are not looked up
     * per bind.
     */
    public String toEvaluateText;
    public String allCommentText;

    public BookCommentTopicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookCommentTopicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookCommentTopicView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void recycleItem(ThemeStyle theme) {
        paddingHor = AppConstants.PADDING_SMALL;
        // paddingVer holds the corner-radius constant; it becomes the corner radius of each topic
        // card's background.
        paddingVer = AppConstants.CORNER_RADIUS;
        itemMargin = AppConstants.PADDING_MEDIUM;
        toEvaluateText = ResourceUtil.getString(R.string.book_detail_to_evaluate);
        allCommentText = ResourceUtil.getString(R.string.book_detail_all_comment);
        screenWidth = ScreenUtil.getScreenWidth();
        // The chained assignment stores the same side margin in incompleteEdge, so the lone-card
        // width in unbindItem subtracts exactly this padding.
        int marginHor = incompleteEdge = theme.marginHor + theme.scrollMargin;
        itemWidth = screenWidth - (theme.paddingHor * 2 + ResourceUtil.getDimen(R.dimen.dp_48) + itemMargin + marginHor * 2);
        // Only the horizontal padding is replaced; the existing top and bottom padding is kept.
        setPadding(marginHor, getPaddingTop(), marginHor, getPaddingBottom());
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListWithHeadView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setPadding(theme.paddingHor, 0, theme.paddingHor, 0);
        addView(listView, layoutParams);

        topicPager = new HorizontalViewPage(getContext());
        // topicContainer is the single child of the pager and receives the topic cards in
        // unbindItem.
        topicContainer = new LinearLayout(getContext());
        topicContainer.setOrientation(HORIZONTAL);
        topicContainer.setGravity(Gravity.CENTER_VERTICAL);
        topicPager.addView(topicContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(topicPager, layoutParams);

        starContainer = new FrameLayout(getContext());
        starContainer.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.CORNER_RADIUS, theme.colorFloatContentCard));
        // Fixed 51dp row inset by the theme padding, so it lines up with the padded header list.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_51));
        layoutParams.setMarginStart(theme.paddingHor);
        layoutParams.setMarginEnd(theme.paddingHor);
        addView(starContainer, layoutParams);

        starView = new StarView(getContext());
        // Made interactive here; its click listener is installed on each bind in unbindItem.
        starView.setInteractive(true);
        starView.applyStyle(ResourceUtil.getDimen(R.dimen.dp_27), AppConstants.PADDING_SMALL, theme.colorMainD);
        FrameLayout.LayoutParams starParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starParams.setMarginStart(itemMargin);
        starParams.gravity = Gravity.CENTER_VERTICAL;
        starContainer.addView(starView, starParams);

        hintText = new BKNTextView(getContext());
        // The end padding uses itemMargin, matching the star view's start margin on the opposite
        // side.
        hintText.setPadding(paddingHor, paddingHor, itemMargin, paddingHor);
        hintText.setText(ResourceUtil.getString(R.string.star_gently_click));
        hintText.setTextColor(AppConstants.COLOR_TEXT_HINT);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HINT);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        starContainer.addView(hintText, hintParams);
    }

    @Override
    public int getBottomPadding() {
        return ResourceUtil.getDimen(R.dimen.dp_14);
    }

    @Override
    public void unbindItem(ThemeStyle theme, TalkPublishItem item) {
        // The star style is reapplied on each bind, so a reused view picks up the current theme's
        // accent color.
        starView.applyStyle(ResourceUtil.getDimen(R.dimen.dp_27), AppConstants.PADDING_SMALL, theme.colorMainD);
        listView.setRightVisibility(VISIBLE);
        listView.setAccentColor(theme.colorMainD);
        List<TopicBean> topics = item.topics;
        // A null or empty topic list counts as no topics, which selects the star row instead of
        // the pager.
        boolean isTopic = topics != null && topics.size() > 0;
        // The evaluate label is empty when there are no topics; the all-comments label is always
        // passed.
        listView.updateHeader(item.content, item.publishState, isTopic ? toEvaluateText : "", allCommentText);
        if (isTopic) {
            starContainer.setVisibility(GONE);
            topicPager.setVisibility(VISIBLE);
            int maxCount = 3;
            int showCount = topics.size();
            // Iterates over max(min(topics, 3), existing children). For example, 5 topics and no
            // children gives 3 iterations that create 3 cards. A later bind with 1 topic and 3
            // children still gives 3 iterations: it shows the first card and hides the other two.
            for (int i = 0, size = Math.max(Math.min(showCount, maxCount), topicContainer.getChildCount()); i < size; i++) {
                View subView = topicContainer.getChildAt(i);
                // Indexes past the data hide an existing child; the loop stops as soon as no child
                // exists at that index.
                if (i >= showCount) {
                    if (subView == null) {
                        break;
                    } else {
                        subView.setVisibility(View.GONE);
                    }
                } else {
                    if (subView != null) {
                        subView.setVisibility(View.VISIBLE);
                    } else {
                        BookTopicItemView topicView = new BookTopicItemView(getContext());
                        subView = topicView;
                        topicView.setPadding(itemMargin, paddingHor, itemMargin, 0);
                        topicView.setBackground(ImageUtil.getShapeRoundBg(0, 0, paddingVer, theme.colorFloatContentCard));
                        topicView.recycleItem(theme);
                        // A single topic spans the full width; several ones scroll horizontally
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size == 1 ? screenWidth - incompleteEdge * 2 - theme.paddingHor * 2 : itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Adjacent cards are separated by 8dp on each side. The first card, and
                        // the card whose index is showCount - 1, use the theme padding on their
                        // outer side instead.
                        params.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_8));
                        params.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_8));
                        if (i == 0) {
                            params.setMarginStart(theme.paddingHor);
                        }

                        if (i == (showCount - 1)) {
                            params.setMarginEnd(theme.paddingHor);
                        }

                        // Puts the card into its book-comment presentation and hands it this
                        // view's presenter before it is attached.
                        topicView.showWeightView();
                        topicView.setTitleEnabled(false);
                        topicView.setBookCommentMode();
                        topicView.setPresenter(presenter);
                        topicContainer.addView(subView, params);
                    }

                    // Rebinds both new and reused cards with the topic at the same index.
                    if (subView instanceof BookTopicItemView) {
                        ((BookTopicItemView) subView).unbindItem(theme, topics.get(i));
                    }
                }
            }
        } else {
            topicPager.setVisibility(View.GONE);
            starContainer.setVisibility(View.VISIBLE);
            // With no topics, the star row is shown with its score cleared to zero.
            starView.setScore(0);
        }

        // The first action records a detail click and opens publishing when a publishBean exists.
        // The second opens the full comment list, but only when the presenter is a
        // BookDetailPresenter.
        listView.setClickActions(new Runnable() {
            @Override
            public void run() {
                if (item.publishBean != null) {
                    BookstoreTracker.trackBookDetailClick((BookDetailPresenter) getPresenterForStar(BookCommentTopicView.this), "", null, null);
                    AppRouter.publishBookTalk(item.publishBean);
                }

            }
        }, new Runnable() {
            @Override
            public void run() {
                if (getPresenterForClick(BookCommentTopicView.this) instanceof BookDetailPresenter) {
                    BookDetailPresenter presenter = (BookDetailPresenter) getPresenterForCallback(BookCommentTopicView.this);
                    BookstoreTracker.trackBookDetailClick(presenter, "", null, null);
                    // bookId and worldId are read from the presenter at click time.
                    AppRouter.openBookComment(presenter.bookId, presenter.worldId);
                }

            }
        });
        starView.setOnStarClickListener(new StarView.OnStarClickListener() {
            @Override
            public void onStarClick(View v, int starCount) {
                if (item.publishBean != null) {
                    // The click's starCount plus one is published as the point: a click reported
                    // as 2 is published as 3. The point is then reset to 0, and the stars are
                    // cleared so the row returns to empty after routing.
                    item.publishBean.starPoint = starCount + 1;
                    AppRouter.publishBookTalk(item.publishBean);
                    item.publishBean.starPoint = 0;
                    getStarView(BookCommentTopicView.this).setScore(0);
                }

            }
        });
        // Quick-click guarded; opens publishing without a preset star point when a publishBean
        // exists.
        hintText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener(){
            @Override
            public void onAvoidQuickClick(View v) {
                if (item.publishBean != null) {
                    AppRouter.publishBookTalk(item.publishBean);
                }
            }
        });
    }

    /**
     * These three accessors return the same presenter field, read when a listener fires rather
     * than when it was created.
     */
    public static FragmentPresenter getPresenterForStar(BookCommentTopicView target) {
        return target.presenter;
    }

    public static FragmentPresenter getPresenterForClick(BookCommentTopicView target) {
        return target.presenter;
    }

    public static FragmentPresenter getPresenterForCallback(BookCommentTopicView target) {
        return target.presenter;
    }

    /**
     * Lets the anonymous star listener reach the star view to clear its score.
     */
    public static StarView getStarView(BookCommentTopicView target) {
        return target.starView;
    }
}
