/*
 * Reads and decrypts one chapter's content file through the native DRM call and turns each failure
 * status into a request on the engine callback. A successful read returns the asset type with the
 * bytes. Trial content is withheld when trial is not allowed, and every failure returns null.
 */
package app.reader.layout;

import android.util.Pair;

import com.dralaro.jni.DrmResult;
import com.dralaro.jni.JNIUtil;
import com.dralaro.utils.FileUtil;

import config2.PageLayout;

import engine.EngineCallback;

/**
 * 阅读引擎章节内容加载
 */
public class ChapterContentLoader {
    /**
     * 使用指定key加载章节内容
     *
     * @param bookId    书籍ID
     * @param chapterId 章节ID
     * @param isPreload 是否为预加载
     * @param key       章节解密密钥
     * @param allowTry  是否允许试读
     * @return Pair<Integer, byte[]> : assertType(资源类型) + byte[](完整数据)
     */
    public static Pair<Integer, byte[]> loadChapterContent(int bookId, int chapterId,
                                                           boolean isPreload,
                                                           String key, boolean allowTry,
                                                           EngineCallback engineCallback) {
        String targetPath = getChapterFilePath(bookId, chapterId);

        DrmResult drmResult = new DrmResult();
        // drmResult is filled by the native call with the asset type and the status read below.
        byte[] contentBuffer = JNIUtil.getChapterContent(targetPath, key, drmResult);
        if (contentBuffer != null) {
            // Withheld trial content triggers a chapter request whose last flag is true.
            if (!allowTry && drmResult.asset_type == 1) { // 不允许试读时，试读类型内容不返回
                if (engineCallback != null) {
                    engineCallback.onChapterRequested(chapterId, isPreload, true);
                }
                return null;
            }

            return Pair.create(drmResult.asset_type, contentBuffer);
        }

        // contentBuffer 为null
        if (engineCallback == null) {
            return null;
        }

        int status = drmResult.status;
        // Statuses 2, 3 and 8 delete the file and request the chapter again. The other listed
        // statuses request server time or DRM data with different flags, and any unlisted status
        // does nothing.
        if (status == 2 || status == 3 || status == 8) {
            FileUtil.deleteFile(targetPath); // 本地文件状态异常，直接删除

            engineCallback.onChapterRequested(chapterId, isPreload, false);
        } else if (status == 4) {
            // The second argument is true only for a request that is not a preload.
            engineCallback.onServerTimeRequested(0, !isPreload);
        } else if (status == 5 || status == 6) {
            engineCallback.onDrmRequested(chapterId, isPreload, false, false);
        } else if (status == 7) {
            engineCallback.onDrmRequested(chapterId, isPreload, false, true);
        } else if (status == 9) {
            engineCallback.onDrmRequested(chapterId, isPreload, true, false);
        }
        return null;
    }

    /**
     * 获取基于章节的存储路径
     */
    public static String getChapterFilePath(int bookId, int chapterId) {
        return PageLayout.getChapterPath(bookId) + chapterId + ".impscp";
    }

    /**
     * 判断某章节是否已经存在
     */
    public static boolean hasChapterFile(int bookId, int chapterId) {
        // A zero-length file counts as absent.
        return FileUtil.getFileSize(getChapterFilePath(bookId, chapterId)) > 0;
    }
}
