/*
 * Downloads a book's purchased chapters page by page and reports progress as each chapter file
 * completes. Each request to the asset-chapters endpoint returns chapter URLs with optional tokens
 * and an end flag. Tokens are stored at once, the chapters are queued as ChapterDownloadTasks that
 * only fetch files, and the queue runs them. When the queue finishes, the next page is requested
 * from the last id plus one, or the task finishes once end is true. The first response adds its
 * count to totalCount, downloadedCount counts successful chapters across all pages, and cancel or
 * pause stop the shared queue.
 */
package app.download3;

import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.download.TaskQueue;
import app.download2.Observable;
import app.download2.Observer;
import app.download2.StatefulTask;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import reader.ad.ReadDrmInfoHelper;
import reader.ad.ReadingUtil;

/**
 * 类说明 : 下载已购
 */
public class PurchasedDownloadTask extends StatefulTask {

    public final int bookId;
    public final String logPrefix;
    public TaskHelper.ProgressListener listener;
    public TaskQueue taskQueue;

    /**
     * This is sent as chapterId on every request and moves to the last returned id plus one after
     * each page.
     */
    public int startChapterId;
    /**
     * This stays true until the first response arrives. It is sent as the first parameter and
     * decides whether the server count is added.
     */
    public boolean first;
    public boolean ended;

    /**
     * This counts successful chapter downloads over all pages; failed chapters are neither counted
     * nor reported.
     */
    public int downloadedCount;
    /**
     * This starts from the constructor's count and grows once by the first response's count. For
     * example, 5 passed in and 40 returned gives 45.
     */
    public int totalCount;

    public PurchasedDownloadTask(int bookId, int chapterId, int count) {
        this.bookId = bookId;
        this.startChapterId = chapterId;
        this.first = true;
        this.ended = false;
        this.downloadedCount = 0;
        this.totalCount = count;
        // The prefix is fixed at the initial start id, while later log lines append the current
        // value.
        logPrefix = "下载已购任务, bookId=" + bookId +
                ", startChapterId=" + startChapterId + ", ";
    }

    @Override
    public String createDescription() {
        return TaskKeys.downloadAllTaskKey(bookId);
    }

    @Override
    public String getDescription() {
        return String.valueOf(bookId);
    }

    @Override
    public void setStateLoading() {
        super.setStateLoading();
        // Resuming sends a fresh page request from the current startChapterId, and the cleared
        // first flag keeps the count from being added twice.
        startLoading();
    }

    @Override
    public void setStateCancelled() {
        super.setStateCancelled();
        if (taskQueue != null) {
            // Stopping the queue halts the remaining chapter downloads of the current page.
            taskQueue.cancel();
        }
    }

    @Override
    public void setStatePaused() {
        super.setStatePaused();
        if (taskQueue != null) {
            taskQueue.cancel();
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();

        // 无网络
        if (NetUtil.isInvalid()) {
            ReadingUtil.logInfo(logPrefix + "无网, 任务失败");
            refreshWith(TaskResult.of(1));
            return;
        }

        ReadingUtil.logInfo(logPrefix + "开始请求批量信息, startChapterId=" + startChapterId);
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.assetChaptersDownloadUrl,
                new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, boolean fromCache) {
                        if (first) {
                            // The count is added only once, so later pages cannot change the
                            // total.
                            totalCount += json.optInt("count");
                            first = false;
                        }
                        ended = json.optBoolean("end");
                        JSONArray jsonArray = json.optJSONArray("urls");
                        // An empty or missing list counts as success, as the log line states, and
                        // still sends the final full progress report.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            ReadingUtil.logInfo(logPrefix + "返回的列表为空, 就算任务成功");
                            finishWithListener();
                            return;
                        }
                        if (taskQueue == null) {
                            taskQueue = new TaskQueue();
                        }
                        final int[] chapterIds = new int[jsonArray.length()];
                        int nextStartChapterId = -1;
                        JSONObject jsonItem;
                        String chapterUrl;
                        String token;
                        int chapterId;
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            jsonItem = jsonArray.optJSONObject(i);
                            chapterId = jsonItem.optInt("id");
                            chapterUrl = jsonItem.optString("url");
                            token = jsonItem.optString("token");
                            // Non-empty tokens are stored before any download starts, and the
                            // chapter tasks are built with skipToken true so they never request
                            // tokens themselves.
                            if (!TextUtils.isEmpty(token)) {
                                ReadDrmInfoHelper.insert(bookId, chapterId, token);
                            }
                            if (i == size - 1) {
                                // Only the last entry sets the next start, so a page ending at id
                                // 30 makes the next request start at 31.
                                nextStartChapterId = chapterId + 1;
                            }
                            chapterIds[i] = chapterId;
                            final ChapterDownloadTask task = new ChapterDownloadTask
                                    (bookId,
                                            chapterId, true, chapterUrl);
                            task.addObserver(new Observer() {
                                @Override
                                public void update(Observable sender, boolean success, Object
                                        payload) {
                                    if (success) {
                                        // The observer runs once per chapter. For example, if a
                                        // three-chapter page all succeeds with total 45 and 10
                                        // chapters already done, it reports 11, 12 and 13 of 45.
                                        downloadedCount++;
                                        if (listener != null) {
                                            listener.onProgress(task.getChapterId(),
                                                    downloadedCount, totalCount);
                                        }
                                    }
                                }
                            });
                            taskQueue.enqueue(task);
                        }
                        // A page whose last id plus one is not above the current start would
                        // repeat, so the task fails instead, and its queued chapters are not
                        // started.
                        if (nextStartChapterId <= startChapterId) {
                            ReadingUtil.logInfo(logPrefix + "下次请求最大章节异常, 任务失败");
                            refresh();
                            return;
                        }
                        startChapterId = nextStartChapterId;
                        taskQueue.setCallback(new TaskQueue.TaskCallback() {
                            @Override
                            public void onFinish() {
                                // A cancelled task ends through refresh without a final progress
                                // report.
                                if (getState() == STATE_CANCELLED) {
                                    refresh();
                                    return;
                                }
                                if (ended) {
                                    finishWithListener();
                                } else {
                                    // 还没结束,需要再发起请求
                                    startLoading();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        // The queue starts only after the callback is in place, so the page's
                        // finish is always handled.
                        taskQueue.start(false);
                    }

                    @Override
                    public void onError(NetException e) {
                        // A request error fails the task through refresh.
                        refresh();
                    }
                },
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("chapterId", String.valueOf(startChapterId)),
                Param.ofType1("first", String.valueOf(first))
        );
    }

    public void setListener(TaskHelper.ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The final progress is totalCount of totalCount with chapter id 0, whatever downloadedCount
     * reached. The listener is then dropped so it hears this only once, and reload follows in
     * every case.
     */
    private void finishWithListener() {
        if (listener != null) {
            listener.onProgress(0, totalCount, totalCount);
            listener = null;
        }
        reload();
    }
}
