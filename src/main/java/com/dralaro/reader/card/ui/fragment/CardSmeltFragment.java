/*
 * Builds the smelting screen in code: a three-column grid of cards driven by SmeltPresenter, with
 * a rounded summary panel laid over its bottom edge. onCreateView sets up the list and registers
 * MyCardItemViewHolder under the presenter's itemType. It then adds the panel that
 * createSmeltFooter builds. The panel reads mPresenter.diamondCount only once, when it is built,
 * and its confirm button passes the action to mPresenter.smelt(). mPresenter is read directly
 * throughout, so it must be set before onCreateView runs.
 */
package com.dralaro.reader.card.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.holder.MyCardItemViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import util.DrawableUtil;
import util.TextStyleUtil;

import background.CardBackgrounds;

import presenter.SmeltPresenter;

import constants.UiConstants;

/**
 * 熔炼页面：网格展示可熔炼的卡牌，底部显示熔炼汇总
 */
public class CardSmeltFragment extends BaseFragment<SmeltPresenter> {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        BasePageRecyclerView recyclerView = new BasePageRecyclerView(getContext(), false, true);
        // Three cards per row, each sized by MyCardItemViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setBackground(CardBackgrounds.createPageBackground());
        recyclerView.setItemSpace(UiConstants.SPACE_S);
        recyclerView.bindPresenter(mPresenter);
        // The view type comes from the presenter, so the same presenter both supplies the items
        // and decides which type MyCardItemViewHolder is registered under.
        recyclerView.registerItemType(mPresenter.itemType, MyCardItemViewHolder.class);
        recyclerView.getRecyclerView().hideEnd();
        // An 80dp gap under the list footer gives the end of the list room to scroll clear of the
        // panel, which is laid over the list rather than placed below it.
        recyclerView.getRecyclerView().setFooterBottomMargin(ResourceUtil.getDimen(R.dimen.dp_80));
        // The end footer shows only when the presenter reports no further pages; it is set once
        // from the value hasMore holds at creation and is not updated in this class.
        recyclerView.getRecyclerView().setFooterVisible(!mPresenter.hasMore);

        // 底部汇总面板
        View footer = createSmeltFooter();
        // Bottom gravity pins the panel to the list's bottom edge, 28dp up and inset by SPACE_XL
        // on both sides, so it floats over the last rows.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_28);
        lp.leftMargin = lp.rightMargin = UiConstants.SPACE_XL;
        recyclerView.addView(footer, lp);

        return recyclerView;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.card_smelt_title);
    }

    /**
     * 创建熔炼底部面板：消耗金刚钻数量 + 确定熔炼按钮
     */
    private View createSmeltFooter() {
        FrameLayout footer = new FrameLayout(getContext());
        footer.setPadding(UiConstants.PAGE_PADDING, UiConstants.SPACE_S, UiConstants.PAGE_PADDING, UiConstants.SPACE_S);
        footer.setBackground(DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.Bg_ContentCard), UiConstants.SPACE_S));

        // 左侧：消耗金刚钻信息
        LinearLayout costRow = new LinearLayout(getContext());
        costRow.setOrientation(LinearLayout.HORIZONTAL);
        costRow.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams costParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        footer.addView(costRow, costParams);

        BKNTextView labelCost = new BKNTextView(getContext());
        labelCost.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        // Every size given this way is in pixels, not sp.
        labelCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_M);
        labelCost.setText(ResourceUtil.getString(R.string.card_smelt_diamond_pre));
        costRow.addView(labelCost, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        BKNTextView costValue = new BKNTextView(getContext());
        TextStyleUtil.setBoldText(costValue);
        costValue.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        costValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN20));
        // The count is copied into the text once and no reference to costValue is kept, so later
        // changes to diamondCount do not appear here.
        costValue.setText(String.valueOf(mPresenter.diamondCount));
        LinearLayout.LayoutParams costValueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal margins on both sides separate the bold number from the label before it and the
        // unit after it.
        costValueParams.leftMargin = costValueParams.rightMargin = UiConstants.SPACE_M;
        costRow.addView(costValue, costValueParams);

        BKNTextView labelCostUnit = new BKNTextView(getContext());
        labelCostUnit.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        labelCostUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_M);
        labelCostUnit.setText(ResourceUtil.getString(R.string.card_order_fee_unit));
        costRow.addView(labelCostUnit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 右侧：确定熔炼按钮（挂在 FrameLayout 上右对齐）
        BKNTextView confirmBtn = new BKNTextView(getContext());
        confirmBtn.setPadding(UiConstants.SPACE_XS, 0, UiConstants.SPACE_XS, 0);
        confirmBtn.setBackground(DrawableUtil.createRoundDrawable(
                ResourceUtil.getColor(R.color.CardColor_Main), UiConstants.RADIUS_S));
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_M);
        confirmBtn.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        confirmBtn.setText(ResourceUtil.getString(R.string.card_smelt_sure));
        confirmBtn.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_30), Gravity.RIGHT);
        footer.addView(confirmBtn, btnParams);
        // The fragment only forwards the tap; it does not change the panel after smelt() is
        // called.
        confirmBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.smelt();
            }
        });

        return footer;
    }
}
