/*
 * Runs the new-user welfare flow. Per-user task status and the dialog-shown flag live in
 * ConfigKeys.USER_TASK_STORE under keys suffixed with the user name. Task and sign-in definitions
 * are cached as raw JSON via saveTaskInfo and saveSignInfo and read back by readTaskInfo and
 * readSignInfo. showWelfarePopup chains local checks and up to two requests to decide which task
 * or sign-in popup AppRouter shows. getWelfareBooks chains two requests to build the gift-book
 * choice list. Task status is -1 when never stored, the tasks progress only from 0, and
 * STATUS_DONE is 1.
 */
package app.bookstore.util;

import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.bean.ReceiveBooksBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.api.ApiEndpoints;
import analytics.AnalyticsHelper;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import app.ui.Quad;

import account.VipUtil;

import net.ellazo.Param;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新手福利
 */
public class WelfareManager {
    /**新手福利签到赠书选择*/
    public static final String KEY_WELFARE_CHOSE_BOOKS = "BUNDLE_WELFARE_CHOSE_BOOKS";
    /**新手福利签到文案*/
    public static final String KEY_WELFARE_TEXT = "BUNDLE_WELFARE_TEXT";
    /**新手福利签到选择的赠书数量*/
    public static final String KEY_WELFARE_CHOSE_COUNT = "BUNDLE_WELFARE_CHOSE_COUNT";
    /**签到天数*/
    public static final String KEY_WELFARE_DAYS = "BUNDLE_WELFARE_DAYS";
    /**签到图标类型*/
    public static final String KEY_WELFARE_ICON_TYPE = "BUNDLE_WELFARE_ICON_TYPE";
    /**新手福利任务奖励*/
    public static final String KEY_NEW_USER_TASK_AMOUNT = "BUNDLE_NEW_USER_TASK_AMOUNT";
    /**新手福利任务名称*/
    public static final String KEY_NEW_USER_TASK_NAME = "BUNDLE_NEW_USER_TASK_NAME";
    /**新手福利id*/
    public static final String KEY_NEW_USER_ID = "BUNDLE_NEW_USER_ID";
    /**新手福利产品id*/
    public static final String KEY_NEW_PRODUCT_ID = "BUNDLE_NEW_PRODUCT_ID";
    /**新手福利签到赠书数量*/
    public static final String KEY_NEW_USER_SIGN_BOOK_NUM = "BUNDLE_NEW_USER_SIGN_BOOK_NUM";
    /**新手福利类型*/
    public static final String KEY_NEW_USER_WELFARE_TYPE = "BUNDLE_NEW_USER_WELFARE_TYPE";
    /**新手福利任务已完成*/
    public static final int STATUS_DONE = 1;

    public static final int STATUS_CLAIMED = 2;

    public static final int STATUS_EXPIRED = 3;
    /**
     * showWelfarePopup does nothing for any other scene code.
     */
    public static final int SCENE_CODE_POPUP = 4;

    /**
     * Set by setSource and returned by getCachedSource; it starts as an empty string.
     */
    public static String sourceTag = "";
    /**
     * isFromUri is passed as readTaskInfo's isKey flag. True matches entries by their type field,
     * and false looks taskType up directly as a key.
     */
    public static Quad<String,Integer, String, String> loadTaskInfo(String taskType, boolean isFromUri) {
        return readTaskInfo(taskType, isFromUri);
    }

    public static Quad<String,Integer, Integer, String> loadSignInfo(String dayCount) {
        return readSignInfo(dayCount);
    }

    public static boolean containsId(String[] ids, int id) {
        return isBookChosen(ids, id);
    }

    /**
     * The first request fetches the ids of gift books already received, and the second fetches the
     * gift list. Both send the pay type as preference. A failure in either calls onFailed. A
     * successful second request always calls onLoaded, possibly with an empty list.
     */
    public static void getWelfareBooks(int selectCount, WelfareListener welfareListener) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.userGiftBookUrl, new TaggedLogCallback<JSONArray>("") {
            @Override
            public void onResult(JSONArray array, boolean fromCache) {
                super.onResult(array, fromCache);
                // idArray stays null when the first response is empty, so containsId returns false
                // for every book and none is marked as existing.
                String[] idArray = null;
                if (array != null && array.length() > 0) {
                    idArray = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        idArray[i] = array.optString(i);
                    }
                }
                // This copy is effectively final, which lets the nested anonymous callback capture
                // it.
                String[] finalIdArray = idArray;
                SignedNetHelper.getInstance().getFromNet(ApiEndpoints.userGiftBookListUrl, new TaggedLogCallback<JSONArray>("") {
                    @Override
                    public void onResult(JSONArray array, boolean fromCache) {
                        super.onResult(array, fromCache);
                        ArrayList<ReceiveBooksBean> books = new ArrayList<>();
                        ArrayList<ReceiveBooksBean> existBooks = new ArrayList<>();
                        if (array != null && array.length() > 0) {
                            for (int i=0;i<array.length();i++) {
                                JSONObject o = array.optJSONObject(i);
                                ReceiveBooksBean bean = new ReceiveBooksBean();
                                bean.mName = o.optString("showName");
                                bean.mCoverUrl = o.optString("picUrl");
                                bean.mId = o.optInt("bid");
                                bean.resourceType = o.optInt("resourceType", 1);
                                if (containsId(finalIdArray, bean.mId)) {
                                    bean.isExists = true;
                                    existBooks.add(bean);
                                } else {
                                    books.add(bean);
                                }
                            }
                            // Only the first selectCount new books are preselected. For example,
                            // with selectCount 2 and five new books, indexes 0 and 1 get isSelect.
                            for (int i=0;i<books.size();i++) {
                                if (i < selectCount) {
                                    ReceiveBooksBean bean = books.get(i);
                                    if (!bean.isExists) {
                                        bean.isSelect = true;
                                    }
                                }
                            }
                            // Already-received books are appended after the new ones, so
                            // preselected books lead the list.
                            books.addAll(existBooks);
                        }
                        welfareListener.onLoaded(books);
                    }

                    @Override
                    public void onError(NetException error) {
                        super.onError(error);
                        welfareListener.onFailed();
                    }
                }, Param.ofType1("preference", VipUtil.getPayType()));
            }

            @Override
            public void onError(NetException error) {
                super.onError(error);
                welfareListener.onFailed();
            }
        }, Param.ofType1("preference", VipUtil.getPayType()));
    }

    public static void setSource(String source) {
        sourceTag = source;
    }

    public static String getCachedSource() {
        return sourceTag;
    }

    /**
     * New-user status here is exactly VipUtil.isPrivileged.
     */
    public static boolean isNewUser() {
        return VipUtil.isPrivileged();
    }


    /**
     * Returns -1 when nothing is stored. Because accumulateReadDuration and
     * completeLikeTaskIfNeeded act only on 0, a task makes no progress until its status has been
     * set to 0.
     */
    public static int getLikeTaskStatus() {
        return ConfigKeys.USER_TASK_STORE.getInt("NEW_USER_WELFARE_LIKE_TASK_STATUS_" + VipUtil.getUserName(), -1);
    }

    public static int getReadTaskStatus() {
        return ConfigKeys.USER_TASK_STORE.getInt("NEW_USER_WELFARE_READ_TASK_STATUS_" + VipUtil.getUserName(), -1);
    }

    /**
     * Returns true once markDialogShown has run for this user. showWelfarePopup continues only
     * while it is false.
     */
    public static boolean shouldShowDialog() {
        return ConfigKeys.USER_TASK_STORE.getBoolean("NEW_USER_WELFARE_SHOW_DIALOG_" + VipUtil.getUserName(), false);
    }

    public static void setLikeTaskStatus(int status) {
        ConfigKeys.USER_TASK_STORE.putInt("NEW_USER_WELFARE_LIKE_TASK_STATUS_" + VipUtil.getUserName(), status);
    }

    public static void setReadTaskStatus(int status) {
        ConfigKeys.USER_TASK_STORE.putInt("NEW_USER_WELFARE_READ_TASK_STATUS_" + VipUtil.getUserName(), status);
    }

    /**
     * Parses VipUtil.getUserId() with the "yyyy-MM-dd HH:mm:ss" pattern. Returns epoch millis, or
     * 0 when the value is empty or does not parse.
     */
    public static long getUserCreateTime() {
        if (!TextUtils.isEmpty(VipUtil.getUserId())) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = dateFormat.parse(VipUtil.getUserId());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                return date.getTime();
            }
        }
        return 0;
    }

    /**
     * Works only while the read task status is 0 and the user is not a guest. Totals are kept
     * separately per leaveType and are not summed across types. For example, 100 then 90 under one
     * leaveType gives 190, which exceeds 180 and sets the status done, after which further calls
     * do nothing.
     */
    public static void accumulateReadDuration(int leaveType, long time) {
        if (getReadTaskStatus() == 0 && !VipUtil.isGuest()) {
            String key = "NEW_USER_WELFARE_READ_DURATION_" + VipUtil.getUserName() + "_" + leaveType;
            long saveTime = ConfigKeys.USER_TASK_STORE.getLong(key, 0L);
            saveTime += time;
            ConfigKeys.USER_TASK_STORE.putLong(key, saveTime);
            if (saveTime > 180) {
                setReadTaskStatus(STATUS_DONE);
            }
        }
    }

    public static boolean isLikeTaskDone() {
        return getLikeTaskStatus() == STATUS_DONE;
    }

    public static boolean isReadTaskDone() {
        return getReadTaskStatus() == STATUS_DONE;
    }

    public static void markDialogShown() {
        ConfigKeys.USER_TASK_STORE.putBoolean("NEW_USER_WELFARE_SHOW_DIALOG_" + VipUtil.getUserName(), true);
    }

    /**
     * The like task completes only from status 0, and only when isPraise is true.
     */
    public static void completeLikeTaskIfNeeded(boolean isPraise) {
        if (getLikeTaskStatus() == 0) {
            if (isPraise) {
                setLikeTaskStatus(STATUS_DONE);
            }
        }
    }

    /**
     * day is looked up as a key of the cached sign-in JSON. The result is (day, productId, bookNum
     * or 0, productInfo), where bookNum is used only when refreshBooks is true. For example, day
     * "3" with refreshBooks true and bookNum 5 gives a third field of 5. Returns null when nothing
     * is cached, the day is absent, or the JSON fails.
     */
    public static Quad<String,Integer, Integer, String> readSignInfo(String day) {
        Quad<String,Integer, Integer, String> info = null;
        String s = ConfigKeys.USER_TASK_STORE.getString("NEW_USER_WELFARE_SIGN_INFO", "");
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                JSONObject dayInfo = json.optJSONObject(day);
                if (dayInfo != null) {
                    int ref = 0;
                    if (dayInfo.optBoolean("refreshBooks")) {
                        ref = dayInfo.optInt("bookNum");
                    }
                    String productInfo = dayInfo.optString("productInfo");
                    int productID = dayInfo.optInt("productId");
                    return new Quad<>(day, productID, ref, productInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * With isKey true, entries are scanned and the first whose numeric type equals typeOrKey as a
     * string wins, returning that entry's key as the first field. With isKey false, typeOrKey is
     * the key itself. Both paths return null on no match or bad JSON.
     */
    public static Quad<String,Integer, String, String> readTaskInfo(String typeOrKey, boolean isKey) {
        Quad<String,Integer, String, String> result = null;
        String s = ConfigKeys.USER_TASK_STORE.getString("NEW_USER_WELFARE_TASK_INFO", "");
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                if (isKey) {
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String next = it.next();
                        JSONObject taskInfo = json.optJSONObject(next);
                        if (taskInfo != null && TextUtils.equals(typeOrKey, String.valueOf(taskInfo.optInt("type")))) {
                            String amount = taskInfo.optString("amount");
                            int productId = taskInfo.optInt("productId");
                            String taskName = taskInfo.optString("taskName");
                            return new Quad<>(next, productId, amount, taskName);
                        }
                    }
                } else {
                    JSONObject taskInfo = json.optJSONObject(typeOrKey);
                    if (taskInfo != null) {
                        String amount = taskInfo.optString("amount");
                        String taskName = taskInfo.optString("taskName");
                        int productId = taskInfo.optInt("productId");
                        return new Quad<>(typeOrKey, productId, amount, taskName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void showWelfarePopup(int sceneCode) {
        if (sceneCode == SCENE_CODE_POPUP) {
            if (!VipUtil.isGuest()) {
                // 没有显示过
                if (!shouldShowDialog()) {
                    if (isNewUser()) {
                        // 阅读时长任务是否已经完成，若完成默认读取
                        String taskType = "";
                        // A finished read task takes priority over a finished like task. Type "1"
                        // or "2" is then matched against the cached type fields.
                        if (isReadTaskDone()) {
                            taskType = "1";
                        } else if (isLikeTaskDone()) {
                            taskType = "2";
                        }
                        if (!TextUtils.isEmpty(taskType)) {
                            // 从本地读取
                            Quad<String,Integer, String, String> quad = readTaskInfo(taskType, true);
                            // Without a cached match, the code falls through to asking the server
                            // for task data.
                            if (quad != null) {
                                String key = quad.first;
                                Integer productId = quad.second;
                                String amount = quad.third;
                                String taskName = quad.fourth;
                                AppRouter.showWelfareTask(key, productId, amount, taskName);
                                return;
                            }
                        }
                        // 请求任务数据
                        SignedNetHelper.getInstance().get(ApiEndpoints.taskDataUrl, new TaggedLogCallback<JSONObject>("") {
                            @Override
                            public void onResult(JSONObject object, boolean fromCache) {
                                super.onResult(object, fromCache);
                                String key = null;
                                // The first key whose value is the string "1" is taken, and that
                                // key is used for a direct lookup in the cached task info.
                                Iterator<String> it = object.keys();
                                while (it.hasNext()) {
                                    String next = it.next();
                                    String s = object.optString(next);
                                    if (TextUtils.equals(s, "1")) {
                                        key = next;
                                        break;
                                    }
                                }

                                // When no task key is flagged, the sign-in popup path is tried
                                // instead.
                                if (!TextUtils.isEmpty(key)) {
                                    Quad<String,Integer, String, String> quad = loadTaskInfo(key, false);
                                    if (quad != null) {
                                        String taskKey = quad.first;
                                        Integer productId = quad.second;
                                        String amount = quad.third;
                                        String taskName = quad.fourth;
                                        AppRouter.showWelfareTask(taskKey, productId, amount, taskName);
                                    }
                                } else {
                                    // 请求签到数据
                                    SignedNetHelper.getInstance().get(ApiEndpoints.checkInDataUrl, new TaggedLogCallback<JSONObject>("") {
                                        @Override
                                        public void onResult(JSONObject object, boolean fromCache) {
                                            super.onResult(object, fromCache);
                                            boolean isSign = object.optBoolean("checkIn");
                                            // Only users who have not checked in yet get the
                                            // popup. checkInDays is incremented to find the next
                                            // day's entry, so 2 completed days looks up day "3".
                                            if (!isSign) {
                                                int days = object.optInt("checkInDays");
                                                days++;
                                                // 从本地读取签到
                                                Quad<String,Integer, Integer, String> quad = loadSignInfo(String.valueOf(days));
                                                if (quad != null) {
                                                    String key = quad.first;
                                                    Integer productId = quad.second;
                                                    Integer ref = quad.third;
                                                    String productInfo = quad.fourth;
                                                    AppRouter.showWelfareSignBooks(key, productId, ref, productInfo);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public static void trackPopupClick(String popupType, String itemId, String elementName) {
        AnalyticsHelper.track("popup_Click", "popupType", popupType, "itemId", itemId, "elementName", elementName);
    }


    /**
     * Ids are compared as strings against the decimal form of id. For example, 42 matches "42" but
     * not "042". A null or empty array gives false.
     */
    public static boolean isBookChosen(String[] array, int id) {
        if (array != null && array.length > 0) {
            for (String i : array) {
                if (TextUtils.equals(i, String.valueOf(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void trackPopupShow(String popupType, String itemId) {
        AnalyticsHelper.track( "popup_Show",  "popupType", popupType, "itemId", itemId);
    }

    /**
     * Replaces the whole cached task JSON that readTaskInfo parses.
     */
    public static void saveTaskInfo(String value) {
        ConfigKeys.USER_TASK_STORE.putString("NEW_USER_WELFARE_TASK_INFO", value);
    }

    /**
     * Replaces the whole cached sign-in JSON that readSignInfo parses, keyed by day number.
     */
    public static void saveSignInfo(String value) {
        ConfigKeys.USER_TASK_STORE.putString("NEW_USER_WELFARE_SIGN_INFO", value);
    }

    /**
     * getWelfareBooks calls back on exactly one of these per call.
     */
    public interface WelfareListener {
        void onLoaded(ArrayList<ReceiveBooksBean> bean);
        void onFailed();
    }
}
