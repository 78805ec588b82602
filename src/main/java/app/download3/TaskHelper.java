/*
 * Static entry points that build download and read tasks, hand them to the shared TaskManager
 * instance, and later look them up or cancel them. Every start method goes through runTask, which
 * attaches an optional end observer before the task is queued as background or front work. Lookups
 * use the book id, as a decimal string, as the task group and then filter that group by class:
 * BatchDownloadTask for per-chapter work, PurchasedDownloadTask for the batch. Listener setters
 * act only on tasks already registered, so they must follow the matching start call.
 */
package app.download3;

import app.download.TaskManager;
import app.download2.Observer;
import app.download2.StatefulTask;

import java.util.ArrayList;
import java.util.List;

public class TaskHelper {

    // 对外暴露

    public static void startReadChapter(int book_id,int chapter_id,boolean trigger_bookshelf,boolean background,Observer endListener){
        ChapterListTask listTask = new ChapterListTask(book_id,chapter_id,trigger_bookshelf,background);
        runTask(listTask,trigger_bookshelf,endListener);
    }

    /**
     * Cancels the task registered under taskKey.
     */
    public static void cancelTask(String taskKey){
        TaskManager tm = TaskManager.getInstance();
        tm.cancelTask(taskKey);
    }





    /**
     * Returns null, not an empty list, when the group is missing, empty or holds no
     * BatchDownloadTask, because the list is created only on the first match; callers must
     * null-check.
     */
    public static List<BatchDownloadTask> getChapterTasks(int book_id){
        TaskManager tm = TaskManager.getInstance();
        List<StatefulTask> tasks = tm.findTasksByGroup(String.valueOf(book_id));
        List<BatchDownloadTask> ret = null;
        if(tasks != null && tasks.size() > 0){
            for(StatefulTask task : tasks){
                if(task instanceof BatchDownloadTask){
                    if(ret == null){
                        ret = new ArrayList<>();
                    }
                    ret.add(((BatchDownloadTask)task));
                }
            }

        }
        return ret;
    }

    /**
     * Returns the first PurchasedDownloadTask in the order findTasksByGroup gives, or null when
     * there is none.
     */
    public static PurchasedDownloadTask getBatchTask(int book_id){
        TaskManager tm = TaskManager.getInstance();
        List<StatefulTask> tasks  =tm.findTasksByGroup(String.valueOf(book_id));
        if(tasks != null && tasks.size() > 0){
            for(StatefulTask task : tasks){
                if(task instanceof PurchasedDownloadTask){
                    return (PurchasedDownloadTask) task;
                }
            }
            return null;
        }
        return null;
    }

    public static String getTaskTag(int book_id){
        PurchasedDownloadTask task = getBatchTask(book_id);
        // Null when the book has no batch task, otherwise that task's description.
        return ((task == null) ? null :task.createDescription());
    }

    public static void startReadTask(int book_id,int chapter_id,boolean background,Observer endListener){
        ChapterTokenTask task = new ChapterTokenTask(book_id, chapter_id);
        // Here background alone picks the queue; the ChapterTokenTask itself gets only the two
        // ids.
        runTask(task, background, endListener);
    }

    public  static void addListener(int book_id,final ResultListener resultListener){
        List<BatchDownloadTask> chapterTasks = getChapterTasks(book_id);
        if(chapterTasks != null){
            // Every BatchDownloadTask of the book gets the same listener; with none registered
            // nothing happens.
            for (final BatchDownloadTask bdt : chapterTasks) {
                bdt.setListener(resultListener);
            }
        }
    }



    public  static boolean setListener(int book_id,final ProgressListener batchProgressListener){
        PurchasedDownloadTask batchTask = getBatchTask(book_id);
        // Returns false when no batch task exists, and in that case the listener is not kept for
        // later.
        if(batchTask != null){
            batchTask.setListener(batchProgressListener);
            return true;
        }
        return false;
    }


    public static void startDrmTask(int book_id,String token,int chapter_id,Observer endListener){
        BatchDownloadTask batchDownloadTask = new BatchDownloadTask(book_id,token,chapter_id);
        // DRM tasks always go to the background queue.
        runTask(batchDownloadTask, true, endListener);
    }


    // cancels the running chapter tasks of the book before starting the batch task
    public static  void restartBatchTask(int book_id,int chapter_id,int downloaded_count,Observer end_listener,ProgressListener progress_listener){
        PurchasedDownloadTask batch = new PurchasedDownloadTask(book_id, chapter_id, downloaded_count);
        // The listener is attached before runTask so it is in place before the task can start.
        batch.setListener(progress_listener);

        List<BatchDownloadTask> chapters = getChapterTasks(book_id);
        if(chapters != null){
            for (final BatchDownloadTask bdt : chapters) {
                // A task's createDescription value serves as its TaskManager key for cancelling.
                TaskManager.getInstance().cancelTask(bdt.createDescription());
            }
        }
        runTask(batch, true, end_listener);
    }

    /**
     * A null task is ignored; the observer is added before queuing so it is registered before the
     * task can finish.
     */
    public static void runTask(StatefulTask task,boolean background,Observer endListener) {
        if (task != null) {
            if (endListener != null) {
                task.addObserver(endListener);
            }
            if(background){
                TaskManager.getInstance().addAndStartBackgroundTask(task);
            }else{
                TaskManager.getInstance().startFrontTask(task);
            }
        }
    }
    public interface ProgressListener{
        void onProgress(int chapter_id,int progress,int download);
    }

    public interface ResultListener{
        void onResult(int[] errorIds, boolean canceled);
    }
}
