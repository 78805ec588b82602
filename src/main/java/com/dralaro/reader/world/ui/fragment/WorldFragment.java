/*
 * Hosts a swipeable set of channel pages with a matching tab bar, and recolors the root background
 * and the active tab from the selected channel's color. The presenter works with the channel list
 * that is shared with the pager adapter. A reload starts when the view is created and again from
 * the VipUtil listener, which is registered in onCreateView and removed in onDestroy. Page
 * changes, pause and resume keep only the visible channel's banner running by pausing the old
 * position and resuming the new one. handleMessage lets other code switch channel by id or scroll
 * the current channel to the top.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import account.VipUtil;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import app.model.ChannelData;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.view.FloatingContinueReadLayout;
import com.dralaro.reader.world.adapter.FragmentWorldPagerAdapter;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.reader.world.ui.view.WorldTabView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.FragmentWorldBinding;

import app.api.AppConstants;

import java.util.ArrayList;

import app.book.presenter.WorldPresenter;

import app.permission.AppRouter;

/**
 * 容器Fragment
 *
 */
public class WorldFragment extends BaseFragment<WorldPresenter> {
    /**
     * The same list instance is handed to the pager adapter in onCreateView, and handleMessage
     * searches it by channelId.
     */
    public ArrayList<ChannelData> channels;
    public FragmentWorldPagerAdapter pagerAdapter;

    /**
     * Stays -1 until a page is selected or a tab is clicked; every use goes through a range check,
     * so -1 makes pause, resume and scroll-to-top do nothing.
     */
    public int currentPosition = -1;
    public FragmentWorldBinding binding;

    public boolean resumed = false;
    /**
     * Null unless assigned from outside; onPause hides it and onResume shows it again.
     */
    public FloatingContinueReadLayout continueReadLayout;

    // 背景色
    public interface ColorListener {
        void onColorChanged(int color);
    }

    /**
     * Lets child views push a new background color through the same path a page change uses: root
     * background plus a derived tab color.
     */
    public ColorListener colorListener = new ColorListener() {
        @Override
        public void onColorChanged(int color) {
            applyBackgroundColor(color);
        }
    };

    public final VipUtil.VipListener loadStateListener = new VipUtil.VipListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int state) {
            // A reload happens only when bit 0x20 of state is set; other failure states are
            // ignored. Any request still in flight is cancelled first so the new load replaces it.
            boolean isLoading = (state & 0x20) != 0;
            if (isLoading) {
                if (mPresenter.requestHandle != null) {
                    mPresenter.requestHandle.cancel();
                }
                mPresenter.reload(false);
            }
        }

        @Override
        public void onResult(boolean isVerified) {
            // When verified, channels are always reloaded; otherwise a reload happens only if no
            // channel page exists yet, so pages already shown stay in place.
            if (isVerified) {
                if (mPresenter.requestHandle != null) {
                    mPresenter.requestHandle.cancel();
                }
                mPresenter.reload(true);
            } else {
                if (pagerAdapter.getChannelViews() == null ||
                        pagerAdapter.getChannelViews().size() == 0) {
                    if (mPresenter.requestHandle != null) {
                        mPresenter.requestHandle.cancel();
                    }
                    mPresenter.reload(true);
                }
            }
        }
    };

    /**
     * Pauses the banner of the channel at position; a null adapter, a missing view list or an
     * out-of-range position, including -1, is ignored without error.
     */
    private void pauseChannel(int position) {
        if (pagerAdapter == null) {
            return;
        }
        if (pagerAdapter.getChannelViews() == null) {
            return;
        }
        if (position >= 0 && position < pagerAdapter.getChannelViews().size()) {
            ChannelView channelView = pagerAdapter.getChannelViews().get(position);
            channelView.pauseBanner();
        }
    }

    private void initPageListener() {
        binding.viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reselecting the same page does not pause and resume its banner; only a real
                // change stops the old page and starts the new one.
                if (position != currentPosition) {
                    pauseChannel(currentPosition);
                    resumeChannel(position);
                }

                currentPosition = position;
                // Keeps the tab bar in step with a swipe, then the background color is read from
                // the newly selected channel view.
                binding.tabView.selectTab(position, false);

                applyBackgroundColor(pagerAdapter.getChannelViews().get(currentPosition).getBgColorValue());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets the root background and gives the current tab an accent of the same hue. For example,
     * pure red (hue 0) becomes HSL(0, 0.71, 0.46), about RGB(201, 34, 34). Only an exact match
     * with the card background color gets the brand main color instead.
     */
    private void applyBackgroundColor(int color) {
        binding.rlRoot.setBackgroundColor(color);

        // 保留色相，饱和度固定为71%，明度固定为46%
        if (color == ResourceUtil.getColor(R.color.Bg_ContentCardBkBack)) {
            binding.tabView.setTabColor(currentPosition, ResourceUtil.getColor(R.color.BranColor_Main_Main));
        } else {
            float[] hsl = new float[]{0, 0f, 0f};
            ColorUtils.colorToHSL(color, hsl);
            float h = hsl[0];
            float s = 0.71f;
            float l = 0.46f;
            binding.tabView.setTabColor(currentPosition, ColorUtils.HSLToColor(new float[]{h, s, l}));
        }
    }

    public void resumeChannel(int position) {
        if (pagerAdapter == null) {
            return;
        }
        if (pagerAdapter.getChannelViews() == null) {
            return;
        }
        if (position >= 0 && position < pagerAdapter.getChannelViews().size()) {
            ChannelView channelView = pagerAdapter.getChannelViews().get(position);
            channelView.resumeBanner();
        }
    }

    /**
     * Replaces the pager and tabs with the shared error view. Retry checks verification at tap
     * time: verified users trigger loadFrequencies, and others are sent to the login screen; this
     * method does not make the pager visible again.
     */
    public void showLoginPrompt() {
        binding.viewPage.setVisibility(View.GONE);
        binding.tabView.setVisibility(View.GONE);
        binding.commonView.setVisibility(View.VISIBLE);
        binding.commonView.showError();
        binding.commonView.setErrorRetry(() -> {
            boolean isLogin = VipUtil.isVerified();
            if (isLogin) {
                mPresenter.loadFrequencies();
            } else {
                AppRouter.openLogin();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Two message codes are handled and any other is ignored; false is returned in every case.
        switch (msg.what) {
            case 5:
                // 按频道标识切换页面，未找到时回到第一页
                int matchedPosition = 0;
                if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj) && channels != null) {
                    for (int position = 0; position < channels.size(); position++) {
                        ChannelData data = channels.get(position);
                        if (data.channelId.equals(msg.obj)) {
                            matchedPosition = position;
                            break;
                        }
                    }
                }
                binding.viewPage.setCurrentItem(matchedPosition);
                binding.tabView.selectTab(matchedPosition, true);
                break;
            case 2:
                // 当前频道滚动到顶部
                if (currentPosition >= 0
                        && pagerAdapter != null
                        && currentPosition < pagerAdapter.getCount()
                        && pagerAdapter.getChannelViews().get(currentPosition) != null) {
                    pagerAdapter.getChannelViews().get(currentPosition).smoothScrollToTop();
                }
                break;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_world, container, false);

        RelativeLayout.LayoutParams tabLayoutParam = (RelativeLayout.LayoutParams) binding.tabView.getLayoutParams();
        // Pushes the tab bar down by the status bar height so it sits below the system bar.
        tabLayoutParam.setMargins(0, AppConstants.STATUS_BAR_HEIGHT, 0, 0);
        binding.tabView.setLayoutParams(tabLayoutParam);

        initPageListener();

        channels = new ArrayList<>();

        // The adapter receives the presenter and the channel list, which is still empty at this
        // point.
        pagerAdapter = new FragmentWorldPagerAdapter(getContext(), mPresenter);
        pagerAdapter.setChannels(channels);
        binding.viewPage.setAdapter(pagerAdapter);
        binding.viewPage.setVisibility(View.VISIBLE);
        binding.tabView.setOnTabClickListener(new WorldTabView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tab click only records the position; it does not touch banners or colors here.
                currentPosition = position;
            }
        });

        // The first load starts before the listener is registered; a later verification result
        // cancels any pending request before reloading.
        mPresenter.reload(true);
        VipUtil.addListener(loadStateListener);
        return binding.getRoot();
    }

    @Override
    public String getPageName() {
        return "世界容器页";
    }

    @Override
    public boolean isUmengEventEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in onCreateView, so the listener is unregistered when
        // the fragment is destroyed.
        VipUtil.removeListener(loadStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the visible channel's banner and hides the continue-read bar while the fragment is
        // off screen; onResume reverses both.
        pauseChannel(currentPosition);
        if (continueReadLayout != null) {
            continueReadLayout.setHidden(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        resumeChannel(currentPosition);

        if (continueReadLayout != null) {
            continueReadLayout.setHidden(false);
        }

        // The status bar mode is reapplied each time the fragment becomes visible.
        BarUtil.setStatusBarMode(getActivity(), true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is asked for the continue-read prompt only after the view hierarchy
        // exists.
        mPresenter.showContinueRead();
    }
}
