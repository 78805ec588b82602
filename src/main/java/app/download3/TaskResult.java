package app.download3;

/**
 * Outcome a download task reports to its observers: code (0 success; otherwise the failure
 * kind, e.g. 1 no network, 3 data error, 4 no DRM token), a message, and the data it produced.
 */
public class TaskResult {
    public final int code;
    public final String message;
    public final Object data;

    public TaskResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static TaskResult of(int code) {
        return new TaskResult(code, null, null);
    }

    public static TaskResult of(int code, String message) {
        return new TaskResult(code, message, null);
    }
}
