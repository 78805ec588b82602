/*
 * Holds the state of a talk-publishing row of viewType24 (BOOK_COMMENT_TOPIC in ViewTypes): chosen
 * topics, draft content, publish bean and publish state, all filled in after construction. topics
 * starts as an empty list rather than null.
 */
package app.feed;

import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

import app.model.ChannelInfo;

/**
 * talk publish
 */
public class TalkPublishItem extends ChannelInfo {
    public List<TopicBean> topics = new ArrayList<>();
    public String content;
    public BookTalkPublishBean publishBean;
    public int publishState;

    public TalkPublishItem() {
        this.viewType = ViewTypes.viewType24;
    }
}
