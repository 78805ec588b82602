/*
 * Builds a rounded content card with a header row and a horizontally scrolling strip of tab
 * labels, and leaves the book content below them to subclasses. initViews builds the layout, then
 * calls initSubViews, which runs inside this constructor before a subclass's own field
 * initialisers. bindData fills the header, styles the card and rebuilds the tab strip from the
 * section's groups, taking the selected tab from section.count. Tapping a tab moves the highlight,
 * writes the new index back into section.count and passes that group's books to onTabsChanged.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.model.BookInfo;

import app.book.presenter.WorldPresenter;

import app.feed.SectionGroupItem;

import app.ui.CardBackgroundHelper;
import app.ui.Quad;
import app.ui.card.ContentCardUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分区Header带层级的view
 */
public abstract class BaseBookTagItemView extends FrameLayout {

    protected Context context;
    protected LinearLayout rootLayout;
    /**
     * hashCode of the bound section; 0 means nothing is bound yet, so no scroll position gets
     * saved.
     */
    private int currentTabId;
    /**
     * Tab-strip scroll offset per section hashCode, created on the first switch; returning to a
     * section restores where its tabs were scrolled.
     */
    private Map<Integer, Integer> scrollPositions;

    protected HorizontalScrollView tabScrollView;
    protected LinearLayout tabLayout;
    private int tabHeight;
    private int normalTextColor;
    private int selectedTextColor;
    private Drawable selectedBackground;

    protected Quad<ViewGroup, TextView, ViewGroup, TextView> headerHolder;

    public BaseBookTagItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // 计算尺寸
        int tabHeightMargin = ResourceUtil.getDimen(R.dimen.dp_46);
        int headerPadding = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        int padding = AppConstants.PAGE_MARGIN;

        tabHeight = ResourceUtil.getDimen(R.dimen.dp_28);

        normalTextColor = AppConstants.COLOR_TEXT_60;
        selectedTextColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;
        selectedBackground = ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_main_radius);

        // 初始化内容布局
        rootLayout = new LinearLayout(context);
        rootLayout.setPadding(0, headerPadding, 0, headerPadding);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        addView(rootLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 初始化头部元素
        headerHolder = ContentCardUtil.createHeaderRow(rootLayout);

        // 创建Tab滚动容器
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, tabHeightMargin);
        scrollParams.leftMargin = padding;
        scrollParams.rightMargin = padding;

        tabScrollView = new HorizontalScrollView(context);
        tabScrollView.setLayoutParams(scrollParams);
        // 隐藏滚动条
        tabScrollView.setHorizontalScrollBarEnabled(false);

        // 创建内部线性布局放置子Tab
        tabLayout = new LinearLayout(context);
        // 子View通过代码添加
        LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, tabHeightMargin);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout.setLayoutParams(tabLayoutParams);

        // 将线性布局添加到滚动容器
        tabScrollView.addView(tabLayout);
        rootLayout.addView(tabScrollView);

        // Runs last, after the header and tab strip are in rootLayout, so subclass views are added
        // below them.
        initSubViews();
    }

    public abstract void initSubViews();

    public void bindData(SectionGroupItem section, WorldPresenter presenter) {
        // Sections without groups are ignored, and the previous binding stays on screen.
        if (section == null || section.groups == null || section.groups.size() == 0) {
            return;
        }
        int newTabId = section.hashCode();
        // Binding a section with the same hashCode again does nothing, including to the header,
        // style and tab state.
        if (currentTabId == newTabId) {
            return;
        }
        // 保存当前滚动位置
        if (currentTabId != 0) {
            if (scrollPositions == null) {
                scrollPositions = new ArrayMap<>();
            }
            scrollPositions.put(currentTabId, tabScrollView.getScrollX());
        }

        // 恢复新分区的滚动位置
        final int savedScrollX;
        if (scrollPositions != null && scrollPositions.get(newTabId) != null) {
            savedScrollX = scrollPositions.get(newTabId);
        } else {
            savedScrollX = 0;
        }
        // A section with no saved position starts scrolled to the left edge.
        tabScrollView.scrollTo(savedScrollX, 0);
        // 更新当前TabId
        currentTabId = newTabId;

        // 下标越界时重置为第一个
        if (section.count >= section.groups.size()) {
            section.count = 0;
        }

        // section表头绑定数据
        ContentCardUtil.bindHeader(section, headerHolder, presenter);

        // 刷新卡片背景颜色
        CardBackgroundHelper.applyCardStyle(section, this);

        // section的tab list更新
        onTabsChanged(section, section.groups.get(section.count).items);

        // 刷新列表
        int paddingHorizontal = AppConstants.DP_12;
        int groupLength = section.groups.size();
        int childCount = tabLayout.getChildCount();
        // Walks over whichever is longer, the groups or the existing tab views. Existing views are
        // reused and missing ones created; surplus ones are hidden with GONE rather than removed,
        // so a later, larger section can reuse them.
        int maxCount = Math.max(groupLength, childCount);
        for (int i = 0; i < maxCount; i++) {
            if (i < groupLength) {
                // 布局新分页view相应位置
                TextView tabText;
                if (tabLayout.getChildAt(i) != null) { // 复用view
                    tabText = (TextView) tabLayout.getChildAt(i);
                    tabText.setVisibility(View.VISIBLE);
                } else { // create view
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, tabHeight);
                    textParams.rightMargin = AppConstants.DP_8;

                    tabText = ContentCardUtil.createTextView(context);
                    tabText.setLayoutParams(textParams);
                    tabText.setGravity(Gravity.CENTER);
                    tabText.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                    tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
                    tabLayout.addView(tabText);
                }
                // 文本绑定数据
                tabText.setText(section.groups.get(i).title);

                // 默认选中状态显示
                if (i == section.count) {
                    tabText.setTextColor(selectedTextColor);
                    tabText.setBackground(selectedBackground);
                } else {
                    tabText.setTextColor(normalTextColor);
                    tabText.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_contentcard_light_radius));
                }

                // 绑定分页的点击事件
                int tabPos = i;
                // The tap restyles the tab at the old section.count, so that index must still be a
                // child of tabLayout; it then hands the group's books to onTabsChanged without
                // rebuilding the strip.
                tabText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        // 切换先前tab的点击效果
                        ((TextView)tabLayout.getChildAt(section.count)).setTextColor(normalTextColor);
                        ((TextView)tabLayout.getChildAt(section.count)).setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_contentcard_light_radius));
                        // Stored in the section, so a later bindData of this section keeps this
                        // tab selected.
                        section.count = tabPos;
                        // 切换当前tab的点击效果
                        ((TextView)tabLayout.getChildAt(tabPos)).setTextColor(selectedTextColor);
                        ((TextView)tabLayout.getChildAt(tabPos)).setBackground(selectedBackground);
                        // 更新位置
                        onTabsChanged(section, section.groups.get(tabPos).items);
                    }
                });
            } else { // 不复用的view隐藏显示
                if (tabLayout.getChildAt(i) != null) {
                    tabLayout.getChildAt(i).setVisibility(View.GONE);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * tab切换的回调
     * @param section: 当前section
     * @param books: 当前tab的数据
     */
    public abstract void onTabsChanged(SectionGroupItem section, ArrayList<BookInfo> books);

}
