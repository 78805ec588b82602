package app.items;

/**
 * A talk (topic tag) a post belongs to: its id and name.
 */
public class TalkItem {
    public String talkId;
    public String talkName;

    public TalkItem() {
    }

    public TalkItem(String talkId, String talkName) {
        this.talkId = talkId;
        this.talkName = talkName;
    }
}
