package app.reader.chapter;

import java.util.List;

/**
 * A retention pop-up of the reader (books recommended when leaving or while reading): its title
 * (introduction), type and items, and what the last show reported (current book and chapter,
 * shown book ids, card type).
 */
public class ReaderItemData {
    public String introduction;
    public int popId;
    public int popType;
    public List<PopupItem> items;
    // 展开展示（有 cardType 为 1 的条目）
    public boolean showImmediately;
    public boolean nightMode;

    // 埋点
    public int curBookId;
    public int curChapterId;
    public String tarBookIds;
    public String cardType;

    /**
     * One recommended book.
     */
    public static class PopupItem {
        public String title;
        public String text;
        public int bookId;
        public int chapterId;
        public String coverUrl;
        public String bookName;
        public String category;
        public String stateText;
        public String authorName;
        public int wordCount;
        public int resourceType;
    }
}
