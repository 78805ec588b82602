/*
 * Reads the auto-buy records stored in the local database for the user that VipUtil names, and
 * turns them into list items or deletes them. loadRows filters the stored rows by user name.
 * getAutoBuyList copies each matching row into an AutoBuyInfo item, and remove deletes the
 * matching rows for one book.
 */
package autobuy;

import android.text.TextUtils;

import account.VipUtil;
import app.database.DbHelper;
import app.recycler.ListItem;
import itemtype.ItemTypes;


import java.util.ArrayList;
import java.util.List;

/**
 * 自动购买记录：本地数据库中当前用户开启了自动购买的书籍
 */
public class AutoBuyManager {

    /**
     * 自动购买列表中的一本书
     */
    public static class AutoBuyInfo extends ListItem {
        public int bookId;
        public String bookName;
        public String coverUrl;
        /** 资源类型，2 为听书 */
        public int type;

        public AutoBuyInfo() {
            super(ItemTypes.TYPE_AUTO_BUY);
        }
    }

    /**
     * 当前用户的全部自动购买记录；读取失败时为空列表
     */
    public static List<AutoBuyInfo> getAutoBuyList() {
        List<AutoBuyInfo> list = new ArrayList<>();
        for (com.dralaro.reader.fee.model.bean.db.AutoBuyInfo row : loadRows()) {
            AutoBuyInfo item = new AutoBuyInfo();
            item.bookId = row.bookId;
            item.bookName = row.bookName;
            item.coverUrl = row.coverUrl;
            item.type = row.type;
            list.add(item);
        }
        return list;
    }

    /**
     * 删除当前用户对该书的自动购买记录
     */
    public static void remove(int bookId) {
        // Every matching row is deleted, so duplicate rows for the same book all go.
        for (com.dralaro.reader.fee.model.bean.db.AutoBuyInfo row : loadRows()) {
            if (row.bookId == bookId) {
                DbHelper.delete(row);
            }
        }
    }

    /**
     * Loads all rows and keeps the non-null ones whose user name equals the current one;
     * TextUtils.equals treats two nulls as equal. Any exception while reading returns the rows
     * collected so far, which may be none.
     */
    private static List<com.dralaro.reader.fee.model.bean.db.AutoBuyInfo> loadRows() {
        List<com.dralaro.reader.fee.model.bean.db.AutoBuyInfo> rows = new ArrayList<>();
        try {
            String userName = VipUtil.getUserName();
            for (com.dralaro.reader.fee.model.bean.db.AutoBuyInfo row : DbHelper.getSession().getAutoBuyInfoDao().loadAll()) {
                if (row != null && TextUtils.equals(row.userName, userName)) {
                    rows.add(row);
                }
            }
        } catch (Exception ignored) {
        }
        return rows;
    }
}
