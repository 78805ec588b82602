/*
 * Callback that Observable.dispatchObservers calls with the reload flag and data.
 */
package app.download2;

public interface Observer {
    void update(Observable observable, boolean reload, Object data);
}
