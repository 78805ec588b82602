/*
 * Wraps one resumable file download. A DownloadInfo holds the URL, the final and temp paths, the
 * status and the sizes. Each start or restart builds a fresh request through SignedNetHelper,
 * resumes it from the temp file's current length, and routes the request's callbacks into that
 * info and into the registered listeners. On response the temp file is renamed to the final path,
 * and its size is checked against the bytes on disk before the start plus the reported content
 * length. pause, stop and cancel all cancel the request but set different statuses. info must be
 * set first through createDownload, createDownloadInfo or setInfo, because the start path reads it
 * without a null check.
 */
package app.download2;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.task.base.DownloadInfo;
import com.dralaro.utils.FileUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.SignedNetHelper;
import app.ui.FileHelper;
import net.ellazo.NetListenerAdapter;

/**
 * 创建下载任务
 */
public class DownloadTask {
    // 状态结束
    public static final int STATUS_INVALID = -2;
    // 空闲状态
    public static final int STATUS_IDLE = -1;
    // 等待中
    public static final int STATUS_WAITING = 0;
    // 下载中
    public static final int STATUS_DOWNLOADING = 1;
    // 暂停
    public static final int STATUS_PAUSED = 2;
    // 停止
    public static final int STATUS_STOPPED = 3;
    // 结束
    public static final int STATUS_FINISHED = 4;

    /**
     * The current request. It is null until the first start, and startDownload replaces it on
     * every start.
     */
    public AbsNetHelper.DownloadRequest request;
    /**
     * The net callbacks below read this field when they run, so after setInfo they write into the
     * new object.
     */
    public DownloadInfo info;
    /**
     * addListener creates this lazily as a CopyOnWriteArrayList, so the notify loops can iterate
     * while listeners are added or removed.
     */
    public List<DownloadListener> listeners;
    /**
     * cancel sets it and each start clears it. It is volatile because the net error callback reads
     * it to drop errors that follow a cancel.
     */
    public volatile boolean cancelled;
    /**
     * Passed to createDownloader when each request is built, so a change affects only the next
     * start.
     */
    public int sourceType = 0;

    /**
     * 任务的状态回调监听，用于通知任务状态和进度
     */
    public interface DownloadListener {
        /**
         * 当任务状态一切正常继续下载，时不时进行回调
         * 这个方法可以用来更新进度条
         *
         * @param info
         */
        void onProgress(DownloadInfo info);

        /**
         * Called after the temp file has been renamed and its final size matched.
         */
        void onFinish();

        /**
         * Called from cancel, after the request has been cancelled.
         */
        void onCancel();

        /*
         *当前任务出现异常时回调，这时任务已停止
         */
        void onError(String error);

        /**
         * Called only from pause. An error also leaves the status PAUSED, but it reports through
         * onError instead.
         */
        void onPause();
    }

    /**
     * Creates a range-enabled info, so a later start keeps any partial temp file and resumes from
     * its length.
     */
    public void createDownload(String url, String filePathName, int status) {
        createDownloadInfo(url, filePathName, status, true);
    }

    /**
     * With isRange false, startDownload deletes the temp file first, so each start downloads from
     * byte zero.
     */
    public void createDownloadInfo(String downloadUrl, String filePathName, int downloadStatus, boolean isRange) {
        info = new DownloadInfo(filePathName, downloadUrl, downloadStatus, isRange);
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    public void onReset() {

    }

    private void startRequest() {
        // Cleared before the new request is built so that its errors are reported again.
        cancelled = false;
        // startDownload replaces the request and may delete the temp file, so the resume offset
        // below must be measured after it.
        startDownload();

        info.downloadStatus = STATUS_DOWNLOADING;
        // Example: a 4096-byte temp file gives the header "bytes=4096-", which asks for the
        // remainder.
        info.fileCurrSize = (int) FileHelper.pathFileLength(info.filePathNameForTmp);
        String range = "bytes=" + info.fileCurrSize + "-";
        if (request != null) {
            request.resumeDownload(range, info.downloadUrl, info.filePathNameForTmp);
        } else {
            // Reached only if createDownloader returned null.
            notifyError("http is null");
        }
    }

    public void start() {
        startRequest();
    }

    /**
     * Cancelling the request leaves the temp file in place, so a later start with isRange set
     * resumes from its length.
     */
    public void pause() {
        // 处理暂停状态
        info.downloadStatus = STATUS_PAUSED;
        if (request != null) request.cancel();
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onPause();
            }
        }
    }

    /**
     * Works like pause, but sets STOPPED and calls no listener.
     */
    public void stop() {
        // 处理停止状态
        info.downloadStatus = STATUS_STOPPED;
        if (request != null) request.cancel();
    }

    public void restart() {
        startRequest();
    }

    public void cancel() {
        // Set first so that an onError raised by the cancel below is ignored.
        cancelled = true;
        if (info != null) {
            // The status goes back to WAITING, not STOPPED.
            info.downloadStatus = STATUS_WAITING;
        }
        if (request != null) {
            // Any exception from cancel or pause is swallowed so that the listeners below still
            // get onCancel.
            try {
                request.cancel();
                request.pause();
            } catch (Exception ignored) {
            }
        }
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onCancel();
            }
        }
    }

    /**
     * Called from onProgress while fileTotalSize is still zero. It is empty here.
     */
    public void onSizeKnown() {

    }

    public void notifyFinish() {
        info.downloadStatus = STATUS_FINISHED;
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onFinish();
            }
        }
    }

    /**
     * An error leaves the task PAUSED, so a later start retries from whatever is on disk.
     */
    public void notifyError(String error) {
        info.downloadStatus = STATUS_PAUSED;
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onError(error);
            }
        }
    }

    /**
     * Passes the shared info object itself, so listeners read its current fields rather than a
     * copy.
     */
    public void notifyProgress() {
        if (listeners != null) {
            for (DownloadListener listener : listeners) {
                listener.onProgress(info);
            }
        }
    }

    private void startDownload() {
        // Without range support the partial temp file is deleted, so the offset measured
        // afterwards is zero.
        if (info != null && !info.isRange) {
            FileUtil.deleteFile(info.filePathNameForTmp);
        }
        // The old request is cancelled and dropped before the new one is created.
        if (request != null) {
            request.cancel();
            request = null;
        }

        // Captured before any bytes arrive, for the final size check in onResponse.
        final int startOffset = (int) FileHelper.pathFileLength(info.filePathNameForTmp);
        request = SignedNetHelper.getInstance().createDownloader(sourceType, 3, null, new NetListenerAdapter() {
            @Override
            public void onResponse(int statusCode, int contentLength, String headerETag, String headerXNic) {
                // Acts as the completion step: the temp file must exist, it is renamed, and then
                // its size is checked.
                if (!FileUtil.isExists(info.filePathNameForTmp)) {
                    notifyError("onFinish, file not exist, " + info.filePathNameForTmp);
                } else {
                    // A failed rename deletes the temp file, so the next start begins from zero.
                    if (!FileUtil.rename(info.filePathNameForTmp, info.filePathName)) {
                        FileUtil.deleteFile(info.filePathNameForTmp);
                        notifyError("onFinish, rename failed, " + info.filePathName);
                    } else {
                        long finalSize = FileHelper.pathFileLength(info.filePathName);
                        // Example: 1000 bytes on disk at start plus a content length of 500 must
                        // leave a 1500-byte file. Any other size deletes the file and reports an
                        // error. The long cast keeps the sum from overflowing int.
                        if (finalSize != (long) startOffset + contentLength) {
                            FileUtil.deleteFile(info.filePathName);
                            notifyError("onFinish, size error, finalSize=" + finalSize +
                                    ", fileSize=" + contentLength + ", " + info.filePathName);
                        } else {
                            notifyFinish();
                        }
                    }
                }
            }

            @Override
            public void onError(NetException e) {
                // Errors that arrive after cancel are dropped, so listeners only hear onCancel.
                if (!cancelled) notifyError("onError, " + e.msg);
            }

            @Override
            public void onProgress(int subSize, int totalSize) {
                // A total of zero means unknown. The first progress call sets it to the bytes on
                // disk plus the reported total, so 4096 plus 10000 gives 14096.
                if (info.fileTotalSize == 0) {
                    info.fileTotalSize = info.fileCurrSize + totalSize;
                    onSizeKnown();
                }
                // Progress is the bytes on disk at the last notification plus this read's bytes
                // (subSize is one read's count, not a running total).
                info.downloadSize = info.fileCurrSize + subSize;
            }

            @Override
            public void onNotify(int statuCode, int what, String arg1, String arg2) {
                // Re-reads the temp file's length, which becomes the base for later downloadSize
                // values, then pushes progress to the listeners.
                info.fileCurrSize = (int) FileHelper.pathFileLength(info.filePathNameForTmp);
                notifyProgress();
            }
        });
    }

    /**
     * Duplicates are ignored, so each listener gets each event once.
     */
    public void addListener(DownloadListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing if no listener was ever added.
     */
    public void removeListener(DownloadListener listener) {
        if (listeners == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * Takes effect on the next start, because the resume call reads the URL. Unlike
     * setDownloadStatus, it needs a non-null info.
     */
    public void setDownloadUrl(String url) {
        info.downloadUrl = url;
    }

    public void setDownloadStatus(int status) {
        if (info == null) return;
        info.downloadStatus = status;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

}
