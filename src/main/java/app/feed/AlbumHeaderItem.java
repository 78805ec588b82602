/*
 * Holds the data for a book header row that shows an illustration album. It keeps the book, its
 * info rows and its album list, and builds a one-line summary once, in the constructor.
 */
package app.feed;

import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.bookstore.util.ContentParser;
import app.model.BookInfo;

import app.recycler.ListItem;

/**
 * 插画相册
 */
public class AlbumHeaderItem extends ListItem {
    public BookInfo book;
    public List<TitleValueItem> infoItems;
    public List<InsertAlbumBean.AlbumItem> albums;
    public String summary;
    public String rankLinkUrl;
    public String rankName;

    public int collectCount;

    public int rankIndex;

    public int hotScore;

    public AlbumHeaderItem(BookInfo book, List<TitleValueItem> infoItems, List<InsertAlbumBean.AlbumItem> albumList, int viewType) {
        this.book = book;
        this.infoItems = infoItems;
        this.albums = albumList;
        // The summary is the chapter-count text, then " • ", then the relative time of the last
        // chapter update. A finished book, or an update time that formats to null, shows the
        // completed or updating status string instead. book must not be null, because the summary
        // reads its fields.
        this.summary = ResourceUtil.getString(R.string.read_count_format_chapter, book.chapterNum) + " • " + (book.isFinished() || ContentParser.formatRelativeTime(isLastItem, book.chapterUpdateTime) == null ? ResourceUtil.getString(book.isFinished() ? R.string.read_book_status_completed : R.string.read_book_status_updating) : ContentParser.formatRelativeTime(isLastItem, book.chapterUpdateTime));
        this.viewType = viewType;
    }
}
