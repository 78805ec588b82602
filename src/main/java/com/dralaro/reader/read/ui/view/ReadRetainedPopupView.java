/*
 * Builds a bottom sheet shown over the reading page. It has a full-screen clickable mask and,
 * pinned to the bottom, a rounded card holding a title, a swipeable pager of book cards, a page
 * indicator and two action buttons. bindData passes one ReaderItemData to both the view and the
 * nested PopupPagerAdapter, which builds one framed card per item. The view keeps the same item
 * list and tracks the visible page in currentIndex, so both buttons report the book on screen to
 * the PopupActionListener. Taps inside a card go straight to the shelf manager, book-detail
 * routing and click reporting instead.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.widget.scrollpaging.interfaca.SimplePageChangeListener;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.BKNViewPager;
import com.dralaro.reader.world.ui.view.AutoScrollIndicator;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.sync.BookShelfManager;
import app.api.AppConstants;
import app.reader.chapter.ReaderItemData;
import reader.ad.RetainedPopupManager;
import app.permission.AppRouter;
import app.ui.AnimUtil;
import app.ui.ImageHelper;

public class ReadRetainedPopupView extends FrameLayout {
    /**
     * Pager height used when showImmediately is false; it is also the slide-in start offset in
     * show(false).
     */
    public int shortHeight;
    /**
     * Pager height used when showImmediately is true; it is also the slide-in start offset in
     * show(true).
     */
    public int tallHeight;
    public View maskView;
    public LinearLayout contentLayout;
    public BKNTextView titleView;
    public ViewPager viewPager;
    public AutoScrollIndicator indicator;
    public BKNTextView continueButton;
    public BKNTextView readNowButton;
    public PopupPagerAdapter pagerAdapter;

    public PopupActionListener listener;
    public List<ReaderItemData.PopupItem> items;
    /**
     * Index into items of the page on screen, read by both button handlers; the pager listener
     * moves it and bindData resets it to 0.
     */
    public int currentIndex = 0;

    public ReadRetainedPopupView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ReadRetainedPopupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadRetainedPopupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this, so all view fields are non-null once construction ends. Views
     * are added in order, so the mask is drawn beneath the content card.
     */
    private void initViews() {
        int margin_6 = AppConstants.DP_6;
        int margin_8 = AppConstants.DP_8;
        int margin_9 = AppConstants.DP_9;
        int margin_16 = AppConstants.DP_16;
        int margin_24 = AppConstants.DP_24;
        int titleHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        shortHeight = ResourceUtil.getDimen(R.dimen.dp_301);
        tallHeight = ResourceUtil.getDimen(R.dimen.dp_394);
        // mask
        maskView = new View(getContext());
        maskView.setBackgroundColor(ResourceUtil.getColor(R.color.GeneralMaskLight));
        LayoutParams maskParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A clickable mask consumes touches so they never reach the reading views underneath; no
        // listener is set, so tapping outside the card does nothing.
        maskView.setClickable(true);
        addView(maskView, maskParams);
        //content
        contentLayout = new LinearLayout(getContext());
        contentLayout.setBackground(ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_ContentCard),
                AppConstants.DP_24, true, false));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With WRAP_CONTENT height and BOTTOM gravity, the card is as tall as its children stacked
        // and sits flush with the bottom edge.
        contentParams.gravity = Gravity.BOTTOM;
        addView(contentLayout, contentParams);
        //title
        titleView = new BKNTextView(getContext());
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(margin_24, margin_8, margin_24, 0);
        titleView.setSingleLine();
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        contentLayout.addView(titleView, titleParams);
        //viewPager
        viewPager = new BKNViewPager(getContext());
        pagerAdapter = new PopupPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        // Starts at the tall height; bindData replaces it with tallHeight or shortHeight for each
        // data set.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_394));
        contentLayout.addView(viewPager, pagerParams);
        // indicator
        indicator = new AutoScrollIndicator(getContext());
        indicator.setColors(ResourceUtil.getColor(R.color.BranColor_Main_Main), ResourceUtil.getColor(R.color.Text_16));
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        indicatorParams.topMargin = margin_8;
        indicatorParams.bottomMargin = margin_8;
        contentLayout.addView(indicator, indicatorParams);
        //buttons
        // 底部按钮区域
        LinearLayout buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.home_bottom_tab_height));
        contentLayout.addView(buttonContainer, buttonContainerParams);
        // 继续退出按钮
        continueButton = new BKNTextView(getContext());
        continueButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20));
        continueButton.setText(ResourceUtil.getString(R.string.continue_exit));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        continueButton.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        continueButton.setGravity(Gravity.CENTER);
        // Zero width with weight 1 splits the row evenly between the two buttons; with the other
        // button's margins this gives 16 at each outer edge and 6 + 6 = 12 between them.
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        continueParams.setMargins(margin_16, margin_9, margin_6, margin_9);
        buttonContainer.addView(continueButton, continueParams);
        // 立即阅读按钮
        readNowButton = new BKNTextView(getContext());
        readNowButton.setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.BranColor_Main_L2), AppConstants.DP_400, ResourceUtil.getColor(R.color.BranColor_Main_L3)));
        readNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        readNowButton.setText(ResourceUtil.getString(R.string.read_now));
        readNowButton.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        readNowButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams readNowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        readNowParams.setMargins(margin_6, margin_9, margin_16, margin_9);
        buttonContainer.addView(readNowButton, readNowParams);

        // Keeps currentIndex and the indicator in step with swipes, so a button press always acts
        // on the card the user is looking at.
        viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                indicator.setCurrentIndex(position);
            }
        });

        continueButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // With no listener, or a null or empty item list, the tap is ignored; otherwise
                // only the visible book's id is passed on.
                if(listener != null && items != null && items.size() > 0) {
                    listener.onContinueExit(items.get(currentIndex).bookId);
                }
            }
        });
        readNowButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Same guard as the continue button, but both the book id and chapter id of the
                // visible item are sent.
                if(listener != null && items != null && items.size() > 0) {
                    listener.onReadNow(items.get(currentIndex).bookId,items.get(currentIndex).chapterId);
                }
            }
        });

    }


    /**
     * Height is set first, then pages are rebuilt and the pager returns to page 0. currentIndex is
     * reset because an index left from a longer list could fall outside the new one. For example,
     * showImmediately true gives a dp_394 pager, false gives dp_301.
     */
    public void bindData(ReaderItemData data) {
        viewPager.getLayoutParams().height = data.showImmediately ? tallHeight : shortHeight;
        titleView.setText(data.introduction);
        pagerAdapter.populate(data);
        items = data.items;
        currentIndex = 0;
        viewPager.setCurrentItem(0, false);
        // The indicator appears only with two or more items. With one item INVISIBLE rather than
        // GONE keeps its space, so the card height stays the same.
        if(items != null && items.size() > 1) {
            indicator.setCount(data.items.size());
            indicator.setCurrentIndex(0);
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(INVISIBLE);
        }
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the card from expand ? tallHeight : shortHeight below its resting place back to 0,
     * with duration argument 300. For example, show(true) starts it dp_394 lower, then makes the
     * whole view visible.
     */
    public void show(boolean expand) {
        AnimUtil.animateTranslationY(contentLayout, 300, null, expand ? tallHeight : shortHeight, 0);
        setVisibility(View.VISIBLE);
    }

    /**
     * Switches every colour set in initViews to its night variant; nothing here switches back.
     * Pager cards get night styling from data.nightMode in populate instead.
     */
    public void applyNightMode() {
        maskView.setBackgroundColor(ResourceUtil.getColor(R.color.GeneralMaskLight_night));
        contentLayout.setBackground(ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_ContentCard_night),
                AppConstants.DP_24, true, false));
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
        indicator.setColors(ResourceUtil.getColor(R.color.BranColor_Main_Main_night), ResourceUtil.getColor(R.color.Text_16_night));
        continueButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_night));
        continueButton.setTextColor(ResourceUtil.getColor(R.color.Text_80_night));
        readNowButton.setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.BranColor_Main_L2_night), AppConstants.DP_400, ResourceUtil.getColor(R.color.BranColor_Main_L3_night)));
        readNowButton.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D_night));
    }

    /**
     * Receives the two bottom-button actions with ids taken from the item under currentIndex.
     */
    public interface PopupActionListener {
        void onContinueExit(int bookId);

        void onReadNow(int bookId, int chapterId);
    }

    /**
     * Builds every page container up front in populate; instantiateItem only binds and attaches
     * them, so the pager never inflates pages itself.
     */
    public static class PopupPagerAdapter extends PagerAdapter {
        public Context context;
        public List<ViewGroup> pageViews;       // 存放每一页的容器
        public List<ReaderItemData.PopupItem> items;
        /**
         * Kept so card click reports can pass the whole popup data along with the book id.
         */
        public ReaderItemData popupData;

        public PopupPagerAdapter(Context context) {
            super();
            this.context = context;
            this.items = new ArrayList<>();
            this.pageViews = new ArrayList<>();
        }

        /**
         * Replaces all pages. Each item gets a FrameLayout wrapping one RetainedPopupItemView
         * inset 16 at start and end, with a 12-radius card colour and night styling chosen by
         * data.nightMode. notifyDataSetChanged then works with getItemPosition returning
         * POSITION_NONE to make the pager drop pages built from the previous data.
         */
        public void populate(ReaderItemData data) {
            pageViews.clear();
            popupData = data;
            // Holds the same list reference the outer view stores in its items field.
            this.items = data.items;
            for(int i = 0; i < items.size(); i++) {
                FrameLayout pageLayout = new FrameLayout(context);
                RetainedPopupItemView itemView = new RetainedPopupItemView(context, data.showImmediately);
                itemView.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_12,
                        ResourceUtil.getColor(data.nightMode ? R.color.Bg_FloatContentCard_night : R.color.Bg_FloatContentCard)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMarginStart(AppConstants.DP_16);
                params.setMarginEnd(AppConstants.DP_16);
                if(data.nightMode) {
                    itemView.applyNightMode();
                }
                pageLayout.addView(itemView, params);
                pageViews.add(pageLayout);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Before the first populate the list is the empty one from the constructor, so the
            // pager shows no pages.
            return this.items.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Containers are rebuilt in populate, so every existing page is replaced.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The object returned by instantiateItem is the page container itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // 取出当前位置的容器
            ViewGroup pageLayout = pageViews.get(position);
            // populate puts exactly one child, the item view, in each container, so index 0 is
            // that card.
            View childView = pageLayout.getChildAt(0); // 获取容器中的唯一子视图
            if(childView instanceof RetainedPopupItemView) {
                RetainedPopupItemView itemView = (RetainedPopupItemView) childView;
                ReaderItemData.PopupItem item = items.get(position);
                // Binding and both listeners are reapplied every time the page is attached; the
                // listeners capture this item for their clicks.
                itemView.bindData(item);
                itemView.addToShelfView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        int result = BookShelfManager.addBookQuick(item.bookId, item.bookName, item.coverUrl, true, item.resourceType);
                        // Only results 1 and 2 lock the button into its added state and send the
                        // click report; any other result leaves the button enabled so it can be
                        // tapped again.
                        if(result == 1 || result == 2) {
                            itemView.addToShelfView.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
                            itemView.addToShelfView.setTextColor(itemView.isNightMode ? ResourceUtil.getColor(R.color.Text_40_night) : AppConstants.COLOR_TEXT_40);
                            itemView.addToShelfView.setEnabled(false);
                            RetainedPopupManager.reportPopupClick(popupData, item.bookId, "加入书架");
                        }
                    }
                });
                itemView.cardBackground.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        // Opens the book detail and reports the card click; the popup itself is
                        // not dismissed here.
                        AppRouter.openBookDetail(item.bookId);
                        RetainedPopupManager.reportPopupClick(popupData, item.bookId, "书籍卡片");
                    }
                });
            }
            // 将容器添加到 ViewPager 中
            container.addView(pageLayout);
            return pageLayout;
        }

    }
}
