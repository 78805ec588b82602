package app.items;

import java.io.Serializable;

/**
 * A talk (topic tag) a post belongs to: its id and name.
 */
public class TalkItem implements Serializable {
    public String talkId;
    public String talkName;

    public TalkItem() {
    }

    public TalkItem(String talkId, String talkName) {
        this.talkId = talkId;
        this.talkName = talkName;
    }
}
