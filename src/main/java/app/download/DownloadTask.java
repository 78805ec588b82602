/*
 * Runs one file download as a StatefulTask that a queue can drive. startLoading builds a fresh
 * downloader for the URL and path and listens to it. A finished download calls reload, while an
 * error, a cancel or an invalid network calls refreshWith. The refreshWith and reloadWith
 * overrides tell the optional DownloadCallback and, after setTag, post an event with the tag.
 * Base-class state changes are passed on to the downloader once one exists.
 */
package app.download;

import android.text.TextUtils;

import com.dralaro.reader.task.base.DownloadInfo;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;

import app.download2.StatefulTask;
import app.permission.ToastUtil;

public final class DownloadTask extends StatefulTask {
    public interface DownloadCallback {
        void onFailed();

        public void onProgress(DownloadInfo info);

        public void onSuccess();
    }

    public DownloadCallback callback;

    public String downloadUrl;
    public String filePath;
    /**
     * Null until startLoading gets past the network check, which is why each state setter checks
     * it first.
     */
    public app.download2.DownloadTask downloader;
    public app.download2.DownloadTask.DownloadListener listener;

    /**
     * Set only by setTag, not by setCallback; it gates the tag events, even when the tag given was
     * null.
     */
    public boolean hasCallback;
    public Object tag;

    public String key;

    public app.download2.DownloadTask getDownloader() {
        return downloader;
    }

    public void clearCallback() {
        callback = null;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void setTag(Object tag) {
        this.hasCallback = true;
        this.tag = tag;
    }

    public DownloadTask(String downloadUrl, String filePath) {
        this(null, downloadUrl, filePath);
    }

    public DownloadTask(String key, String downloadUrl, String filePath) {
        // An empty or null URL or path fails construction at once rather than later inside the
        // downloader.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(filePath)) {
            throw new RuntimeException("downloadUrl or filePathName can not be null");
        }
        this.key = key;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
    }

    @Override
    public void setStateCancelled() {
        super.setStateCancelled();
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public void setStatePaused() {
        super.setStatePaused();
        if (downloader != null) {
            downloader.pause();
        }
    }

    @Override
    public void setStateLoading() {
        super.setStateLoading();
        if (downloader != null) {
            downloader.start();
        }
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // Fails the task without creating a downloader, so the downloader field keeps whatever
        // value it had before.
        if (NetUtil.isInvalid()) {
            refreshWith("net invalid");
            return;
        }
        downloader = new app.download2.DownloadTask();
        downloader.createDownload(downloadUrl, filePath, 0);
        listener = new app.download2.DownloadTask.DownloadListener() {

            @Override
            public void onProgress(DownloadInfo info) {
                if (callback != null) {
                    callback.onProgress(info);
                }
            }

            @Override
            public void onPause() {
                LogUtil.e("DownloadTask", "DownloadTask onPause ::" + filePath);
            }

            @Override
            public void onError(String error) {
                // Each terminal event removes the listener before reporting, so this downloader's
                // later events no longer reach the task; onPause only logs and keeps the listener.
                downloader.removeListener(listener);
                refreshWith("DownloadListener.onError," + error);
                LogUtil.e("DownloadTask", "DownloadTask onError ::" + filePath);
            }

            @Override
            public void onCancel() {
                downloader.removeListener(listener);
                refreshWith("DownloadListener.onCancel");
                LogUtil.e("DownloadTask", "DownloadTask onCancel ::" + filePath);
            }

            @Override
            public void onFinish() {
                downloader.removeListener(listener);
                reload();
                LogUtil.e("DownloadTask", "DownloadTask onFinish ::" + filePath);
            }
        };
        downloader.addListener(listener);
        downloader.restart();
    }

    @Override
    public String getDescription() {
        // An explicit key wins; with no key the base class supplies the description.
        return key == null ? super.getDescription() : key;
    }

    @Override
    public String createDescription() {
        return filePath;
    }

    @Override
    public void refreshWith(Object tag) {
        super.refreshWith(tag);
        // Failure path: the callback hears onFailed first, then event 10003 is posted with the
        // tag; reloadWith mirrors this with onSuccess and event 10002.
        if (callback != null) {
            callback.onFailed();
        }

        if (hasCallback) {
            ToastUtil.postEvent(10003, this.tag);
        }
    }

    @Override
    public void reloadWith(Object tag) {
        super.reloadWith(tag);
        if (callback != null) {
            callback.onSuccess();
        }

        if (hasCallback) {
            ToastUtil.postEvent(10002, this.tag);
        }
    }
}
