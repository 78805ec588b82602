/*
 * Holds one browse-history record: the kind of resource, its id, name, content and cover, the
 * owning user's account, nickname and picture, a channel, a talk JSON string and the browse time.
 * Every field is public and also has a plain getter and setter, so both forms of access read and
 * write the same value. resType is meant to hold one of the TYPE_ constants, but nothing here
 * checks that. Objects are built either empty or through the twelve-argument constructor.
 */
package com.dralaro.reader.user.model.bean.db;

public class BrowseHistoryInfo {

    /**
     * Values 1 to 5 for resType. Any other int can still be stored, because no setter or
     * constructor validates it.
     */
    public final static int TYPE_TALK = 1;
    public final static int TYPE_BOOK = 2;
    public final static int TYPE_POSTS = 3;
    public final static int TYPE_AUDIO = 4;
    public final static int TYPE_VIDEO = 5;

    /**
     * Boxed, so unlike the other numeric fields it can be null. The no-arg constructor leaves it
     * null.
     */
    public Long id;
    //资源类型，见TYPE_*
    public int resType;
    //资源id，统一是string类型
    public String resId;
    //资源名称
    public String resName;
    //资源内容
    public String resContent;
    //资源封面
    public String resPicUrl;
    //用户账号
    public String resUserName;
    //用户昵称
    public String resUserNick;
    //用户头像
    public String resUserPic;
    //渠道号
    public String resChannel;
    //聊书信息JSON
    public String resTalkJson;
    //浏览时间
    public long browseTime;

    /**
     * Assigns each argument to the field with the same meaning, in declaration order. Several
     * String parameters sit next to each other, so swapping two arguments at a call site still
     * compiles.
     */
    public BrowseHistoryInfo(Long id, int resType, String resId, String resName, String resContent, String resPicUrl, String resUserName, String resUserNick,
                             String resUserPic, String resChannel, String resTalkJson, long browseTime) {
        this.id = id;
        this.resType = resType;
        this.resId = resId;
        this.resName = resName;
        this.resContent = resContent;
        this.resPicUrl = resPicUrl;
        this.resUserName = resUserName;
        this.resUserNick = resUserNick;
        this.resUserPic = resUserPic;
        this.resChannel = resChannel;
        this.resTalkJson = resTalkJson;
        this.browseTime = browseTime;
    }

    /**
     * Leaves every reference field null, resType at 0 (which matches no TYPE_ constant) and
     * browseTime at 0.
     */
    public BrowseHistoryInfo() {

    }

    public long getBrowseTime() {
        return browseTime;
    }

    public Long getId() {
        return id;
    }

    public String getResChannel() {
        return resChannel;
    }

    public String getResContent() {
        return resContent;
    }

    public String getResId() {
        return resId;
    }

    public String getResName() {
        return resName;
    }

    public String getResPicUrl() {
        return resPicUrl;
    }

    public String getResTalkJson() {
        return resTalkJson;
    }

    public int getResType() {
        return resType;
    }

    public String getResUserName() {
        return resUserName;
    }

    public String getResUserNick() {
        return resUserNick;
    }

    public String getResUserPic() {
        return resUserPic;
    }

    public void setBrowseTime(long browseTime) {
        this.browseTime = browseTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setResChannel(String resChannel) {
        this.resChannel = resChannel;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setResPicUrl(String resPicUrl) {
        this.resPicUrl = resPicUrl;
    }

    public void setResTalkJson(String resTalkJson) {
        this.resTalkJson = resTalkJson;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setResUserName(String resUserName) {
        this.resUserName = resUserName;
    }

    public void setResUserNick(String resUserNick) {
        this.resUserNick = resUserNick;
    }

    public void setResUserPic(String resUserPic) {
        this.resUserPic = resUserPic;
    }
}
