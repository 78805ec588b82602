/*
 * Downloads a book's chapters in pages: each request to the encrypted-chapters endpoint returns
 * chapter URLs and an end flag. The chapters are queued as ChapterDownloadTasks, followed by one
 * ChapterTokenTask for all their ids, and the queue runs them serially. When the queue finishes,
 * the listener receives the page's ids, and the task either requests the next page from the last
 * id plus one or, once end is true, finishes through reload. startChapterId advances between
 * pages, and cancel or pause stop the shared TaskQueue. No network, a page that does not advance,
 * or a request error ends the task through refresh or refreshWith.
 */
package app.download3;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.download.TaskQueue;
import app.download2.StatefulTask;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import reader.ad.ReadingUtil;

/**
 * 类说明 : 批量下载
 */
public class BatchDownloadTask extends StatefulTask {

    public int bookId;
    public final String encData;
    /**
     * A negative value sends the startChapter parameter as null. After each page this becomes the
     * last returned id plus one.
     */
    public int startChapterId;// 拉数据起始
    /**
     * This is copied from each response's end flag and decides whether the queue's finish triggers
     * another request.
     */
    public boolean ended;
    public TaskHelper.ResultListener listener;
    /**
     * The queue is created on the first non-empty page and reused for later pages; cancel and
     * pause both call its cancel.
     */
    public TaskQueue taskQueue;

    public String logPrefix;

    public BatchDownloadTask(int bookId, String encData, int startChapterId) {
        this.bookId = bookId;
        this.encData = encData;
        this.ended = false;
        this.startChapterId = startChapterId;
        // The prefix is built once, so it keeps the initial startChapterId; later log lines append
        // the current value.
        logPrefix = "批量下载任务, bookId=" + bookId +
                ", startChapterId=" + startChapterId + ", ";
    }

    public void setListener(TaskHelper.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public String createDescription() {
        // The key is derived from encData, whereas getDescription groups tasks by book id.
        return TaskKeys.batchTaskKey(encData);
    }

    @Override
    public String getDescription() {
        return String.valueOf(bookId);
    }

    @Override
    public void setStateLoading() {
        super.setStateLoading();
        // Resuming sends a fresh page request from the current startChapterId instead of
        // continuing the old queue.
        startLoading();
    }

    @Override
    public void setStateCancelled() {
        super.setStateCancelled();
        if (taskQueue != null) {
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
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.encChaptersDownloadUrl,
                new ResultCallbackAdapter<JSONObject>() {

                    @Override
                    public void onResult(JSONObject json, boolean fromCache) {
                        ended = json.optBoolean("end");
                        JSONArray jsonArray = json.optJSONArray("urls");
                        // An empty or missing urls list is counted as success whatever the end
                        // flag says, as the log line states.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            ReadingUtil.logInfo(logPrefix + "返回的列表为空, 就算任务成功");
                            reload();
                            return;
                        }
                        if (taskQueue == null) {
                            taskQueue = new TaskQueue();
                        }
                        final int[] chapterIds = new int[jsonArray.length()];
                        int nextStartChapterId = -1;
                        JSONObject jsonItem;
                        String chapterUrl;
                        int chapterId;
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            jsonItem = jsonArray.optJSONObject(i);
                            chapterId = jsonItem.optInt("id");
                            chapterUrl = jsonItem.optString("url");
                            if (i == size - 1) {
                                // Only the last entry sets the next start, so for ids 10 to 19 the
                                // next request starts at 20.
                                nextStartChapterId = chapterId + 1;
                            }
                            chapterIds[i] = chapterId;
                            ChapterDownloadTask task = new ChapterDownloadTask(bookId,
                                    chapterId, true, chapterUrl);
                            taskQueue.enqueue(task);
                        }
                        // This guards against a page that would not advance. For example, with
                        // start 20 and last id 15, repeating would ask for the same range, so the
                        // task fails instead. The chapter tasks already enqueued are not started.
                        if (nextStartChapterId <= startChapterId) {
                            ReadingUtil.logInfo(logPrefix + "下次请求最大章节异常, 任务失败");
                            refresh();
                            return;
                        }
                        startChapterId = nextStartChapterId;
                        String idsStr = TaskKeys.joinIds(chapterIds);
                        // One token request covers every chapter of the page. This is why the
                        // chapter tasks were built with skipToken true and only fetch files.
                        final ChapterTokenTask urlTask = new ChapterTokenTask(bookId, idsStr);
                        taskQueue.enqueue(urlTask);
                        // The callback is set again for each page, so it always captures that
                        // page's chapterIds.
                        taskQueue.setCallback(new TaskQueue.TaskCallback() {
                            @Override
                            public void onFinish() {
                                // A cancelled task ends through refresh without notifying the
                                // listener.
                                if (getState() == STATE_CANCELLED) {
                                    refresh();
                                    return;
                                }
                                if (listener != null) {
                                    // The listener hears after every page, with that page's ids
                                    // and whether more pages follow.
                                    listener.onResult(chapterIds, ended);
                                }
                                if (ended) {
                                    // The listener is cleared after the last page so a later
                                    // restart does not report to it.
                                    listener = null;
                                    reload();
                                } else {
                                    // 还没结束,需要再发起请求
                                    startLoading();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        // Per the log line, the queue runs its tasks serially, and the token task
                        // runs after the file downloads because it was enqueued last.
                        taskQueue.start(false);
                        ReadingUtil.logInfo(logPrefix + "开始串行任务, " + idsStr);
                    }

                    @Override
                    public void onError(NetException e) {
                        // A request error fails the task through refresh.
                        refresh();
                    }
                },
                Param.ofType1("encData", encData),
                Param.ofType1("startChapter", startChapterId >= 0 ? String.valueOf(startChapterId)
                        : null)
        );
    }
}
