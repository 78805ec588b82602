/*
 * A plain record of one like, keyed by a user name, the liked id, a type code and a time. The
 * getters and setters only read and write the public fields, which can also be set directly.
 */
package com.dralaro.reader.ugc.model.bean.db;

/**
 * 本地点赞记录，按用户保存。
 */
public class LikeInfo {

    /**
     * Boxed Long so the id can be null. The four-argument constructor leaves it null, and the
     * five-argument constructor is the only one that sets it.
     */
    public Long id;
    public String userName; // 用户名
    public String likedId; // 被点赞的id
    public int type; // 点赞类型
    public long likeTime; // 点赞时间

    public LikeInfo() {
    }

    public LikeInfo(String userName, String likedId, int type, long likeTime) {
        this.userName = userName;
        this.likedId = likedId;
        this.type = type;
        this.likeTime = likeTime;
    }

    public LikeInfo(Long id, String userName, String likedId, int type, long likeTime) {
        this.id = id;
        this.userName = userName;
        this.likedId = likedId;
        this.type = type;
        this.likeTime = likeTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLikedId() {
        return this.likedId;
    }

    public void setLikedId(String likedId) {
        this.likedId = likedId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLikeTime() {
        return this.likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }
}
