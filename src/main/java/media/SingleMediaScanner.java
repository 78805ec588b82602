/*
 * Scans one file into the media store. The constructor connects at once. Once connected,
 * onMediaScannerConnected scans path, and onScanCompleted disconnects and then calls the listener,
 * which may be null.
 */
package media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to index one new file and tells the listener when it is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface ScanListener {
        void onScanFinish();
    }

    public final MediaScannerConnection connection;
    public final String path;
    public final ScanListener listener;

    public SingleMediaScanner(Context context, String path, ScanListener listener) {
        this.path = path;
        this.listener = listener;
        this.connection = new MediaScannerConnection(context, this);
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null mime type lets the scanner infer the type from the file extension.
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting comes before the callback, so the connection is released even if the
        // listener throws.
        connection.disconnect();
        if (listener != null) {
            listener.onScanFinish();
        }
    }
}
