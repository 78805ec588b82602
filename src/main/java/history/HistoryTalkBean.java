package history;

import app.recycler.ListItem;

/**
 * A talk (topic tag) in the browse history: its id, name and description.
 */
public class HistoryTalkBean extends ListItem {
    public String talkId;
    public String name;
    public String content;

    public HistoryTalkBean(String talkId, String name, String content) {
        this.talkId = talkId;
        this.name = name;
        this.content = content;
    }
}
