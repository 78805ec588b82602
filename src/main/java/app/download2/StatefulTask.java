/*
 * Adds an int state and a description to Observable. refresh and refreshWith send reload false,
 * while reload and reloadWith send reload true. All four call setChanged first, so the dispatch is
 * not skipped. The state setters never notify anyone, so callers must call refresh themselves. The
 * description comes from the subclass's createDescription.
 */
package app.download2;

public abstract class StatefulTask extends Observable {
    /**
     * These are plain ints, and setState stores any value without checking it.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CANCELLED = 3;
    public int state = STATE_IDLE;

    /**
     * 设置状态为取消。
     */
    public void setStateCancelled() {
        state = STATE_CANCELLED;
    }

    /**
     * 开始加载。
     */
    public void startLoading() {
        state = STATE_LOADING;
    }

    public abstract String createDescription();

    /**
     * 获取描述信息。
     */
    public String getDescription() {
        return createDescription();
    }

    /**
     * 获取状态
     */
    public int getState() {
        return state;
    }

    /**
     * 通知观察者更新。
     */
    public void refresh() {
        refreshWith(null);
    }

    /**
     * 通知观察者更新。
     */
    public void refreshWith(Object arg) {
        setChanged();
        notifyObserversWith(false, arg);
    }

    /**
     * 通知观察者重新加载数据。
     */
    public void reload() {
        reloadWith(null);
    }

    /**
     * 通知观察者重新加载数据。
     */
    public void reloadWith(Object arg) {
        setChanged();
        notifyObserversWith(true, arg);
    }

    /**
     * 设置状态为暂停。
     */
    public void setStatePaused() {
        state = STATE_PAUSED;
    }

    public void setStateLoading() {
        state = STATE_LOADING;
    }

    public void setState(int state) {
        this.state = state;
    }

}
