/*
 * Callback pair receiving a tag and message for success or failure.
 */
package app.http;

public interface ResultListener {
    public void onSuccess(String TAG, String msg);

    public void onFailure(String TAG, String msg);
}
