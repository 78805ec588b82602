/*
 * Builds the full-page view for an image ad with scrolling bullet comments, keeping one view tree
 * and one data object per ad name so that returning to an ad reuses them. bindAd builds or
 * recovers the tree and points the view fields at it; for a new tree, loadBullets fetches the
 * comment list, shuffles it and hands it to layoutBullets, which gives each comment a start, end
 * and group before passing it to the top view. publishBullet posts a user's comment and, on
 * success, prepends it and re-runs the layout. currentData and currentAdId select the cached ad
 * that publishing, switching and refreshing act on, and touches are split between the comment area
 * and the bottom bar at the bottom view's top edge.
 */
package reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import picture.PicChapter;

import analytics.AnalyticsHelper;
import analytics.SwitchConfig;

import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import app.reader.chapter.AlbumChapterElement;
import app.ui.BitmapUtil;

import com.airbnb.lottie.LottieAnimationView;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.reader.read.ui.view.MultiPicBottomView;
import com.dralaro.reader.read.ui.view.MultiPicTopView;
import com.dralaro.reader.read.ui.widget.ReadMultiImageView;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeView;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import reader.ReadEngine;

/**
 * 聊图弹幕广告布局
 */
public class FigureBulletLayer extends AbsAdView<AlbumChapterElement> {

    private ThemeFrameLayout container;       // 聊图容器
    private ReadMultiImageView imageView;     // 聊图
    private MultiPicTopView topView;          // 顶部文案和弹幕
    private MultiPicBottomView bottomView;    // 底部写弹幕,点赞
    private View divider;
    private int dividerHeight;                // 分割线高度
    private View bottomShade;
    private int touchOffsetX;                 // 点赞动画相对触点的 x 偏移
    private int touchOffsetY;                 // 点赞动画相对触点的 y 偏移
    private int bottomBarHeight;              // 底栏高度
    private int palette;                      // 封面取色
    private LottieAnimationView likeAnimation;// 点赞图标
    private int likeSize;                     // 点赞图标尺寸
    private AdAlbumItemBean[] albumItems;
    private ArrayMap<String, ThemeFrameLayout> frameCache;  // 聊图缓存
    private ArrayMap<String, AlbumChapterElement> dataCache; // adData缓存
    private Callback2 callback;
    private AlbumChapterElement currentData;
    /**
     * Name of the ad that publishBullet and refreshLayers target; it is set when the comment entry
     * is clicked or when switchAd moves to another ad.
     */
    private String currentAdId;
    private Context context2;

    public FigureBulletLayer(@NonNull ReadEngine host, @NonNull Context context, Callback2 callback) {
        super(host, context, AlbumChapterElement.class);
        this.context2 = context;
        this.callback = callback;
        frameCache = new ArrayMap<>();
        dataCache = new ArrayMap<>();
    }

    public interface Callback2 {
        void edit();

        void onRefresh();
    }

    public String getCurrentAdId() {
        return currentData != null ? currentData.name : null;
    }

    @Override
    public ViewGroup getAdView() {
        return container;
    }

    @Override
    public void bindAd(boolean isNight, AlbumChapterElement data, int width, int height, int alpha) {
        super.bindAd(isNight, data, width, height, alpha);
        // Sizes are re-read on every bind, before the null check, so they are set even when data
        // is null.
        dividerHeight = ResourceUtil.getDimen(R.dimen.dp_0_5);
        touchOffsetX = ResourceUtil.getDimen(R.dimen.dp_50);
        bottomBarHeight = ResourceUtil.getDimen(R.dimen.dp_61);
        likeSize = ResourceUtil.getDimen(R.dimen.dp_100);
        touchOffsetY = ResourceUtil.getDimen(R.dimen.dp_110);
        int topEdge = ResourceUtil.getDimen(R.dimen.dp_90);
        int bottomShadeHeight = ResourceUtil.getDimen(R.dimen.dp_114);
        int bottomEdge = ResourceUtil.getDimen(R.dimen.dp_228);
        // The cover colour goes back to 0 on each bind until the extraction below sets it again.
        palette = 0;
        if (data == null) {
            return;
        }
        //取缓存adData
        currentData = dataCache.get(data.name);
        // The first data bound for a name stays cached and becomes currentData; a later object
        // with the same name is ignored here, though the rest of this method reads the passed
        // data.
        if (currentData == null) {
            currentData = data;
            dataCache.put(data.name, data);
        }
        // 取缓存视图容器
        container = frameCache.get(data.name);
        // A cache miss builds the tree in a fixed child order: image, top gradient, bottom
        // gradient, top view, bottom view, divider, like animation and night overlay. The recovery
        // branch below relies on this order.
        if (container == null) {
            //container
            container = new ThemeFrameLayout(context);

            //addView image
            imageView = new ReadMultiImageView(context);
            container.addView(imageView);
            imageView.setListener(this::onAdPageChanged);

            int[] gradienColors = new int[]{ResourceUtil.getColor(R.color.Gradien_ImageMas_start),
                    ResourceUtil.getColor(R.color.Gradien_ImageMas_end)};
            // 顶部渐变
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomShadeHeight);
            View topShade = new View(context2);
            topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradienColors));
            container.addView(topShade, params);
            // 底部渐变
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomEdge + topEdge);
            params.gravity = Gravity.BOTTOM;
            bottomShade = new View(context2);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradienColors);
            bottomShade.setBackground(gradientDrawable);
            container.addView(bottomShade, params);

            //addview topview
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The comment view fills the space between the status bar and the bottom bar, so
            // comments are not laid out over the bar.
            params.topMargin = AppConstants.STATUS_BAR_HEIGHT;
            params.bottomMargin = bottomBarHeight;
            topView = new MultiPicTopView(context2, false, topListener);
            container.addView(topView, params);

            //addview bottom view
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
            params.gravity = Gravity.BOTTOM;
            bottomView = new MultiPicBottomView(context2, bottomListener, false);
            container.addView(bottomView, params);

            //分割线
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dividerHeight);
            divider = new View(context2);
            divider.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine_FloatImg));
            params.gravity = Gravity.BOTTOM;
            // Placing the divider bottomBarHeight above the bottom puts it on the bar's top edge.
            params.bottomMargin = bottomBarHeight;
            container.addView(divider, params);

            //点赞
            params = new FrameLayout.LayoutParams(likeSize, likeSize);
            likeAnimation = new LottieAnimationView(context2);
            likeAnimation.setAnimation("lottie/feed/like.json");
            // The animation starts hidden at frame 0; onDoubleTap moves it to the touch point and
            // plays it.
            likeAnimation.setFrame(0);
            likeAnimation.setVisibility(View.INVISIBLE);
            container.addView(likeAnimation, params);
            // 夜间模式蒙层
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ThemeView nightView = new ThemeView(context2);
            nightView.setNightMode(isNight);
            nightView.setNightBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_nightimgmas));
            container.addView(nightView, params);

            // 加载聊图的弹幕数据
            if (data.pendingItems == null || data.pendingItems.size() == 0) {
                // 请求弹幕
                loadBullets(topView, bottomView, data, data.height, data.coverUrl);
            }
            // The bullet request fills pendingItems later, while the images are set right away.
            imageView.setItems(data.albumArray);
            imageView.setTipVisible(false);
            // 缓存视图容器
            frameCache.put(data.name, container);
        } else {
            // A cached tree is recovered by type, and plain views are told apart by layout height.
            // Both gradients are taller than the divider and the bottom one was added later, so it
            // ends up in bottomShade; the night overlay's MATCH_PARENT height is -1, so it matches
            // neither case.
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view != null) {
                    if (view instanceof ReadMultiImageView) {
                        imageView = (ReadMultiImageView) view;
                    } else if (view instanceof MultiPicTopView) {
                        topView = (MultiPicTopView) view;
                    } else if (view instanceof MultiPicBottomView) {
                        bottomView = (MultiPicBottomView) view;
                    } else if (view instanceof LottieAnimationView) {
                        likeAnimation = (LottieAnimationView) view;
                    } else {
                        if (((FrameLayout.LayoutParams) view.getLayoutParams()).height > dividerHeight) {
                            bottomShade = view;
                        } else if (((FrameLayout.LayoutParams) view.getLayoutParams()).height == dividerHeight) {
                            divider = view;
                        }
                    }
                }
            }
        }

        // 进行布局
        if (container.getWidth() != width || container.getHeight() != height) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            container.measure(widthSpec, heightSpec);
            container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
        }
        container.setBackgroundColor(getBackgroundColor());
        container.setNightMode(isNight);
        imageView.setNightMode(isNight);
        // 封面取色
        if (topView.getTagBgColor() == Color.WHITE) {
            StringBuilder imgUrl = new StringBuilder();
            for (int i = 0; i < data.albumArray.length; i++) {
                imgUrl.append(data.albumArray[i].imageUrl);
            }
            Bitmap bitmap = imageView.getSnapshot();
            if (bitmap != null) {
                BitmapUtil.extractColor(imgUrl.toString(), bitmap, 3, color -> {
                    // The stored colour is what later layoutBullets calls pass to setPicData.
                    palette = color;
                    topView.setTagBgColor(palette);
                });
            }
        }
    }

    /**
     * Hides every overlay so only the image shows; it is used when the comment entry is clicked
     * with animation, and switchAd or refreshLayers make the overlays visible again.
     */
    private void resetViews() {
        topView.cancelAnimation();
        topView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        bottomShade.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        onAdPageChanged();
    }

    public void resetLayers() {
        if (topView != null) {
            topView.cancelAnimation();
        }
        onAdPageChanged();
    }

    public void refreshLayers() {
        // When currentAdId equals the current name, as onCommentClick leaves it, switchAd takes
        // its restore branch and re-shows the overlays that resetViews hid.
        switchAd(currentAdId);
    }

    public void switchAd(String adId) {
        // A switch happens only for a non-empty id that differs from the current name; it
        // re-points currentData and the overlay fields to that ad's cached tree and shows them.
        // Any other id, including null or the current one, just re-shows the current overlays if
        // all four exist.
        if (currentData != null && !TextUtils.equals(adId, currentData.name) && !TextUtils.isEmpty(adId)) {
            currentAdId = adId;
            ViewGroup adView = frameCache.get(currentAdId);
            currentData = dataCache.get(currentAdId);
            if (adView != null) {
                for (int i = 0; i < adView.getChildCount(); i++) {
                    View child = adView.getChildAt(i);
                    if (child != null) {
                        if (child instanceof MultiPicTopView) {
                            topView = (MultiPicTopView) child;
                            topView.setVisibility(View.VISIBLE);
                            topView.restartAnimation();
                        } else if (child instanceof MultiPicBottomView) {
                            bottomView = (MultiPicBottomView) child;
                            bottomView.setVisibility(View.VISIBLE);
                        } else if (child instanceof LottieAnimationView) {
                            likeAnimation = (LottieAnimationView) child;
                        } else {
                            // Same height test as in bindAd: the later, taller gradient ends up in
                            // bottomShade.
                            if (((FrameLayout.LayoutParams) child.getLayoutParams()).height > dividerHeight) {
                                bottomShade = child;
                                child.setVisibility(View.VISIBLE);
                            } else if (((FrameLayout.LayoutParams) child.getLayoutParams()).height == dividerHeight) {
                                divider = child;
                                child.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } else {
            //恢复topview
            if (topView != null && bottomView != null && bottomShade != null && divider != null) {
                topView.setVisibility(View.VISIBLE);
                topView.restartAnimation();
                bottomView.setVisibility(View.VISIBLE);
                bottomShade.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
        onAdPageChanged();
    }

    @Override
    public boolean onTap(AlbumChapterElement data, MotionEvent ev) {
        //当手指在非bottomview时拦截手势弹幕中
        int y = (int) ev.getY();
        // A tap above the bottom bar is consumed and clears the comment view's state; taps on the
        // bar return false.
        if (y < bottomView.getTop()) {
            topView.clearState();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(AlbumChapterElement data, MotionEvent ev) {
        // Touches go to the comment view above the bar's top edge and to the bar below it; true is
        // returned either way, even before any view exists.
        if (container != null && bottomView != null) {
            if ((int) ev.getY() < bottomView.getTop()) {
                //手势操作弹幕
                topView.onTouchEvent(ev);
            } else {
                //手势操作底栏
                bottomView.onTouchEvent(ev);
            }
            return true;
        }
        return true;
    }

    private void playLikeAnimation(LottieAnimationView animationView) {
        // Listeners are cleared before new ones are added, so repeated double taps do not stack
        // callbacks on the shared animation view.
        animationView.removeAllLottieOnCompositionLoadedListener();
        animationView.addLottieOnCompositionLoadedListener(composition -> {
            animationView.setFrame(0);
            if (animationView.getDrawable() != null) {
                animationView.getDrawable().setVisible(true, false);
            }
        });
        animationView.removeAllUpdateListeners();
        animationView.addAnimatorUpdateListener(animation -> {
            // The icon is hidden at the final frame, and onAdPageChanged runs on every frame
            // update.
            if (animation.getAnimatedFraction() == 1) {
                animationView.setVisibility(View.INVISIBLE);
            }
            onAdPageChanged();
        });
        animationView.playAnimation();
    }

    public void publishBullet(MultiPicTopView targetTopView, String text, int x, int y) {
        // With no top view passed, the first MultiPicTopView in the cached container for
        // currentAdId is used.
        if (targetTopView == null && frameCache != null) {
            ViewGroup adView = frameCache.get(currentAdId);
            if (adView != null) {
                for (int i = 0; i < adView.getChildCount(); i++) {
                    View view = adView.getChildAt(i);
                    if (view instanceof MultiPicTopView) {
                        targetTopView = (MultiPicTopView) view;
                        break;
                    }
                }
            }
        }
        // The request and the success path act on the data cached for currentAdId, not on
        // whatever was bound last.
        currentData = dataCache.get(currentAdId);
        if (currentData == null || targetTopView == null) {
            return;
        }
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }

        // These final copies let the callbacks update the ad that was current when the request was
        // sent, even if currentData changes before the response arrives.
        final MultiPicTopView publishTopView = targetTopView;
        final AlbumChapterElement publishData = currentData;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.barrageSubmitUrl,
                new ResultCallbackAdapter<String>() {
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        if (e.code == 8001) {
                            // 8001 时直接提示服务端返回的信息
                            ToastUtil.showToast(e.msg);
                        } else {
                            ToastUtil.showToast(ResourceUtil.getString(R.string.read_publish_failed_tips));
                        }
                        // Events send the published data's height as bookId and paddingTop as chapterId,
                        // the same fields the requests use.
                        AnalyticsHelper.track("bookRead_figureBulletResult",
                                "bookId", String.valueOf(publishData.height), "chapterId", String.valueOf(publishData.paddingTop),
                                "ADId", publishData.name, "isSuccess", false, "failReason", e.msg);
                    }

                    @Override
                    public void onResult(String response, boolean isEmpty) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.read_publish_success_tips));
                        // 通知刷新
                        if (callback != null) {
                            callback.onRefresh();
                        }
                        //自己发布的弹幕置顶
                        if (publishData.pendingItems != null) {
                            // The new comment goes to index 0, and calling layoutBullets with
                            // isPublished true closes group 0 after that first item, so the
                            // comment gets a line of its own.
                            publishData.pendingItems.add(0, new PicChapter.PicItem(false, text, x, y));
                        }

                        //刷新弹幕视图
                        layoutBullets(publishTopView, publishData, true);
                        AnalyticsHelper.track("bookRead_figureBulletResult",
                                "bookId", String.valueOf(publishData.height), "chapterId", String.valueOf(publishData.paddingTop),
                                "ADId", publishData.name, "isSuccess", true);
                    }
                },
                Param.ofType1("bookId", String.valueOf(currentData.height)),
                Param.ofType1("insertId", currentData.coverUrl),
                Param.ofType1("content", text),
                Param.ofType1("positionX", String.valueOf(x)),
                Param.ofType1("positionY", String.valueOf(y))
        );
    }

    /**
     * Fetches the ad's comment list for bookId and coverUrl. On success it appends parsed
     * authorList entries and then userList entries to data.pendingItems, shuffles the whole list,
     * lays it out on topView, and passes the like count, stored in pageIndex, to bottomView.
     */
    public void loadBullets(MultiPicTopView topView, MultiPicBottomView bottomView, AlbumChapterElement data, int bookId, String coverUrl) {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.barrageListUrl,
                new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        // Only error code 10000 shows the server's message; other failures show
                        // nothing.
                        if (e.code == 10000) {
                            ToastUtil.showToast(e.msg);
                        }
                    }

                    @Override
                    public void onResult(JSONObject jo, boolean isEmpty) {
                        super.onResult(jo, isEmpty);
                        if (data == null) {
                            return;
                        }
                        JSONArray jsonArray = jo.optJSONArray("authorList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    // authorList entries are built with the flag true and userList
                                    // entries with false.
                                    data.pendingItems.add(parseBullet(jsonObject, true));
                                }
                            }
                        }
                        jsonArray = jo.optJSONArray("userList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                if (jsonObject != null) {
                                    data.pendingItems.add(parseBullet(jsonObject, false));
                                }
                            }
                        }
                        ArrayList<PicChapter.PicItem> items = data.pendingItems;
                        if (items != null) {
                            // The shuffle covers the whole list, including entries that were
                            // already there before this response.
                            Collections.shuffle(items);
                        }

                        // 布局
                        layoutBullets(topView, data, false);
                        // 点赞数
                        data.pageIndex = jo.optInt("likeNum");
                        bottomView.setDataFromComment(data);
                    }
                },
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("insertId", coverUrl)
        );
    }

    /**
     * 弹幕布局
     */
    public void layoutBullets(MultiPicTopView topView, AlbumChapterElement data, boolean isPublished) {
        if (data.pendingItems != null) {
            // 为每条弹幕分配起止位置和所在分组
            int startTop = 0;
            int holderMaxWidth = 0;
            int holderLine = 0;
            int holderEndAt = 0;
            // Each item starts at startTop and ends 250 plus a random 4000..5000 later, within the
            // current group. A group closes at 15 items, on a coin flip at 10..14 items, at the
            // last item, or at the first item when isPublished is true. Closing adds a random
            // 400..700 and starts a new group; otherwise the next item starts a random 400..600
            // later. For example, three items with gaps of 500 and 500 and a closing step of 550
            // start at 0, 500 and 1000, all in group 0, and startTop ends at 1550.
            for (int i = 0; i < data.pendingItems.size(); i++) {
                holderMaxWidth = (int) (Math.random() * 1001) + 4000;
                int holderEndGroupAt = (int) (Math.random() * 201) + 400;
                data.pendingItems.get(i).startPos = startTop;
                data.pendingItems.get(i).endPos = startTop + 250 + holderMaxWidth;
                data.pendingItems.get(i).groupId = holderLine;
                holderEndAt += 1;
                if ((holderEndAt >= 10 && holderEndAt < 15) && new Random().nextBoolean()
                        || holderEndAt == 15
                        || i == data.pendingItems.size() - 1
                        || isPublished) {//分组
                    if (isPublished) {
                        isPublished = false;
                    }
                    startTop += (int) (Math.random() * 301) + 400;
                    holderLine += 1;
                    holderEndAt = 0;
                } else {
                    startTop += (holderEndGroupAt);
                }
            }
            startTop += 250;
            // The total length is startTop plus 250 plus the last item's random width, e.g. 1550 +
            // 250 + 4200 = 6000; an empty list gives 250.
            data.pageSize = startTop + holderMaxWidth;
            topView.setPicData(data, palette);
        }
    }

    private MultiPicBottomView.Callback bottomListener = new MultiPicBottomView.Callback() {
        @Override
        public void onCommentClick(boolean isAnim) {
            // When comments are disabled the click does nothing, and the ad is not recorded
            // either.
            if (SwitchConfig.isCommentDisabled()) {
                return;
            }
            if (callback != null) {
                callback.edit();
            }
            // 记录当前数据对应的 id
            currentAdId = currentData.name;
            if (isAnim) {
                resetViews();
            }
        }

        @Override
        public void refresh() {
            onAdPageChanged();
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }
    };
    private MultiPicTopView.ActionListener topListener = new MultiPicTopView.ActionListener() {
        @Override
        public void onBackClick() {
        }

        @Override
        public void onPicClick() {
            onDetach();
        }

        @Override
        public void onDoubleTap(MotionEvent e) {
            // Double taps are ignored while the current activity's class name contains
            // LoginActivity's log tag, or when checkLogin returns false.
            if (AbsAppHelper.getCurActivity().getClass().getName().contains(LoginActivity.getLogTag())) {
                return;
            }
            if (!LoginChecker.checkLogin()) {
                return;
            }
            if (likeAnimation.isAnimating()) {
                likeAnimation.cancelAnimation();
            }
            likeAnimation.setFrame(0);
            // The icon is placed up and to the left of the touch by touchOffsetX and touchOffsetY;
            // for example, a touch at (300, 500) with offsets of 150 and 330 puts its corner at
            // (150, 170).
            likeAnimation.setTranslationX(e.getX() - touchOffsetX);
            likeAnimation.setTranslationY(e.getY() - touchOffsetY);
            likeAnimation.setVisibility(View.VISIBLE);
            playLikeAnimation(likeAnimation);
            // 发送点赞请求
            if (!bottomView.figureInfo.isLiked) {
                bottomView.onLikeClick();
            }
        }

        @Override
        public void onClearChanged(boolean isEntering) {

        }

        @Override
        public void refresh() {
            onAdPageChanged();
        }
    };

    /**
     * Returns null for null input. Positions are read as doubles and truncated to int, so 12.9
     * becomes 12, and a missing field gives optDouble's NaN, which casts to 0.
     */
    private PicChapter.PicItem parseBullet(JSONObject jsonObject, boolean isMine) {
        return jsonObject != null ? new PicChapter.PicItem(isMine,
                jsonObject.optString("content"),
                (int) jsonObject.optDouble("positionX"),
                (int) jsonObject.optDouble("positionY")) : null;
    }
}
