/*
 * Supplies a ViewPager with one RankWith2RecycleView per ranking category, built eagerly in
 * setRankData and kept in rankViews. instantiateItem attaches the prebuilt view for a position and
 * destroyItem detaches it, so cached views stay indexed like rankList.
 */
package com.dralaro.reader.world.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.book.presenter.RankListPresenter;
import app.feed.SelectableItem;

import com.dralaro.reader.world.ui.view.RankWith2RecycleView;

import java.util.ArrayList;

/**
 * 排行榜viewpager
 */
public class FragmentRankPagerAdapter extends PagerAdapter {
    public Context                     context;
    public ArrayList<SelectableItem> rankList;
    public ArrayList<RankWith2RecycleView> rankViews;
    public RankListPresenter presenter;

    public FragmentRankPagerAdapter(Context context, RankListPresenter presenter) {
        this.context = context;
        rankViews = new ArrayList<>();
        this.presenter = presenter;
    }

    /**
     * 创建 RankWith2RecycleView
     */
    private void createRankViews(int currentPosition) {
        for (int i = 0; i < rankList.size(); i++) {
            // Each view gets currentPosition as its starting child index, clamped to 0 when the
            // category has too few children; for example, currentPosition 3 with 2 children gives
            // 0.
            RankWith2RecycleView rankView = new RankWith2RecycleView(context, presenter, rankList.get(i).key, rankList.get(i).title, rankList.get(i).getChildren(), currentPosition >= rankList.get(i).getChildren().size() ? 0 : currentPosition);
            rankViews.add(rankView);
        }
    }

    /**
     * 获取排行榜页面列表
     */
    public ArrayList<RankWith2RecycleView> getRankViews() {
        return rankViews;
    }

    /**
     * 设置标签数据源
     */
    public void setRankData(ArrayList<SelectableItem> rankList, int currentPosition) {
        // Must run before the pager calls getCount, since rankList starts null. Old views are
        // dropped and rebuilt, and the pager is not notified here.
        this.rankList = rankList;
        rankViews.clear();
        createRankViews(currentPosition);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This only detaches the view; it stays in rankViews, and instantiateItem adds the same
        // instance again later.
        container.removeView(rankViews.get(position));
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return rankList.get(position).title;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RankWith2RecycleView rankView = rankViews.get(position);
        container.addView(rankView);
        return rankView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
