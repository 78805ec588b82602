/*
 * Holds a list of topics for one viewType13 row, which ViewTypes names EXCELLENT_PIC. The long
 * constructor also sets the inherited action URL, thumbnail, login and trace fields. The short
 * constructor sets only the list and the layout.
 */
package app.feed;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;

import java.util.ArrayList;

import app.model.ChannelInfo;

/**
 * ugc话题 卡片
 */
public class TopicCardItem extends ChannelInfo {
    public ArrayList<TopicBean> topics;

    public TopicCardItem(ArrayList<TopicBean> topics, String actionUrl, String actionThumb, boolean needLogin, boolean needTrace, String traceInfo) {
        this.topics = topics;
        this.viewType = ViewTypes.viewType13;
        this.actionThumb = actionThumb;
        this.actionUrl = actionUrl;
        this.needLogin = needLogin;
        this.needTrace = needTrace;
        this.traceInfo = traceInfo;
    }

    public TopicCardItem(ArrayList<TopicBean> topics) {
        this.topics = topics;
        this.viewType = ViewTypes.viewType13;
    }
}
