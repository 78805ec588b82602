/*
 * Tracks running font downloads in a static SparseArray keyed by font id. startDownload creates a
 * task from a font's URL and file path, registers it, and adds an observer that removes the entry
 * when the task notifies, setting the array back to null once it is empty. The other methods look
 * tasks up by id to read progress or to attach or clear callbacks. Each of them checks for null,
 * because the array only exists while tasks are registered.
 */
package reader.ad;

import android.util.SparseArray;

import app.download.DownloadTask;
import app.download2.Observable;
import app.download2.Observer;

/**
 * 下载任务管理
 */
public class DownloadTaskManager {
    /**
     * Null whenever no task is registered. setTasks can replace the whole array.
     */
    public static SparseArray<DownloadTask> tasks;

    public static class DownloadSource {
        public String url;

        public DownloadSource(String url) {
            this.url = url;
        }
    }

    public static SparseArray getTasks() {
        return tasks;
    }

    public static SparseArray setTasks(SparseArray _tasks) {
        tasks = _tasks;
        return tasks;
    }

    /**
     * Returns an empty string for an unknown id or when the downloader or its info is missing.
     */
    public static String getDownloadProgress(int id) {
        if (tasks != null) {
            DownloadTask downloadTask = tasks.get(id);
            if (downloadTask != null && downloadTask.getDownloader() != null && downloadTask.getDownloader().info != null) {
                return downloadTask.getDownloader().info.getFormatDownloadProgress();
            }
        }

        return "";
    }

    public static boolean containsTask(int id) {
        return tasks != null && tasks.indexOfKey(id) >= 0;
    }

    /**
     * Only detaches each registered task's callback. Tasks stay in the array.
     */
    public static void pauseAllTasks() {
        if (tasks != null) {
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                tasks.valueAt(i).clearCallback();
            }
        }
    }

    public static void setTaskListener(int id, DownloadTask.DownloadCallback callback) {
        if (tasks != null) {
            DownloadTask task = tasks.get(id);
            if (task != null) {
                task.setCallback(callback);
            }
        }
    }


    public static void startDownload(final FontManager.FontInfo info, DownloadTask.DownloadCallback callback) {
        if (info == null) {
            return;
        }

        // A font that already has a task is ignored, so each font id has at most one download at a
        // time.
        if (containsTask(info.fontId)) {
            return;
        }

        DownloadTask task = new DownloadTask(info.downloadUrl, info.getFilePath());
        task.setTag(new DownloadTaskManager.DownloadSource(info.displayName));
        if (tasks == null) {
            tasks = new SparseArray<>();
        }

        tasks.put(info.fontId, task);
        // Every notification removes the entry, whatever isInvalid or arg carry.
        task.addObserver(new Observer() {
            @Override
            public void update(Observable o, boolean isInvalid, Object arg) {
                // 任务移除
                tasks.remove(info.fontId);
                if (tasks.size() == 0) {
                    tasks = null;
                }
            }
        });
        task.setCallback(callback);
        task.startLoading();
    }

}
