/*
 * Runs StatefulTasks one at a time on the main thread. Tasks are enqueued, then start attaches an
 * observer to each pending task. Each result either advances the queue through postNext or, when
 * cancelOnFailure is set and a task fails, cancels everything. cancel and finish both stop the
 * queue through cancelOrPause, then fire the matching TaskCallback method. Every public method
 * except setCallback throws when called off the main thread.
 */
package app.download;

import android.os.Looper;

import java.util.LinkedList;

import app.download2.Observable;
import app.download2.Observer;
import app.download2.StatefulTask;
import app.permission.ToastUtil;

public class TaskQueue {

    public LinkedList<StatefulTask> pending = new LinkedList<>();
    public StatefulTask current;
    public TaskCallback callback;
    /**
     * True from start until the next cancel, finish or cancelOrPause; postNext reads it to tell
     * whether the queue has been stopped.
     */
    public boolean running = false;

    public static interface TaskCallback {
        void onCancel();
        void onFinish();
    }

    /**
     * Posting defers the step to a later main-thread message, so the next task starts only after
     * the observer call that triggered it has returned.
     */
    private void postNext() {
        if (!isMainThread()) {
            throw new RuntimeException("only support main thread!");
        }
        ToastUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // If the queue stopped before this message ran, the leftover pending tasks are
                // dropped unstarted and nothing more runs.
                if (!running) {
                    if (pending != null) {
                        pending.clear();
                        pending = null;
                        current = null;
                    }
                    return;
                }
                current = null;
                if (pending != null && pending.size() > 0) {
                    current = pending.removeFirst();
                }
                if (current != null) {
                    current.startLoading();
                } else {
                    // An empty queue ends through finish, so onFinish fires once the last task has
                    // reported.
                    finish();
                }
            }
        });
    }

    private boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public TaskQueue enqueue(StatefulTask task){
        if(!isMainThread())
            throw new RuntimeException("only support main thread!");

        // pending is released to null whenever the queue stops, so enqueue recreates it and a
        // stopped queue can be filled again.
        if (pending == null) {
            pending = new LinkedList<StatefulTask>();
        }
        pending.add(task);
        return this;
    }

    /**
     * Marks current and pending tasks as cancelled before onCancel. Clearing the callback makes it
     * fire at most once.
     */
    public void cancel(){
        cancelOrPause(false);
        if(callback != null){
            callback.onCancel();
            callback = null;
        }
    }

    /**
     * Also reached from postNext when the list runs out; any task still held is marked cancelled
     * before onFinish fires, and clearing the callback keeps it from firing twice.
     */
    public void finish(){
        cancelOrPause(false);
        if(callback != null){
            callback.onFinish();
            callback = null;
        }
    }

    public int size(){
        if(!isMainThread())
            throw new RuntimeException("only support main thread!");

        if(pending == null){
            // -1 marks a stopped queue whose list was released, as distinct from 0 for an empty
            // one.
            return -1;
        }
        return pending.size();
    }

    public void setCallback(TaskCallback callback){
        this.callback = callback;
    }

    public void start(final boolean cancelOnFailure){
        if(!isMainThread())
            throw new RuntimeException("only support main thread!");

        // A second start while running is ignored, so no task gets a second observer.
        if(running)
            return;

        running = true;
        if (pending == null) {
            pending = new LinkedList<StatefulTask>();
        }
        // Observers go only to the tasks pending at this moment.
        for (StatefulTask task : pending) {
            task.addObserver(new Observer() {
                @Override
                public void update(Observable observable, boolean success, Object data) {
                    if (!success) {
                        if (cancelOnFailure) {
                            cancel();
                        } else {
                            // The failed task is dropped if it is still pending and the queue
                            // moves on; a null list means the queue has already stopped, so
                            // nothing is posted.
                            if (pending != null) {
                                pending.remove(task);
                                postNext();
                            }
                        }
                    } else {
                        postNext();
                    }
                }
            });
        }
        postNext();
    }

    /**
     * Either way the queue stops and releases its tasks. The flag only chooses whether each task
     * is marked cancelled or paused.
     */
    public void cancelOrPause(boolean pause){
        if(!isMainThread())
            throw new RuntimeException("only support main thread!");

        running = false;
        if(current != null){
            if(!pause){
                current.setStateCancelled();
            }else{
                current.setStatePaused();
            }
            // With current and pending both null, a later postNext finds nothing to start and size
            // returns -1.
            current = null;
        }
        if (pending != null) {
            for (StatefulTask task : pending) {
                if(!pause){
                    task.setStateCancelled();
                }else{
                    task.setStatePaused();
                }
            }
            pending.clear();
            pending = null;
        }
    }
}
