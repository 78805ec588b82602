/*
 * Caches one ChapterTailBean per chapter id and keeps it filled. The chapter tail request supplies
 * author info and comments, and a second request supplies the urge count and whether the user has
 * already urged. Local events such as a returned comment count or a successful urge edit the
 * cached bean directly. Each of these updates ends in listener.onDataChanged so the host can
 * measure and redraw. Measuring, drawing, touch and theme calls go to a single controller shared
 * by all chapters, with the bean for the requested id; beans are created on first access, so an
 * entry may exist before any data has arrived.
 */
package reader.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.publish.ReadPresenter;
import app.reading.helper.ReadingUiHelper;
import app.reader.chapter.ChapterTailBean;
import app.reader.chapter.ReadingThemeSkin;

import com.dralaro.reader.read.ui.view.BookNotifySwitchLayout;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.login.LoginChecker;

import net.ellazo.Param;

import org.json.JSONObject;
import org.libpag.PAGFile;
import org.libpag.PAGView;

public class ChapterUgcManager {

    /**
     * Host callbacks. Within these files only onDataChanged is called: its second argument is true
     * only after chapter tail data is parsed, and the content views pass -1 as the chapter id when
     * they ask for a redraw.
     */
    public interface Listener {
        void onChapterClick(int chapterId);

        void onDataChanged(int chapterId, boolean titleChanged);

        void onItemTap(int itemIndex);

        void onUrge(int chapterId);

        void onCommentUpdate(int chapterId, boolean toRefresh);

        void onWriteComment(int chapterId, String title);

        void onRefresh();

        void onDismiss();
    }

    public final ChapterUgcController controller;
    /**
     * Keyed by chapter id; this class adds entries but never removes them.
     */
    public final SparseArray<ChapterTailBean> items = new SparseArray<>();
    public final Listener listener;
    public final PAGView urgeAnimation;
    public final BookNotifySwitchLayout switchLayout;
    public final int bookId;
    public final Context context;
    public final ReadPresenter readView;
    /**
     * Set from the first tail response while it is still empty and not replaced once non-empty;
     * draw treats a non-empty value as having a title, and onTouch passes it on as the author
     * name.
     */
    public String chapterTitle;

    public ChapterUgcManager(ReadPresenter modelData, Listener listener, PAGView view, BookNotifySwitchLayout switchLayout) {
        super();
        this.readView = modelData;
        this.bookId = modelData.bookId;
        this.listener = listener;
        this.urgeAnimation = view;
        this.switchLayout = switchLayout;

        context = modelData.getView().getContext();
        // Built once from the presenter's view context and shared by every chapter's bean.
        controller = new ChapterUgcController(context);
    }

    private ChapterTailBean createItem(int chapterId) {
        return new ChapterTailBean(bookId, chapterId, context);
    }

    /**
     * 章尾数据, 包括章评数+热门章评
     */
    private void requestTailData(int chapterId) {
        ReadingUtil.logInfo("获取章尾数据, 开始");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.chapterTopicUrl, new TaggedLogCallback<JSONObject>("ReadEngine") {

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                ChapterTailBean item = items.get(chapterId);
                if (item == null) {
                    item = createItem(chapterId);
                    items.put(chapterId, item);
                }
                // Runs before parsing, so it happens even when an update below throws; in that
                // case onDataChanged is skipped and only the log line follows.
                item.refreshExpireTime();
                try {
                    String chapterTitle = item.authorInfo.update(object, listener);
                    if (TextUtils.isEmpty(ChapterUgcManager.this.chapterTitle)) {
                        ChapterUgcManager.this.chapterTitle = chapterTitle;
                    }
                    item.tailInfo.update(object);

                    if (listener != null) {
                        // true marks that the title may have changed, unlike the other updates in
                        // this class.
                        listener.onDataChanged(chapterId, true);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                ReadingUtil.logInfo("获取章评数+热门章评, 成功, " + item);
            }

        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(chapterId)));
    }

    /**
     * 催更数量.
     */
    private void requestUrgeInfo(int chapterId) {
        LogUtil.i("获取催更信息, 开始");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.readMoreInfoUrl, new TaggedLogCallback<JSONObject>("ReadEngine") {

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                ChapterTailBean item = items.get(chapterId);
                if (item == null) {
                    item = createItem(chapterId);
                    items.put(chapterId, item);
                }
                // Missing keys fall back to 0 and false through optInt and optBoolean.
                item.tailInfo.currentIndex = object.optInt("count");
                item.tailInfo.hasCommitUrge = object.optBoolean("isCommit");

                if (listener != null) {
                    listener.onDataChanged(chapterId, false);
                }
                LogUtil.i("获取催更信息, 成功, count=" + item.tailInfo.currentIndex + ", hasCommit=" + item.tailInfo.hasCommitUrge);
            }

        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(chapterId)));
    }

    /**
     * Applies a comment-count delta without going below zero: a count of 2 with a change of -3
     * becomes 0, and a chapter without a bean starts from the change itself, also clamped.
     */
    public void onActivityResult(int chapterId, int reqCode, Intent data, int ugcCountChange) {
        ChapterTailBean item = items.get(chapterId);
        if (item == null) {
            item = createItem(chapterId);
            item.tailInfo.ugcCount = Math.max(0, ugcCountChange);
            items.put(chapterId, item);
        } else {
            item.tailInfo.ugcCount = Math.max(0, item.tailInfo.ugcCount + ugcCountChange);
        }

        if (listener != null) {
            listener.onDataChanged(chapterId, false);
        }
    }

    public Pair<Boolean, int[]> measure(int chapterId, int width, int horizontalPadding) {
        // getItem creates the bean if needed, whereas draw and onTouch only look it up, and the
        // controller returns early for a null bean.
        return controller.measure(getItem(chapterId), width, horizontalPadding);
    }

    public void draw(boolean reviewMode, Canvas canvas, int chapterId, boolean emptySpace, int width, int expectHeight, boolean drawReward) {
        ChapterTailBean item = items.get(chapterId);
        // The last argument says whether a chapter title is known.
        controller.draw(reviewMode, canvas, item, emptySpace, width, expectHeight, drawReward, !TextUtils.isEmpty(chapterTitle));
    }

    public ChapterTailBean getItem(int chapterId) {
        ChapterTailBean tailBean = items.get(chapterId);
        if (tailBean == null) {
            tailBean = createItem(chapterId);
            items.put(chapterId, tailBean);
        }
        return tailBean;
    }

    public void updateTheme(boolean night) {
        controller.updateTheme(night, readView == null ? null : readView.contentLoader);
    }

    public void resetRewards() {
        controller.resetRewards(listener);
    }

    public void onChapterLoad(int chapterId, boolean load) {
        // Loads the user avatar; after one successful load this returns at once until
        // reloadAvatar.
        controller.loadAvatar(listener);

        ChapterTailBean item = items.get(chapterId);
        if (item == null) {
            item = createItem(chapterId);
            items.put(chapterId, item);
        }
        // true while expireTimestamp lies in the future; a timestamp at or before now triggers a
        // tail data request.
        boolean expire = item.expireTimestamp > System.currentTimeMillis();
        if (!expire) {
            requestTailData(chapterId);
        }
        // The urge count is requested only on an actual load and when the bean reports itself
        // expired.
        if (load && item.isExpired()) {
            requestUrgeInfo(chapterId);
        }
    }

    public void setNightMode(boolean night) {
        controller.setNightMode(night);
    }

    public void setSize(int w, int h) {
        controller.setSize(w, h);
    }

    public boolean onTouch(boolean reviewMode, int chapterId, boolean emptySpace, int width, int expectHeight, MotionEvent event, boolean drawReward, SkinLoader skinLoader) {
        ChapterTailBean item = items.get(chapterId);
        // The chapter id travels in the controller's height parameter and reaches the content
        // views as startY; chapterTitle goes in as the author name.
        return controller.onTouch(reviewMode, chapterId, emptySpace, width, expectHeight, listener, item, event, drawReward, chapterTitle, skinLoader);
    }

    public void reloadAvatar() {
        controller.reloadAvatar(listener);
    }

    /**
     * Requires a login. The animation or toast runs on every tap, but the network urge is sent
     * only when the cached bean does not already record one.
     */
    public void urge(int chapterId) {
        if (!LoginChecker.checkLogin()) {
            return;
        }

        ReadingUtil.trackSettingClick(bookId, "章尾催更");

        if (urgeAnimation != null) {
            boolean shouldReload = false;
            boolean night = ReadConfig.isNightMode();
            Object tagState = urgeAnimation.getTag();
            // The tag records which animation is loaded, 1 for day and 2 for night. For example,
            // tag 1 while night is on reloads the night file and sets the tag to 2, and a missing
            // tag always reloads.
            if (tagState instanceof Integer) {
                int aNight = (int) tagState;
                // 已加载的动画与当前日夜模式一致时不再重新加载
                shouldReload = !((aNight == 2 && night) || (aNight == 1 && !night));
            } else {
                shouldReload = true;
            }

            if (shouldReload) {
                SkinLoader skinLoader = readView.contentLoader;
                ReadingThemeSkin skin = skinLoader == null ? null : skinLoader.getSkin();
                PAGFile file = null;
                // A skin path for the current mode is preferred; with no skin or an empty path,
                // the bundled asset for that mode is used.
                if (skin != null) {
                    if (night && !TextUtils.isEmpty(skin.pagUpdateNightPath)) {
                        file = PAGFile.Load(skin.pagUpdateNightPath);
                    } else if (!night && !TextUtils.isEmpty(skin.pagUpdatePath)) {
                        file = PAGFile.Load(skin.pagUpdatePath);
                    }
                }

                if (file == null) {
                    if (night) {
                        file = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/reading/cuigeng-night.pag");
                    } else {
                        file = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/reading/cuigeng.pag");
                    }
                }

                LogUtil.i("催更动画, 设置动画");
                urgeAnimation.setComposition(file);
                urgeAnimation.setTag(night ? 2 : 1);
            }

            // With the paragraph animation switch off, a success toast takes the animation's
            // place.
            if (ReadConfig.isParagraphAnimatorSwitch()) {
                urgeAnimation.setVisibility(View.VISIBLE);
                urgeAnimation.setProgress(0);
                urgeAnimation.flush();
                urgeAnimation.play();
            } else {
                ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.read_urge_success));
            }

            // The switch layout appears only when the user has not subscribed to the book and is
            // not on its last chapter.
            if (!readView.isSubscribed && !readView.isAtLastChapter()) {
                switchLayout.show();
            }

        }

        ChapterTailBean item = items.get(chapterId);
        boolean commitUrge = item != null && item.tailInfo.hasCommitUrge;
        // A bean already marked as urged stops here, after the animation; a missing bean counts as
        // not urged.
        if (commitUrge) {
            LogUtil.i("已经催更, 返回");
            return;
        }

        LogUtil.i("提交催更, 开始");
        String error = ResourceUtil.getString(R.string.read_urge_failed);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.readMoreAddUrl, new ToastCallback<Object>(error, ReadConfig.isNightMode()) {

            @Override
            public void onResult(Object o, boolean fromCache) {
                ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.read_urge_success));

                ChapterTailBean item = items.get(chapterId);
                if (item == null) {
                    item = createItem(chapterId);
                    items.put(chapterId, item);
                }
                // An expired bean takes the count from the response's data field, defaulting to 1,
                // and gets 1 when the body is not JSON; otherwise the cached count goes up by one,
                // so 5 becomes 6.
                if (item.isExpired()) {
                    try {
                        JSONObject object = new JSONObject(o.toString());
                        item.tailInfo.currentIndex = object.optInt("data", 1);
                    } catch (Exception e) {
                        item.tailInfo.currentIndex = 1;
                    }
                } else {
                    item.tailInfo.currentIndex = item.tailInfo.currentIndex + 1;
                }
                // Set only on success, so after a failed request the next tap sends the request
                // again.
                item.tailInfo.hasCommitUrge = true;

                if (listener != null) {
                    listener.onDataChanged(chapterId, false);
                }
            }

        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(chapterId)));
    }

    public void setLineOffsets(int chapterId, int[] lineOffsets) {
        ChapterTailBean item = items.get(chapterId);
        // Only chapters that already have a bean are updated; none is created here.
        if (item != null) {
            item.authorInfo.updateVoteData(chapterId, lineOffsets, listener);
        }
    }

}
