/*
 * A plain record for one splash ad. It holds the ad's ids and name, image URL and local path, jump
 * URL, start and end timestamps, display duration, warm-start and invalid flags, and one extra
 * string parameter. It has an empty constructor, a full constructor taking every field including
 * the storage id in declaration order, and a getter and setter for each field.
 */
package com.dralaro.reader.splash.model.bean.db;

/**
 * 开屏广告，图片缓存在 AppPaths.getSplashAdPath(splashAdId)。
 */
public class SplashAdInfo {

    /**
     * A boxed Long, so the id can be null.
     */
    public Long id;
    public String splashAdId; // 广告id
    public String splashAdName; // 广告名称
    public String picUrl; // 图片地址
    public String picLocalPath; // 图片本地路径
    public String jumpUrl; // 跳转地址
    public long startTimeTS; // 开始时间
    public long endTimeTS; // 结束时间
    public int stayTime; // 展示时长
    public boolean isSupportWarmDisplay; // 是否支持热启动展示
    public boolean isInvalid; // 是否已失效
    public String str_extra_params1; // 偏好（付费类型，"0" 表示全部）

    /**
     * Leaves every field at its default: null references, zero numbers and false flags.
     */
    public SplashAdInfo() {
    }

    /**
     * Arguments are assigned one to one in field order; the compiler cannot tell apart two
     * same-typed arguments that are swapped, such as the two timestamps, the two flags or adjacent
     * strings.
     */
    public SplashAdInfo(Long id, String splashAdId, String splashAdName, String picUrl, String picLocalPath, String jumpUrl, long startTimeTS, long endTimeTS, int stayTime, boolean isSupportWarmDisplay, boolean isInvalid, String str_extra_params1) {
        this.id = id;
        this.splashAdId = splashAdId;
        this.splashAdName = splashAdName;
        this.picUrl = picUrl;
        this.picLocalPath = picLocalPath;
        this.jumpUrl = jumpUrl;
        this.startTimeTS = startTimeTS;
        this.endTimeTS = endTimeTS;
        this.stayTime = stayTime;
        this.isSupportWarmDisplay = isSupportWarmDisplay;
        this.isInvalid = isInvalid;
        this.str_extra_params1 = str_extra_params1;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSplashAdId() {
        return this.splashAdId;
    }

    public void setSplashAdId(String splashAdId) {
        this.splashAdId = splashAdId;
    }

    public String getSplashAdName() {
        return this.splashAdName;
    }

    public void setSplashAdName(String splashAdName) {
        this.splashAdName = splashAdName;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicLocalPath() {
        return this.picLocalPath;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

    public String getJumpUrl() {
        return this.jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public long getStartTimeTS() {
        return this.startTimeTS;
    }

    public void setStartTimeTS(long startTimeTS) {
        this.startTimeTS = startTimeTS;
    }

    public long getEndTimeTS() {
        return this.endTimeTS;
    }

    public void setEndTimeTS(long endTimeTS) {
        this.endTimeTS = endTimeTS;
    }

    public int getStayTime() {
        return this.stayTime;
    }

    public void setStayTime(int stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * The boolean getters keep the is-prefixed field name, giving getIsSupportWarmDisplay rather
     * than isSupportWarmDisplay.
     */
    public boolean getIsSupportWarmDisplay() {
        return this.isSupportWarmDisplay;
    }

    public void setIsSupportWarmDisplay(boolean isSupportWarmDisplay) {
        this.isSupportWarmDisplay = isSupportWarmDisplay;
    }

    public boolean getIsInvalid() {
        return this.isInvalid;
    }

    public void setIsInvalid(boolean isInvalid) {
        this.isInvalid = isInvalid;
    }

    /**
     * The accessor names keep the field's underscores as they are.
     */
    public String getStr_extra_params1() {
        return this.str_extra_params1;
    }

    public void setStr_extra_params1(String str_extra_params1) {
        this.str_extra_params1 = str_extra_params1;
    }
}
