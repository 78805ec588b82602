/*
 * Hosts a tabbed ViewPager whose pages come from FragmentFindPagerAdapter, which is built only
 * after the presenter answers loadFrequencyId through stateListener. A failed answer shows an
 * error view with a retry that asks again. A keyword answer builds a fresh adapter and opens page
 * 1 when there is more than one page. networkListener asks again on each result, except when
 * hasConnect is false and pages already exist. currentPage follows the pager and decides which
 * page a back-to-top message (what == 2) scrolls.
 */
package com.dralaro.reader.find.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.find.adapter.FragmentFindPagerAdapter;
import com.dralaro.reader.find.ui.view.DynamicView;
import com.dralaro.reader.find.ui.view.FollowView;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.FragmentFindBinding;

import app.api.AppConstants;

import app.permission.AppRouter;

import app.find.follow.FollowPresenter;

import account.VipUtil;

/**
 * 发现容器页Fragment
 */
public class FindFragment extends BaseFragment<FollowPresenter> {
    public FragmentFindBinding binding;
    public FragmentFindPagerAdapter pagerAdapter;
    /**
     * Starts at 1 to match the page that is opened once an adapter with more than one page is set.
     */
    public int currentPage = 1;
    public String keyword;

    public FollowPresenter.FrequencyCallback stateListener = new FollowPresenter.FrequencyCallback() {
        @Override
        public void onNoFrequency() {
            binding.commonEmptyView.setVisibility(View.VISIBLE);
            binding.ivSearch.setVisibility(View.GONE);
            binding.viewPage.setVisibility(View.GONE);
            binding.slide.setVisibility(View.GONE);
            binding.commonEmptyView.showError();
            binding.commonEmptyView.setErrorRetry(new Runnable() {
                @Override
                public void run() {
                    // Retries with the same listener, so a second failure shows this error view
                    // again.
                    mPresenter.loadFrequencyId(stateListener);
                }
            });
        }

        @Override
        public void onFrequencyId(String keyword) {
            binding.commonEmptyView.setVisibility(View.GONE);
            binding.ivSearch.setVisibility(View.VISIBLE);
            binding.ivSearch.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_search, ResourceUtil.getColor(R.color.Reading_Text_80)));
            binding.viewPage.setVisibility(View.VISIBLE);
            binding.slide.setVisibility(View.VISIBLE);
            FindFragment.this.keyword = keyword;
            // Each answer builds a new adapter from the keyword and replaces the old one on the
            // pager.
            pagerAdapter = new FragmentFindPagerAdapter(getContext(), mPresenter, keyword);
            binding.viewPage.setAdapter(pagerAdapter);
            binding.slide.setViewPager(binding.viewPage);
            if (pagerAdapter.getViews().size() > 1) {
                // Moving from page 0 fires onPageSelected, which sets currentPage to 1.
                binding.viewPage.setCurrentItem(1);
            }
        }
    };


    public boolean firstResume = true;
    public boolean resumed = false;
    public final VipUtil.VipListener networkListener = new VipUtil.VipListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onResult(boolean hasConnect) {
            // With no connection and pages already present, nothing happens; with no connection
            // and no pages, or with any connected result, the id is loaded again.
            if (!hasConnect && pagerAdapter != null && pagerAdapter.getViews() != null && pagerAdapter.getViews().size() != 0) { // 没网，有view，忽略
                return;
            } else { // 没网没view、有网有无view，都进行请求
                mPresenter.loadFrequencyId(stateListener);
            }
        }

        @Override
        public void onFailure(int error) {

        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated first because the listeners and the presenter callback all reach
        // views through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_find, container, false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.rlTab.getLayoutParams();
        // Pushes the tab bar down by the status bar height so it sits below the status bar.
        layoutParams.setMargins(0, AppConstants.STATUS_BAR_HEIGHT, 0, 0);
        binding.rlTab.setLayoutParams(layoutParams);
        initListeners();
        mPresenter.loadFrequencyId(stateListener);
        // Registered here and removed again in onDestroy.
        VipUtil.addListener(networkListener);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VipUtil.removeListener(networkListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // resumed is set first so that updateTitle gets past its guard on the first resume.
        if (firstResume) {
            updateTitle(currentPage);
            firstResume = false;
        }
        BarUtil.setStatusBarMode(getActivity(), true);
    }

    private void initListeners() {
        binding.ivSearch.setOnClickListener(v -> AppRouter.openSearch());

        binding.viewPage.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTitle(position);
            }
        });
    }

    private void updateTitle(int position) {
        // Page changes that happen before the first onResume are skipped.
        if (!resumed) {
            return;
        }
        String title;
        // Position 0 picks the follow string, 1 the dynamic tab string, and any other position the
        // find tab string.
        if (position == 0) {
            title = ResourceUtil.getString(R.string.follow);
        } else if (position == 1) {
            title = ResourceUtil.getString(R.string.common_tab_dynamic);
        } else {
            title = ResourceUtil.getString(R.string.home_tab_find);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 2: 回到顶部
        if (msg.what == 2) {
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                // The casts assume page 0 is a FollowView, page 1 a DynamicView and page 2 a
                // ChannelView; the count checks keep each index in range.
                if (currentPage == 0) {
                    ((FollowView) pagerAdapter.getViews().get(0)).scrollToTop();
                } else if (currentPage == 1 && pagerAdapter.getCount() > 1) {
                    ((DynamicView) pagerAdapter.getViews().get(1)).scrollToTop();
                } else if (currentPage == 2 && pagerAdapter.getCount() > 2) {
                    ((ChannelView) pagerAdapter.getViews().get(2)).smoothScrollToTop();
                }
            }
        }
        // Returns false for every message, whether it was handled or not.
        return false;
    }


    @Override
    public String getPageName() {
        return "发现容器页";
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }
}
