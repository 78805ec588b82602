/*
 * Keeps the local shelf table and a per-user cloud copy in step. An upload turns every shelf row
 * into a JSON array sorted newest-read first, passes it through encodePayload, compresses it and
 * writes it to a temporary zip that is then posted. A download fetches a payload URL, then its
 * bytes, and undoes the same steps before merging the result into the database. A per-user digest
 * with reading times stripped lets silent uploads skip when nothing changed, and a per-user
 * need-upload flag decides whether autoSync uploads or downloads. Automatic uploads are debounced
 * through one main-looper Handler and one pending Runnable, while syncCancelled, shared by every
 * callback, lets the progress dialog's cancel action silence later results.
 */
package app.bookshelf.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.api.AppPaths;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.database.DbHelper;
import app.config3.DisplayMode;
import app.executor.AsyncExecutor;
import app.net.SignedNetHelper;
import popup.PopupUi;
import app.prefs.ConfigKeys;
import net.ellazo.ResultCallbackAdapter;
import app.ui.FileHelper;
import com.dralaro.utils.StringUtil;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfCloudSync {

    /**
     * Set to true by the progress dialog's cancel action and reset to false just before each
     * network request. Download callbacks that see it set return without merging. Upload callbacks
     * only skip their toasts and still save the digest.
     */
    public static boolean syncCancelled;

    /**
     * 自动同步延迟
     */
    public static final int AUTO_SYNC_DELAY_MS = 3 * 60 * 1000;
    /**
     * Created lazily in scheduleAutoSync on the main looper. The delayed task therefore runs on
     * the main thread and hands the actual upload to AsyncExecutor.
     */
    public static Handler handler;
    /**
     * The one pending delayed upload. A non-null value means an upload is already queued, which is
     * how scheduleAutoSync merges a burst of shelf changes into a single run. It is cleared inside
     * its own run and by cancelAutoSync.
     */
    public static Runnable autoSyncTask;

    public static void logInfo(String log) {
        LogUtil.i("", log);
    }

    /**
     * 将云端书架列表与本地书架合并后写入数据库
     */
    public static void mergeCloudShelves(List<BookShelf> newer) {
        // A null or empty cloud list returns before the database is touched, so a blank download
        // never rewrites local rows.
        if (newer == null || newer.size() == 0) {
            return;
        }

        List<BookShelf> older = BookShelfManager.loadAllShelves();
        List<BookShelf> resultList;
        if (older == null || older.size() <= 0) {
            resultList = new ArrayList<>(newer);
        } else {
            // The capacity older+newer is an upper bound: the result holds each local row once
            // plus each cloud row whose bookId has no local match.
            resultList = new ArrayList<>(older.size() + newer.size());
            // Each cloud entry is matched by bookId against the local rows not yet matched. On a
            // match the local object is kept, so its id, progress and other local fields survive,
            // and only its latestReadingTime is raised if the cloud value is later. Example: local
            // {bookId 5, time 100} with cloud {bookId 5, time 200} keeps the local row with time
            // 200. A cloud {bookId 7} with no local row is added as parsed.
            for (BookShelf newerShelf : newer) {
                boolean isUnique = true;
                for (int i = older.size() - 1; i >= 0; i--) {
                    BookShelf olderShelf = older.get(i);
                    if (olderShelf.bookId == newerShelf.bookId) {
                        if (olderShelf.latestReadingTime < newerShelf.latestReadingTime) {
                            olderShelf.latestReadingTime = newerShelf.latestReadingTime;
                        }
                        resultList.add(olderShelf);
                        // Removing the matched row stops it from matching again. A repeated bookId
                        // later in the cloud list therefore finds no local partner and is added as
                        // a separate entry.
                        older.remove(i);
                        // 已合并，退出内层循环
                        isUnique = false;
                        break;
                    }
                }
                // newerShelf 在 older 中不存在同样的 bookId
                if (isUnique) {
                    resultList.add(newerShelf);
                }
            }
            // Local rows with no cloud counterpart are appended, so merging never drops a local
            // book.
            if (older.size() > 0) {
                // 添加 older 中剩余的元素
                resultList.addAll(older);
            }
        }
        // All rows are written in one transaction. Matched rows are the loaded local objects, so
        // they carry their stored keys into the replace.
        DbHelper.getSession().getBookShelfDao().insertOrReplaceInTx(resultList);
        // Flags the shelf display as changed and posts event 1010, both only after the write has
        // run.
        DisplayMode.getInstance().enabled = true;

        ToastUtil.postEvent(1010);
    }

    public static BookShelf parseShelf(JSONObject shelfObj) {
        if (shelfObj == null) {
            return null;
        }

        // Only types 1, 2 and 3 become shelves. Any other value, or a missing one (optInt gives
        // 0), returns null, and fetchCloudShelf drops that entry. The type is kept in
        // int_extra_params3, the same field toJsonObject writes back as "type".
        int type = shelfObj.optInt("type");
        if (type == 1 || type == 2 || type == 3) {
            BookShelf shelf = new BookShelf();
            shelf.bookId = shelfObj.optInt("");
            shelf.name = shelfObj.optString("name");
            shelf.coverUrl = shelfObj.optString("cover");
            shelf.latestReadingTime = shelfObj.optLong("time");
            shelf.int_extra_params3 = type;
            return shelf;
        }
        return null;
    }

    /**
     * Writes the same keys parseShelf reads, so a shelf round-trips through upload and download. A
     * null name or cover is left out by JSONObject.put and reads back as an empty string through
     * optString.
     */
    public static JSONObject toJsonObject(@NonNull BookShelf shelf) {
        JSONObject object = new JSONObject();
        try {
            object.put("", shelf.bookId);
            object.put("name", shelf.name);
            object.put("cover", shelf.coverUrl);
            object.put("time", shelf.latestReadingTime);
            object.put("type", shelf.int_extra_params3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Both the digest and the need-upload flag are keyed by the current user name, so each account
     * on the device has its own sync state. The default is an empty string when nothing is stored
     * yet.
     */
    public static String getLastMd5() {
        return ConfigKeys.USER_STORE.getString("USER_BOOKSHELF_CLOUD_LAST_MD5_" + VipUtil.getUserName(), "");
    }

    /**
     * A null digest leaves the stored one untouched but still clears the need-upload flag.
     * uploadBookShelf does this for an empty shelf, so the next autoSync downloads instead of
     * retrying an upload.
     */
    public static void saveLastMd5(String md5) {
        if (md5 != null) {
            ConfigKeys.USER_STORE.putString("USER_BOOKSHELF_CLOUD_LAST_MD5_" + VipUtil.getUserName(), md5);
        }
        ConfigKeys.USER_STORE.putBoolean("USER_BOOKSHELF_CLOUD_NEED_UPLOAD_" + VipUtil.getUserName(), false);
    }

    /**
     * Returns true when a sync must not start: the user is a guest, or the network is invalid.
     * Non-silent callers also get the login screen or a network-error toast; silent callers only
     * get the result.
     */
    public static boolean isSyncBlocked(boolean silent) {
        // 用户未登录
        if (VipUtil.isGuest()) {
            if (!silent) {
                AppRouter.openLogin();
            }
            return true;
        }
        // 网络无效
        if (NetUtil.isInvalid()) {
            if (!silent) {
                ToastUtil.showToast(R.string.common_net_error);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after each local insert or delete. The need-upload flag is set first, even if the
     * network check then fails, so a later autoSync still uploads. At most one upload is queued,
     * AUTO_SYNC_DELAY_MS (3 × 60 × 1000 = 180000 ms) after the first change. Later changes in that
     * window ride on the same run, because uploadBookShelf reads the shelf when it runs.
     */
    public static void scheduleAutoSync() {
        // 非游客时标记需要上传
        if (!VipUtil.isGuest()) {
            ConfigKeys.USER_STORE.putBoolean("USER_BOOKSHELF_CLOUD_NEED_UPLOAD_" + VipUtil.getUserName(), true);
        }
        // 检测是否可以同步，不可以则返回
        if (isSyncBlocked(true)) {
            logInfo("自动同步，检查无效，返回");
            return;
        }
        // 已经有待执行的任务，则返回
        if (autoSyncTask != null) {
            logInfo("自动同步，已经有待执行任务了，返回");
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The run clears autoSyncTask right after handing off the upload, so a change made while
        // the upload is in progress can queue a new one.
        autoSyncTask = new Runnable() {
            @Override
            public void run() {
                logInfo("自动同步，开始执行");
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadBookShelf(true);
                    }
                });
                autoSyncTask = null;
            }
        };
        logInfo("自动同步，添加任务");
        handler.postDelayed(autoSyncTask, AUTO_SYNC_DELAY_MS);
    }

    /**
     * Drops any pending delayed upload, then calls autoSync. If the need-upload flag is still set,
     * autoSync queues a fresh upload with a full new delay; otherwise it downloads silently at
     * once.
     */
    public static void cancelAutoSync() {
        if (handler != null && autoSyncTask != null) {
            logInfo("自动同步，移除任务");
            handler.removeCallbacks(autoSyncTask);
            autoSyncTask = null;
        }
        autoSync();
    }

    /**
     * With the need-upload flag set it schedules an upload instead of downloading, so unsent local
     * changes go up before a cloud merge can run. Otherwise it downloads silently.
     */
    public static void autoSync() {
        // 需要上传，则调度自动上传
        if (ConfigKeys.USER_STORE.getBoolean("USER_BOOKSHELF_CLOUD_NEED_UPLOAD_" + VipUtil.getUserName(), false)) {
            scheduleAutoSync();
            return;
        }
        // 不需要上传，则直接下载
        fetchCloudShelf(true);
    }

    public static void requestSync() {
        autoSync();
    }

    /**
     * Position 0 uploads and position 1 downloads, matching the order of the addItem calls. Both
     * run non-silently, so they may open login, show progress and show toasts.
     */
    public static void showSyncMenu(View v, int offset) {
        if (v == null) {
            return;
        }
        new PopupUi.PopupMenuBuilder(v.getContext())
                .addItem(ResourceUtil.getString(R.string.bookshelf_cloud_upload_title), R.drawable.ic_upload_cloud)
                .addItem(ResourceUtil.getString(R.string.bookshelf_cloud_download_title), R.drawable.ic_refresh)
                .showAt(v, AppConstants.DEFAULT_POPUP_OFFSET, offset).setListener(new PopupUi.MenuItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position == 0) {
                    uploadBookShelf(false);
                } else if (position == 1) {
                    fetchCloudShelf(false);
                }
            }
        }).show();
    }

    /**
     * Silent calls (the auto-sync path) show nothing and may skip the request when the content is
     * unchanged. Non-silent calls toast every outcome and always send.
     */
    public static void uploadBookShelf(boolean silent) {
        if (isSyncBlocked(silent)) {
            return;
        }

        /* 封装所有的书籍数据 */
        List<BookShelf> list = BookShelfManager.loadAllShelves();
        JSONArray array = null;
        if (list != null && list.size() > 0) {
            // Sorted by latestReadingTime, newest first. Sorting happens before the digest, so a
            // change in reading order alone changes the digest even though times are stripped from
            // it.
            Collections.sort(list, new Comparator<BookShelf>() {
                @Override
                public int compare(BookShelf o1, BookShelf o2) {
                    return Long.compare(o2.latestReadingTime, o1.latestReadingTime);
                }
            });

            array = new JSONArray();
            for (BookShelf shelf : list) {
                array.put(toJsonObject(shelf));
            }
        }

        String json = (array == null ? null : array.toString());
        // An empty shelf leaves array null, so nothing is uploaded and the cloud copy stays as it
        // was.
        if (TextUtils.isEmpty(json)) {
            if (!silent) {
                ToastUtil.showToast(R.string.bookshelf_cloud_blank);
            }
            // 若是空数据，则不进行下一步操作
            saveLastMd5(null);
            return;
        }

        if (!silent) {
            ToastUtil.showProgress(ResourceUtil.getString(R.string.common_syncing), new Runnable() {
                @Override
                public void run() {
                    BookShelfCloudSync.syncCancelled = true;
                }
            });
        }

        // The digest is taken from the plain JSON before encoding. Only silent runs compare it
        // with the stored one. On a match saveLastMd5 is still called so the need-upload flag is
        // cleared and the next autoSync downloads.
        final String md5 = digestShelfJson(json);
        // 自动同步，则检测数据有没有变化
        if (silent && TextUtils.equals(md5, getLastMd5())) {
            logInfo("自动同步，数据未变化，返回");
            saveLastMd5(md5);
            return;
        }

        // This reset comes after the progress dialog is shown, so it starts the current request
        // uncancelled.
        BookShelfCloudSync.syncCancelled = false;

        // There is one temporary path per user name. Writing and deleting it both hold the
        // BookShelfManager class lock.
        final String path = AppPaths.getTmpDir() + "book_shelf_" + VipUtil.getUserName() + ".zip";
        boolean ret = false;
        String errMsg = null;
        try {
            // The pipeline is encode, UTF-8 bytes, compress, write. fetchCloudShelf reverses it:
            // decompress, UTF-8 string, encodePayload again.
            byte[] data = encodePayload(json).getBytes(StandardCharsets.UTF_8);
            data = FileHelper.compress(data);
            synchronized (BookShelfManager.class) {
                ret = FileUtil.write(data, path);
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        // When the write fails nothing is sent and the need-upload flag stays set, so a later
        // autoSync tries again.
        if (!ret) {
            if (!silent) {
                ToastUtil.hideLoading();
                ToastUtil.showToast(ResourceUtil.getString(R.string.bookshelf_cloud_upload_fail, ResourceUtil.getString(R.string.handle_error) + (TextUtils.isEmpty(errMsg) ? "" : ("-" + errMsg))));
            }
        } else {
            // A successful upload stores the digest and clears the flag, even if the user
            // cancelled. An error leaves the flag set for a retry. The temporary zip is deleted on
            // both paths.
            SignedNetHelper.getInstance().uploadFile(ApiEndpoints.shelfUploadUrl, path, new ResultCallbackAdapter<Object>() {
                @Override
                public void onResult(Object json, boolean fromCache) {
                    logInfo(silent + "");
                    if (!silent && !BookShelfCloudSync.syncCancelled) {
                        ToastUtil.hideLoading();
                        ToastUtil.showToast(R.string.bookshelf_cloud_upload_success);
                    }

                    saveLastMd5(md5);
                    // 删除临时zip压缩包
                    synchronized (BookShelfManager.class) {
                        FileUtil.deleteFile(path);
                    }
                }

                @Override
                public void onError(NetException e) {
                    logInfo(silent + "");
                    if (!silent && !BookShelfCloudSync.syncCancelled) {
                        ToastUtil.hideLoading();
                        ToastUtil.showToast(ResourceUtil.getString(R.string.bookshelf_cloud_upload_fail, ResourceUtil.getString(R.string.data_error) + e.code + (TextUtils.isEmpty(e.msg) ? "" : ("-" + e.msg))));
                    }
                    // 删除临时zip压缩包
                    synchronized (BookShelfManager.class) {
                        FileUtil.deleteFile(path);
                    }
                }
            });
        }
    }

    /**
     * Uses two requests. The first returns JSON whose "data" field is the payload URL; the second
     * fetches the payload bytes from that URL.
     */
    public static void fetchCloudShelf(boolean silent) {
        if (isSyncBlocked(silent)) {
            return;
        }

        if (!silent) {
            ToastUtil.showProgress(ResourceUtil.getString(R.string.common_syncing), new Runnable() {
                @Override
                public void run() {
                    BookShelfCloudSync.syncCancelled = true;
                }
            });
        }
        logInfo("");
        BookShelfCloudSync.syncCancelled = false;
        SignedNetHelper.getInstance().get(ApiEndpoints.shelfDownloadUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                if (!BookShelfCloudSync.syncCancelled && !silent) {
                    ToastUtil.hideLoading();
                    // Error code 0 is reported as "no cloud data" rather than as a failure.
                    if (e.code == 0) {
                        ToastUtil.showToast(R.string.bookshelf_cloud_download_blank);
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.sync_fail) + ", " + e.code + " " + e.msg);
                    }
                }
            }

            @Override
            public void onResult(JSONObject result, boolean fromCache) {
                // A cancelled sync drops the result here, before the second request is made.
                if (BookShelfCloudSync.syncCancelled) {
                    return;
                }

                // An empty "data" field means there is no cloud shelf, and nothing is merged.
                String urlPath = result.optString("data");
                if (TextUtils.isEmpty(urlPath)) {
                    if (!silent) {
                        ToastUtil.hideLoading();
                        ToastUtil.showToast(R.string.bookshelf_cloud_download_blank);
                    }
                    return;
                }

                SignedNetHelper.getInstance().getByteArray(urlPath, new ResultCallbackAdapter<byte[]>() {
                    @Override
                    public void onError(NetException e) {
                        if (!BookShelfCloudSync.syncCancelled && !silent) {
                            ToastUtil.hideLoading();
                            ToastUtil.showToast(ResourceUtil.getString(R.string.sync_fail) + ", " + e.code + " " + e.msg);
                        }
                    }

                    @Override
                    public void onResult(byte[] response, boolean fromCache) {
                        if (BookShelfCloudSync.syncCancelled) {
                            return;
                        }

                        logInfo(silent + "");
                        // Loading is hidden even on silent runs, before decoding starts.
                        ToastUtil.hideLoading();
                        try {
                            byte[] data = response;
                            data = FileHelper.decompress(data);
                            String json = new String(data, StandardCharsets.UTF_8);
                            // This is the same call the upload applies before compressing, used
                            // here on the decompressed text to get back the JSON array.
                            json = encodePayload(json);

                            JSONArray shelfArray = new JSONArray(json);
                            int length = shelfArray.length();
                            List<BookShelf> list = null;
                            // An empty array leaves list null. mergeCloudShelves then returns
                            // without writing, but the success toast below is still shown.
                            if (length > 0) {
                                list = new ArrayList<>(length);
                                for (int i = 0; i < length; i++) {
                                    BookShelf shelf = parseShelf(shelfArray.optJSONObject(i));
                                    if (shelf != null) {
                                        list.add(shelf);
                                    }
                                }
                            }
                            // 更新本地数据库
                            mergeCloudShelves(list);
                            if (!silent) {
                                ToastUtil.showToast(R.string.sync_success);
                            }
                        } catch (Exception e) {
                            // Decompression, decoding and parsing failures land here before the
                            // merge, so the database is unchanged. The message is shown only on
                            // non-silent runs.
                            if (!silent) {
                                ToastUtil.showToast(ResourceUtil.getString(R.string.sync_fail) + ", " + e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 去除时间字段后计算摘要，用于判断书架内容是否变化；解析失败时返回原内容
     *
     * @param json
     * @return
     */
    public static String digestShelfJson(String json) {
        // Removes "time" from each entry so reading-time changes alone do not count as new
        // content. Example: [{name A, time 100}] and [{name A, time 200}] give the same digest.
        // The removal works on a freshly parsed array, not on the caller's string. If parsing
        // fails, the raw JSON is returned as the digest and is still compared by equality.
        String md5;
        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                object.remove("time");
            }
            md5 = StringUtil.md5(array.toString());
        } catch (Exception e) {
            md5 = json;
        }
        return md5;
    }

    /**
     * 加解密数据
     *
     * @param origin
     * @return
     */
    public static String encodePayload(String origin) {
        return StringUtil.encrypt(origin, 30530);
    }
}
