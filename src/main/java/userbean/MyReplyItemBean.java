package userbean;

import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;

import app.recycler.ListItem;

/**
 * One of my replies (or a reply to me, isReplyItem) with what it answers: the reply it answers
 * (parentReply, parentContent), the topic, and the title and text quoted from the topic.
 */
public class MyReplyItemBean extends ListItem {
    public boolean isReplyItem;
    public ReplyBean reply;
    public ReplyBean parentReply;
    public String parentContent;
    public TopicBean topic;
    public String replyTitle;
    public String replyContent;
}
