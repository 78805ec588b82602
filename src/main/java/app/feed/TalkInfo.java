package app.feed;

import app.recycler.ListItem;

/**
 * A talk (topic tag): its name and introduction, follower and post counts, whether I follow it,
 * and its pinned topic. source is the id the talk page was opened with.
 */
public class TalkInfo extends ListItem {
    public String source;
    public String talkId;
    public String title;
    public String content;
    public String pinnedTitle;
    public String pinnedContent;
    public String pinnedId;
    public int followCount;
    public int postCount;
    public String participantCount;
    public boolean followed;
    public String author;

    public TalkInfo(String talkId, String title, String participantCount, String content) {
        this.talkId = talkId;
        this.title = title;
        this.participantCount = participantCount;
        this.content = content;
    }

    public TalkInfo(String source, String talkId, String title, String content, String pinnedTitle, String pinnedContent,
                    String pinnedId, int followCount, int postCount, boolean followed) {
        this.source = source;
        this.talkId = talkId;
        this.title = title;
        this.content = content;
        this.pinnedTitle = pinnedTitle;
        this.pinnedContent = pinnedContent;
        this.pinnedId = pinnedId;
        this.followCount = followCount;
        this.postCount = postCount;
        this.followed = followed;
        this.viewType = ViewTypes.viewType28;
    }
}
