package media;

/**
 * File sizes for the picker's size limits.
 */
public class FileSizeUtil {

    /** Bytes to megabytes. */
    public static float toMb(long sizeInBytes) {
        return sizeInBytes / 1024f / 1024f;
    }
}
