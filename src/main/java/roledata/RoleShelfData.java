package roledata;

/**
 * The role shown on the bookshelf: who it is, its picture and action, its likes, how many days it
 * has kept the user company, and the page it opens.
 */
public class RoleShelfData {
    public String roleId;
    public String name;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String actionInfo;
    public String likeInfo;
    public int companionDays;
    public String jumpUrl;

    public String getRoleImage() {
        return imageUrl;
    }

    public String getActionInfo() {
        return actionInfo;
    }
}
