/*
 * Shows a user's profile page with a collapsing header above tabbed lists, driven by
 * UserHomePresenter, which holds userInfo, userName and isSelf. onCreateView inflates the layout,
 * builds the head view and wires its clicks, then asks the presenter to load the user. Scroll
 * offsets fade the large header out and fade in the compact user view in the title bar. Results
 * from other screens (request codes 8, 9, 11) update topic counts, deleted topics, follow state
 * and the shown profile. Fans and follow lists are refused with a toast for another user whose
 * privacy is on.
 */
package com.dralaro.reader.user.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.ugc.ugcout.holder.AuthorTopicViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.ChapterDiscussViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.PlaceViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.PostsViewHolder;
import com.dralaro.reader.user.ui.widget.UserHomeHeadView;
import com.dralaro.reader.widget.scrollpaging.TabPagingFrameLayout;
import com.dralaro.reader.widget.scrollpaging.interfaca.SimplePageChangeListener;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.reader.widget.view.CommonRadiusMaskView2;
import com.dralaro.reader.widget.view.CommonTitleUserInfoView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import listener.ItemClickListener;

import listener.OffsetListener;

import app.permission.AppRouter;

import app.api.AppConstants;

import app.user.presenter.UserHomePresenter;

import app.ui.AnimUtil;

import app.ui.StatusBarHelper;

import app.image.ImageLoader;

import popup.PopupUi;

import ui.codes.IdConstants;

import account.VipUtil;

import app.permission.ToastUtil;

import org.json.JSONObject;

/**
 * 用户主页 fragment
 */

public class UserHomeFragment extends BaseFragment<UserHomePresenter> implements ItemClickListener, OffsetListener, TabPagingFrameLayout.RefreshListener {

    public TitleBar homeTitleBar;
    public UserHomeHeadView headView;
    public TabPagingFrameLayout tabPagingLayout;
    public CommonTitleUserInfoView userInfoView;
    public ImageView moreButton;
    public BlurImageView blurBackground; // 背景模糊图
    public BlurImageView titleBlurBackground; // 标题栏背景
    public CommonRadiusMaskView2 titleMaskView;
    public View rootView;
    public View titleGradualView;
    /**
     * Title-bar height from StatusBarHelper; used as the paging layout's toolbar height, the title
     * blur background's height, the header placeholder height, and subtracted in onOffsetChanged.
     */
    public int headHeight = 0;
    /**
     * Set once the compact user view has started its fade-in, so the animation runs only once per
     * full collapse.
     */
    public boolean hasAnimated;


    /**
     * Inflates with a null parent, hence the lint suppression; headHeight is set first because
     * setToolbarHeight and findViews both use it.
     */
    @SuppressLint("InflateParams")
    private void initViews(LayoutInflater inflater) {
        headHeight = StatusBarHelper.getTitleBarHeight();
        rootView = inflater.inflate(R.layout.fragment_user_home, null);
        homeTitleBar = rootView.findViewById(R.id.id_common_titlebar);
        homeTitleBar.setClickable(true);
        tabPagingLayout = rootView.findViewById(R.id.layout_tab_paging);
        tabPagingLayout.setToolbarHeight(headHeight); // 设置标题栏高度
        tabPagingLayout.setRefreshListener(this);
        tabPagingLayout.setViewPagerStyle(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk), 0);
        userInfoView = new CommonTitleUserInfoView(getContext());
        // The compact name gets the screen width minus 160dp; for example 1080px minus 480px
        // (160dp at 3x density) leaves 600px.
        int maxTitleWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_160);
        userInfoView.avatarNameView.setNameMaxWidth(maxTitleWidth);
        findViews();
    }

    /**
     * Tab titles depend on the owner flag; the four view-holder registrations are chained because
     * registerViewHolder returns the layout.
     */
    public void initTabs(boolean isOwner) {
        tabPagingLayout.setupTabs(mPresenter.getTabTitles(isOwner), null);
        tabPagingLayout.registerViewHolder(IdConstants.VIEW_TYPE_DYNAMIC, AuthorTopicViewHolder.class).
                registerViewHolder(IdConstants.VIEW_TYPE_CHAPTER, ChapterDiscussViewHolder.class).
                registerViewHolder(IdConstants.VIEW_TYPE_TOPIC, PostsViewHolder.class).
                registerViewHolder(7, PlaceViewHolder.class);
        tabPagingLayout.setPresenter(mPresenter);
        tabPagingLayout.setFixedTabMode();
        tabPagingLayout.setItemClickListener(this);
        tabPagingLayout.addPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String label = mPresenter.getTabTitles(mPresenter.userInfo.userType == 2).get(position);
            }
        });
    }


    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 更新作者话题列表
            if (requestCode == 8) {
                String topicId = data.getStringExtra("topicId");
                int likeNum = data.getIntExtra("like_num", 0);
                int replyNum = data.getIntExtra("reply_num", 0);
                boolean isFollow = data.getBooleanExtra("is_follow", false);
                // 删除话题则更新话题list
                if (data.getBooleanExtra("delete_topic", false)) {
                    mPresenter.removeTopic(topicId);
                } else {
                    mPresenter.updateTopicLike(topicId, likeNum, replyNum);
                }
                // Follow state is rewritten only when it differs: followStatus becomes 1 when
                // followed and 3 when not, and both the header button and the title-bar view are
                // updated.
                if (mPresenter.userInfo.isFollowed() != isFollow) {
                    mPresenter.userInfo.followStatus = isFollow ? 1 : 3;
                    headView.fixHeadView.setFollowState(isFollow);
                    userInfoView.setFollowed(isFollow);
                }
            } else if (requestCode == 9) { /* 更新章节讨论列表 */
                // Code 9 only updates counts; it does not handle deletion or follow state.
                String topicId = data.getStringExtra("topicId");
                int likeNum = data.getIntExtra("like_num", 0);
                int replyNum = data.getIntExtra("reply_num", 0);
                mPresenter.updateTopicLike(topicId, likeNum, replyNum);
            } else if (requestCode == 11) { // 编辑资料界面刷新回调
                // Code 11 reloads the shown profile from VipUtil: the name, the avatar image and
                // background blur (both from getSessionId()), and the description from
                // getPhoneKey().
                headView.fixHeadView.nameView.setText(VipUtil.getDisplayName());
                ImageLoader
                        .loadUrl(VipUtil.getSessionId())
                        .into(headView.fixHeadView.avatar);
                mPresenter.loadBackgroundBlur(VipUtil.getSessionId());
                headView.fixHeadView.descView.setText(VipUtil.getPhoneKey());
                userInfoView.avatarNameView.setUserInfo(VipUtil.getSessionId(), VipUtil.getDisplayName(), VipUtil.getUserName());
            }
        }
    }

    /**
     * Must run after initViews, since it needs tabPagingLayout and headHeight; the placeholder
     * height of headHeight keeps header content below the title bar.
     */
    private void initHeadView() {
        headView = new UserHomeHeadView(getContext(), mPresenter.isSelf);
        tabPagingLayout.addHeadView(headView);
        tabPagingLayout.setOffsetListener(this);
        headView.fixHeadView.placeholderView.getLayoutParams().height = headHeight;
    }

    private void findViews() {
        blurBackground = rootView.findViewById(R.id.iv_blur);
        titleMaskView = rootView.findViewById(R.id.user_title_mask);
        titleBlurBackground = rootView.findViewById(R.id.user_title_blur);
        titleGradualView = rootView.findViewById(R.id.user_title_gradual);
        // The title mask rounds only its top corners, and the title blur background is as tall as
        // headHeight.
        titleMaskView.roundTopOnly();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, headHeight);
        titleBlurBackground.setLayoutParams(layoutParams);
    }

    /**
     * Needs headView and userInfoView, so it runs after initHeadView.
     */
    private void initClickListeners() {
        // UserPortraitView点击监听
        headView.fixHeadView.avatar.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 预览用户头像
                if (mPresenter.userInfo != null) {
                    // With no userInfo loaded yet the tap does nothing; for one's own page the
                    // VipUtil.getSessionId() value is used instead of userInfo.avatar.
                    AppRouter.previewImage(mPresenter.isSelf ? VipUtil.getSessionId() : mPresenter.userInfo.avatar, v); // 传入用户头像地址
                }

            }
        });

        // On each header layout the blur background is resized to the header's current height with
        // a DP_26 bottom margin.
        headView.fixHeadView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.i("高度", "top = " + top + "bottom = " + bottom + "oldTop = " + oldTop + "oldBottom = " + oldBottom);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, view.getHeight());
                layoutParams.bottomMargin = AppConstants.DP_26;
                blurBackground.setLayoutParams(layoutParams);
            }
        });
        // 编辑按钮点击监听
        headView.fixHeadView.editButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 启动编辑资料界面
                AppRouter.openEditProfile();
            }
        });
        // 标题栏编辑按钮点击监听
        userInfoView.editButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openEditProfile();
            }
        });

        // Both follow controls (title bar and header) call the same presenter action.
        userInfoView.followLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.followAction();
            }
        });
        // 关注按钮点击监听
        headView.fixHeadView.followButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.followAction();
            }
        });
        headView.fixHeadView.fansInclude.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.userInfo != null) {
                    // 非本人,且隐私开启，无权限
                    if (!mPresenter.userName.equals(VipUtil.getUserName()) && mPresenter.userInfo.privacyEnabled) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.user_home_privacy_fans_tip));
                    } else {
                        AppRouter.openFans(mPresenter.userName);
                    }
                }
            }
        });
        headView.fixHeadView.followInclude.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.userInfo != null) {
                    // 非本人,且隐私开启，无权限
                    if (!mPresenter.userName.equals(VipUtil.getUserName()) && mPresenter.userInfo.privacyEnabled) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.user_home_privacy_follow_tip));
                    } else {
                        // 启动关注列表界面
                        AppRouter.openFollow(mPresenter.userName);
                    }

                }
            }
        }); // 作品点击
        headView.authorWorksView.seeAllView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 启动作品界面
                AppRouter.openWorks(mPresenter.userName);
            }
        });
    }

    public void refreshTab(int position) {
        // hideEnd and resetFooter act on the RecyclerView of the page at the given tab position.
        tabPagingLayout.getPageView(position).getRecyclerView().hideEnd();
    }

    public void reloadTab(int position) {
        tabPagingLayout.getPageView(position).getRecyclerView().resetFooter();
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        int color = ResourceUtil.getColor(R.color.Bg_GeneralBg);
        // Both icons are tinted with Bg_GeneralBg.
        VectorDrawable moreDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_more, color);
        VectorDrawable backDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, color);
        // The more button and its privacy menu exist only on one's own page.
        if (mPresenter.isSelf) {
            moreButton = createDrawableItem(moreDrawable, null);
            moreButton.setVisibility(mPresenter.isSelf ? View.VISIBLE : View.INVISIBLE);
            moreButton.setOnClickListener(v -> {
                // The menu has one item, so any item click opens privacy settings.
                new PopupUi.PopupMenuBuilder(getContext())
                        .addItem(ResourceUtil.getString(R.string.setup_privacy), R.drawable.ic_tanhao)
                        .setAnchor(moreButton, ResourceUtil.getDimen(R.dimen.dp_16), 0).setOnItemClickListener((dialog, which) -> {
                            AppRouter.openPrivacySettings();
                        }).show();
            });
        }
        // TitleBar左侧返回键
        homeTitleBar.setLeftIcon(backDrawable);
        // Relies on userInfoView and homeTitleBar having been set by initViews.
        homeTitleBar.addView(userInfoView);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views, then header, then listeners, each using what the step before it
        // created.
        initViews(inflater); // 初始化根视图
        initHeadView(); // 初始化头视图
        initClickListeners(); // 初始化点击监听
        mPresenter.loadUserInfo(); // 加载用户信息
        return rootView;
    }


    @Override
    public boolean shouldSkipStatusBarMode() {
        // Both overrides return false.
        return false;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "个人主页";
    }

    @Override
    public String getPageId() {
        return "show-page-userIndex";
    }

    @Override
    public String getSubtitle() {
        return "forum_UserIndexShow";
    }

    /**
     * 组装埋点参数
     */
    @Override
    public JSONObject getPageKeys() {
        // Analytics keys: userId is the presenter's userName and isOwner is isSelf.
        return createPageKeys("userId", mPresenter.userName, "isOwner", mPresenter.isSelf);
    }

    /**
     * 滚动
     */
    @Override
    public void onOffsetChanged(int totalScrollRange, int verticalOffset, float scale) {
        // max is the header height minus the title bar height. E.g. header 600 and headHeight 200
        // give max 400; an offset of 100 gives alpha 0.25 and a header alpha of 0.75; an offset of
        // 400 or more is clamped to 1, so the header alpha is 0.
        int max = headView.fixHeadView.parentLayout.getHeight() - headHeight;
        float alpha = (float) (verticalOffset * 1.0 / max);
        if (alpha > 1) {
            alpha = 1;
        }
        headView.fixHeadView.parentLayout.setAlpha(1.0f - alpha);
        // The compact view shows only when the header is fully transparent, which needs an offset
        // of at least max.
        userInfoView.setVisibility(headView.fixHeadView.parentLayout.getAlpha() == 0.0f ? View.VISIBLE : View.GONE);
        if (headView.fixHeadView.parentLayout.getAlpha() == 0.0f) {
            if (!hasAnimated) {
                hasAnimated = true;
                AnimUtil.animateAlphaSimple(userInfoView, 300, 0, 1);
            }
        } else {
            // Resetting the flag lets the next full collapse fade the compact view in again.
            hasAnimated = false;
            userInfoView.clearAnimation();
        }

        // The title blur and mask appear once the offset reaches max, the same point where the
        // header fades out.
        if (verticalOffset < max) {
            titleBlurBackground.setVisibility(View.GONE);
            titleMaskView.setVisibility(View.GONE);
        } else {
            titleBlurBackground.setVisibility(View.VISIBLE);
            titleMaskView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(int index) {
        // Tab item clicks load data for that tab index.
        mPresenter.loadTabByIndex(index);
    }

    @Override
    public void onRefresh() {
        // Without a network only a toast is shown; otherwise the empty view is cleared and the
        // user info reloaded.
        if (NetUtil.isInvalid()) {
            ReadingUiHelper.showToastRes(R.string.common_net_error);
        } else {
            tabPagingLayout.clearEmptyView();
            mPresenter.loadUserInfo();
        }
    }
}
