package app.reader.chapter;

import android.graphics.Bitmap;

import app.api.AppConstants;

/**
 * The book card shown in the reader (its first page and the menu header): the book's detail
 * fields as BookInfoCache reads and stores them, its rank, labels, up to three featured comments
 * (topic*1..3), and the decoded cover and comment avatars at the sizes the card draws.
 */
public class BookInfo {

    public String picUrl;
    public String showName;
    public String authorName;
    public String putTime;
    public String copyRight;
    public boolean inspiritFree;
    public int classificationLevelOne = 1;
    public String description;
    public String readStyle;
    /** 阅读皮肤资源标识（md5），由 SkinLoader.loadSkin 使用 */
    public String skinId;

    public String rankPosition;
    public String rankTitle;
    public String linkUrl;
    public String collect;
    public String hotScore;

    public String labelNames;
    public String labelIds;

    public String topicUserUrl1;
    public int topicStar1 = 5;
    public String topicId1;
    public String topicContent1;
    public String topicUserUrl2;
    public int topicStar2 = 5;
    public String topicId2;
    public String topicContent2;
    public String topicUserUrl3;
    public int topicStar3 = 5;
    public String topicId3;
    public String topicContent3;

    /** Cover and comment avatars, decoded at coverWidth x coverHeight and avatarWidth x avatarHeight. */
    public Bitmap coverBitmap;
    public Bitmap avatarBitmap1;
    public Bitmap avatarBitmap2;
    public Bitmap avatarBitmap3;

    public int coverWidth = AppConstants.DP_68 + AppConstants.DP_24;
    public int coverHeight = (AppConstants.DP_68 + AppConstants.DP_24) * 4 / 3;
    public int avatarWidth = AppConstants.DP_24;
    public int avatarHeight = AppConstants.DP_24;

    public BookInfo() {
    }
}
