/*
 * Listener for playback events: position, buffered amount against duration, playing or preparing
 * state, errors and completion.
 */
package app.media;

public interface MediaCallback {
	void onProgress(int positionMs);

	void onBufferProgress(int bufferedMs, int durationMs);

	void onStateChanged(boolean playing, boolean preparing);

	void onError(Exception exception);

	void onCompletion();
}
