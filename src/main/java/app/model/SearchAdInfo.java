package app.model;

/**
 * A feed item that can carry a search advert: the comment or ad id, its link (proxy), and the
 * search keyword it was shown for.
 */
public class SearchAdInfo extends ChannelInfo {
    public String commentId;
    public String proxy;

    public String id;
    public String title;
    public String url;
    public String keyword;
    public String keywordType;
}
