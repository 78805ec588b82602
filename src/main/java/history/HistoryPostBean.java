package history;

import android.util.Pair;

import java.util.List;

import app.recycler.ListItem;

/**
 * A post in the browse history, as stored: id, channel, title, the content (html) and its plain
 * text, the author, and the talks (id, name) it was posted under.
 */
public class HistoryPostBean extends ListItem {
    public String id;
    public String channel;
    public String title;
    public String digest;
    public String plainContent;
    public String userId;
    public String userNick;
    public String userImg;
    public List<Pair<String, String>> talkInfos;
}
