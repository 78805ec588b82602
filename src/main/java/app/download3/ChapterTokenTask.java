/*
 * Requests DRM tokens for one or more chapters of a book from the chapters-DRM endpoint and stores
 * each returned id and token with ReadDrmInfoHelper. The ids are sent as one string from
 * TaskKeys.joinIds, built either from a single id or by the caller. A non-empty reply finishes
 * through reloadWith, and the result carries the token only when the reply has exactly one entry.
 * An empty or unreadable reply fails with result 4, a request error fails through refresh, and no
 * network gives result 1.
 */
package app.download3;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.download2.StatefulTask;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import reader.ad.ReadDrmInfoHelper;

/**
 * 类说明 : 批量请求token
 */
public class ChapterTokenTask extends StatefulTask {

    public final int bookId;
    /**
     * This string is sent as the chapterIds parameter and is also used in the task key.
     */
    public final String chapterIds; // id可能有多个

    public ChapterTokenTask(int bookId, int chapterId) {
        this(bookId, TaskKeys.joinIds(chapterId));
    }

    public ChapterTokenTask(int bookId, String chapterIds) {
        this.bookId = bookId;
        this.chapterIds = chapterIds;
    }

    @Override
    public String createDescription() {
        return TaskKeys.drmTaskKey(bookId, chapterIds);
    }

    @Override
    public String getDescription() {
        return String.valueOf(bookId);
    }

    @Override
    public void setStateLoading() {
        super.setStateLoading();
    }

    @Override
    public void setStateCancelled() {
        super.setStateCancelled();
    }

    @Override
    public void setStatePaused() {
        super.setStatePaused();
    }

    @Override
    public void startLoading() {
        super.startLoading();
        // 无网络
        if (NetUtil.isInvalid()) {
            refreshWith(TaskResult.of(1));
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.chaptersDrmUrl,
                new ResultCallbackAdapter<JSONArray>() {
                    @Override
                    public void onResult(JSONArray json, boolean fromCache) {
                        // An empty array skips straight to failure with result 4.
                        if (json.length() > 0) {
                            try {
                                JSONObject object;
                                int id;
                                String token;
                                TaskResult result = null;
                                for (int i = 0, size = json.length(); i < size; i++) {
                                    object = json.optJSONObject(i);
                                    id = object.optInt("id");
                                    token = object.optString("token");
                                    // Every entry is stored, even one with an empty token, because
                                    // optString returns "" when the key is missing.
                                    ReadDrmInfoHelper.insert(bookId, id, token);
                                    // 单章请求时把token带给结果
                                    if (size == 1) {
                                        // With two or more entries, result stays null, so
                                        // reloadWith receives null.
                                        result = new TaskResult(0, null, token);
                                    }
                                }
                                reloadWith(result);
                                return;
                            } catch (Exception e) {
                            }
                        }
                        // This is reached on an empty array or when an entry throws, for example a
                        // null element from optJSONObject. Entries stored before the exception
                        // stay stored.
                        refreshWith(TaskResult.of(4));
                    }

                    @Override
                    public void onError(NetException e) {
                        // A request error fails the task through refresh.
                        refresh();
                    }
                },
                Param.ofType1("bookId", String.valueOf(bookId)),
                Param.ofType1("chapterIds", chapterIds)
        );
    }
}
