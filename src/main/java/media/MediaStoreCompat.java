/*
 * Starts the system camera to take a photo into a file the picker chooses. dispatchCaptureIntent
 * checks that a camera app exists and builds the target file. It turns that file into a
 * FileProvider content uri, stores both the path and the uri, and starts the camera for a result.
 * The caller reads getCurrentPhotoUri or getCurrentPhotoPath when the result arrives.
 * setCaptureStrategy must be called first, because the authority, the public flag and the
 * directory all come from it.
 */
package media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dralaro.reader.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo for the picker: creates the target file, hands its content uri to the camera app
 * and remembers the uri and path for the result.
 */
public class MediaStoreCompat {

    /**
     * Held weakly so this object does not keep the activity alive. dispatchCaptureIntent uses the
     * activity passed to it instead.
     */
    public final WeakReference<Activity> context;
    public CaptureStrategy captureStrategy;
    public Uri currentPhotoUri;
    public String currentPhotoPath;

    public MediaStoreCompat(Activity activity) {
        context = new WeakReference<>(activity);
    }

    public void setCaptureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
    }

    public void dispatchCaptureIntent(Activity activity, int requestCode) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app handles the capture intent, so nothing is stored and no activity starts.
        if (captureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        File photoFile;
        try {
            photoFile = createImageFile(activity);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // createImageFile returns null when there is no storage directory or it cannot be made.
        if (photoFile == null) {
            return;
        }
        // Path and uri are stored before the camera starts. With EXTRA_OUTPUT set, the camera
        // writes to this uri and returns no image data, so these fields are how the result is
        // found.
        currentPhotoPath = photoFile.getAbsolutePath();
        currentPhotoUri = FileProvider.getUriForFile(activity, captureStrategy.authority, photoFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
        // Lets the camera app write into a content uri that belongs to this app.
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(captureIntent, requestCode);
    }

    private File createImageFile(Activity activity) throws IOException {
        // Names take the form JPEG_<yyyyMMdd_HHmmss>.jpg, so two captures within the same second
        // get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = String.format("JPEG_%s.jpg", timeStamp);
        File storageDir;
        if (captureStrategy.isPublic) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (storageDir == null) {
            return null;
        }
        // The strategy's directory is a subfolder of the chosen pictures directory.
        if (captureStrategy.directory != null) {
            storageDir = new File(storageDir, captureStrategy.directory);
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null;
        }
        // Only the path is built here. The file is written later, by the camera app.
        return new File(storageDir, imageFileName);
    }

    public Uri getCurrentPhotoUri() {
        return currentPhotoUri;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
