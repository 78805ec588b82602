/*
 * Builds a bar beneath an illustration entirely in code: the user's avatar, a tap-to-comment box
 * and a like control that swaps between a static icon and a Lottie animation. setFigureInfo or
 * setDataFromComment supplies the PicChapter whose like state and count the bar shows and changes.
 * A like tap flips that state locally and plays or resets the animation. It then sends the change
 * to the server and records it through LikeHelper on success. Visual changes call the Callback's
 * refresh so the host can redraw. Taps arrive either through click listeners or through
 * onTouchEvent, which tells a tap from a drag using the touch slop and dispatches by the press's x
 * position.
 */
package com.dralaro.reader.read.ui.view;

import picture.PicChapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import analytics.AnalyticsHelper;
import app.anim.AnimatorEndListener;
import app.api.ApiEndpoints;
import app.reader.chapter.AlbumChapterElement;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.ugc.LikeHelper;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.NumberParser;
import app.ui.TextFormatter;

/**
 * 多个插图,评论浮层和底部栏
 */
public class MultiPicBottomView extends LinearLayout {

    /**
     * Host callback; when null, comment clicks and refreshes are simply skipped.
     */
    public Callback listener;

    /**
     * Illustration whose like state is displayed; null until set, and onLikeClick ignores taps
     * while it is null.
     */
    public PicChapter figureInfo;

    public RoundImageView avatarView;
    public TextView commentText;
    public FrameLayout commentContainer;
    public ImageView likeIcon;
    public TextView likeText;
    public LottieAnimationView likeAnimation;

    /**
     * The liked icon is loaded as is, while the unliked one is tinted with the same float-white
     * colour used for the texts.
     */
    public Drawable likedDrawable;
    public Drawable unlikedDrawable;

    /**
     * Press position recorded on ACTION_DOWN; only the x coordinate decides which control a tap
     * hits.
     */
    public int touchDownX;
    public int touchDownY;
    public int touchSlop;
    /**
     * Becomes true once movement passes the slop and stays true until the next ACTION_DOWN, so
     * returning near the start point still does not count as a tap.
     */
    public boolean touchMoved;

    /**
     * When true, onTouchEvent consumes every event without acting on it.
     */
    public boolean touchDisabled;

    /**
     * Guests are sent to login instead. Signed-in users trigger an analytics event (only if an
     * illustration is set) and then the host's comment callback with true.
     */
    private void onCommentClick() {
        if (VipUtil.isGuest()) {
            AppRouter.openLogin();
        } else {
            if (figureInfo != null) {
                AnalyticsHelper.track("bookRead_figureClick",
                        "bookId", String.valueOf(figureInfo.bookId),
                        "chapterId", String.valueOf(figureInfo.chapterId),
                        "ADId", String.valueOf(figureInfo.insertId),
                        "clickPosition", "评论框");
            }

            if (listener != null) {
                listener.onCommentClick(true);
            }
        }
    }

    /**
     * Listener and touch flag are stored before initView so the listeners it installs see them.
     */
    public MultiPicBottomView(@NonNull Context context, Callback listener, boolean touchDisabled) {
        super(context);
        this.listener = listener;
        this.touchDisabled = touchDisabled;
        initView(context);
    }

    private void initView(Context context) {
        int dp_2 = ResourceUtil.getDimen(R.dimen.dp_2);
        int dp_4 = ResourceUtil.getDimen(R.dimen.dp_4);
        int dp_8 = ResourceUtil.getDimen(R.dimen.dp_8);
        int dp_9 = ResourceUtil.getDimen(R.dimen.dp_9);
        int dp_10 = ResourceUtil.getDimen(R.dimen.dp_10);
        int dp_14 = ResourceUtil.getDimen(R.dimen.dp_14);
        int dp_16 = ResourceUtil.getDimen(R.dimen.dp_16);
        int dp_18 = ResourceUtil.getDimen(R.dimen.dp_18);
        int dp_19 = ResourceUtil.getDimen(R.dimen.dp_19);
        int dp_28 = ResourceUtil.getDimen(R.dimen.dp_28);
        int dp_30 = ResourceUtil.getDimen(R.dimen.dp_30);
        int dp_36 = ResourceUtil.getDimen(R.dimen.dp_36);
        int dp_61 = ResourceUtil.getDimen(R.dimen.dp_61);

        int iconUncollectColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3);

        likedDrawable = ImageHelper.loadVectorDrawable(R.drawable.ic_liked);
        unlikedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan, iconUncollectColor);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 整体区域
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp_61));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 0, dp_9, 0);

        // 头像
        LayoutParams paramsAvatar = new LayoutParams(dp_28, dp_28);
        paramsAvatar.leftMargin = dp_16;
        paramsAvatar.rightMargin = dp_8;
        avatarView = new RoundImageView(context);
        avatarView.setRadius(dp_14);
        avatarView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(avatarView, paramsAvatar);

        // 评论框
        LayoutParams paramsCommentText = new LayoutParams(0, dp_30);
        // Zero width plus weight 1 lets the comment box take whatever width the avatar and like
        // area leave.
        paramsCommentText.weight = 1;
        paramsCommentText.rightMargin = dp_19;
        commentText = new TextView(context);
        commentText.setPadding(dp_8, 0, 0, 0);
        commentText.setTextAppearance(context, R.style.Text_Normal3);
        commentText.setTextColor(iconUncollectColor);
        commentText.setText(ResourceUtil.getString(R.string.edit_your_comment));
        commentText.setMaxLines(1);
        commentText.setGravity(Gravity.CENTER_VERTICAL);
        commentText.setEllipsize(TextUtils.TruncateAt.END);
        commentText.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontents_radius_8));
        addView(commentText, paramsCommentText);

        // 点赞
        LayoutParams paramsLike = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // This container holds the like icon, count and animation; its whole padded area, not just
        // the icon, is the like tap target.
        commentContainer = new FrameLayout(context);
        commentContainer.setPadding(dp_10, 0, dp_10, 0);
        addView(commentContainer, paramsLike);

        // Icon and count stack vertically in the centre, while the animation is a sibling layered
        // over them in the same FrameLayout.
        FrameLayout.LayoutParams paramsLikeContent = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsLikeContent.gravity = Gravity.CENTER;
        LinearLayout likeContent = new LinearLayout(context);
        likeContent.setOrientation(LinearLayout.VERTICAL);
        likeContent.setGravity(Gravity.CENTER_HORIZONTAL);
        commentContainer.addView(likeContent, paramsLikeContent);

        LayoutParams paramsLikeIcon = new LayoutParams(dp_18, dp_18);
        likeIcon = new ImageView(context);
        likeIcon.setImageDrawable(unlikedDrawable);
        likeContent.addView(likeIcon, paramsLikeIcon);

        LayoutParams paramsLikeText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsLikeText.topMargin = dp_4;
        likeText = new TextView(context);
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN11));
        FontUtil.applyFont(likeText);
        likeText.setTextColor(iconUncollectColor);
        likeText.setText(ResourceUtil.getString(R.string.like));
        likeText.setMaxLines(1);
        likeText.setGravity(Gravity.CENTER);
        likeText.setEllipsize(TextUtils.TruncateAt.END);
        likeContent.addView(likeText, paramsLikeText);

        FrameLayout.LayoutParams paramsLikeAnimation = new FrameLayout.LayoutParams(dp_30, dp_36);
        paramsLikeAnimation.gravity = Gravity.CENTER_HORIZONTAL;
        // Negative top margin shifts the animation up 2dp over the position of the static icon.
        paramsLikeAnimation.topMargin = -dp_2;
        likeAnimation = new LottieAnimationView(context);
        likeAnimation.setAnimation("lottie/feed/like.json");
        // Starts rewound and hidden; it is shown only while a like plays.
        likeAnimation.setFrame(0);
        likeAnimation.setVisibility(INVISIBLE);
        commentContainer.addView(likeAnimation, paramsLikeAnimation);

        // Once the animation file loads, it jumps to the last frame if the illustration is already
        // liked, or to frame 0 otherwise, then asks the host to redraw.
        likeAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                if (figureInfo != null) {
                    likeAnimation.setFrame(figureInfo.isLiked ? (int) composition.getEndFrame() : 0);
                }
                if (listener != null) {
                    listener.refresh();
                }
                // Drawable.setVisible with restart false marks the drawable visible without
                // restarting it.
                likeAnimation.getDrawable().setVisible(true, false);
            }
        });

        // When the like animation finishes, the static icon takes over again and shows the
        // drawable for the current like state.
        likeAnimation.addAnimatorListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                likeAnimation.setVisibility(INVISIBLE);
                likeIcon.setVisibility(VISIBLE);
                likeIcon.setImageDrawable(figureInfo.isLiked ? likedDrawable : unlikedDrawable);
                if (listener != null) {
                    listener.refresh();
                }
            }
        });

        // Each animation frame asks the host to refresh, so the host can redraw as the animation
        // progresses.
        likeAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (listener != null) {
                    listener.refresh();
                }
            }
        });

        bindClickListeners();

        // Loads the avatar at 28dp square in RGB_565, using VipUtil.getSessionId() as the path.
        // Only a bitmap result sets the avatar; drawable results are ignored.
        ImageLoader.loadPathFull(VipUtil.getSessionId(), new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                avatarView.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable resource) {

            }
        }, dp_28, dp_28, Bitmap.Config.RGB_565);
    }

    /**
     * These route to the same handlers as the tap path in onTouchEvent.
     */
    private void bindClickListeners() {
        commentText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                onCommentClick();
            }
        });

        commentContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                onLikeClick();
            }
        });
    }

    /**
     * Checks run in order: nothing happens while the current activity's class name contains the
     * login tag; a toast is shown when the network is unavailable; login must pass; and figureInfo
     * plus the like views must exist. Only then is the state flipped.
     */
    public void onLikeClick() {
        if (AbsAppHelper.getCurActivity().getClass().getName().contains(LoginActivity.getLogTag())) {
            return;
        }
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        if (!LoginChecker.checkLogin()) {
            return;
        }
        if (likeAnimation == null || figureInfo == null || likeText == null || likeIcon == null) {
            return;
        }

        // Unliking hides the animation, stops it if it is running, rewinds it to frame 0 and
        // decrements the count; for example, 5 liked becomes 4 unliked.
        if (figureInfo.isLiked) {
            // 取消点赞
            figureInfo.isLiked = false;

            likeAnimation.setVisibility(INVISIBLE);
            likeIcon.setVisibility(VISIBLE);

            if (likeAnimation.isAnimating()) {
                likeAnimation.cancelAnimation();
            }
            likeAnimation.setFrame(0);

            figureInfo.likeCount--;
        } else {
            // 点赞
            figureInfo.isLiked = true;

            // Liking hides the icon and plays the animation; the end listener restores the icon
            // afterwards.
            likeIcon.setVisibility(INVISIBLE);
            likeAnimation.setVisibility(VISIBLE);

            likeAnimation.playAnimation();

            figureInfo.likeCount++;
        }
        likeIcon.setImageDrawable(figureInfo.isLiked ? likedDrawable : unlikedDrawable);
        // A count of 0 shows the generic like label; any other count goes through
        // formatCountCapped.
        likeText.setText(figureInfo.likeCount == 0 ? ResourceUtil.getString(R.string.like) : TextFormatter.formatCountCapped(figureInfo.likeCount));

        if (listener != null) {
            listener.refresh();
        }

        AnalyticsHelper.track("forum_likeResult", "elementType", "插图", "elementId1", String.valueOf(figureInfo.bookId), "elementId2", figureInfo.insertId, "action", figureInfo.isLiked ? "点赞" : "取消赞");

        // The illustration and its new state are captured before the request. The success callback
        // therefore records the like against the tapped illustration even if setFigureInfo
        // replaces figureInfo meanwhile.
        final PicChapter requestedInfo = figureInfo;
        final boolean requestedLiked = figureInfo.isLiked;
        // 网络请求
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookLikeUrl, new ResultCallbackAdapter<Object>() {
            @Override
            public void onResult(Object data, boolean isCache) {
                super.onResult(data, isCache);
                // LikeHelper records the outcome for this illustration's insertId with the fixed
                // type 3.
                if (requestedLiked) {
                    LikeHelper.addLike(requestedInfo.insertId, 3);
                } else {
                    LikeHelper.cancelLike(requestedInfo.insertId, 3);
                }
            }

            @Override
            public void onError(NetException exception) {
                super.onError(exception);
            }
        }, Param.ofType1("bookId", String.valueOf(figureInfo.bookId)), Param.ofType1("insertId", figureInfo.insertId),
                Param.ofType1("value", figureInfo.isLiked ? "1" : "-1"));
    }

    /**
     * Builds a PicChapter from the album element, parsing figureId as an int and passing empty
     * strings and 0 for several constructor arguments. It then copies the tags and delegates to
     * setFigureInfo.
     */
    public void setDataFromComment(AlbumChapterElement album) {
        PicChapter figureInfo = new PicChapter(NumberParser.parseInt(album.figureId),
                album.bookId, album.chapterId, album.paragraphId, album.name, "",
                album.summary, "", "", album.pageIndex,
                album.getAlbumList(), 0, album.isLiked);
        figureInfo.tagList.addAll(album.tagList);
        setFigureInfo(figureInfo);
    }

    /**
     * Resets the like area to the static icon, even if an animation is running, then shows the new
     * like state and count. The argument must be non-null, since isLiked is read directly.
     */
    public void setFigureInfo(PicChapter figureInfo) {
        this.figureInfo = figureInfo;

        likeAnimation.setVisibility(INVISIBLE);
        likeIcon.setVisibility(VISIBLE);
        likeIcon.setImageDrawable(figureInfo.isLiked ? likedDrawable : unlikedDrawable);
        likeText.setText(figureInfo.likeCount == 0 ? ResourceUtil.getString(R.string.like) : TextFormatter.formatCountCapped(figureInfo.likeCount));

        if (listener != null) {
            listener.refresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled the bar still returns true, swallowing events without acting.
        if (touchDisabled) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                touchMoved = false;
                break;

            // Horizontal movement is checked first; vertical movement counts only when horizontal
            // has not passed the slop. With a slop of 8 px and a press at x=100, a move to x=109
            // marks a drag.
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                float y = event.getY();
                if (!touchMoved) {
                    boolean horizontalScroll = Math.abs(x - touchDownX) > touchSlop;
                    boolean verticalScroll = !horizontalScroll && Math.abs(y - touchDownY) > touchSlop;
                    touchMoved = horizontalScroll || verticalScroll;
                }
                break;

            // A tap is routed by its ACTION_DOWN x against each child's left and right edges.
            // Inside the comment box it opens comments, inside the like container it toggles the
            // like, and over the avatar it does nothing.
            case MotionEvent.ACTION_UP:
                if (!touchMoved) {
                    if (touchDownX >= commentText.getLeft() && touchDownX <= commentText.getRight()) {
                        onCommentClick();
                    } else if (touchDownX >= commentContainer.getLeft() && touchDownX <= commentContainer.getRight()) {
                        onLikeClick();
                    }
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Host hooks: both comment paths call onCommentClick with true, and refresh has an empty
     * default and is called after visual changes.
     */
    public interface Callback {
        void onCommentClick(boolean anima);

        default void refresh() {
        }

        void onShow();

        void onHide();
    }
}
