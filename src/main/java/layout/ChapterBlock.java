/*
 * Plain data record for one chapter entry: type, chapter and volume names, id and a length value.
 */
package layout;

public class ChapterBlock {
    public static final int TYPE_TEXT = 2;
    public int type;
    public String chapterName;
    public String volumeName;
    public int chapterId;
    /** 章节收费类型（feeType），目录中 2 为免费 */
    public int length;
}
