/*
 * Keeps local shelf rows in step with server data along three independent paths. Adding a book is
 * reported to the server without waiting for a reply. At most once per 24 hours, rows still
 * showing one fixed default cover URL are collected, their book ids are sent in a single
 * comma-separated request, and any real covers returned are written back on the UI thread. Only
 * while the splash is showing, a server shelf list is pulled, each listed book is added locally,
 * and one book flagged "tfBook" is opened for reading or playback.
 */
package app.bookshelf.sync;

import android.text.TextUtils;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.permission.AppRouter;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.TaggedLogCallbackV2;
import app.prefs.ConfigKeys;
import net.ellazo.Param;
import app.splash.SplashHelper;

import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/****
 @Description 根据本地书架信息获取线上更新的封面
 ****/
public class BookShelfCoverUpdater {

    public static void logDebug(String msg) {
        LogUtil.i("", msg);
    }

    /**
     * 上报书籍加入书架
     */
    public static void reportShelfAdd(int bookId) {
        // The callback is null, so the result of the report is not checked.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.bookCollectUrl, null, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    /**
     * 为使用默认封面的书籍请求线上封面
     */
    public static void checkDefaultCovers() {
        if (NetUtil.isInvalid()) {
            return;
        }
        // 限制检查频率，每天最多一次
        {
            // The timestamp is saved before the request is made, so a failed or empty check still
            // waits a full 24 × 60 × 60 × 1000 = 86400000 ms before the next one.
            long now = System.currentTimeMillis();
            long last = ConfigKeys.SYSTEM_NORMAL_STORE.getLong("BOOKSHELF_BOOK_COVER_DEFAULT_CHECK_TIME", 0L);
            final long check_time = 24 * 60 * 60 * 1000;
            if (now - last < check_time) {
                return;
            }
            // 更新时间
            logDebug("");
            ConfigKeys.SYSTEM_NORMAL_STORE.putLong("BOOKSHELF_BOOK_COVER_DEFAULT_CHECK_TIME", now);
        }

        List<BookShelf> list = BookShelfManager.loadAllShelves();
        List<BookShelf> needList = null;
        if (list != null) {
            for (BookShelf shelf : list) {
                // Only an exact string match with the default cover URL marks a row as needing a
                // cover.
                if (TextUtils.equals(shelf.coverUrl, "https://chapter.example/book/1/4ac62cc6950c481485981d916b553cfd.jpg")) {
                    if (needList == null) {
                        needList = new ArrayList<>();
                    }
                    needList.add(shelf);
                }

            }
        }

        // When no row uses the default cover, no request is made.
        if (needList == null) {
            return;
        }
        final List<BookShelf> finalNeedList = needList;
        StringBuilder ids = null;
        // The ids are joined with commas. Example: bookIds 3 and 8 give "3,8", sent as the bookId
        // parameter.
        for (BookShelf shelf : needList) {
            if (ids == null) {
                ids = new StringBuilder();
            } else {
                ids.append(",");
            }
            ids.append(shelf.bookId);
        }
        logDebug("" + (ids == null ? "" : ids.toString()));
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.bookCoverUrl, new TaggedLogCallbackV2<JSONArray>("") {
            @Override
            public void onResult(JSONArray result, boolean isCache) {
                List<BookShelf> covers = null;
                int length = result.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = result.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }

                    int bookId = object.optInt("bookId");
                    String cover = object.optString("");
                    // A reply entry is skipped when its cover is empty or is still the default
                    // URL, so a row is never overwritten with the same default.
                    if (TextUtils.isEmpty(cover) || TextUtils.equals("https://chapter.example/book/1/4ac62cc6950c481485981d916b553cfd.jpg", cover)) {
                        continue;
                    }

                    // The reply is matched to the loaded rows by bookId. Only the cover field
                    // changes, and each matched row is collected once for the update.
                    for (BookShelf shelf : finalNeedList) {
                        if (shelf.bookId == bookId) {
                            shelf.coverUrl = cover;
                            if (covers == null) {
                                covers = new ArrayList<>();
                            }
                            covers.add(shelf);
                            break;
                        }
                    }
                }
                if (covers != null) {
                    final List<BookShelf> updateShelfs = covers;
                    // Updates run on the UI thread. Each updateShelf call also flags the shelf
                    // display as changed.
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String contents = "";
                            for (BookShelf shelf : updateShelfs) {
                                BookShelfManager.updateShelf(shelf);
                                contents = contents + shelf.name + ",";
                            }
                            logDebug("" + contents);

                        }
                    });

                }
            }
        }, Param.ofType1("bookId", ids == null ? "" : ids.toString()), Param.ofType1("isDefault", "0"));
    }

    /**
     * 从服务器同步书架列表
     */
    public static void syncTfBooks() {
        // 只有闪屏被触发，才同步书架
        if (!SplashHelper.isSplashShowing) {
            // Nothing is fetched unless the splash is currently showing.
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookshelfBooksUrl, new TaggedLogCallback<JSONArray>("") {
            @Override
            public void onResult(JSONArray result, boolean isCache) {
                int bookId = 0;
                int resourceType = 0;
                // Walks the reply from the end. Each positive bookId is added quietly (update
                // false, so no toast). A book already on the shelf returns 2 and is left
                // unchanged. A new one is reported and schedules an auto upload. resourceType
                // defaults to 1 when missing.
                for (int i = result.length() - 1; i >= 0; i--) {
                    JSONObject object = result.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }

                    int bId = object.optInt("bookId");
                    if (bId > 0) {
                        BookShelfManager.addBookQuick(bId, object.optString("bookName"), object.optString("imgUrl"), false, object.optInt("resourceType", 1));
                    }

                    // bookId is taken only once, so the first flagged entry met while walking
                    // backward, which is the last one in reply order, is the one opened.
                    if (object.optBoolean("tfBook")) {
                        if (bookId == 0) {
                            resourceType = object.optInt("resourceType", 1);
                            bookId = bId;
                        }
                    }
                }
                if (bookId == 0 || resourceType == 0) {
                    return;
                }

                // Type 1 opens chapter reading at 1 and type 3 plays a video. Any other type opens
                // nothing.
                if (resourceType == 1) {
                    AppRouter.startReadingChapter(bookId, 1);
                } else if (resourceType == 3) {
                    AppRouter.playVideo(bookId);
                }
            }
        }, Param.ofType1("preference", VipUtil.getPayType()));
    }
}
