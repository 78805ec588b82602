// Stand-in for the result holder that the app's native library (libdralaro, JNIUtil) fills in;
// the native library cannot be had, see JNIUtil in this folder for the Java replacement.
package com.dralaro.jni;

/**
 * Filled by {@link JNIUtil#getChapterContent}: asset_type 1 = trial content, 0 = full content;
 * status 0 = decrypted, 2 = file missing, 3 = not a chapter file, 8 = file corrupt,
 * 5 = token does not open for this user/device, 6 = token expired, 7 = token for another chapter,
 * 9 = no token.
 */
public class DrmResult {
    public int asset_type;
    public int status;
}
