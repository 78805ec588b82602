/*
 * A discussion card for the reading page, inflated on the first bindAd and laid out by hand from a
 * TalkAd. It shows a title, a brief, up to three topic rows with like and comment areas, a publish
 * area, a see-all button and a page-turn button. bindAd binds the data, tracks each row's like
 * count in topicCounts, switches padding and background between scroll and non-scroll page
 * turning, and after each layout saves a hit rectangle for every tappable region. onTouch checks
 * ACTION_UP coordinates against those rectangles in a fixed order to open pages, publish, toggle
 * likes or detach. Like animations call onAdPageChanged on every frame and again at the end.
 */
package reader.ad;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.anim.AnimatorEndListener;
import app.api.AppConstants;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.reader.chapter.TalkAd;
import app.ui.ImageHelper;
import reader.ReadEngine;

import com.dralaro.reader.read.ui.widget.TalkTopicItemView;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeRelativeLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 互动广告View
 *
 */
public class TalkAdView extends AbsAdView<TalkAd> {

    public ThemeFrameLayout rootLayout;
    public ThemeRelativeLayout contentLayout;
    public ViewGroup turnPagerButton;
    public ViewGroup talkLayout;
    public ViewGroup publishLayout;
    public ViewGroup seeAllButton;
    public TalkTopicItemView firstTopic;
    public TalkTopicItemView secondTopic;
    public TalkTopicItemView thirdTopic;
    public ThemeTextView titleText;
    public ThemeTextView contentText;

    /**
     * Hit rectangles, allocated together with the views and filled again each time bindAd relays
     * out; onTouch reads them.
     */
    public Rect turnPagerRect;
    public Rect talkRect;
    public Rect publishRect;
    public Rect seeAllRect;
    public Rect firstTopicRect;
    public Rect secondTopicRect;
    public Rect thirdTopicRect;

    /**
     * adId holds the talkId and topicId holds the talkName, both taken from the last new TalkAd
     * and passed on to the talk page and to publishing.
     */
    public String adId;
    public String topicId;
    /**
     * Topic ids of rows one to three, used when a comment area or a whole row is tapped.
     */
    public String firstTopicId;
    public String secondTopicId;
    public String thirdTopicId;

    public List<TalkAd.Topic> topics;
    /**
     * The three row views in display order, so row i pairs with topics.get(i) and with key i in
     * topicCounts.
     */
    public List<TalkTopicItemView> topicViews = new ArrayList<>();
    /**
     * Last like count applied to each row index; bindAd compares against it to spot changes.
     */
    public HashMap<Integer, Integer> topicCounts = new HashMap<>();
    /**
     * Item views whose like animation listeners are already attached.
     */
    private final Set<TalkTopicItemView> listenedTopicViews = new HashSet<>();
    /**
     * Fixed height kept free of topic rows, summed at inflation; updateTopicVisibility subtracts
     * it from the available height.
     */
    public int extraHeight;
    public int maxHeight;
    public Drawable lightBackground;
    public Drawable nightBackground;


    public TalkAdView(@NonNull ReadEngine readEngine, @NonNull Context context) {
        super(readEngine, context, TalkAd.class);
        maxHeight = ResourceUtil.getDimen(R.dimen.dp_576);
    }

    @Override
    public ViewGroup getAdView() {
        return rootLayout;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Row indexes into topics, shared by getTopic and updateTopicVisibility.
     */
    private static final int FIRST_TAG = 0;
    private static final int SECOND_TAG = 1;
    private static final int THIRD_TAG = 2;

    /**
     * Built on first use and then reused; the night version below works the same way with the
     * night colour.
     */
    private Drawable getLightBackground() {
        if (lightBackground == null) {
            lightBackground = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard), AppConstants.DP_12, true, true);
        }
        return lightBackground;
    }

    private Drawable getNightBackground() {
        if (nightBackground == null) {
            nightBackground = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_night), AppConstants.DP_12, true, true);
        }
        return nightBackground;
    }

    /**
     * Any failure, such as a null topics list or an index past its end, is caught and returns
     * null, which is then passed on to toggleLike.
     */
    @Nullable
    public TalkAd.Topic getTopic(int index) {
        try {
            return topics.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every event goes into the root first; only a consumed ACTION_UP is matched, and that case
     * always returns true. Checks run in order and the first match wins: header or see-all,
     * publish, like areas, comment areas, whole rows, then the page-turn button. Because like and
     * comment areas come before the whole-row rectangles, a tap that falls in both counts as a
     * like or a comment.
     */
    @Override
    public boolean onTouch(TalkAd data, MotionEvent event) {
        boolean result = false;
        if (rootLayout != null) {
            boolean isConsume = rootLayout.dispatchTouchEvent(event);
            int y = (int) event.getY();
            if (isConsume && event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                if (talkRect.contains(x, y) || seeAllRect.contains(x, y)) {
                    reportAdClick("\u8bdd\u9898", "\u8bdd\u9898 " + adId, data.name);
                    AppRouter.openTalkDetail(adId);
                } else if (publishRect.contains(x, y)) {
                    // 发帖
                    if (adId != null && topicId != null) {
                        // Publishing needs both a talkId and a talkName; without them the tap
                        // still returns true but does nothing.
                        reportAdClick("\u8bdd\u9898", "\u53d1\u5e16", data.name);
                        AppRouter.publishPost("discussion", adId, topicId);
                    }
                } else if (firstTopic.likeBounds.contains(x, y)) { // 点赞
                    // onAdPageChanged is called here only when toggleLike returns false.
                    if (!firstTopic.toggleLike(getTopic(FIRST_TAG))) {
                        onAdPageChanged();
                    }
                } else if (secondTopic.likeBounds.contains(x, y)) { // 点赞
                    if (!secondTopic.toggleLike(getTopic(SECOND_TAG))) {
                        onAdPageChanged();
                    }
                } else if (thirdTopic.likeBounds.contains(x, y)) { // 点赞
                    if (!thirdTopic.toggleLike(getTopic(THIRD_TAG))) {
                        onAdPageChanged();
                    }
                } else if (firstTopic.commentBounds.contains(x, y)) { // 评论
                    AppRouter.openTopicDetail(firstTopicId, true);
                } else if (secondTopic.commentBounds.contains(x, y)) { // 评论
                    AppRouter.openTopicDetail(secondTopicId, true);
                } else if (thirdTopic.commentBounds.contains(x, y)) { // 评论
                    AppRouter.openTopicDetail(thirdTopicId, true);
                } else if (firstTopicRect.contains(x, y)) {
                    reportAdClick("\u8bdd\u9898", "\u70ed\u5e16 " + firstTopicId, data.name);
                    AppRouter.openTopicDetail(firstTopicId);
                } else if (secondTopicRect.contains(x, y)) {
                    reportAdClick("\u8bdd\u9898", "\u70ed\u5e16 " + secondTopicId, data.name);
                    AppRouter.openTopicDetail(secondTopicId);
                } else if (thirdTopicRect.contains(x, y)) {
                    reportAdClick("\u8bdd\u9898", "\u70ed\u5e16 " + thirdTopicId, data.name);
                    AppRouter.openTopicDetail(thirdTopicId);
                } else if (turnPagerRect.contains(x, y)) {
                    // When the button is hidden its rect is empty and never matches, so detaching
                    // only happens outside scroll mode.
                    onDetach();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs in stages: inflation once, a full rebind when talkId changes, a like-count refresh, a
     * page-turn mode switch, and finally measure, visibility pass and layout if any stage asked
     * for it or the size or padding changed. A null element after inflation returns early and
     * keeps the old content.
     */
    @Override
    public void bindAd(boolean force, @Nullable final TalkAd data, int width, int height,
                     int paddingHorizontal) {
        super.bindAd(force, data, width, height, paddingHorizontal);
        // 初始化View
        if (rootLayout == null) {
            // Sums six dimension terms, counting the 18dp constant twice; the total is treated as
            // space that topic rows may not use.
            extraHeight =
                    ResourceUtil.getDimen(R.dimen.read_menu_item_line_height)
                            + ResourceUtil.getDimen(R.dimen.dp_28)
                            + ResourceUtil.getDimen(R.dimen.dp_40)
                            + ResourceUtil.getDimen(R.dimen.dp_20)
                            + AppConstants.DP_18 * 2
                            + ResourceUtil.getDimen(R.dimen.dp_21);
            rootLayout =
                    (ThemeFrameLayout) LayoutInflater.from
                            (ToastUtil.getContext()).inflate(R.layout.read_page_chapter_ad_talk, null);
            contentLayout = rootLayout.findViewById(R.id.layout_content_root);
            titleText = rootLayout.findViewById(R.id.tv_ad_talk_title);
            contentText = rootLayout.findViewById(R.id.tv_ad_talk_content);
            talkLayout = rootLayout.findViewById(R.id.layout_ad_talk);
            publishLayout = rootLayout.findViewById(R.id.layout_bottom_publish);
            turnPagerButton = rootLayout.findViewById(R.id.btn_turn_pager);
            seeAllButton = rootLayout.findViewById(R.id.btn_ad_talk_see_all);
            firstTopic = rootLayout.findViewById(R.id.layout_topic_first);
            secondTopic = rootLayout.findViewById(R.id.layout_topic_second);
            thirdTopic = rootLayout.findViewById(R.id.layout_topic_third);
            // 添加topic_Item到list里
            topicViews.add(firstTopic);
            topicViews.add(secondTopic);
            topicViews.add(thirdTopic);
            talkRect = new Rect();
            publishRect = new Rect();
            turnPagerRect = new Rect();
            seeAllRect = new Rect();
            firstTopicRect = new Rect();
            secondTopicRect = new Rect();
            thirdTopicRect = new Rect();
            // Making these regions clickable lets them consume the events passed in, which onTouch
            // needs before it acts on an ACTION_UP.
            talkLayout.setClickable(true);
            publishLayout.setClickable(true);
            turnPagerButton.setClickable(true);
            seeAllButton.setClickable(true);
            firstTopic.setClickable(true);
            secondTopic.setClickable(true);
            thirdTopic.setClickable(true);
        }
        if (data == null) {
            return;
        }
        boolean needLayout = false;

        if (!TextUtils.equals(adId, data.talkId)){
            adId = data.talkId;
            needLayout = true;
            topicId = data.talkName;
            topics = data.topics;
            titleText.setText(topicId);
            contentText.setText(data.brief);

            // Rows beyond the topic count, or every row when topics is null, are hidden; each
            // bound row stores its starting like count, so the refresh below finds no change for
            // it.
            for (int i = 0; i < topicViews.size(); i++) {
                TalkTopicItemView topicItem = topicViews.get(i);
                if (topics != null) {
                    if (i >= topics.size()) {
                        topicItem.setVisibility(View.GONE);
                        continue;
                    }
                    TalkAd.Topic topic = topics.get(i);
                    topicItem.setVisibility(View.VISIBLE);
                    topicItem.bind(force, topic);
                    topicCounts.put(i, topic.likeNum);
                    if (i == 0) {
                        firstTopicId = topic.topicId;
                    } else if (i == 1) {
                        secondTopicId = topic.topicId;
                    } else if (i == 2) {
                        thirdTopicId = topic.topicId;
                    }
                    // add returns false for a row that is already wired, so each row's animation
                    // gets its listeners only once, however often the talk changes.
                    if (listenedTopicViews.add(topicItem)) {
                        topicItem.likeAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                onAdPageChanged();
                            }
                        });
                        topicItem.likeAnimation.addAnimatorListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // When the animation ends, the animation view is hidden and the
                                // static like icon is shown again.
                                topicItem.likeAnimation.setVisibility(View.INVISIBLE);
                                topicItem.likeIcon.setVisibility(View.VISIBLE);
                                onAdPageChanged();
                            }
                        });
                    }
                } else {
                    topicItem.setVisibility(View.GONE);
                }
            }
        }

        // Compares each topic's like count with topicCounts, where a missing entry counts as 0.
        // For example, a stored 5 and a new 6 store 6, update the row's count and liked icon, and
        // force a relayout.
        if (topics != null) { // 刷新topic数据
            for (int i = 0; i < topics.size(); i++) {
                Integer likeCount = topicCounts.get(i);
                int oldCount = likeCount != null ? likeCount : 0;
                int newCount = topics.get(i).likeNum;
                if (oldCount != newCount) {
                    topicCounts.put(i, newCount);
                    topicViews.get(i).setLikeCount(newCount);
                    topicViews.get(i).updateLikeIcon(force, topics.get(i).liked);
                    needLayout = true;
                }
            }
            // See-all shows whenever a topic list exists, even an empty one.
            seeAllButton.setVisibility(View.VISIBLE);
        } else {
            seeAllButton.setVisibility(View.GONE);
        }
        boolean fullScreen = ReadConfig.isScrollPageTurn();
        // Left padding above zero marks a layout last built for scroll mode, so the branches below
        // run only when the mode changes. They switch between a padded card with rounded
        // backgrounds and no page-turn button, and a flat layout that shows the button.
        boolean isShowFull = contentLayout.getPaddingLeft() > 0;
        if (fullScreen && !isShowFull) {
            contentLayout.setPadding(AppConstants.PADDING_HORIZONTAL,
                    AppConstants.DP_12, AppConstants.PADDING_HORIZONTAL, 0);
            contentLayout.setBackground(getLightBackground());
            contentLayout.setNightBackground(getNightBackground());
            turnPagerButton.setVisibility(View.GONE);
            needLayout = true;
        } else if (!fullScreen && isShowFull) {
            contentLayout.setPadding(0, 0, 0, 0);
            contentLayout.setBackground(null);
            contentLayout.setNightBackground(null);
            turnPagerButton.setVisibility(View.VISIBLE);
            needLayout = true;
        }

        // Height is measured EXACTLY and also compared here, so any change of height triggers a
        // relayout.
        if (needLayout || rootLayout.getWidth() != width || rootLayout.getHeight() != height || rootLayout.getPaddingLeft() != paddingHorizontal) {
            rootLayout.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            int MeasureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int MeasureSpecH = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            rootLayout.measure(MeasureSpecW, MeasureSpecH);
            // Visibility is decided between measure and layout because it needs the rows' measured
            // heights, and the layout call that follows then uses the new visibility.
            updateTopicVisibility(height);
            rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
            talkLayout.getGlobalVisibleRect(talkRect);
            seeAllButton.getGlobalVisibleRect(seeAllRect);
            publishLayout.getGlobalVisibleRect(publishRect);
            // A hidden page-turn button gets an empty rect so that onTouch can never match it.
            if (turnPagerButton.getVisibility() == View.VISIBLE) {
                turnPagerButton.getGlobalVisibleRect(turnPagerRect);
            } else {
                turnPagerRect.setEmpty();
            }
            firstTopic.getGlobalVisibleRect(firstTopicRect);
            secondTopic.getGlobalVisibleRect(secondTopicRect);
            thirdTopic.getGlobalVisibleRect(thirdTopicRect);
            firstTopic.likeLayout.getGlobalVisibleRect(firstTopic.likeBounds); // 点赞区域大小
            secondTopic.likeLayout.getGlobalVisibleRect(secondTopic.likeBounds);
            thirdTopic.likeLayout.getGlobalVisibleRect(thirdTopic.likeBounds);
            firstTopic.commentLayout.getGlobalVisibleRect(firstTopic.commentBounds); // 评论区域大小
            secondTopic.commentLayout.getGlobalVisibleRect(secondTopic.commentBounds);
            thirdTopic.commentLayout.getGlobalVisibleRect(thirdTopic.commentBounds);
            // 可见区域顶部为0时，补上在父布局中的偏移
            if (publishRect.top == 0) {
                if (turnPagerButton.getVisibility() == View.VISIBLE) {
                    int deltaY = 0;
                    deltaY = ((ViewGroup) turnPagerButton.getParent()).getTop();
                    turnPagerRect.offset(0, deltaY);
                }
                int deltaY = 0;
                int deltaX = 0;
                deltaY = ((ViewGroup) publishLayout.getParent()).getTop();
                publishRect.offset(0, deltaY);
                deltaY = ((ViewGroup) seeAllButton.getParent()).getTop();
                seeAllRect.offset(0, deltaY);
                // 点赞区域的偏移
                deltaX = ((ViewGroup) firstTopic.likeLayout.getParent().getParent().getParent()).getLeft();
                deltaY = ((ViewGroup) firstTopic.likeLayout.getParent().getParent().getParent()).getTop();
                firstTopic.likeBounds.offset(deltaX, deltaY);
                secondTopic.likeBounds.offset(deltaX, deltaY);
                thirdTopic.likeBounds.offset(deltaX, deltaY);
                // 评论区域的偏移
                firstTopic.commentBounds.offset(deltaX, deltaY);
                secondTopic.commentBounds.offset(deltaX, deltaY);
                thirdTopic.commentBounds.offset(deltaX, deltaY);
                // 热帖区域的偏移
                deltaY = ((ViewGroup) firstTopic.getParent()).getTop();
                firstTopicRect.offset(0, deltaY);
                deltaY = ((ViewGroup) secondTopic.getParent()).getTop();
                secondTopicRect.offset(0, deltaY);
                deltaY = ((ViewGroup) thirdTopic.getParent()).getTop();
                thirdTopicRect.offset(0, deltaY);
            }
        }
        // 夜间模式
        if (rootLayout.setNightMode(force)) {
            // On a night-mode change, each row's like animation is dimmed to 0.5 at night and its
            // like state is redrawn.
            for (TalkTopicItemView adTopic : topicViews) {
                adTopic.likeAnimation.setAlpha(force ? 0.5f : 1.0f);
                adTopic.refreshLike(force);
            }
        }
    }

    /**
     * 根据总topic数量和可用高度，确定每个topic的显示和隐藏
     */
    private void updateTopicVisibility(int availableHeight) {
        // In scroll mode at most two rows show and the third is always hidden. Otherwise rows are
        // admitted one after another. The space is availableHeight minus extraHeight and the
        // header's height, and row n shows only if its topic exists and rows one to n together fit
        // strictly below that space. For example, with space 600 and row heights 250, 250, 250,
        // rows one and two show (500 < 600) and row three is hidden (750).
        int count = topics == null ? 0 : topics.size();
        boolean fullScreen = ReadConfig.isScrollPageTurn();
        if (fullScreen) {
            firstTopic.setVisibility(count > FIRST_TAG ? View.VISIBLE : View.GONE);
            secondTopic.setVisibility(count > SECOND_TAG ? View.VISIBLE : View.GONE);
            thirdTopic.setVisibility(View.GONE);
        } else {
            int firstHeight = firstTopic.getMeasuredHeight();
            int secondHeight = secondTopic.getMeasuredHeight();
            int thirdHeight = thirdTopic.getMeasuredHeight();
            int height = availableHeight - (extraHeight + talkLayout.getMeasuredHeight()); // 除去顶部广告和底部更多评论后的高度
            if (count >= FIRST_TAG + 1 && firstHeight < height) {
                firstTopic.setVisibility(View.VISIBLE);
            } else {
                firstTopic.setVisibility(View.GONE);
            }
            if (count >= SECOND_TAG + 1 && firstHeight + secondHeight < height) {
                secondTopic.setVisibility(View.VISIBLE);
            } else {
                secondTopic.setVisibility(View.GONE);
            }
            if (count >= THIRD_TAG + 1 && firstHeight + secondHeight + thirdHeight < height) {
                thirdTopic.setVisibility(View.VISIBLE);
            } else {
                thirdTopic.setVisibility(View.GONE);
            }
        }
    }
}
