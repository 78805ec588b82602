package app.file;

import java.io.File;

/**
 * Progress of processing (compressing) a set of image files: onStart once, then onSuccess for
 * each finished file with its index, or onError when processing fails.
 */
public interface FileProcessListener {

    void onStart();

    void onSuccess(File file, int index);

    void onError(Throwable e);
}
