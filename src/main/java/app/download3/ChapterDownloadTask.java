/*
 * Makes one chapter readable offline by ensuring that its content file exists and, unless
 * skipToken is set, that its DRM token exists. startLoading checks both, downloads a missing file
 * first with a DownloadTask, then fetches a token with a ChapterTokenTask if one is needed, and
 * finishes through reload once both are present. State changes are forwarded to whichever child is
 * active, and urlTask takes precedence over fileTask. Failures end through refreshWith: result 1
 * with no network, result 2 when the file download fails, or the token task's result.
 */
package app.download3;

import android.text.TextUtils;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.NetUtil;

import analytics.AnalyticsHelper;
import app.download.DownloadTask;
import app.download2.Observable;
import app.download2.Observer;
import app.download2.StatefulTask;
import reader.ReadEngine;
import reader.ad.ReadDrmInfoHelper;

/**
 * 类说明 : 下载章节内容
 */
public class ChapterDownloadTask extends StatefulTask {

    public final int bookId;
    public final int chapterId;
    public final String url;
    /**
     * When true, the stored token is never checked, as when the caller has already stored it or a
     * batch token task follows.
     */
    public final boolean skipToken;
    public DownloadTask fileTask;
    /**
     * This is set only by startUrlTask; once set, it is the child that receives state changes.
     */
    public ChapterTokenTask urlTask;

    public ChapterDownloadTask(int bookId, int chapterId, boolean skipToken, String url) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.skipToken = skipToken;
        this.url = url;
    }

    public int getChapterId() {
        return chapterId;
    }

    @Override
    public String createDescription() {
        return TaskKeys.chapterDownloadTaskKey(bookId, chapterId);
    }

    @Override
    public String getDescription() {
        return String.valueOf(bookId);
    }

    @Override
    public void setStateLoading() {
        super.setStateLoading();
        // Resuming goes to the token task if one was started. Otherwise it starts the file task if
        // it has no downloader yet, or resumes it. With neither child, nothing runs.
        if (urlTask != null) {
            startUrlTask();
        } else {
            if (fileTask != null) {
                if (fileTask.getDownloader() == null) {
                    fileTask.startLoading();
                } else {
                    fileTask.setStateLoading();
                }
            }
        }
    }

    @Override
    public void setStateCancelled() {
        super.setStateCancelled();
        if (urlTask != null) {
            urlTask.setStateCancelled();
        } else if (fileTask != null) {
            fileTask.setStateCancelled();
        }
    }

    @Override
    public void setStatePaused() {
        super.setStatePaused();
        if (urlTask != null) {
            urlTask.setStatePaused();
        } else if (fileTask != null) {
            fileTask.setStatePaused();
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // 是否存在文件
        String filePath = ReadEngine.getChapterFilePath(bookId, chapterId);
        boolean isFileMissing = !FileUtil.isExists(filePath);
        // 是否存在token
        boolean isTokenMissing = !skipToken &&
                TextUtils.isEmpty(ReadDrmInfoHelper.getDrmData(bookId, chapterId));
        if (isFileMissing || isTokenMissing) {
            // 判断是否有网
            if (NetUtil.isInvalid()) {
                // The network is checked only when something must be fetched, so a chapter that
                // already has its file and token succeeds offline.
                refreshWith(TaskResult.of(1));
                return;
            }
            if (isFileMissing) {
                // 先下载文件
                fileTask = new DownloadTask(String.valueOf(bookId), url, filePath);
                // The value is copied into a final local so the anonymous observer can read it.
                final boolean requestToken = isTokenMissing;
                fileTask.addObserver(new Observer() {
                    @Override
                    public void update(Observable sender, boolean success, Object payload) {
                        if (success) {
                            if (requestToken) {
                                // fileTask is cleared so that only the token task, set next by
                                // startUrlTask, remains as the active child.
                                fileTask = null;
                                startUrlTask();
                            } else {
                                reload();
                            }
                        } else {
                            // A failure is sent as an analytics event with the book id, chapter id
                            // and download URL before the task fails with result 2.
                            AnalyticsHelper.track("log_send", "logType", "章节获取失败",
                                    "logMessage",
                                    "mBookId=" + bookId + ";mChapterId=" + chapterId +
                                            ";mDownloadUrl=" + url);
                            refreshWith(TaskResult.of(2));
                        }
                    }
                });
                fileTask.startLoading();
            } else {
                // 已经存在文件, 可能缺少token, 请求token
                startUrlTask();
            }
        } else {
            // 文件,token都有，就是任务成功
            reload();
        }
    }

    private void startUrlTask() {
        // This requests a token for this single chapter, and a new ChapterTokenTask replaces any
        // earlier one.
        urlTask = new ChapterTokenTask(bookId, chapterId);
        urlTask.addObserver(new Observer() {
            @Override
            public void update(Observable sender, boolean success, Object payload) {
                if (success) {
                    reload();
                } else {
                    // The child's TaskResult is used when it sent one, such as result 1 for no
                    // network or result 4 for an empty reply; any other payload becomes result 3.
                    TaskResult result = payload instanceof TaskResult ? (TaskResult) payload :
                            TaskResult.of(3);
                    refreshWith(result);
                }
            }
        });
        urlTask.startLoading();
    }
}
