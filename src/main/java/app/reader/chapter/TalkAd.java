package app.reader.chapter;

import java.util.List;

/**
 * A talk (topic) ad inside a chapter: the talk, its brief and up to three of its posts.
 */
public class TalkAd extends ChapterElement {
    public String talkId;
    public String talkName;
    public String brief;
    public List<Topic> topics;

    public TalkAd(String name, int type) {
        super(name, type);
    }

    /**
     * One post of the talk; userName is the name shown (nick, or the user name).
     */
    public static class Topic {
        public String topicId;
        public String userName;
        public String title;
        public String content;
        public int likeNum;
        public int replyNum;
        public int type;
        public boolean liked;
    }
}
