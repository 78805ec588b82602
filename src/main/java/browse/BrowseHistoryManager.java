/*
 * Keeps a local history of viewed items as greenDAO BrowseHistoryInfo rows, each keyed by a
 * numeric resType and a string resId. The save methods look up an existing row with findRecord,
 * build a new one when none is found, and pass it to save(). save() stamps browseTime, lets
 * insert() choose between insert and update by whether id is set, and trims the type to
 * MAX_RECORD_COUNT after a new row. Readers query one type newest first and map rows into view
 * beans, returning null instead of an empty list. Deletes report failure as 0 rather than
 * throwing.
 */
package browse;

import android.text.TextUtils;
import android.util.Pair;

import app.database.DbHelper;
import app.executor.AsyncExecutor;
import app.permission.ToastUtil;
import app.ui.NumberParser;

import com.dralaro.reader.database.greendao.BrowseHistoryInfoDao;
import com.dralaro.reader.user.model.bean.db.BrowseHistoryInfo;
import com.dralaro.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import browse.BookBrowseItem;
import history.HistoryPostBean;
import history.HistoryTalkBean;

import callback.SuccessCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 浏览历史
 * 使用GreenDao保存到本地
 */
public class BrowseHistoryManager {
    /**
     * Cap applied per resType: after each new row, trimRecords deletes that type's oldest rows
     * beyond this count, so type 1 and type 3 each keep their own 20.
     */
    public static final int MAX_RECORD_COUNT = 20;

    /**
     * 根据resId查找浏览历史记录
     *
     * @param resId 主键
     * @return 浏览历史记录
     */
    public static BrowseHistoryInfo getByResId(String resId) {
        // Matches the resId among the book types the shelf's history lists (2 book, 4 listen, 5
        // video), so a post or text row of the same id is never taken for it.
        return findByResId(resId);
    }

    /**
     * 删除一条历史浏览记录
     *
     * @param browseHistoryInfo 浏览记录
     * @return 删除结果 0表示失败 1表示成功
     */
    public static long deleteHistory(BrowseHistoryInfo browseHistoryInfo) {
        return BrowseHistoryManager.delete(browseHistoryInfo);
    }

    /**
     * 保存资源信息
     * @param resId      主键
     * @param resName    书名
     * @param resPicUrl  封面
     * @param resType    资源类型
     */
    public static void saveResource(int resId, String resName, String resPicUrl, int resType) {
    // A null or empty name stores nothing, so no row is created or refreshed for it.
    if (StringUtil.isEmpty(resName)) {
        return;
    }

    // The int id is stored as its decimal string, so 42 is looked up and saved as "42"; findRecord
    // and findByResId match on that text.
    BrowseHistoryInfo record = findRecord(resType, String.valueOf(resId));

    // Unlike saveTalkHistory and saveTextRecord, the fields below are also overwritten on an
    // existing row, so a changed name or cover replaces the stored one.
    if (record == null) {
        record = new BrowseHistoryInfo();
    }
    record.resType = resType;
    record.resId = String.valueOf(resId);
    record.resName = resName;
    record.resPicUrl = resPicUrl;

    save(record);
}

    /**
     * 保存浏览记录信息
     * @param browseHistoryInfo 浏览记录
     */
    public static void save(BrowseHistoryInfo browseHistoryInfo) {
        if (browseHistoryInfo == null) {
            return;
        }
        // Every save refreshes the timestamp, and that is what moves an existing row to the front
        // of the newest-first lists.
        browseHistoryInfo.browseTime = System.currentTimeMillis();
        // Read before insert(), which stores the row. Only a new row can raise the count for its
        // type, so only that case trims.
        boolean isInsert = browseHistoryInfo.id == null;
        insert(browseHistoryInfo);
        if (isInsert) {
            trimRecords(browseHistoryInfo.resType);
        }
    }

    /**
     * 删除一条历史浏览记录
     *
     * @param browseHistoryInfo 浏览记录
     * @return 删除结果 0表示失败 1表示成功
     */
    public static long delete(BrowseHistoryInfo browseHistoryInfo) {
        // greenDAO's delete returns nothing, so success is taken from reaching the next line. Any
        // exception is swallowed and reported as 0.
        long count = 0;
        try {
            DbHelper.getSession().getBrowseHistoryInfoDao().delete(browseHistoryInfo);
            count = 1;
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * 保存Talk的浏览记录
     *
     * @param id        帖子ID
     * @param channel   帖子所属频道
     * @param title     帖子标题
     * @param digest    帖子预览内容
     * @param userId    发帖人ID
     * @param userNick  发帖人昵称
     * @param userImg   发帖人头像
     * @param talkInfos 关联版块信息
     */
    public static void saveTalkHistory(String id, String channel, String title, String digest,
                                       String userId, String userNick, String userImg, Pair<String, String>... talkInfos) {
        // Type 3 holds these talk records. An existing row is reused as is, so its title, digest,
        // author and topics stay as first saved and only browseTime is refreshed.
        BrowseHistoryInfo record = BrowseHistoryManager.findRecord(3, id);
        if (record == null) {
            record = new BrowseHistoryInfo();
            record.resType = 3;
            record.resId = id;
            record.resName = title;
            record.resChannel = channel;
            record.resContent = digest;
            // userId goes into resUserName, and listTalkRecords reads it back from there into
            // HistoryPostBean.userId.
            record.resUserName = userId;
            record.resUserNick = userNick;
            record.resUserPic = userImg;
            // Calling with no pairs gives an empty array, not null, so resTalkJson becomes "[]".
            // It stays unset only when null is passed explicitly.
            if (talkInfos != null) {
                JSONArray array = new JSONArray();
                try {
                    for (Pair<String, String> pair : talkInfos) {
                        JSONObject object = new JSONObject();
                        object.put("id", pair.first);
                        object.put("name", pair.second);
                        array.put(object);
                    }
                } catch (Exception e) {
                }
                record.resTalkJson = array.toString();
            }
        }
        save(record);
    }

    /**
     * 保存文字类型浏览记录
     *
     * @param id      记录ID
     * @param title   记录内容标题
     * @param content 记录内容
     */
    public static void saveTextRecord(String id, String title, String content) {
        // Type 1 holds text records. As with talk records, an existing row keeps its title and
        // content and only gets a new browseTime.
        BrowseHistoryInfo record = BrowseHistoryManager.findRecord(1, id);
        if (record == null) {
            record = new BrowseHistoryInfo();
            record.resType = 1;
            record.resId = id;
            record.resName = title;
            record.resContent = content;
        }
        save(record);
    }

    /**
     * 修剪浏览记录，只保留最新的记录
     *
     * @param resType 浏览资源的类型
     */
    public static void trimRecords(int resType) {
        // Ascending order puts the oldest rows first, so deleting from index 0 removes the least
        // recently viewed.
        List<BrowseHistoryInfo> list = DbHelper.getSession().getBrowseHistoryInfoDao().queryBuilder()
                .where(BrowseHistoryInfoDao.Properties.ResType.eq(resType))
                .orderAsc(BrowseHistoryInfoDao.Properties.BrowseTime)
                .list();
        if (list != null && list.size() > MAX_RECORD_COUNT) {
            // For 23 rows of a type, exceedCount is 3 and rows 0, 1 and 2, the three oldest, are
            // deleted, which leaves 20.
            int exceedCount = list.size() - MAX_RECORD_COUNT;
            for (int i = 0; i < exceedCount; i++) {
                delete(list.get(i));
            }
        }
    }

    /**
     * 批量删除历史记录
     *
     * @param idList 删除的记录id列表
     */
    public static void deleteBatchAsync(final List<Integer> idList, final SuccessCallback listener) {
    // Runs off the calling thread. Ids are matched by resId among the book types, and missing ones are skipped.
    // onSuccess is posted to the main thread after the loop, regardless of individual delete
    // results.
    AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (int id : idList) {
                    BrowseHistoryInfo record = getByResId(String.valueOf(id));
                    if (record == null) {
                        continue;
                    }
                    deleteHistory(record);
                }
                if (listener != null) {
                    ToastUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            }
        });
    }
    public static void deleteByResIdAsync(final int resId) {
    // Runs off the calling thread. It deletes only the first book-type row with this resId.
    AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BrowseHistoryInfo record = getByResId(String.valueOf(resId));
                if (record == null) {
                    return;
                }
                deleteHistory(record);
            }
        });
    }

    /**
     * 新增一条历史浏览记录
     *
     * @param browseHistoryInfo 浏览记录
     * @return 被插入的行的row，返回-1时保存失败
     */
    public static long insert(BrowseHistoryInfo browseHistoryInfo) {
        if (browseHistoryInfo == null) {
            return -1;
        }
        if (browseHistoryInfo.id == null) {
            // A new row goes to greenDAO, whose insert returns the new row id.
            return DbHelper.getSession().getBrowseHistoryInfoDao().insert(browseHistoryInfo);
        } else {
            // An existing row is written in place. On success its existing id is returned, so the
            // caller gets a row id in either case.
            long res = update(browseHistoryInfo);
            return res > 0 ? browseHistoryInfo.id : -1;
        }
    }

    /**
     * 获取最近浏览记录
     * 包含浏览的书和听过的书记录
     * @return 按浏览时间倒序的记录，无记录时为null
     */
    public static List<BookBrowseItem> getRecentRecords() {
        List<BrowseHistoryInfo> bookRecords = BrowseHistoryManager.listByType(2);
        List<BrowseHistoryInfo> listenRecords = BrowseHistoryManager.listByType(4);
        // Returns null, not an empty list, when neither query gave a list.
        if (bookRecords == null && listenRecords == null) {
            return null;
        }
        List<BookBrowseItem> bookBrowseItems = new ArrayList<>();
        if (bookRecords != null && bookRecords.size() > 0) {
            for (BrowseHistoryInfo record : bookRecords) {
                // Type 2 rows are built with 1 in the fourth BookBrowseItem argument and type 4
                // rows below with 2. Only type 4 rows are skipped when their name is empty.
                BookBrowseItem bookBrowseItem = new BookBrowseItem(NumberParser.parseInt(record.resId)
                        , record.resName
                        , record.resPicUrl
                        , 1
                        , record.getBrowseTime());
                bookBrowseItems.add(bookBrowseItem);
            }
        }
        if (listenRecords != null && listenRecords.size() > 0) {
            for (BrowseHistoryInfo record : listenRecords) {
                if (!TextUtils.isEmpty(record.resName)) {
                    BookBrowseItem bookBrowseItem = new BookBrowseItem(NumberParser.parseInt(record.resId)
                            , record.resName
                            , record.resPicUrl
                            , 2
                            , record.getBrowseTime());
                    bookBrowseItems.add(bookBrowseItem);
                }
            }
        }

        // Each list is newest first, but the two interleave, so the merged list is sorted again.
        // Comparing o2 to o1 puts the later browseTime first, so 300 sorts before 200.
        Collections.sort(bookBrowseItems, new Comparator<BookBrowseItem>() {
            @Override
            public int compare(BookBrowseItem o1, BookBrowseItem o2) {
                return Long.compare(o2.browseTime, o1.browseTime);
            }
        });

        // An empty merged list, for example only type 4 rows with empty names, also comes back as
        // null.
        return bookBrowseItems.size() != 0 ? bookBrowseItems : null;
    }

    /**
     * 查找浏览记录
     * @param resType 资源种类
     * @param resId   资源主键
     * @return 浏览记录
     */
    public static BrowseHistoryInfo findRecord(int resType, String resId) {
        // No order is set, so when several rows share the type and id, the first one the query
        // returns is used.
        List<BrowseHistoryInfo> list = DbHelper.getSession().getBrowseHistoryInfoDao().queryBuilder()
                .where(BrowseHistoryInfoDao.Properties.ResType.eq(resType)
                        , BrowseHistoryInfoDao.Properties.ResId.eq(resId))
                .list();

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 查找浏览记录
     *
     * @return 浏览记录
     */
    public static BrowseHistoryInfo findByResId(String resId) {
        // Unlike findRecord, no type is given: only rows of types 2, 4 and 5 can match, and the
        // first returned wins.
        List<BrowseHistoryInfo> list = DbHelper.getSession().getBrowseHistoryInfoDao().queryBuilder()
                .where(BrowseHistoryInfoDao.Properties.ResId.eq(resId), BrowseHistoryInfoDao.Properties.ResType.in(2, 4, 5))
                .list();

        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }


    /**
     * 根据资源类型，查询浏览历史
     *
     * @param resType 资源类型
     * @return 资源对应的浏览历史
     */
    public static List<BrowseHistoryInfo> listByType(int resType) {
        return DbHelper.getSession().getBrowseHistoryInfoDao().queryBuilder()
                .where(BrowseHistoryInfoDao.Properties.ResType.eq(resType))
                .orderDesc(BrowseHistoryInfoDao.Properties.BrowseTime)
                .list();
    }

    public static List<HistoryPostBean> listTalkRecords() {
        List<BrowseHistoryInfo> records = BrowseHistoryManager.listByType(3);
        if (records == null || records.size() <= 0) {
            return null;
        }
        List<HistoryPostBean> postRecords = new ArrayList<>();
        JSONArray array;
        JSONObject object;
        for (BrowseHistoryInfo record : records) {
            HistoryPostBean post = new HistoryPostBean();
            post.id = record.resId;
            post.channel = record.resChannel;
            post.title = record.resName;
            post.digest = record.resContent;
            post.userId = record.resUserName;
            post.userNick = record.resUserNick;
            post.userImg = record.resUserPic;
            // Pairs are rebuilt from the id and name keys that saveTalkHistory wrote, in the same
            // order.
            if (!TextUtils.isEmpty(record.resTalkJson)) {
                try {
                    List<Pair<String, String>> list = new ArrayList<>();
                    // Text that is not a JSON array throws here. So does an entry that is not an
                    // object, because optJSONObject then gives null. In both cases the catch
                    // leaves talkInfos unset for this post, which is still added.
                    array = new JSONArray(record.resTalkJson);
                    for (int i = 0, size = array.length(); i < size; i++) {
                        object = array.optJSONObject(i);
                        Pair<String, String> pair = Pair.create(object.optString("id"), object.optString("name"));
                        list.add(pair);
                    }
                    post.talkInfos = list;
                } catch (Exception e) {
                }
            }
            postRecords.add(post);
        }
        return postRecords;
    }

    public static List<HistoryTalkBean> listTextRecords() {
        List<BrowseHistoryInfo> records = BrowseHistoryManager.listByType(1);
        if (records == null || records.size() <= 0) {
            return null;
        }
        List<HistoryTalkBean> textRecords = new ArrayList<>();
        for (BrowseHistoryInfo record : records) {
            HistoryTalkBean text = new HistoryTalkBean(record.resId, record.resName, record.resContent);
            textRecords.add(text);
        }
        return textRecords;
    }

    /**
     * 更新浏览记录
     *
     * @param browseHistoryInfo 浏览记录
     * @return 更新的结果 0表示失败 1表示成功
     */
    public static long update(BrowseHistoryInfo browseHistoryInfo) {
        long result = 0;
        // A null record returns 0 without touching the table, and any exception from greenDAO also
        // yields 0.
        if (browseHistoryInfo == null) {
            return result;
        }
        try {
           DbHelper.getSession().getBrowseHistoryInfoDao().update(browseHistoryInfo);
            result = 1;
        } catch (Exception e) {
        }
        return result;
    }


    public static List<BookBrowseItem> listOtherRecords() {
        // Type 5 rows are built with 3 in the fourth BookBrowseItem argument, newest first,
        // without the empty-name check used for type 4.
        List<BrowseHistoryInfo> otherRecords = BrowseHistoryManager.listByType(5);
        if (otherRecords == null) {
            return null;
        }
        List<BookBrowseItem> bookBrowseItems = new ArrayList<>();
        if (otherRecords.size() > 0) {
            for (BrowseHistoryInfo record : otherRecords) {
                BookBrowseItem bookBrowseItem = new BookBrowseItem(NumberParser.parseInt(record.resId),
                        record.resName,
                        record.resPicUrl,
                        3,
                        record.getBrowseTime());
                bookBrowseItems.add(bookBrowseItem);
            }
        }
        // An empty result is reported as null, as in the other readers.
        return bookBrowseItems.size() != 0 ? bookBrowseItems : null;
    }
}
