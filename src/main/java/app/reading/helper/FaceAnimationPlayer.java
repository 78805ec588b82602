/*
 * Plays feedback after a comment face is published on a paragraph, using overlay views stacked in
 * the given container. Callers call setPosition, then bind, then publishFace, since bind reads the
 * paragraph index and publishFace uses the end point bind computes. A face not yet shown today
 * plays a PAG clip that grows from the start point, plays and shrinks into the paragraph end;
 * roast also flies the paragraph's characters. Otherwise a small icon arcs to the end point, or,
 * with paragraph animation off, only a toast shows. Each path then reveals the comment item and
 * refreshes the page.
 */
package app.reading.helper;

import wordanim.WordItem;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.api.AppConstants;
import app.listener.PagAnimationAdapter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.reader.chapter.TextLineItem;
import app.ui.DateHelper;
import app.ui.ImageHelper;

import com.dralaro.reader.read.ui.view.FaceAnimatorSwitchLayout;
import com.dralaro.reader.read.ui.view.WordRotateCoverView;
import com.dralaro.reader.read.ui.widget.VomitWordView;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import org.libpag.PAGFile;
import org.libpag.PAGView;

import reader.ReadEngine;
import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

public class FaceAnimationPlayer {

    public final SkinLoader theme;
    public Context context;
    public FrameLayout container;
    public ReadEngine callback;

    public WordRotateCoverView coverView;
    public PAGView pagView;
    public FaceAnimatorSwitchLayout switchLayout;
    public ImageView faceImage;
    public VomitWordView wordView;
    public ValueAnimator wordAnimator;
    public ValueAnimator showAnimator;
    public ValueAnimator progressAnimator;
    public ValueAnimator hideAnimator;
    public ValueAnimator faceMoveAnimator;

    /**
     * -1 means no paragraph has been set, and buildWordItems then builds nothing.
     */
    public int paragraphIndex = -1;
    public int maxX = 0;
    public int minX = 0;
    public int centerX = 0;
    public int centerY = 0;
    /**
     * startX/startY is the point passed to bind and endX/endY the point beside the paragraph's
     * last character; the PAG and icon animations move between them.
     */
    public int startX = 0;
    public int startY = 0;
    public int halfWidth = 0;
    public int endX = 0;
    public int endY = 0;
    public int faceStartX = 0;
    public int faceStartY = 0;
    /**
     * Fraction of faceMoveAnimator spent rising to the arc's peak; set in showFaceAnimation.
     */
    public float progressRatio;
    public int faceType = CommentFace.FACE_ROAST;

    /**
     * Rows follow the face bit position (roast, stem, like); column 0 is the night clip and column
     * 1 the day clip.
     */
    public String[][] pagPaths = {{"pag/reading/cao-night.pag", "pag/reading/cao.pag"},
            {"pag/reading/geng-night.pag", "pag/reading/geng.pag"}, {"pag/reading/zan-night.pag", "pag/reading/zan.pag"}};
    /**
     * PAG playback length in ms per face, in the same order; playPag uses it as progressAnimator's
     * duration.
     */
    public int[] durations = {1300, 800, 1000};

    /**
     * Shared state: bind fills it with paragraph rects, and buildWordItems overwrites it with
     * per-character rects.
     */
    public Pair<String, RectF[]>[] lineRects;
    public ArrayList<WordItem> wordItems;
    public TextLineItem commentItem;

    /**
     * Runs 200 ms after playPag loads the clip, and reset removes it if it is still pending. Word
     * items are built here, right before the show step, so they use the current paragraph.
     */
    private final Runnable delayedShow = () -> {
        if (faceType == CommentFace.FACE_ROAST) {
            buildWordItems();
        }
        showAnimator.start();
    };

    public static final int MAX_CHARS = 30;
    public static final int MAX_CHAR_VIEWS = 30;
    public static final int FADE_DURATION = 400;
    public static final int SCALE_DURATION = 300;
    public static final int PROGRESS_DURATION = 1300;
    public static final int HIDE_DURATION = 300;

    private void initViews() {
        int padding = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        coverView = new WordRotateCoverView(context);
        coverView.setVisibility(View.GONE);
        // Views are added in this order, so the face icon and word view draw above the cover and
        // PAG view.
        container.addView(coverView, fullParams);
        pagView = new PAGView(context);
        pagView.setClickable(true);
        pagView.addListener(new PagAnimationAdapter() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                // Hides the view if the clip's own playback ends; the animators below set its
                // progress by hand.
                getPagView(FaceAnimationPlayer.this).setVisibility(View.GONE);
            }
        });
        pagView.setVisibility(View.GONE);
        container.addView(pagView, fullParams);
        FrameLayout.LayoutParams switchParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.common_item_line_height) + ResourceUtil.getDimen(R.dimen.dp_4));
        switchParams.setMargins(padding, AppConstants.STATUS_BAR_HEIGHT, padding, 0);
        switchLayout = new FaceAnimatorSwitchLayout(context);
        switchLayout.setVisibility(View.GONE);
        container.addView(switchLayout, switchParams);
        int iconSpace = AppConstants.DP_24;
        FrameLayout.LayoutParams faceParams = new FrameLayout.LayoutParams(iconSpace, iconSpace);
        faceImage = new ImageView(context);
        faceImage.setVisibility(View.GONE);
        container.addView(faceImage, faceParams);
        FrameLayout.LayoutParams wordParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wordView = new VomitWordView(context);
        wordView.setVisibility(View.GONE);
        container.addView(wordView, wordParams);
        centerX = ScreenUtil.getScreenWidth() / 2;
        // Example on a 1080 x 2340 screen: centerX is 540 and centerY is 270 + 1170 = 1440; the
        // word animation gathers there.
        centerY = ScreenUtil.getScreenWidth() / 4 + ScreenUtil.getScreenHeight() / 2;
        wordAnimator = ValueAnimator.ofFloat(0, 1);
        wordAnimator.setDuration(PROGRESS_DURATION);
        wordAnimator.addUpdateListener((animation) -> {
            float progress = animation.getAnimatedFraction();
            wordView.setProgress(progress);
            // Hidden on the last frame so the flying characters do not stay over the page.
            if (progress == 1) {
                wordView.setVisibility(View.GONE);
            }
        });
        showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.setDuration(SCALE_DURATION);
        showAnimator.addUpdateListener((animation) -> {
            pagView.setVisibility(View.VISIBLE);
            float progress = animation.getAnimatedFraction();
            pagView.setScaleX(Math.max(progress, 0.1f));
            pagView.setScaleY(Math.max(progress, 0.1f));

            // The view fills the container, so at progress 0 the translation centres it on
            // (startX, startY) and at 1 the translation is zero. Scale stays at 0.1 or more;
            // halfWidth is set in playPag.
            pagView.setTranslationY((progress - 1) * (pagView.getHeight() / 2f - startY));
            pagView.setTranslationX((progress - 1) * (halfWidth - startX));
            // Playback starts only when the show step completes; for roast the flying words start
            // at the same moment.
            if (progress == 1) {
                progressAnimator.start();
                if (faceType == CommentFace.FACE_ROAST) {
                    startWordAnimation();
                }
            }
        });
        progressAnimator = ValueAnimator.ofFloat(0, 1);
        progressAnimator.addUpdateListener((animation) -> {
            float progress = animation.getAnimatedFraction();
            if (faceType == CommentFace.FACE_ROAST) {
                // Roast runs through the clip 1.3 times: progress 0.5 gives 650 % 1000 / 1000 =
                // 0.65, and progress 1 wraps to end at 0.3. The other faces play once.
                pagView.setProgress(PROGRESS_DURATION * progress % 1000 / 1000);
            } else {
                pagView.setProgress(progress);
            }
            if (progress == 1) {
                hideAnimator.start();
            }
        });
        hideAnimator = ValueAnimator.ofFloat(0, 1);
        hideAnimator.setDuration(HIDE_DURATION);
        hideAnimator.addUpdateListener((animation) -> {
            float progress = animation.getAnimatedFraction();
            pagView.setScaleX(Math.max(1 - progress, 0.01f));
            pagView.setScaleY(Math.max(1 - progress, 0.01f));

            // Reverse of the show step: the centre moves from the screen centre to (endX, endY)
            // while the view shrinks to 0.01.
            pagView.setTranslationY((endY - pagView.getHeight() / 2f) * progress);
            pagView.setTranslationX((endX - halfWidth) * progress);
            if (progress == 1) {
                pagView.setVisibility(View.GONE);
                // End of the PAG path: show the switch guide if needed, reveal the comment item
                // and redraw.
                showSwitchIfNeeded();
                if (commentItem != null) {
                    commentItem.visible = true;
                }
                callback.refreshPage();
            }
        });
        faceMoveAnimator = ValueAnimator.ofFloat(0, 1);
        faceMoveAnimator.setDuration(FADE_DURATION);
        faceMoveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        faceMoveAnimator.addUpdateListener((animator) -> {
            float progress = animator.getAnimatedFraction();
            // Two phases split at progressRatio, each rescaled to 0..1. First the icon reaches
            // full size within the first fifth, rises along 1-(p-1)^2 from startY to faceStartY
            // and moves linearly to faceStartX. Then it falls along 1-p^2 to endY, moves to endX
            // and shrinks over the last fifth.
            if (progress < progressRatio) {
                progress /= progressRatio;
                // Frames where the rescaling gives NaN are skipped instead of being applied to the
                // view.
                if (Float.isNaN(progress)) {
                    return;
                }
                faceImage.setScaleX(Math.min(5 * progress, 1));
                faceImage.setScaleY(Math.min(5 * progress, 1));
                float factor = 1 - (float) Math.pow(progress - 1, 2);
                faceImage.setTranslationY(startY - (startY - faceStartY) * factor - AppConstants.DP_12);
                faceImage.setTranslationX(startX - progress * (startX - faceStartX) - AppConstants.DP_12);
            } else {
                progress = (progress - progressRatio) / (1 - progressRatio);
                if (Float.isNaN(progress)) {
                    return;
                }
                faceImage.setScaleX(Math.min(5 - 5 * progress, 1));
                faceImage.setScaleY(Math.min(5 - 5 * progress, 1));
                float factor = 1 - (float) Math.pow(progress, 2);
                faceImage.setTranslationY(endY - (endY - faceStartY) * factor - AppConstants.DP_12);
                faceImage.setTranslationX(faceStartX - (faceStartX - endX) * progress - AppConstants.DP_12);
                // Only the final frame of phase two reveals the comment item and redraws the page.
                if (progress == 1) {
                    faceImage.setVisibility(View.GONE);
                    if (commentItem != null) {
                        commentItem.visible = true;
                    }
                    callback.refreshPage();
                }
            }
        });
    }

    /**
     * 段落动效引导尚未展示过时，显示切换引导
     */
    private void showSwitchIfNeeded() {
        if (!ReadConfig.isParagraphAnimatorShown()) {
            switchLayout.show();
        }
    }

    private void buildWordItems() {
        // The assignment sits inside the condition, so lineRects is refetched as character rects
        // only after the view and index checks pass; a null result builds nothing.
        if (coverView == null || paragraphIndex == -1 || (lineRects = callback.getParagraphCharRects(paragraphIndex, AppConstants.DP_8)) == null) {
            return;
        }
        StringBuilder paragraph = new StringBuilder();
        int len = 0;
        // Only non-null lines count toward len; a total of zero means there is nothing to animate.
        for (Pair<String, RectF[]> pair : lineRects) {
            if (pair != null && pair.second != null) {
                len += pair.second.length;
                paragraph.append(pair.first);
            }
        }
        if (len <= 0) {
            return;
        }
        RectF[] charRects = new RectF[len];
        wordItems = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < lineRects.length; i++) {
            if (lineRects[i] == null || lineRects[i].second == null) {
                continue;
            }
            for (int j = 0; j < lineRects[i].second.length; j++) {
                charRects[index++] = lineRects[i].second[j];
                // Each real character gets a random x in [minX, maxX) and the vertical middle of a
                // random character from the whole paragraph. The retry loop ends because len > 0
                // guarantees at least one non-empty line.
                int randomLine = (int) (Math.random() * lineRects.length);
                while (lineRects[randomLine] == null || lineRects[randomLine].second == null || lineRects[randomLine].second.length == 0) {
                    randomLine = (int) (Math.random() * lineRects.length);
                }
                int randomChar = (int) (Math.random() * lineRects[randomLine].second.length);
                RectF rectF = lineRects[randomLine].second[randomChar];
                wordItems.add(new WordItem(lineRects[i].first.substring(j, (j + 1)),
                        lineRects[i].second[j].bottom - lineRects[i].second[j].top, // height
                        (int) (minX + (maxX - minX) * Math.random()), // x
                        (int) (rectF.bottom + rectF.top) / 2, // y
                        false));
            }
        }
        // Captured before padding, so this is the real character count capped at 30.
        int realViewCount = Math.min(MAX_CHAR_VIEWS, wordItems.size());
        // 如果本段字数太少，用随机字符补齐
        if (wordItems.size() < MAX_CHAR_VIEWS) {
            // Here wordItems.size() equals len, so exactly 30 - len symbols are prepended. A
            // 12-character paragraph gets 18, each copying a random real item's height and
            // position and flagged true.
            for (int i = 0; i < MAX_CHAR_VIEWS - len; i++) {
                WordItem randomItem = wordItems.get((int) (wordItems.size() * Math.random()));
                wordItems.add(0, new WordItem(randomSymbol(), randomItem.height, randomItem.x, randomItem.y, true));
            }
        } else if (wordItems.size() > MAX_CHAR_VIEWS) {
            // 如果本段字数太多，随机移除多余字符
            while (wordItems.size() > MAX_CHAR_VIEWS) {
                wordItems.remove((int) (wordItems.size() * Math.random()));
            }
        }
        // 在1000ms内按字数均分每个字的起始时间
        float duration = 1000 / wordItems.size();
        for (int i = 0; i < wordItems.size(); i++) {
            wordItems.get(i).delay = i * duration;
        }
        // Example: 12 real characters out of 30 items give rate 0.4, passing 600; 30 or more real
        // characters pass 0.
        float rate = 1.0f * realViewCount / wordItems.size();
        coverView.startAnimation(charRects, container, centerY, 1000.0f * (1 - rate), theme);
    }

    private String randomSymbol() {
        String symbols = "@#$^&%!";
        return String.valueOf(symbols.charAt((int) (symbols.length() * Math.random())));
    }

    public void reset() {
        // cancel, unlike end, does not jump an animator to its last frame. So the progress == 1
        // branches that reveal the comment item and refresh the page do not run after a reset.
        switchLayout.close();

        if (pagView != null) {
            pagView.removeCallbacks(delayedShow);
            pagView.setVisibility(View.GONE);
        }
        if (faceImage != null) {
            faceImage.setVisibility(View.GONE);
        }
        showAnimator.cancel();
        progressAnimator.cancel();
        hideAnimator.cancel();
        wordAnimator.cancel();
        faceMoveAnimator.cancel();
        coverView.reset();
    }

    public boolean isPublishedToday(int faceType, boolean lock) {
        // 读取上次展示时间，lock为true时记录当前时间
        long lastTimeShow = ConfigKeys.SYSTEM_NORMAL_STORE.getLong(CommentFace.lastShowKeys[Integer.toString(faceType, 2).length() - 1], 0L);
        if (lock) {
            ConfigKeys.SYSTEM_NORMAL_STORE.putLong(CommentFace.lastShowKeys[Integer.toString(faceType, 2).length() - 1], DateUtil.getNowMills());
        }
        return DateHelper.isSameDay(lastTimeShow, DateUtil.getNowMills());
    }

    public FaceAnimationPlayer(Context context, FrameLayout container, ReadEngine callback, SkinLoader theme) {
        this.context = context;
        this.container = container;
        this.callback = callback;
        this.theme = theme;
        initViews();
    }

    public void bind(int[] start, TextLineItem item) {
        if (start != null) {
            startX = start[0];
            startY = start[1];
        }
        lineRects = callback.getParagraphRects(paragraphIndex);
        float lastRight = 0;
        // Only when the last line has characters: endX goes 16 px right of the last character and
        // endY to its vertical middle. For example, right 900, top 100 and bottom 140 give (916,
        // 120). Otherwise endX and endY keep their earlier values and lastRight stays 0.
        if (lineRects != null && lineRects.length != 0 && lineRects[lineRects.length - 1].second != null && lineRects[lineRects.length - 1].second.length != 0) {
            endX = (int) lineRects[lineRects.length - 1].second[lineRects[lineRects.length - 1].second.length - 1].right + 16;
            endY = (int) (lineRects[lineRects.length - 1].second[lineRects[lineRects.length - 1].second.length - 1].top + lineRects[lineRects.length - 1].second[lineRects[lineRects.length - 1].second.length - 1].bottom) / 2;
            lastRight = lineRects[lineRects.length - 1].second[lineRects[lineRects.length - 1].second.length - 1].right;
        }
        commentItem = item;
        // item边界刚好在段尾，说明评论图标紧挨着最后一个字，让浮层居中显示图标!
        if (commentItem != null && commentItem.bounds != null && Math.abs(commentItem.bounds.left - lastRight) < 10F) {
            endX = (commentItem.bounds.right + commentItem.bounds.left) / 2;
        }
    }

    public void setPosition(int paragraphIndex, int maxX, int minX) {
        this.paragraphIndex = paragraphIndex;
        this.maxX = maxX;
        this.minX = minX;
    }

    public void publishFace(int type) {
        this.faceType = type;
        if (ReadConfig.isParagraphAnimatorSwitch()) {
            // Passing true stores the current time while the check uses the previous one, so the
            // full clip plays at most once per day per face; later publishes get the toast and the
            // small icon.
            if (!isPublishedToday(type, true)) {
                playPag(durations[Integer.toString(type, 2).length() - 1]);
            } else {
                ReadingUiHelper.showToastRes(R.string.read_publish_success_tips);
                faceImage.setImageDrawable(ImageHelper.loadVectorDrawable(CommentFace.getFaceIcon(type)));
                faceImage.setAlpha(ReadConfig.isNightMode() ? 0.5f : 1.0f);
                showFaceAnimation(faceImage);
            }
        } else {
            ReadingUiHelper.showToastRes(R.string.read_publish_success_tips);
            if (commentItem != null) {
                commentItem.visible = true;
            }
            callback.refreshPage();
        }
    }

    private void playPag(int duration) {
        int imageIndex;
        // Filled once from the screen width; both the show and hide translations use it.
        if (halfWidth == 0) {
            halfWidth = ScreenUtil.getScreenWidth() / 2;
        }
        // 图片动画播放时长
        progressAnimator.setDuration(duration);
        // 由表情标志位计算资源下标
        imageIndex = Integer.toString(faceType, 2).length() - 1;
        pagView.setComposition(PAGFile.Load(ToastUtil.getContext().getAssets(), ReadConfig.isNightMode() ? pagPaths[imageIndex][0] : pagPaths[imageIndex][1]));
        pagView.setProgress(0);
        // The show step runs 200 ms later through delayedShow.
        pagView.postDelayed(delayedShow, 200);
    }

    private void showFaceAnimation(ImageView icon) {
        // The arc's peak sits 30 dp above the higher of the start and end points, but not above
        // the status bar height. Example: with startY 400 and endY 600, progressRatio is 0.4 and
        // faceStartX lies 40% of the way from startX to endX.
        faceStartY = Math.max(AppConstants.STATUS_BAR_HEIGHT, Math.min(startY, endY) - ResourceUtil.getDimen(R.dimen.dp_30));
        faceStartX = startX + (endX - startX) * startY / (startY + endY);
        progressRatio = startY / (float) (startY + endY);

        faceImage = icon;
        faceImage.setVisibility(View.VISIBLE);
        faceMoveAnimator.start();
    }

    private void startWordAnimation() {
        // wordItems comes from buildWordItems, which delayedShow runs only for roast, the same
        // face that reaches this call.
        wordView.setData(wordItems, centerX, centerY);
        wordView.setVisibility(View.VISIBLE);
        wordAnimator.start();
    }

    /**
     * Static accessor that lets the PAG listener in initViews reach the view through the outer
     * instance.
     */
    public static PAGView getPagView(FaceAnimationPlayer player) {
        return player.pagView;
    }
}
