/*
 * Chapter element carrying a title, a selected flag and an array of album items.
 */
package app.reader.chapter;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;

public class AdChapterElement extends ChapterElement {
    public String title;
    public boolean selected;
    public AdAlbumItemBean[] albums;

    public AdChapterElement(String name, int type) {
        super(name, type);
    }
}
