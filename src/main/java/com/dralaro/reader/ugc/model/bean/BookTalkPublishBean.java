/*
 * Extends the inherited book summary with three extra fields. The full constructor fills the
 * inherited fields and its own fields in one call. The empty constructor leaves every field at its
 * Java default (null strings, zero ints), so starPoint starts at 0.
 */
package com.dralaro.reader.ugc.model.bean;

/**
 * 发布书评/聊书所带的书籍信息：书籍摘要 + 同名聊书 + 评分
 */
public class BookTalkPublishBean extends SimpleBookBean {
    public String talkId;   // 同名聊书id
    public String talkName; // 同名聊书名称
    public int starPoint;   // 评分，0 表示未评分

    public BookTalkPublishBean() {
    }

    public BookTalkPublishBean(int bookId, String coverUrl, String name, String desc, String author, int textNum,
                               int isFinish, String talkId, String talkName, int starPoint) {
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.name = name;
        this.desc = desc;
        this.author = author;
        this.textNum = textNum;
        this.isFinish = isFinish;
        this.talkId = talkId;
        this.talkName = talkName;
        this.starPoint = starPoint;
    }
}
