/*
 * Keeps the search history in the local database through DbHelper's session. getRecords copies
 * every stored row into a new list. save first deletes rows with the same name, so each keyword is
 * stored once, and then writes the record. clear deletes every row. Errors while reading or
 * clearing are swallowed, so callers get an empty list or no change.
 */
package history;

import android.text.TextUtils;

import app.database.DbHelper;

import com.dralaro.reader.world.database.SearchRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史：使用GreenDao保存到本地
 */
public class SearchHistoryStore {

    /**
     * 全部搜索记录（可修改的列表）；读取失败时返回空列表
     */
    public static List<SearchRecord> getRecords() {
        // A new list, so changing it does not change the list the DAO returned.
        List<SearchRecord> records = new ArrayList<>();
        try {
            records.addAll(DbHelper.getSession().getSearchRecordDao().loadAll());
        } catch (Exception ignored) {

        }
        return records;
    }

    /**
     * 保存一条搜索记录；同名的旧记录先删除，使一个关键词只留一条
     */
    public static void save(SearchRecord record) {
        // A null record or an empty keyword is dropped without touching the database.
        if (record == null || TextUtils.isEmpty(record.name)) {
            return;
        }
        for (SearchRecord old : getRecords()) {
            if (old != null && TextUtils.equals(old.name, record.name)) {
                DbHelper.delete(old);
            }
        }
        DbHelper.save(record);
    }

    /**
     * 清空搜索记录
     */
    public static void clear() {
        try {
            DbHelper.getSession().getSearchRecordDao().deleteAll();
        } catch (Exception ignored) {

        }
    }
}
