/*
 * Builds the app's storage paths as strings. getStorageDir picks and caches a base directory,
 * getAppRootDir appends APP_DIR_NAME, and each folder getter appends one name plus a separator to
 * that root. Every folder string therefore ends with a separator, and a file name can be appended
 * directly. The getters create nothing on disk: createDirs makes only the root, books, tmp, font,
 * download, splashAd and shareData folders, so callers of the other folders must create them.
 * getDcimAppDir is the one path outside the root.
 */
package app.api;

import android.os.Environment;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.StringUtil;
import com.dralaro.utils.Util;

import java.io.File;

public class AppPaths {

    public static final String LOG_TAG = "PATH";

    public static final String APP_DIR_NAME = "BrinoTroReader";

    /**
     * 有声档目录
     * 名称：audio
     */
    public static String getAudioDir() {
        return getAppRootDir() + "audio" + File.separator;
    }

    /**
     * 有声档数据目录
     * 名称：audio
     */
    public static String getAudioDirById(int bookId) {
        return getAudioDir() + bookId + File.separator;
    }

    /**
     * 书籍目录
     */
    public static String getBooksDir() {
        return getAppRootDir() + "books" + File.separator;
    }

    /**
     * 书籍数据目录
     */
    public static String getBookDirById(int bookId) {
        return getBooksDir() + bookId + File.separator;
    }

    /**
     * 临时文件目录
     * 名称：tmp
     */
    public static String getTmpDir() {
        return getAppRootDir() + "tmp" + File.separator;
    }

    /**
     * 卡牌文件目录
     * 名称：.card
     */
    public static String getCardDir() {
        return getAppRootDir() + ".card" + File.separator;
    }

    /**
     * 压缩文件目录
     * 名称：compress
     */
    public static String getCompressDir() {
        return getAppRootDir() + "compress" + File.separator;
    }

    /**
     * 书籍封面文件
     */
    public static String getBookCoverPath(int bookId) {
        // Names the cover file after the hash of the id's decimal text, e.g. 12 gives
        // "12".hashCode() = 1569, so the file is books/12/1569.cover.
        return getBookDirById(bookId) + String.valueOf(bookId).hashCode() + ".cover";
    }

    /**
     * 下载目录
     * 名称：download
     */
    public static String getDownloadDir() {
        return getAppRootDir() + "download" + File.separator;
    }

    public static String getDownloadPath(String fileName) {
        return getDownloadDir() + fileName;
    }

    /**
     * 导出文件的临时目录
     * 名称：exportedTmp
     */
    public static String getExportedTmpDir() {
        return getAppRootDir() + "exportedTmp" + File.separator;
    }

    /**
     * 字体目录
     * 名称：font
     */
    public static String getFontDir() {
        return getAppRootDir() + "font" + File.separator;
    }

    /**
     * APP的 dcim 目录
     */
    public static String getDcimAppDir() {
        // A relative path such as DCIM/BrinoTroReader, not under the storage root and without the
        // trailing separator the other folders have.
        return Environment.DIRECTORY_DCIM + File.separator + APP_DIR_NAME;
    }

    /**
     * 数据共享目录
     * 名称：shareData
     */
    public static String getShareDataDir() {
        return getAppRootDir() + "shareData" + File.separator;
    }

    /**
     * 皮肤目录
     */
    public static String getSkinDir() {
        return getAppRootDir() + ".skin" + File.separator;
    }

    /**
     * 闪屏广告存储目录
     * 名称：splashAd
     */
    public static String getSplashAdDir() {
        return getAppRootDir() + "splashAd" + File.separator;
    }

    /**
     * subDir is inserted as given, and a separator is added after it.
     */
    public static String getSplashAdPath(String subDir) {
        return getSplashAdDir() + subDir + File.separator;
    }

    /**
     * Cached base path without a trailing separator. It is null until the first read, and setting
     * it back to null makes the next call resolve it again.
     */
    public static String storageDir;

    public static String getStorageDir() {
        if (storageDir == null) {
            try {
                // getExternalFilesDir returns null when external storage is unavailable. The
                // resulting NullPointerException lands in the catch, and the internal files
                // directory is used instead.
                storageDir = Util.getApp().getExternalFilesDir("").getAbsolutePath();
            } catch (Exception e) {
                storageDir = Util.getApp().getFilesDir().getAbsolutePath();
            }
            LogUtil.i(LOG_TAG, "sStorageDir=" + storageDir);
        }

        return storageDir + File.separator;
    }



    public static String getTmpFilePath(String url) {
        if (StringUtil.isEmptyOrNull(url))
            return "";
        // A null or empty url gives "" rather than a path. Otherwise the file is named by
        // url.hashCode(), which may be negative and so start with a minus sign, and two different
        // urls can share a hash.
        return getTmpDir() + url.hashCode();
    }

    /**
     * 视频目录
     * 名称：video
     */
    public static String getVideoDir() {
        return getAppRootDir() + "video" + File.separator;
    }

    public static String getAppRootDir() {
        return getStorageDir() + APP_DIR_NAME + File.separator;
    }

    public static void createDirs() {
        FileUtil.createOrExistsDir(getAppRootDir());
        FileUtil.createOrExistsDir(getBooksDir());
        FileUtil.createOrExistsDir(getTmpDir());
        FileUtil.createOrExistsDir(getFontDir());
        FileUtil.createOrExistsDir(getDownloadDir());
        FileUtil.createOrExistsDir(getSplashAdDir());
        FileUtil.createOrExistsDir(getShareDataDir());
    }


}
