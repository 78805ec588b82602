/*
 * Builds a full-screen multi-picture viewer entirely in code: a swipeable pager of image pages, a
 * horizontal thumbnail strip, top and bottom overlay bars, a bullet-comment editor, a load-state
 * view and a one-time double-tap guide. The field currentIndex is the shared selection state. Page
 * swipes, thumbnail taps and selectPage all write it, and selectPage pushes the chosen chapter's
 * images, bullets and figure info into the overlays. The pager adapter is created lazily by the
 * first selectPage call that finds a non-empty picList, while the thumbnail strip shows items only
 * after initPicAdapter runs. Per-page background colors arrive asynchronously and reach the top
 * view only if that page is still the current one.
 */
package com.dralaro.reader.read.ui.fragment;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.AppConstants;
import app.permission.ToastUtil;
import app.publish.ReadMultiPicPresenter;
import app.ui.AnimUtil;
import app.ui.BitmapUtil;
import app.ui.ImageHelper;

import analytics.AnalyticsHelper;
import analytics.SwitchConfig;

import picture.PicChapter;

import com.airbnb.lottie.LottieAnimationView;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.reader.read.ui.view.MultiPicBottomView;
import com.dralaro.reader.read.ui.view.MultiPicEditView;
import com.dralaro.reader.read.ui.view.MultiPicPagerView;
import com.dralaro.reader.read.ui.view.MultiPicTopView;
import com.dralaro.reader.read.ui.widget.ReadMultiImageView;
import com.dralaro.reader.sdk.pag.BKNPAGView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.login.LoginChecker;

import java.util.ArrayList;
import java.util.List;

import app.prefs.ConfigKeys;

import app.anim.AnimatorEndListener;

import org.libpag.PAGFile;

/**
 * 多图浏览页面
 */
public class ReadMultiPicFragment extends BaseFragment<ReadMultiPicPresenter> {
    public static final String EXTRA_PIC_LIST = "PIC_LIST";
    public static final String EXTRA_TARGET_INSERT_ID = "TARGET_INSERT_ID";
    public static final String EXTRA_ACTOR_ID = "ACTOR_ID";
    public static final String EXTRA_TARGET_PIC_ID = "TARGET_PIC_ID";

    public MultiPicPagerView pagerView;
    public BitmapPagerAdapter bitmapAdapter;
    public ReadMultiImageView multiImageView; // 图片显示
    public View maskView; // 蒙版
    public View bottomShade; // 底部渐变遮罩
    public MultiPicTopView topView; // 顶论栏
    public MultiPicEditView editView; // 编辑弹幕
    public MultiPicBottomView bottomView; // 底论栏
    public BKNRecycleView recycleView; // 多图列表
    public View dividerView;
    public CommonCompositeView compositeView; // 数据加载状态显示
    public ArrayList<PicChapter> picList; // 图片列表
    /**
     * Position of the shown chapter in picList. onPageSelected and selectPage write it; bullet
     * sending, addComment and the async color callbacks read it.
     */
    public int currentIndex = 0;

    /**
     * Offsets subtracted from a double-tap point before placing the like animation. onCreateView
     * sets them to the dp_50 and dp_100 sizes, and the animation is a dp_100 square. At 3x density
     * a tap at (300, 500) gives a translation of (150, 200), so the animation is centred
     * horizontally on the tap and its bottom edge sits at the tap's y.
     */
    public int topOffsetX = 0;
    public int topOffsetY = 0;

    // 顶部
    public LinearLayout backBar;       // 顶部的返回布局
    public ImageView backIcon;         // 返回图标
    public TextView backText;          // 返回文字
    public LinearLayout guideLayout;   // 双击点赞引导布局  只弹一次
    public BKNPAGView doubleClickView; // 双击点赞效果  pag动画
    public LottieAnimationView likeAnimationView; // 双击点赞效果 lottie 动画
    /**
     * Forwards pager gestures and pause/resume/cancel to topView. The field is initialised before
     * onCreateView assigns topView, so the calls rely on gestures arriving only after the view
     * tree is built.
     */
    public MultiPicPagerView.TouchListener pagerListener = new MultiPicPagerView.TouchListener() {

        @Override
        public void onTap(MotionEvent e) {
            topView.handleTap(e);
        }

        @Override
        public void onDoubleTap(MotionEvent e) {
            topView.notifyDoubleTap(e);
        }

        @Override
        public void onResume() {
            topView.setPaused(false);
        }

        @Override
        public void onPause() {
            topView.setPaused(true);
        }

        @Override
        public void onCancel() {
            topView.clearState();
        }
    };

    /**
     * Runs at the end of onCreateView because every view it touches must already exist.
     */
    private void initListeners() {
        backIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        backText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });
        // guideLayout is null when the guide flag was already set at creation time, since
        // onCreateView builds the guide only while the flag is unset.
        if (guideLayout != null) {
            guideLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // Persisting the flag stops later onCreateView calls from building the guide.
                    // It also stops setBottomViewsVisibility from toggling it.
                    ConfigKeys.USER_STORE.putBoolean("MULTI_PIC_BULLET_NEW_USER_GUIDE", true);
                    guideLayout.setVisibility(View.GONE);
                }
            });
        }
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Fires for user swipes and for setCurrentItem calls whose index differs from the
            // current page.
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                selectPage(position);
                // The picAdapter check covers selections made before initPicAdapter ran.
                // selectPage still updates the overlays, but thumbnail sync and analytics are
                // skipped. picAdapter.items is the same list object as picList, so the size check
                // also protects the picList.get calls below.
                if (picAdapter != null && picAdapter.items != null && picAdapter.items.size() > currentIndex) {
                    // currentInsert is set before the rebind, so bindItem highlights the newly
                    // selected thumbnail.
                    mPresenter.currentInsert = picAdapter.items.get(currentIndex);
                    notifyPicChanged();
                    recycleView.scrollToPosition(currentIndex);
                    AnalyticsHelper.track("bookRead_figureShow",
                            "bookId", String.valueOf(picList.get(currentIndex).bookId),
                            "chapterId", String.valueOf(picList.get(currentIndex).chapterId),
                            "ADId",
                            String.valueOf(picList.get(currentIndex).insertId)
                    );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 多图列表适配器
     */
    public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicViewHolder> {

        /**
         * Backing list for the thumbnail strip; initPicAdapter passes picList itself, not a copy.
         */
        public List<PicChapter> items;
        public final ReadMultiPicPresenter presenter;
        public Drawable selectedBg;
        public Drawable defaultBg;

        public PicAdapter(List<PicChapter> items, ReadMultiPicPresenter presenter) {
            this.presenter = presenter;
            this.items = items;
            // A null list becomes an empty one, so getItemCount and onBindViewHolder can use items
            // without null checks.
            if (items == null) {
                this.items = new ArrayList<>();
            }
            // The two backgrounds are built once and shared by every holder: a transparent rounded
            // shape for unselected items and a drawable resource for the selected one.
            defaultBg = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_6, ResourceUtil.getColor(R.color.transparent));
            selectedBg = ResourceUtil.getDrawable(R.drawable.shape_bg_multi_pic_choice);
        }

        @NonNull
        @Override
        public PicViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // With a null parent, layout attributes on the XML root are not applied; RecyclerView
            // supplies default layout params when the view is attached.
            View view = View.inflate(viewGroup.getContext(), R.layout.multi_pic_item, null);
            return new PicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PicViewHolder viewHolder, int position) {
            // The bound position is captured by the click handler set up in bindClick.
            viewHolder.bindItem(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PicViewHolder extends RecyclerView.ViewHolder {
            public final ReadMultiImageView picView;
            public final FrameLayout rootLayout;
            public final View bgView;

            public PicViewHolder(View view) {
                super(view);
                rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
                picView = (ReadMultiImageView) rootLayout.findViewById(R.id.iv_pic);
                picView.setCornerRadius(ResourceUtil.getDimen(R.dimen.dp_6));
                // The integer division runs first. For example, a dp_64 of 192 px gives 192 / 9 =
                // 21, then 21 * 18 = 378, not 384.
                picView.setMaxHeight(ResourceUtil.getDimen(R.dimen.dp_64) / 9 * 18);
                bgView = rootLayout.findViewById(R.id.view_bg);
            }

            /**
             * Tags the root with its chapter and installs a click handler. The position is
             * captured at bind time and later passed to selectPage.
             */
            private void bindClick(PicChapter item, int position) {
                rootLayout.setTag(item);
                rootLayout.setOnClickListener(v -> {
                    // Identity comparison: tapping the already selected thumbnail does nothing.
                    if (presenter.currentInsert == item) {
                        return;
                    }
                    presenter.currentInsert = item;
                    // All items are rebound so the old selection loses its highlight and the new
                    // one gains it. selectPage then moves the pager.
                    notifyDataSetChanged();
                    selectPage(position);
                });
            }

            /**
             * A null item returns early, so a recycled holder keeps whatever it showed before.
             */
            public void bindItem(PicChapter item, int position) {
                if (item == null) {
                    return;
                }
                bindClick(item, position);
                // Copies the chapter's url list into an array for the image view. Selection is
                // decided by identity with presenter.currentInsert: the selected item is fully
                // opaque over selectedBg, and every other item is shown at 60% alpha.
                AdAlbumItemBean[] albumItems = new AdAlbumItemBean[item.urlList.size()];
                for (int i = 0; i < item.urlList.size(); i++) {
                    albumItems[i] = item.urlList.get(i);
                }
                picView.setItems(albumItems);
                // 标记选中状态
                if (item == presenter.currentInsert) {
                    bgView.setBackground(selectedBg);
                    picView.setAlpha(1.0f);
                } else {
                    bgView.setBackground(defaultBg);
                    picView.setAlpha(0.6f);
                }
            }
        }
    }


    public PicAdapter picAdapter;
    /**
     * Receives actions from the top overlay. Clear mode and the like gesture affect views owned by
     * this fragment.
     */
    public MultiPicTopView.ActionListener topListener = new MultiPicTopView.ActionListener() {

        @Override
        public void onPicClick() {

        }

        @Override
        public void onClearChanged(boolean clear) {
            // INVISIBLE rather than GONE keeps the strip's space, so the layout around it does not
            // shift.
            if (clear) {
                recycleView.setVisibility(View.INVISIBLE);
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                recycleView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onDoubleTap(MotionEvent e) {
            // Ignores the gesture while the foreground activity's class name contains the login
            // screen's tag.
            if (AbsAppHelper.getCurActivity().getClass().getName().contains(LoginActivity.getLogTag())) {
                return;
            }
            // When the login check fails, the method returns before any animation, so there is no
            // visual feedback.
            if (!LoginChecker.checkLogin()) {
                return;
            }
            // 双击点赞效果
            likeAnimationView.setTranslationX(e.getX() - topOffsetX);
            // The translations use the event's coordinates minus the offsets described on
            // topOffsetX and topOffsetY. The end listener hides the view again once playback
            // finishes.
            likeAnimationView.setTranslationY(e.getY() - topOffsetY);
            likeAnimationView.setVisibility(View.VISIBLE);
            likeAnimationView.playAnimation();

            // 点赞
            if (!bottomView.figureInfo.isLiked) {
                // Liking happens only when the figure is not yet liked, so a double tap never
                // removes a like.
                bottomView.onLikeClick();
            }
        }

        @Override
        public void onBackClick() {
            finish();
        }
    };

    public MultiPicEditView.BulletSendListener editListener = new MultiPicEditView.BulletSendListener() {
        @Override
        public void onSend(int[] position, String text) {
            // The send is dropped when the index is out of range or fewer than two coordinates are
            // given. position[0] and position[1] are forwarded as x and y with the current
            // chapter's ids.
            if (picList != null && picList.size() > currentIndex && position.length >= 2) {
                mPresenter.publishBullet(picList.get(currentIndex).chapterId,
                        picList.get(currentIndex).id,
                        picList.get(currentIndex).insertId,
                        text, position[0], position[1]);
            }
        }

        @Override
        public void onKeyboardHidden() {

        }
    };

    public MultiPicBottomView.Callback bottomListener = new MultiPicBottomView.Callback() {

        // Showing the bottom view hides the keyboard; hiding it also leaves edit mode.
        @Override
        public void onShow() {
            editView.setKeyboardVisible(false);
        }

        @Override
        public void onHide() {
            setEditMode(false);
            editView.setKeyboardVisible(false);
        }

        @Override
        public void onCommentClick(boolean open) {
            // When comments are disabled by the switch config, the click has no effect at all.
            if (SwitchConfig.isCommentDisabled()) {
                return;
            }
            // open enters edit mode first. The keyboard is requested in both cases, so a false
            // value only raises the keyboard without switching layouts.
            if (open) {
                setEditMode(true);
            }
            editView.setKeyboardVisible(true);
        }

        @Override
        public void refresh() {

        }
    };

    /**
     * Builds the whole tree in code. Children are added in z-order: pager, preview image, mask,
     * shades, top view, strip, bottom bar, divider, editor, state view, back bar, guide, then the
     * like animation, which draws above everything.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        int dividerHeight = ResourceUtil.getDimen(R.dimen.dp_0_5);
        int margin4 = ResourceUtil.getDimen(R.dimen.dp_4);
        int margin10 = ResourceUtil.getDimen(R.dimen.dp_10);
        int margin15 = ResourceUtil.getDimen(R.dimen.dp_15);
        int margin16 = ResourceUtil.getDimen(R.dimen.dp_16);

        // The chained assignment also stores the title height in topOffsetX.
        int titleHeight = topOffsetX = ResourceUtil.getDimen(R.dimen.dp_50);
        int titleIconHeight = ResourceUtil.getDimen(R.dimen.dp_40);
        int bottomHeight = ResourceUtil.getDimen(R.dimen.dp_61);
        int recycleHeight = ResourceUtil.getDimen(R.dimen.dp_90);
        // The chained assignment also stores the guide size in topOffsetY.
        int guideHeight = topOffsetY = ResourceUtil.getDimen(R.dimen.dp_100);
        int topShadeHeight = ResourceUtil.getDimen(R.dimen.dp_114);
        int bottomShadeHeight = ResourceUtil.getDimen(R.dimen.dp_228);
        int titleTextColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);

        int[] colors = new int[2];
        colors[0] = ResourceUtil.getColor(R.color.Gradien_ImageMas_start);
        colors[1] = ResourceUtil.getColor(R.color.Gradien_ImageMas_end);
        // 根布局
        FrameLayout.LayoutParams rootLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(rootLP);
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        // PagerView 根布局
        FrameLayout.LayoutParams pagerViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pagerView = new MultiPicPagerView(getContext(), pagerListener);
        rootLayout.addView(pagerView, pagerViewLP);

        // 图片区域
        multiImageView = new ReadMultiImageView(getContext());
        FrameLayout.LayoutParams multiImageViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shows the presenter's single preview item while the list loads. selectPage hides this
        // view once the pager adapter exists.
        if (mPresenter.picItem != null) {
            multiImageView.setItems(mPresenter.picItem.mItems);
        }
        rootLayout.addView(multiImageView, multiImageViewLP);

        // 蒙版
        FrameLayout.LayoutParams maskLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        maskView = new View(getContext());
        maskView.setVisibility(View.GONE);
        maskView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatWhite));
        rootLayout.addView(maskView, maskLayoutParams);

        // 顶部渐变
        FrameLayout.LayoutParams topShadeLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topShadeHeight);
        View topShade = new View(getContext());
        topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        rootLayout.addView(topShade, topShadeLP);
        // 底部渐变
        FrameLayout.LayoutParams bottomShadeLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomShadeHeight + recycleHeight);
        // The bottom gradient's height is the shade height plus the strip height, so it also
        // covers the strip.
        bottomShadeLP.gravity = Gravity.BOTTOM;
        bottomShade = new View(getContext());
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        bottomShade.setBackground(gradientDrawable);
        rootLayout.addView(bottomShade, bottomShadeLP);

        // 顶论
        FrameLayout.LayoutParams topBarLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topBarLP.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        // The top view stops above the bottom bar and strip, so touches there reach the strip and
        // bar instead of the top view.
        topBarLP.bottomMargin = bottomHeight + recycleHeight;
        topView = new MultiPicTopView(getContext(), true, topListener);
        rootLayout.addView(topView, topBarLP);

        // 列表丢去最底部了
        FrameLayout.LayoutParams recycleViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recycleHeight);
        recycleViewLP.gravity = Gravity.BOTTOM;
        // Stacks the strip directly above the bottom bar.
        recycleViewLP.bottomMargin = bottomHeight;
        recycleView = new BKNRecycleView(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setPadding(margin10, 0, margin10, 0);
        rootLayout.addView(recycleView, recycleViewLP);

        // 底论
        FrameLayout.LayoutParams bottomLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        bottomLP.gravity = Gravity.BOTTOM;
        bottomView = new MultiPicBottomView(getContext(), bottomListener, true);
        rootLayout.addView(bottomView, bottomLP);

        // 分割线
        FrameLayout.LayoutParams dividerViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        dividerView = new View(getContext());
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine_FloatImg));
        dividerViewLP.gravity = Gravity.BOTTOM;
        // Reusing the top view's bottom margin places the divider along the top edge of the strip.
        dividerViewLP.bottomMargin = topBarLP.bottomMargin;
        rootLayout.addView(dividerView, dividerViewLP);

        // 编辑效果
        FrameLayout.LayoutParams editViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The editor gets both the send listener and bottomListener, so keyboard show/hide from
        // the editor goes through the same callbacks.
        editView = new MultiPicEditView(getContext(), null, editListener, bottomListener);
        editView.setVisibility(View.GONE);
        rootLayout.addView(editView, editViewLP);

        // 提示视图
        FrameLayout.LayoutParams compositeViewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        compositeView = new CommonCompositeView(getContext());
        compositeView.setVisibility(View.GONE);
        compositeView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        // Retry on the error page asks the presenter to load the list again.
        compositeView.setErrorRetry(() -> mPresenter.loadPicList());
        rootLayout.addView(compositeView, compositeViewLP);

        // 顶部返回栏
        FrameLayout.LayoutParams barLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barLP.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        backBar = new LinearLayout(getContext());
        backBar.setOrientation(LinearLayout.HORIZONTAL);
        backBar.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.addView(backBar, barLP);

        // 返回一个icon
        LinearLayout.LayoutParams backIconLP = new LinearLayout.LayoutParams(titleIconHeight, titleHeight);
        backIcon = new ImageView(getContext());
        backIcon.setPadding(margin16, margin15, margin4, margin15);
        Drawable backDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, titleTextColor);
        backIcon.setImageDrawable(backDrawable);
        backBar.addView(backIcon, backIconLP);

        // 返回一个文字
        LinearLayout.LayoutParams backTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight);
        backText = new TextView(getContext());
        backText.setTextColor(titleTextColor);
        backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        backText.setText(ResourceUtil.getString(R.string.back));
        backText.setGravity(Gravity.CENTER_VERTICAL);
        backBar.addView(backText, backTextLP);

        // The guide is built only while the flag is unset. It starts GONE and becomes visible
        // through setBottomViewsVisibility, for example from hideStateView.
        if (!ConfigKeys.USER_STORE.getBoolean("MULTI_PIC_BULLET_NEW_USER_GUIDE", false)) {
            FrameLayout.LayoutParams guideLayoutLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            guideLayout = new LinearLayout(getContext());
            guideLayout.setOrientation(LinearLayout.VERTICAL);
            guideLayout.setGravity(Gravity.CENTER);
            guideLayout.setVisibility(View.GONE);
            guideLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ImgFullMas));
            rootLayout.addView(guideLayout, guideLayoutLP);
            // pag 双击效果
            LinearLayout.LayoutParams pagLP = new LinearLayout.LayoutParams(guideHeight, guideHeight);
            // The guide animation is loaded from the app's assets through the context returned by
            // ToastUtil.
            PAGFile pagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/reading/double_click.pag");
            doubleClickView = new BKNPAGView(getContext());
            doubleClickView.setClickable(false);
            doubleClickView.setComposition(pagFile);
            doubleClickView.setRepeatCount(-1);
            doubleClickView.flush();
            doubleClickView.play();
            guideLayout.addView(doubleClickView, pagLP);
            // 可以点赞
            LinearLayout.LayoutParams guideTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView guideTextView = new TextView(getContext());
            guideTextView.setMaxLines(1);
            guideTextView.setIncludeFontPadding(false);
            guideTextView.setTextColor(titleTextColor);
            guideTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
            guideTextView.setText(ResourceUtil.getString(R.string.double_click_can_like));
            guideLayout.addView(guideTextView, guideTextLP);
        }


        // 点赞的 lottie 动画
        FrameLayout.LayoutParams likeAnimationViewLP = new FrameLayout.LayoutParams(guideHeight, guideHeight);
        // The like animation is a guideHeight square that stays hidden except while playing after
        // a double tap.
        likeAnimationView = new LottieAnimationView(getContext());
        likeAnimationView.setAnimation("lottie/feed/like.json");
        likeAnimationView.setFrame(0);
        likeAnimationView.setVisibility(View.GONE);
        // Once the composition loads, the view is parked on its end frame.
        likeAnimationView.addLottieOnCompositionLoadedListener((composition) -> likeAnimationView.setFrame((int) composition.getEndFrame()));
        // At the end of playback the view is hidden and rewound to frame 0, ready for the next
        // double tap.
        likeAnimationView.addAnimatorListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                likeAnimationView.setVisibility(View.GONE);
                likeAnimationView.setFrame(0);
            }
        });
        rootLayout.addView(likeAnimationView, likeAnimationViewLP);

        // picList starts empty on every view creation. Loading starts only after all view fields
        // are assigned, so callbacks into showEmptyView, selectPage and similar methods find their
        // views.
        picList = new ArrayList<>();
        mPresenter.loadPicList(); // 加载列表

        initListeners();
        return rootLayout;
    }

    /**
     * Covers the images with the mask and hides the overlays. The back bar is shown because the
     * top view, which holds the other back action, is hidden.
     */
    public void showEmptyView() {
        compositeView.setVisibility(View.VISIBLE);
        backBar.setVisibility(View.VISIBLE);
        compositeView.setEmptyVisible(true);
        compositeView.setEmptyDesc(ResourceUtil.getString(R.string.common_data_empty));
        setBottomViewsVisibility(View.GONE);
        maskView.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout as the empty state, but shows the error page with the given message.
     */
    public void showErrorView(String message) {
        compositeView.setVisibility(View.VISIBLE);
        backBar.setVisibility(View.VISIBLE);
        compositeView.showError();
        compositeView.errorPage.setDesc(message);
        setBottomViewsVisibility(View.GONE);
        maskView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses the state views. The back bar is hidden again because the top view is visible, and
     * while the guide flag is unset this also reveals the guide.
     */
    public void hideStateView() {
        compositeView.setVisibility(View.GONE);
        backBar.setVisibility(View.GONE);
        setBottomViewsVisibility(View.VISIBLE);
        maskView.setVisibility(View.GONE);
    }

    /**
     * Rebinds every thumbnail so the highlight follows presenter.currentInsert. picAdapter is
     * assigned only by initPicAdapter.
     */
    public void notifyPicChanged() {
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode first, which calls selectPage. The new comment is then inserted at the head
     * of the current chapter's items, and the presenter lays the bullets out again. Nothing is
     * inserted when the index is out of range or the chapter has no item list.
     */
    public void addComment(String comment, int x, int y) {
        setEditMode(false);
        editView.setKeyboardVisible(false);
        if (picList != null) {
            if (picList.size() > currentIndex && picList.get(currentIndex).items != null) {
                picList.get(currentIndex).items.add(0, new PicChapter.PicItem(false, comment, x, y));   // 插入评论
            }
        }
        mPresenter.layoutBullets(true);
    }

    /**
     * The adapter shares the picList reference, so chapters added to picList appear after a
     * notify. The strip scrolls to the current selection.
     */
    public void initPicAdapter() {
        picAdapter = new PicAdapter(picList, mPresenter);
        recycleView.setAdapter(picAdapter);
        recycleView.scrollToPosition(currentIndex);
    }

    /**
     * The index is stored even when the list is empty, so a later call can use it.
     */
    public void selectPage(int index) {
        this.currentIndex = index;
        if (picList == null || picList.size() == 0) {
            return;
        }
        // Page views are built once, from picList's contents at the time of this call. The preview
        // image is hidden because the pager now draws the pages.
        if (bitmapAdapter == null) {
            bitmapAdapter = new BitmapPagerAdapter(getContext(), picList);
            pagerView.setAdapter(bitmapAdapter);
            multiImageView.setVisibility(View.INVISIBLE);
        }
        // Jumps without smooth scrolling, and only when the adapter actually has a page at that
        // index.
        if (bitmapAdapter.getViews().size() > index) {
            pagerView.setCurrentItem(index, false);
        }
        // 更新图片
        AdAlbumItemBean[] items = new AdAlbumItemBean[picList.get(currentIndex).urlList.size()];
        StringBuilder imageUrl = new StringBuilder();
        for (int i = 0; i < picList.get(currentIndex).urlList.size(); i++) {
            items[i] = picList.get(currentIndex).urlList.get(i);
            imageUrl.append(items[i].imageUrl);
        }
        multiImageView.setItems(items);

        // 更新弹幕和图片评论数
        if (picList.get(currentIndex).items == null || picList.get(currentIndex).items.size() == 0) {
            // A chapter with no bullet items asks the presenter to load them for this index.
            // Otherwise the top view is bound with the page's color, which is 0 until extraction
            // finishes, and the bottom view with the chapter's figure info.
            mPresenter.loadInsertUsers(picList.get(currentIndex).bookId, picList.get(currentIndex).insertId, currentIndex);
        } else {
            topView.bindChapter(picList.get(currentIndex), getPageColor(index));
            bottomView.setFigureInfo(picList.get(currentIndex));
        }
    }

    /**
     * Reads bitmapAdapter directly, so it is valid only after selectPage has created the adapter.
     */
    public int getPageColor(int index) {
        return bitmapAdapter.getColor(index);
    }

    /**
     * Reports right-scroll enabled only when there is no list or at most one picture; with several
     * pictures the horizontal swipe belongs to the pager.
     */
    @Override
    public boolean enableScrollRight() {
        return picList == null || picList.size() <= 1;
    }

    /**
     * Entering edit mode stops top-view animations, hides all overlays and fades the editor in
     * over 400 ms, resetting its state. Leaving it calls selectPage to rebind bullets and figure
     * info, then restores the overlays. The guide is not touched in either direction.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            topView.cancelAnimation();
            topView.setVisibility(View.GONE);
            recycleView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            bottomShade.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            AnimUtil.animateAlphaSimple(editView, 400L, 0.0f, 1.0f);
            editView.setVisibility(View.VISIBLE);
            editView.reset();
        } else {
            selectPage(currentIndex);
            topView.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            bottomShade.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.GONE);
        }
    }

    // 切换显示/隐藏图片上的浮层控件
    private void setBottomViewsVisibility(int visibility) {
        // The guide follows these overlays only while its flag is unset; once dismissed, it stays
        // hidden.
        topView.setVisibility(visibility);
        bottomView.setVisibility(visibility);
        recycleView.setVisibility(visibility);
        dividerView.setVisibility(visibility);
        bottomShade.setVisibility(visibility);
        if (!ConfigKeys.USER_STORE.getBoolean("MULTI_PIC_BULLET_NEW_USER_GUIDE", false)) {
            if (guideLayout != null) {
                guideLayout.setVisibility(visibility);
            }
        }
    }

    /**
     * The fragment uses the no-op animation resource for its transitions.
     */
    @Override
    public int onCreateAnimation(boolean enter) {
        return R.anim.anim_none;
    }

    /**
     * Stops top-view animations so they do not keep running after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        topView.cancelAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the editor is open closes it and hides the keyboard, consuming the key. Any
        // other key returns false so the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && editView.getVisibility() == View.VISIBLE) {
            setEditMode(false);
            editView.setKeyboardVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Pausing and resuming top-view animations mirrors the fragment's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        topView.pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        topView.resumeAnimation();
    }

    // pager 适配器
    public class BitmapPagerAdapter extends PagerAdapter {

        /**
         * Holds one image view per chapter, in the same order as picList. A page's view and its
         * entry in colors share the same index.
         */
        public ArrayList<ReadMultiImageView> views = new ArrayList<>();
        /**
         * Per-page background colors. 0 means the color has not been computed yet.
         */
        public int[] colors;

        public BitmapPagerAdapter(Context context, ArrayList<PicChapter> picList) {
            initViews(context, picList);
        }

        /**
         * Builds every page view up front. The concatenated image urls of a chapter serve as its
         * key in the color cache.
         */
        private void initViews(Context context, ArrayList<PicChapter> picList) {
            colors = new int[picList.size()];
            for (int i = 0; i < picList.size(); i++) {
                final int index = i;
                AdAlbumItemBean[] items = new AdAlbumItemBean[picList.get(i).urlList.size()];
                StringBuilder imageUrl = new StringBuilder();
                for (int j = 0; j < picList.get(i).urlList.size(); j++) {
                    items[j] = picList.get(i).urlList.get(j);
                    imageUrl.append(items[j].imageUrl);
                }
                ReadMultiImageView item = new ReadMultiImageView(context);
                item.setItems(items);
                // This callback is registered on each page view and fills that page's color.
                item.setListener(() -> {
                    // 先取缓存的背景色，没有则截图模糊后取色
                    int cachedColor = BitmapUtil.getColor(imageUrl.toString(), 3);
                    if (cachedColor != 0) {
                        // 绑定到当前列表上
                        colors[index] = cachedColor;
                        // Only the current page updates the top view, so late results for other
                        // pages are stored without recolouring the visible tag.
                        if (index == currentIndex && topView != null) {
                            topView.setTagBgColor(cachedColor);
                        }
                        return;
                    }
                    // On a cache miss the view is rendered to a bitmap, halved in scale, and
                    // passed to asynchronous color extraction. The result is stored in the
                    // callback, using the same current-page check as a cache hit.
                    Bitmap bitmap = ImageHelper.viewToBitmap(item);
                    if (bitmap != null) {
                        BitmapUtil.extractColor(imageUrl.toString(), BitmapUtil.scaleBitmap(bitmap, 0.5f), 3, new BitmapUtil.BlurCallback() {

                            @Override
                            public void onResult(int color) {
                                // 绑定到当前列表上
                                colors[index] = color;
                                if (index == currentIndex && topView != null) {
                                    topView.setTagBgColor(color);
                                }
                            }
                        });
                    } else {
                        // If the view cannot be rendered to a bitmap, the page falls back to the
                        // brand color resource.
                        int color = ResourceUtil.getColor(R.color.BranColor_Main_D);
                        colors[index] = color;
                        if (index == currentIndex && topView != null) {
                            topView.setTagBgColor(color);
                        }
                    }
                });
                views.add(item);
            }
        }

        /**
         * Returns 0 when no colors exist or the index is past the end, the same value used for
         * colors not yet computed.
         */
        public int getColor(int index) {
            if (colors == null || index >= colors.length) {
                return 0;
            }
            return colors[index];
        }

        public ArrayList<ReadMultiImageView> getViews() {
            return views;
        }

        /**
         * The view is only detached; it stays in views so instantiateItem can attach it again.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Attaches the stored view for the position and returns it as the page key.
         * isViewFromObject then matches by identity.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ReadMultiImageView item = views.get(position);
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
