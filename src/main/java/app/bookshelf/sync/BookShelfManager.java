/*
 * Local storage for the BookShelf table over a greenDAO session, looked up by bookId. An insert
 * first checks for an existing row with the same bookId. Successful inserts and deletes both call
 * BookShelfCloudSync.scheduleAutoSync and flag the display as changed, so each local change feeds
 * the cloud upload. Rows are turned into view items sorted by id, newest first. Batch removals run
 * on AsyncExecutor, with an optional callback posted to the UI thread once they finish.
 */
package app.bookshelf.sync;

import callback.SuccessCallback;
import app.audio.ChapterCatalog;
import app.permission.ToastUtil;
import app.database.DbHelper;
import app.config3.DisplayMode;
import app.executor.AsyncExecutor;
import model2.BookShelfItem;
import reader.audio.control.PlayerController;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.database.greendao.BookShelfDao;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/****
 @Description 书架管理
 ****/
public class BookShelfManager {

    /**
     * The update argument becomes insertShelf's clickSource, which only controls toasts. The new
     * row has 0 chapters and is not finished.
     */
    public static int addBookQuick(int bookId, String bookName, String cover, boolean update, int int_extra_params3) {
        return addBook(bookId, bookName, cover, 0, false, update, int_extra_params3);
    }

    public static int addBook(int bookId, String bookName, String cover, int newCount, boolean isFinish, boolean update, int int_extra_params3) {
        BookShelf shelf = new BookShelf();

        shelf.bookId = bookId;
        shelf.name = bookName;
        shelf.coverUrl = cover;
        shelf.isFinish = isFinish;
        shelf.totalChapterCount = newCount;
        // A new book gets the current time as its reading time, so it sorts first in the next
        // cloud upload.
        shelf.latestReadingTime = System.currentTimeMillis();
        shelf.int_extra_params3 = int_extra_params3;
        return insertShelf(shelf, update, false);
    }

    /**
     * Returns 1 when inserted, -1 when save gives a non-positive id, and 2 when a row with that
     * bookId already exists, which is left unchanged. fromGuide only suppresses the add report;
     * auto sync is still scheduled. clickSource only decides whether toasts are shown.
     */
    public static int insertShelf(BookShelf shelf, boolean clickSource, boolean fromGuide) {
        int ret;
        //判断数据库是否有添加的书籍
        if (queryByBookId(shelf.bookId) == null) {
            shelf.id = DbHelper.save(shelf);
            ret = shelf.id > 0 ? 1 : -1;
            if (ret == 1) {
                // 上报收藏
                if (!fromGuide) {
                    BookShelfCoverUpdater.reportShelfAdd(shelf.bookId);
                }
                //自动同步
                BookShelfCloudSync.scheduleAutoSync();
                //显示改变
                DisplayMode.getInstance().enabled = true;
                if (clickSource) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.already_add_to_shelf));
                }
            } else if (clickSource) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.add_book_error));
            }
        } else {
            ret = 2;
            if (clickSource) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.already_add_to_shelf));
            }
        }
        return ret;
    }

    public static void refreshTfBooks() {
        BookShelfCoverUpdater.syncTfBooks();
    }

    public static BookShelf getBookShelf(int bookId) {
        return queryByBookId(bookId);
    }

    public static void deleteBook(int bookId) {
        //从表中删除
        BookShelf shelf = queryByBookId(bookId);
        if (shelf != null) {
            DbHelper.delete(shelf);
            // The cached catalog is deleted only when PlayerController.isBookValid is false for
            // the book. The reading record is deleted in every case.
            if (!PlayerController.isBookValid(bookId)) {
                // 从数据库中删除目录缓存的数据
                ChapterCatalog.deleteCatalog(bookId);
            }
            //阅读记录从数据库删除
            ReadingUiHelper.delete(bookId);
            //自动同步
            BookShelfCloudSync.scheduleAutoSync();
            //显示改变
            DisplayMode.getInstance().enabled = true;
        }
    }

    /**
     * unique() expects at most one row per bookId. insertShelf's existence check keeps that true
     * for inserts made through this class.
     */
    public static BookShelf queryByBookId(int bookId) {
        return DbHelper.getSession().getBookShelfDao().queryBuilder().where(BookShelfDao.Properties.BookId.eq(bookId)).build().unique();
    }

    public static boolean isOnShelf(int bookId) {
        return queryByBookId(bookId) != null;
    }

    public static List<BookShelf> loadAllShelves() {
        return DbHelper.getSession().getBookShelfDao().loadAll();
    }

    public static void updateShelf(BookShelf shelf) {
        if (shelf == null) {
            return;
        }
        DbHelper.update(shelf);
        //显示改变
        DisplayMode.getInstance().enabled = true;
    }

    /**
     * Copies the display fields of each row into a view item; readPosition goes to extra and
     * int_extra_params2 to latestChapterId.
     */
    public static List<BookShelfItem> toViewItems(List<BookShelf> shelves) {
        List<BookShelfItem> items = new ArrayList<>();
        for (BookShelf shelf : shelves) {
            BookShelfItem item = new BookShelfItem();
            items.add(item);
            item.id = shelf.id;
            item.bookId = shelf.bookId;
            item.title = shelf.name;
            item.coverUrl = shelf.coverUrl;
            item.extra = shelf.readPosition;
            item.progress = shelf.currentChapterCount;
            item.totalCount = shelf.totalChapterCount;
            item.finished = shelf.isFinish;
            // An update badge needs both a positive current chapter count and int_extra_params1
            // equal to 1.
            item.hasUpdate = shelf.currentChapterCount > 0 && shelf.int_extra_params1 == 1;
            item.type = shelf.int_extra_params3;
            item.latestReadingTime = shelf.latestReadingTime;
            item.latestChapterId = shelf.int_extra_params2;
        }
        // Sorted by id descending, so rows inserted most recently come first.
        Collections.sort(items, new Comparator<BookShelfItem>() {
            @Override
            public int compare(BookShelfItem lhs, BookShelfItem rhs) {
                return rhs.getId().compareTo(lhs.getId());
            }
        });
        return items;
    }

    public static List<BookShelfItem> getShelfItems() {
        return toViewItems(loadAllShelves());
    }

    public static void clearPlayChapter(int bookId) {
        clearPlayChapters(Collections.singletonList(bookId));
    }

    public static void clearPlayChapters(List<Integer> list) {
        clearPlayChaptersAsync(list, null);
    }

    /**
     * Runs on AsyncExecutor. Each deleteBook call schedules an auto sync, but scheduleAutoSync
     * keeps only one pending upload for the whole batch.
     */
    public static void clearPlayChaptersAsync(List<Integer> bookids, SuccessCallback cb) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // For each id the shelf row is removed and the stored play chapter is reset to -1.
                for (int bookid : bookids) {
                    // 删除书架中的内容
                    BookShelfManager.deleteBook(bookid);
                    // 删除播放记录
                    ConfigKeys.SYSTEM_HIGH_STORE.putInt("VIDEO_PLAY_CHAPTER" + bookid, -1);
                }
                // The callback is posted to the UI thread once, after every id has been processed.
                if (cb != null) {
                    ToastUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess();
                        }
                    });
                }
            }
        });
    }

    public static void removeBookById(int bookId) {
        deleteBook(bookId);
    }
}
