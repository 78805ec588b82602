package app.feed;

import app.recycler.ListItem;

/**
 * A row of the category page: two categories (title, picture, link), or up to three labels
 * (title, link), or the header before the labels.
 */
public class TagItem extends ListItem {
    public String title;

    // category row
    public String leftTitle;
    public String leftImageUrl;
    public String leftLinkUrl;
    public String rightTitle;
    public String rightImageUrl;
    public String rightLinkUrl;

    // label row: first label is title / firstUrl
    public String firstUrl;
    public String secondLabel;
    public String secondUrl;
    public String thirdLabel;
    public String thirdUrl;

    /** Header row before the labels. */
    public TagItem(String title) {
        this.viewType = ViewTypes.TYPE_LIST_CENTER;
        this.title = title;
    }

    /**
     * isType: a category row (title, picture, link of the left and right category); otherwise a
     * label row (title, link of the first, second and third label). Empty slots are null.
     */
    public TagItem(boolean isType, String s1, String s2, String s3, String s4, String s5, String s6) {
        if (isType) {
            this.viewType = ViewTypes.TYPE_LIST_TYPE;
            leftTitle = s1;
            leftImageUrl = s2;
            leftLinkUrl = s3;
            rightTitle = s4;
            rightImageUrl = s5;
            rightLinkUrl = s6;
        } else {
            this.viewType = ViewTypes.TYPE_LIST_TAG;
            title = s1;
            firstUrl = s2;
            secondLabel = s3;
            secondUrl = s4;
            thirdLabel = s5;
            thirdUrl = s6;
        }
    }
}
