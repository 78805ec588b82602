/*
 * Implements Serializable, so the whole object can be placed in an Intent or Bundle extra. Every
 * field is public and is set directly after the empty constructor runs.
 */
package com.dralaro.reader.ugc.ugcout.bean;

import java.io.Serializable;

/**
 * 发帖成功后回传给上一页的帖子信息
 */
public class ForResultTopicBean implements Serializable {
    public String topicId;
    public String title;
    public String channel;
    public String content;
    public String avatarUrl;
    public String nickName;
    public String userName;
    public int star;

    public ForResultTopicBean() {
    }
}
