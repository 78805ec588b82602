/*
 * Fetches paid-content info for one target chapter through FeeHelper.loadFeeInfo, stores the
 * returned token, then downloads the chapter with a ChapterDownloadTask and passes on its outcome.
 * The callback rejects a reply for a different chapter and stops early if this task was cancelled
 * in the meantime. When showLoading is set, a loading indicator is shown before the download and
 * hidden when the download reports. Pause, resume and cancel reach the chapter task only once it
 * exists.
 */
package app.download3;

import android.text.TextUtils;

import com.dralaro.utils.NetUtil;

import app.download2.Observable;
import app.download2.Observer;
import app.download2.StatefulTask;
import app.fee.FeeGuard;
import app.fee.FeeHelper;
import app.permission.ToastUtil;
import reader.ad.ReadConfig;
import reader.ad.ReadDrmInfoHelper;

/**
 * 类说明 : 目标章节收费下载
 */
public class ChapterListTask extends StatefulTask {

    public final int bookId;
    /**
     * This is passed unchanged to FeeHelper.loadFeeInfo, along with showLoading.
     */
    public final boolean forceRefresh;
    public final boolean showLoading;
    public final int chapterId; // 需要下载的章节id
    /**
     * This stays null until the fee info arrives, so state changes made before then affect only
     * this task.
     */
    public ChapterDownloadTask chapterTask;

    public ChapterListTask(int bookId, int chapterId, boolean forceRefresh, boolean showLoading) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.forceRefresh = forceRefresh;
        this.showLoading = showLoading;
    }

    @Override
    public String createDescription() {
        return TaskKeys.chapterTaskKey(bookId, chapterId);
    }

    @Override
    public String getDescription() {
        return String.valueOf(bookId);
    }

    @Override
    public void setStateLoading() {
        super.setStateLoading();
        if (chapterTask != null) {
            chapterTask.setStateLoading();
        }
    }

    @Override
    public void setStateCancelled() {
        super.setStateCancelled();
        if (chapterTask != null) {
            chapterTask.setStateCancelled();
        }
    }

    @Override
    public void setStatePaused() {
        super.setStatePaused();
        if (chapterTask != null) {
            chapterTask.setStatePaused();
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // 无网络
        if (NetUtil.isInvalid()) {
            // With no network, the task fails with result 1 before any fee request.
            refreshWith(TaskResult.of(1));
            return;
        }
        FeeHelper.loadFeeInfo(true, bookId, chapterId, new FeeHelper.OrderCallback() {
            @Override
            public void onSuccess(int chapterId, String token, String url) {
                // 已被取消（前台任务接替下载本章），不再下载，免得两个任务写同一文件
                if (getState() == STATE_CANCELLED) {
                    return;
                }
                // 校验返回的章节是否和目标章节相同
                if (chapterId != ChapterListTask.this.chapterId) {
                    // A reply for another chapter, for example 101 when 100 was asked for, fails
                    // with result 3 and FeeHelper's message for that code.
                    refreshWith(TaskResult.of(3, FeeHelper.getErrorMessage(3)));
                    return;
                }
                if (showLoading) {
                    ToastUtil.showLoading(ReadConfig.isNightMode());
                }
                // When the reply carries a token, it is stored first and the download task skips
                // its token check. When the token is empty, the download task checks the stored
                // token and requests one if it is missing.
                boolean hasToken = !TextUtils.isEmpty(token);
                if (hasToken) {
                    ReadDrmInfoHelper.insert(bookId, chapterId, token);
                }
                chapterTask = new ChapterDownloadTask(bookId, chapterId, hasToken, url);
                chapterTask.addObserver(new Observer() {
                    @Override
                    public void update(Observable sender, boolean success, Object payload) {
                        if (showLoading) {
                            // The indicator is hidden on both outcomes, so every indicator shown
                            // here is hidden again.
                            ToastUtil.hideLoading();
                        }
                        if (success) {
                            reload();
                        } else {
                            // The child's payload is passed through unchanged as this task's
                            // result.
                            refreshWith(payload);
                        }
                    }
                });
                chapterTask.startLoading();
            }

            @Override
            public void onError(int type) {
                // A fee error becomes a TaskResult with the error type and FeeHelper's message for
                // it.
                refreshWith(TaskResult.of(type, FeeHelper.getErrorMessage(type)));
            }

            @Override
            public boolean isBusy() {
                return FeeGuard.isAllowed(this);
            }
        }, forceRefresh, showLoading);
    }
}
