/*
 * Holds a list of topics for one viewType14 row, which ViewTypes names POSTS_VERTICAL. The long
 * constructor also fills the inherited action URL, thumbnail, login and trace fields. The short
 * constructor leaves those fields untouched.
 */
package app.feed;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;

import java.util.ArrayList;

import app.model.ChannelInfo;

/**
 * topics group item
 */
public class TopicListItem extends ChannelInfo {
    public ArrayList<TopicBean> topics;

    public TopicListItem(ArrayList<TopicBean> topics, String actionUrl, String actionThumb, boolean needLogin, boolean needTrace, String traceInfo) {
        this.topics = topics;
        this.viewType = ViewTypes.viewType14;
        this.actionThumb = actionThumb;
        this.actionUrl = actionUrl;
        this.needLogin = needLogin;
        this.needTrace = needTrace;
        this.traceInfo = traceInfo;
    }

    public TopicListItem(ArrayList<TopicBean> topics) {
        this.topics = topics;
        this.viewType = ViewTypes.viewType14;
    }
}
