/*
 * Keeps one front task and a map of background tasks keyed by createDescription(), and drives
 * their states through StatefulTask calls. Public methods check their input and then hand the real
 * work to private Internal methods through ToastUtil.execute, so most changes to the maps and to
 * frontTask happen inside those runnables. Starting a front task pauses every loading background
 * task. When the front task notifies its observers, it is dropped and paused or idle background
 * tasks are restarted. A started background task is recorded in executedBackgroundTasks and leaves
 * both maps through its own observer once it notifies.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.download2.Observable;
import app.download2.Observer;
import app.download2.StatefulTask;
import app.permission.ToastUtil;

import com.dralaro.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理器
 */
public final class TaskManager {
    public static final String TAG = "TaskManager";
    /**
     * Tasks added for background work, keyed by createDescription(); isTaskExisting and getTask
     * fall back to this map after checking the front task.
     */
    public final ArrayMap<String, StatefulTask> backgroundTasks = new ArrayMap<>();
    /**
     * Background tasks that startBackgroundTaskInternal has already started. A key here blocks a
     * second start and a second add under that key, and the entry is always removed together with
     * the backgroundTasks entry.
     */
    public final ArrayMap<String, StatefulTask> executedBackgroundTasks = new ArrayMap<>();
    /**
     * 当前执行的界面相关的任务，同一时间只能有一个任务
     */
    public StatefulTask frontTask;
    /**
     * Main-looper handler that resumeAllBackgroundTaskInternal uses to post the restart of paused
     * and idle tasks.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void pauseAllBackgroundTask() {
        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                pauseAllBackgroundTaskInternal();
            }
        });
    }

    private void pauseAllBackgroundTaskInternal() {
        if (backgroundTasks == null) {
            return;
        }
        LogUtil.d(TAG, "pauseAllBackgroundTaskInternal");

        // Loading tasks are gathered first and paused in a second loop, so the pause calls run
        // outside the iteration over backgroundTasks.values(). The list stays null when nothing is
        // loading.
        ArrayList<StatefulTask> runningTasks = null;
        // Collect all running tasks (state 1).
        for (StatefulTask task : backgroundTasks.values()) {
            if (task != null && task.getState() == StatefulTask.STATE_LOADING) {
                if (runningTasks == null) {
                    runningTasks = new ArrayList<>();
                }

                runningTasks.add(task);
            }
        }

        // Pause them all.
        if (runningTasks != null) {
            for (StatefulTask task : runningTasks) {
                task.setStatePaused();
            }
        }
    }

    private void resumeAllBackgroundTask() {
        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                resumeAllBackgroundTaskInternal();
            }
        });
    }

    private void resumeAllBackgroundTaskInternal() {
        // Cancelled tasks are only collected during the loop and removed after it, because
        // removing from backgroundTasks while iterating its values would disturb the iteration.
        ArrayList<StatefulTask> cancelledTasks = null;
        for (StatefulTask task : backgroundTasks.values()) {
            LogUtil.d(TAG, "resumeAllBackgroundTaskInternal");
            if (task != null) {
                // 0: idle, 1: running, 2: paused, 3: cancelled
                int currentState = task.getState();
                if (currentState == StatefulTask.STATE_PAUSED) {
                    LogUtil.e(TAG, "resumeAllBackgroundTaskInternal PAUSED::" + task.createDescription());
                    // The restart is posted, so it runs after this loop has finished. The observer
                    // added there strips the task's observers and drops it from both maps the
                    // first time the task notifies.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.addObserver(new Observer() {
                                @Override
                                public void update(Observable o, boolean arg, Object data) {
                                    StatefulTask task = (StatefulTask) o;
                                    task.removeAllObservers();
                                    executedBackgroundTasks.remove(task.createDescription());
                                    backgroundTasks.remove(task.createDescription());
                                }
                            });
                            task.setStateLoading();
                        }
                    });
                } else if (currentState == StatefulTask.STATE_IDLE) {
                    LogUtil.d(TAG, "resumeAllBackgroundTaskInternal IDLE::" + task.createDescription());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.addObserver(new Observer() {
                                @Override
                                public void update(Observable o, boolean arg, Object data) {
                                    StatefulTask task = (StatefulTask) o;
                                    task.removeAllObservers();
                                    executedBackgroundTasks.remove(task.createDescription());
                                    backgroundTasks.remove(task.createDescription());
                                }
                            });
                            task.startLoading();
                        }
                    });
                } else if (currentState == StatefulTask.STATE_CANCELLED) {
                    if (cancelledTasks == null) {
                        cancelledTasks = new ArrayList<>();
                    }

                    cancelledTasks.add(task);
                }
            }

        }

        // Remove the cancelled tasks.
        if (cancelledTasks != null) {
            // Cancelled tasks are not restarted; they lose their observers and leave both maps.
            for (StatefulTask task : cancelledTasks) {
                LogUtil.e(TAG, "resumeAllBackgroundTaskInternal CANCELED::" + task.createDescription());
                task.removeAllObservers();
                executedBackgroundTasks.remove(task.createDescription());
                backgroundTasks.remove(task.createDescription());
            }
        }
    }

    private void setFrontTaskInner(final StatefulTask task) {
        // A task that becomes front leaves background bookkeeping: if it was already started it is
        // cancelled by key now, before this task is front under the same key, otherwise only its
        // entry is dropped.
        if (executedBackgroundTasks.containsKey(task.createDescription())) {
            LogUtil.e(TAG, "setFrontTaskInner mHasExecuteBackgroundTasks containsKey::" + task.createDescription());
            cancelTaskInternal(task.createDescription());
        } else if (backgroundTasks.containsKey(task.createDescription())) {
            LogUtil.e(TAG, "setFrontTaskInner mBackgroundTasks containsKey::" + task.createDescription());
            backgroundTasks.remove(task.createDescription());
        }

        // Observers are removed before setStateCancelled, so any notification from the cancel
        // reaches none of them. That includes the front observer, which would otherwise clear
        // frontTask and resume background work while this task is being replaced.
        if (frontTask != null) {
            LogUtil.e(TAG, "setFrontTaskInner mFrontTask != null ");
            frontTask.removeAllObservers();
            frontTask.setStateCancelled();
            frontTask = null;
        }
        frontTask = task;
        // The identity check means a notification only counts while o is still the current front
        // task. It then clears frontTask and resumes the paused and idle background tasks.
        task.addObserver(new Observer() {
            @Override
            public void update(Observable o, boolean arg, Object data) {
                if (frontTask != null && frontTask == o) {
                    frontTask.removeAllObservers();
                    frontTask = null;
                    resumeAllBackgroundTask();
                }
            }
        });
    }

    private void startBackgroundTaskInternal(final String taskKey) {
        // Nothing starts while the front task is loading, because front work pauses background
        // work. Since && binds tighter than ||, an empty key also fails, whether or not there is a
        // front task.
        if (frontTask != null && frontTask.getState() == StatefulTask.STATE_LOADING || TextUtils.isEmpty(taskKey)) {
            LogUtil.e(TAG, "startBackgroundTaskInternal fail");
            return;
        }

        // A key that was already started returns silently, so two calls for one key start the task
        // once.
        if (executedBackgroundTasks.containsKey(taskKey)) {
            return;
        }
        final StatefulTask task = backgroundTasks.get(taskKey);
        // The key must already be stored by addBackgroundTaskInternal. A missing task, or one that
        // is already loading, is refused.
        if ((task != null && task.getState() == StatefulTask.STATE_LOADING) || task == null) {
            LogUtil.e(TAG, "startBackgroundTaskInternal fail");
            return;
        }
        // The task is recorded as executed before startLoading, so the entry already exists by the
        // time the task notifies.
        executedBackgroundTasks.put(taskKey, task);
        // On its first notification the task removes all its observers and its entries in both
        // maps. This is the automatic removal that startBackgroundTask promises.
        task.addObserver(new Observer() {
            @Override
            public void update(Observable o, boolean arg, Object data) {
                if (task == o) {
                    task.removeAllObservers();
                    executedBackgroundTasks.remove(taskKey);
                    backgroundTasks.remove(taskKey);
                }
            }
        });

        LogUtil.d(TAG, "startBackgroundTaskInternal");
        task.startLoading();
    }

    /**
     * Acts on the current front task by its state. A paused task resumes with setStateLoading, an
     * idle one starts with startLoading, a cancelled one is cleared, and a loading one is left
     * alone. The optional observer is attached only in the first two cases.
     */
    private void startFrontTaskInternal(Observer observer) {
        if (frontTask != null) {
            if (frontTask.getState() == StatefulTask.STATE_PAUSED) {
                LogUtil.e(TAG, "startFrontTaskInternal PAUSED ");
                // Background pausing is queued through a separate ToastUtil.execute call before
                // the front task is resumed here.
                pauseAllBackgroundTask();
                if (observer != null)
                    frontTask.addObserver(observer);
                frontTask.setStateLoading();
            } else if (frontTask.getState() == StatefulTask.STATE_IDLE) {
                LogUtil.d(TAG, "startFrontTaskInternal IDLE ");
                pauseAllBackgroundTask();
                if (observer != null)
                    frontTask.addObserver(observer);
                frontTask.startLoading();
            } else if (frontTask.getState() == StatefulTask.STATE_CANCELLED) {
                LogUtil.e(TAG, "startFrontTaskInternal CANCELED ");
                // A cancelled front task is discarded together with its observers, so the next
                // setFrontTask starts with no front task.
                ToastUtil.hideLoading();
                frontTask.removeAllObservers();
                frontTask = null;
            } else if (frontTask.getState() == StatefulTask.STATE_LOADING) {
                LogUtil.e(TAG, "startFrontTaskInternal RUNNING:: " + frontTask.createDescription());
            }
        } else {
            LogUtil.e(TAG, "startFrontTaskInternal mFrontTask == null ");
        }
    }

    private void addBackgroundTaskInternal(StatefulTask task) {
        if (task == null || task.createDescription() == null) {
            return;
        }

        // A task that is the front one leaves the front.
        if (frontTask != null && frontTask.createDescription().equals(task.createDescription())) {
            LogUtil.e(TAG, "addBackgroundTaskInternal equals frontTask");
            task.setStatePaused();
            frontTask = null;
        }
        // A key already present in either map keeps its existing task, and the new object is
        // ignored.
        if (!backgroundTasks.containsKey(task.createDescription())
                && !executedBackgroundTasks.containsKey(task.createDescription())) {
            LogUtil.d(TAG, "addBackgroundTaskInternal");
            backgroundTasks.put(task.createDescription(), task);
        }
    }

    private void cancelFrontTaskInternal() {
        // Only a front task that is not yet cancelled is cancelled, so a second call does nothing
        // but log.
        if (frontTask != null && frontTask.getState() != StatefulTask.STATE_CANCELLED) {
            LogUtil.d(TAG, "cancelFrontTaskInternal");
            frontTask.setStateCancelled();
            Observable observable = frontTask;
            if (observable != null) {
                // Marks the task changed and notifies its observers. The observer set in
                // setFrontTaskInner reacts to such a notification by clearing frontTask and
                // resuming background tasks.
                observable.setChanged();
                frontTask.notifyObservers();
            }
            ToastUtil.cancelNotification(10001);
        } else {
            LogUtil.e(TAG, "cancelFrontTaskInternal  fail");
        }
    }

    private void cancelTaskInternal(String description) {
        if (TextUtils.isEmpty(description)) {
            return;
        }

        // A front task is cancelled through the public cancelFrontTask, which queues
        // cancelFrontTaskInternal instead of cancelling here.
        if (frontTask != null && frontTask.createDescription().equals(description)) {
            LogUtil.d(TAG, "cancelTaskInternal cancelFrontTask");
            cancelFrontTask();
            return;
        }

        if (backgroundTasks.containsKey(description)) {
            StatefulTask task = backgroundTasks.get(description);
            // Observers are removed first, so cancelling does not run the task's self-removing
            // observer; both map entries are removed here directly instead.
            if (task != null && task.getState() != StatefulTask.STATE_CANCELLED) {
                LogUtil.d(TAG, "cancelTaskInternal cancelBackgroundTask");
                task.removeAllObservers();
                task.setStateCancelled();
                backgroundTasks.remove(description);
                executedBackgroundTasks.remove(description);
            }
        }
    }

    //---------------------------------------------------------------------------------

    public static TaskManager getInstance() {
        // Returns the shared instance held by SingletonHolder. The public constructor still allows
        // separate instances, each with its own maps and front task.
        return SingletonHolder.getInstance();
    }

    public TaskManager() {
    }

    private boolean isBackgroundTaskExisting(StatefulTask task) {
        if (task == null || task.createDescription() == null) {
            throw new RuntimeException("Task or key can not be null");
        }
        String key = task.createDescription();
        // Only backgroundTasks is consulted; a key present only in executedBackgroundTasks counts
        // as absent.
        return backgroundTasks.containsKey(key);
    }

    private boolean isFrontTask(StatefulTask task) {
        if (task == null || task.createDescription() == null) {
            throw new RuntimeException("Task or key can not be null");
        }
        String key = task.createDescription();
        return frontTask != null && key.equals(frontTask.createDescription());
    }

    /**
     * Check if task is executing.
     *
     * @param description the key of the task.
     * @return true if the task executing.
     */
    public boolean isTaskExisting(String description) {
        // An empty key never matches. The front task is checked before the background tasks, and
        // executedBackgroundTasks is not consulted.
        if (TextUtils.isEmpty(description)) {
            return false;
        }

        // Check if the task is frontTask
        if (frontTask != null && frontTask.createDescription().equals(description)) {
            return true;
        }

        // Check in the background tasks.
        return backgroundTasks.containsKey(description);
    }

    /**
     * Remove a specified task, no matter which state it is.
     */
    public void removeTask(StatefulTask task) {
        if (task == null || TextUtils.isEmpty(task.createDescription())) {
            return;
        }

        // Runs directly, not through ToastUtil.execute. It only touches the two maps: frontTask is
        // not cleared and the task's state is left unchanged.
        task.removeAllObservers();
        executedBackgroundTasks.remove(task.createDescription());
        backgroundTasks.remove(task.createDescription());
    }

    /**
     * Set frontTask, ensure that there is only one object when call this method twice
     *
     * @param task the Task to set as front one.
     */
    public void setFrontTask(final StatefulTask task) {
        if (task == null || TextUtils.isEmpty(task.createDescription())) {
            return;
        }

        // Ignore if the task is already the front task.
        if (isFrontTask(task)) {
            LogUtil.d(TAG, "setFrontTask, hasFrontTask, " + task.createDescription());
            return;
        }

        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                setFrontTaskInner(task);
            }
        });
    }

    /**
     * Both set front and run the task.
     *
     * @param task the Task set as front one.
     */
    public void startFrontTask(StatefulTask task) {
        if (task == null || TextUtils.isEmpty(task.createDescription())) {
            return;
        }

        // Set front task first.
        setFrontTask(task);
        // Run the front task.
        runFrontTask(null);
    }

    /**
     * Same as startFrontTask, except that the observer is attached to the front task when it is
     * started from idle or paused.
     */
    public void startFrontTaskWithCallback(StatefulTask task, Observer observer) {
        if (task == null || TextUtils.isEmpty(task.createDescription())) {
            return;
        }

        // Set front task first.
        setFrontTask(task);
        // Run the front task.
        runFrontTask(observer);
    }

    /**
     * Execute the current front task.
     */
    public void runFrontTask(final Observer observer) {
        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                startFrontTaskInternal(observer);
            }
        });
    }

    //---------------------------------------------------------------------------------

    /**
     * include add && start background Task
     *
     * @param task the Task add & start.
     */
    public void addAndStartBackgroundTask(final StatefulTask task) {
        if (task == null || TextUtils.isEmpty(task.createDescription())) {
            return;
        }

        // Execute the task.
        postAddBackgroundTask(task);
        // Add and start are queued separately. If the key was already present, the add is skipped
        // and the start applies to the task already stored under that key.
        startBackgroundTask(task.createDescription());
    }

    public void postAddBackgroundTask(final StatefulTask task) {
        if (task == null || TextUtils.isEmpty(task.createDescription())) {
            return;
        }

        // Ignore if the task is already added.
        if (isBackgroundTaskExisting(task)) {
            return;
        }

        // Call internal add operation.
        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                addBackgroundTaskInternal(task);
            }
        });
    }

    /**
     * Start background task, auto remove the task when it is finished.
     */
    private void startBackgroundTask(final String taskKey) {
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }

        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                startBackgroundTaskInternal(taskKey);
            }
        });
    }

    /**
     * Cancel all background tasks of the given group.
     */
    public void cancelAllBackgroundTask(final String description) {
        if (TextUtils.isEmpty(description)) {
            return;
        }

        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (backgroundTasks.size() > 0) {
                    ArrayList<StatefulTask> removeTasks = null;
                    // Collect the tasks of the group.
                    for (StatefulTask task : backgroundTasks.values()) {
                        // Matches on getDescription, not on the createDescription key, so one
                        // description can select several keyed tasks.
                        if (TextUtils.equals(task.getDescription(), description)) {
                            if (removeTasks == null) {
                                removeTasks = new ArrayList<StatefulTask>();
                            }

                            removeTasks.add(task);
                        }
                    }

                    // Remove the tasks.
                    if (removeTasks != null) {
                        // Each matching task loses its observers before being cancelled, then
                        // leaves both maps. Removal runs after the loop so the iteration over
                        // values stays intact.
                        for (StatefulTask task : removeTasks) {
                            LogUtil.d(TAG, "cancelAllBackgroundTask CANCELED::" + task.createDescription());
                            task.removeAllObservers();
                            task.setStateCancelled();
                            executedBackgroundTasks.remove(task.createDescription());
                            backgroundTasks.remove(task.createDescription());
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancel current executing front task.
     */
    public void cancelFrontTask() {
        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                cancelFrontTaskInternal();
            }
        });
    }

    /**
     * Cancel a specified task, no matter which state it is.
     *
     * @param description the key of the task to cancel.
     */
    public void cancelTask(final String description) {
        if (TextUtils.isEmpty(description)) {
            return;
        }

        ToastUtil.execute(new Runnable() {
            @Override
            public void run() {
                cancelTaskInternal(description);
            }
        });
    }

    /**
     * Find all tasks that belong to the description.
     */
    public List<StatefulTask> findTasksByGroup(String description) {
        // Returns null, not an empty list, when no background task matches. The front task is
        // never included, and the map is read directly without ToastUtil.execute.
        ArrayList<StatefulTask> tasks = null;
        if (backgroundTasks.size() > 0) {
            for (StatefulTask task : backgroundTasks.values()) {
                if (TextUtils.equals(task.getDescription(), description)) {
                    if (tasks == null) {
                        tasks = new ArrayList<StatefulTask>();
                    }

                    tasks.add(task);
                }
            }
        }

        return tasks;
    }

    public StatefulTask getTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The front task takes precedence over a background task stored under the same key.
        if (frontTask != null && frontTask.createDescription().equals(key)) {
            return frontTask;
        }
        return backgroundTasks.get(key);
    }

    /**
     * @param key
     * @return -1 if there is no such task, else the state of the task
     */
    public int getTaskStatus(String key) {
        StatefulTask task = getTask(key);
        if (task != null) {
            return task.getState();
        }

        // Also the result for an empty key, since getTask returns null for it.
        return -1;
    }

    public static class SingletonHolder {
        public static TaskManager getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Created when SingletonHolder is first initialised, which happens on the first
         * getInstance call.
         */
        public static final TaskManager INSTANCE = new TaskManager();
    }
}
