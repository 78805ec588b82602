/*
 * Shows three horizontally scrollable rows of filter tags and keeps one selected tag per row.
 * initViews builds the rows once from the constructor; bindData clears them and rebuilds one tag
 * per option string of a FilterTypeData, styling the tag at each row's stored index as selected.
 * Tapping a tag moves that row's selection by restyling the old and new tags, then passes the
 * selected string of all three rows to the presenter's view through applyFilter. The three
 * selected indices are fields, so a selection carries over when the rows are rebuilt.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.book.presenter.TypeDetailPresenter;

import app.feed.FilterTypeData;

public class FilterTypeItemView extends LinearLayout {
    public Context context;

    /**
     * Within this class each index changes only in that row's click handler; bindData reads it to
     * decide which rebuilt tag starts out selected.
     */
    public int selectedFirstIndex =0, selectedSecondIndex =0 ,selectedThirdIndex =0; // 默认选中第一个
    public LinearLayout firstRow, secondRow, thirdRow;

    /**
     * Set at the start of initViews, before any tag exists, because createFilterTag and the click
     * handlers both read them.
     */
    public int selectedTextColor, normalTextColor;

    public FilterTypeItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /** 创建筛选标签 */
    private BKNTextView createFilterTag(String text, boolean isSelected) {
        // The text size is a dimension resource applied in pixels; the two branches give the
        // selected pair (Text_80 colour, brand-colour shape) and the normal pair (Text_40 colour,
        // divider shape), the same pairs the click handlers swap between.
        BKNTextView tag = new BKNTextView(context);
        tag.setPadding(AppConstants.DP_12, AppConstants.DP_5, AppConstants.DP_12, AppConstants.DP_5);
        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        if (isSelected) {
            tag.setTextColor(selectedTextColor);
            tag.setBackground(
                    ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_l2_brancolor_main_l1));
        } else {
            tag.setTextColor(normalTextColor);
            tag.setBackground(ResourceUtil.getDrawable(
                    R.drawable.shape_bg_float_content_card_dividedline));
        }
        return tag;
    }

    /** 初始化视图结构 */
    private void initViews() {
        selectedTextColor = ResourceUtil.getColor(R.color.Text_80);
        normalTextColor = ResourceUtil.getColor(R.color.Text_40);

        // One height is shared by each scroll view and the row inside it, so all three rows are
        // the same height.
        int rowHeight = ResourceUtil.getDimen(R.dimen.dp_40);
        // 外层容器
        setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, AppConstants.DP_6, 0, AppConstants.DP_6);
        // Vertical orientation stacks the three scroll views top to bottom in the order they are
        // added.
        setOrientation(VERTICAL);

        // 第一排滚动条
        {
            // The scroll view fills the width while the row inside it wraps its content, so a row
            // with more tags than fit becomes wider than the scroll view and scrolls sideways; a
            // HorizontalScrollView takes a single child, hence the inner row.
            LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setLayoutParams(scrollParams);
            addView(scrollView);
            // 第一排
            LayoutParams firstRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
            firstRow = new LinearLayout(context);
            firstRow.setLayoutParams(firstRowParams);
            firstRow.setOrientation(HORIZONTAL);
            firstRow.setGravity(Gravity.CENTER_VERTICAL); //垂直居中
            scrollView.addView(firstRow);
        }
        // 第二排滚动条
        {
            // Same structure as the first row, holding the second row of tags.
            LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setLayoutParams(scrollParams);
            addView(scrollView);
            LayoutParams secondRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
            secondRow = new LinearLayout(context);
            secondRow.setLayoutParams(secondRowParams);
            secondRow.setOrientation(HORIZONTAL);
            secondRow.setGravity(Gravity.CENTER_VERTICAL);
            scrollView.addView(secondRow);
        }
        // 第三排滚动条
        {
            LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            scrollView.setLayoutParams(scrollParams);
            addView(scrollView);
            // 第三排
            LayoutParams secondRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
            thirdRow = new LinearLayout(context);
            thirdRow.setLayoutParams(secondRowParams);
            thirdRow.setOrientation(HORIZONTAL);
            thirdRow.setGravity(Gravity.CENTER_VERTICAL);
            scrollView.addView(thirdRow);
        }
    }

    /** 绑定数据 */
    public void bindData(FilterTypeData data, final TypeDetailPresenter presenter)
    {
        // If any of the three option lists is null nothing is rebuilt and the rows keep their
        // earlier tags; the click handlers read all three lists, so a bind needs all of them.
        if(data.secondOptions == null || data.thirdOptions == null || data.firstOptions == null)
        {
            return;
        }

        // Clearing first keeps each row's child index equal to its option index, which
        // getChildAt(i) below and getChildAt(selected index) in the handlers depend on.
        firstRow.removeAllViews();
        secondRow.removeAllViews();
        thirdRow.removeAllViews();

        //第一行标签
        for(int i=0; i<data.firstOptions.size(); i++)
        {
            // Copied into a final local so the anonymous listener can capture the loop position.
            final int index = i;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Inner tags get a small margin on both sides; the first tag gets the wider edge
            // margin on its left and the last on its right, so with a single option that one tag
            // gets the edge margin on both sides.
            params.leftMargin = params.rightMargin = AppConstants.DP_4;
            if(i == 0)
            {
                params.leftMargin = AppConstants.EDGE_MARGIN;
            }
            if(i == data.firstOptions.size()-1)
            {
                params.rightMargin = AppConstants.EDGE_MARGIN;
            }
            // The tag starts selected when its index equals the stored selection; it is child i
            // because the row was just cleared.
            firstRow.addView(createFilterTag(data.firstOptions.get(i), i == selectedFirstIndex), params);
            firstRow.getChildAt(i).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // 取消原选中状态
                    ((BKNTextView) firstRow.getChildAt(selectedFirstIndex)).setTextColor(normalTextColor);
                    firstRow.getChildAt(selectedFirstIndex)
                            .setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_dividedline));
                    // 设置新选中
                    selectedFirstIndex = index;
                    ((BKNTextView) firstRow.getChildAt(selectedFirstIndex)).setTextColor(selectedTextColor);
                    firstRow.getChildAt(selectedFirstIndex).setBackground(
                            ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_l2_brancolor_main_l1));
                    // Reports the selected string of every row, not only the tapped one, so a tap
                    // on the third tag of the first row sends first option 2 together with
                    // whatever rows two and three currently have selected, initially index 0.
                    presenter.getView().applyFilter(data.firstOptions.get(selectedFirstIndex),data.secondOptions.get(selectedSecondIndex),data.thirdOptions.get(selectedThirdIndex));
                }
            });
        }
        //第二行标签
        for(int i=0; i<data.secondOptions.size(); i++)
        {
            final int index = i;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = AppConstants.DP_4;
            if(i == 0)
            {
                params.leftMargin = AppConstants.EDGE_MARGIN;
            }
            if(i == data.secondOptions.size()-1)
            {
                params.rightMargin = AppConstants.EDGE_MARGIN;
            }
            // The second row follows the same margin, selection and click rules as the first,
            // using selectedSecondIndex.
            secondRow.addView(createFilterTag(data.secondOptions.get(i), i == selectedSecondIndex), params);
            secondRow.getChildAt(i).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // 取消原选中状态
                    ((BKNTextView) secondRow.getChildAt(selectedSecondIndex)).setTextColor(normalTextColor);
                    secondRow.getChildAt(selectedSecondIndex)
                            .setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_dividedline));
                    // 设置新选中
                    selectedSecondIndex = index;
                    ((BKNTextView) secondRow.getChildAt(selectedSecondIndex)).setTextColor(selectedTextColor);
                    secondRow.getChildAt(selectedSecondIndex).setBackground(
                            ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_l2_brancolor_main_l1));
                    presenter.getView().applyFilter(data.firstOptions.get(selectedFirstIndex),data.secondOptions.get(selectedSecondIndex),data.thirdOptions.get(selectedThirdIndex));
                }
            });
        }
        //第三行标签
        for(int i=0; i<data.thirdOptions.size(); i++)
        {
            final int index = i;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = AppConstants.DP_4;
            if(i == 0)
            {
                params.leftMargin = AppConstants.EDGE_MARGIN;
            }
            if(i == data.thirdOptions.size()-1)
            {
                params.rightMargin = AppConstants.EDGE_MARGIN;
            }
            // The third row follows the same rules again, using selectedThirdIndex.
            thirdRow.addView(createFilterTag(data.thirdOptions.get(i), i == selectedThirdIndex), params);
            thirdRow.getChildAt(i).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // 取消原选中状态
                    ((BKNTextView) thirdRow.getChildAt(selectedThirdIndex)).setTextColor(normalTextColor);
                    thirdRow.getChildAt(selectedThirdIndex)
                            .setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_float_content_card_dividedline));
                    // 设置新选中
                    selectedThirdIndex = index;
                    ((BKNTextView) thirdRow.getChildAt(selectedThirdIndex)).setTextColor(selectedTextColor);
                    thirdRow.getChildAt(selectedThirdIndex).setBackground(
                            ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_l2_brancolor_main_l1));
                    presenter.getView().applyFilter(data.firstOptions.get(selectedFirstIndex),data.secondOptions.get(selectedSecondIndex),data.thirdOptions.get(selectedThirdIndex));
                }
            });
        }
    }
}
