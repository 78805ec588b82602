/*
 * Binds a SelectableItem to a RankLeftItemView. The expanded flag chooses highlighted or plain
 * styling, and a click asks the currently shown ranking page to select this row's position. The
 * holder reaches that page through the RankListPresenter's view, so it must be given a
 * RankListPresenter before binding.
 */
package com.dralaro.reader.world.holder;

import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import app.feed.SelectableItem;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.reader.world.ui.view.RankWith2RecycleView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.book.presenter.RankListPresenter;

public class RankLeftViewHolder extends BaseHolder<RankLeftItemView, SelectableItem> {

    public RankLeftViewHolder(@NonNull RankLeftItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void bindData(SelectableItem data, int position) {
        // This cast throws ClassCastException if the holder was given any other presenter type.
        RankListPresenter rankListPresenter = (RankListPresenter) presenter;

        // Both branches set background, typeface and colour, so a recycled row never keeps the
        // previous item's highlight.
        if (data.expanded) {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
            view.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        } else {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
            view.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.titleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));

        }
        view.titleView.setText(data.title);
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The page is looked up at click time using the fragment's selectedPosition at
                // that moment, so the click targets whichever page is selected then. The position
                // is the value captured at bind time.
                RankWith2RecycleView rankWith2RecycleView = rankListPresenter.getView().pagerAdapter.getRankViews().get(rankListPresenter.getView().selectedPosition);
                rankWith2RecycleView.selectItem(position, true);
            }
        });
    }
}
