package picture;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An illustration (insert picture) of a chapter: where it sits (book, chapter, paragraph), its
 * pictures, caption, series, like state, and the bullet comments (PicItem) shown on it.
 */
public class PicChapter {
    public int id;
    public int bookId;
    public int chapterId;
    /** Paragraph the picture belongs to, -1 when none; reading resumes there. */
    public int paragraphId;
    public String insertId;
    public String chapterName;
    public String caption;
    public String seriesId;
    public String seriesName;
    public int likeCount;
    public List<AdAlbumItemBean> urlList;
    /** Length of one cycle of the bullet animation, in ms. */
    public int duration;
    public boolean isLiked;
    public ArrayList<PicItem> items = new ArrayList<>();
    public ArrayList<String> tagList = new ArrayList<>();

    public PicChapter(int id, int bookId, int chapterId, int paragraphId, String insertId, String chapterName,
                      String caption, String seriesId, String seriesName, int likeCount, List<AdAlbumItemBean> urlList,
                      int duration, boolean isLiked) {
        this.id = id;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.paragraphId = paragraphId;
        this.insertId = insertId;
        this.chapterName = chapterName;
        this.caption = caption;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.likeCount = likeCount;
        this.urlList = urlList;
        this.duration = duration;
        this.isLiked = isLiked;
    }

    /**
     * A bullet comment on the picture: whose it is, the text, and where (x, y) it is drawn. The
     * animation fields say when it shows within a cycle and how wide it is drawn.
     */
    public static class PicItem {
        public boolean isAuthor;
        public String content;
        public int x;
        public int y;
        public int startPos;
        public int endPos;
        public boolean large;
        public int width;
        public int smallWidth;
        public int groupId;

        public PicItem(boolean isAuthor, String content, int x, int y) {
            this.isAuthor = isAuthor;
            this.content = content;
            this.x = x;
            this.y = y;
        }
    }
}
