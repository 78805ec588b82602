/*
 * Chapter element describing an album block: its size and padding, book and chapter names, pending
 * picture items, album items, paging, and illustration details such as figure id, tags and like
 * state.
 */
package app.reader.chapter;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;

import picture.PicChapter;

import java.util.ArrayList;
import java.util.Arrays;

public class AlbumChapterElement extends ChapterElement {
    public boolean expanded;
    public int width;
    public int height;
    public int paddingTop;
    public int paddingBottom;
    public String bookName;
    public String chapterName;

    public ArrayList<PicChapter.PicItem> pendingItems = new ArrayList<>();

    public String coverUrl;
    public String summary;
    public ArrayList<AdAlbumItemBean> albumList;

    public boolean hidden;

    public int pageIndex;
    public int pageSize;

    public String author;
    public AdAlbumItemBean[] albumArray;

    // 插图信息（底部栏点赞、评论用）
    public String figureId;
    public int bookId;
    public int chapterId;
    public int paragraphId;
    public boolean isLiked;
    public ArrayList<String> tagList = new ArrayList<>();

    public AlbumChapterElement(String name, int type) {
        super(name, type);
    }

    public ArrayList<AdAlbumItemBean> getAlbumList() {
        // Built once from albumArray on the first call and reused after that, so later changes to
        // albumArray are not reflected; albumArray must be non-null then, because Arrays.asList
        // rejects a null array.
        if (albumList == null) {
            albumList = new ArrayList<>();
            albumList.addAll(Arrays.asList(albumArray));
        }
        return albumList;
    }
}
