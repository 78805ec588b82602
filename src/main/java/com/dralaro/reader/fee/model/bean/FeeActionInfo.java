/*
 * Bean filled by fastjson from a server reply and passed between components as a Parcelable.
 * isPaid and needShowOrder read only status. Every instance field travels through the parcel in
 * one fixed order, which writeToParcel and the Parcel constructor share.
 */
package com.dralaro.reader.fee.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 计费点、鉴权信息实体类
 */
public class FeeActionInfo implements Parcelable {

    /**
     * FREE：免费可读
     * PAID：已支付
     */
    public static final String STATUS_FREE = "FREE";
    public static final String STATUS_PAID = "PAID";
    /**
     * A status that is neither FREE nor PAID, so needShowOrder returns true for it.
     */
    public static final String STATUS_NEED_PAY_WITHOUT_MONEY = "NEED_PAY_WITHOUT_MONEY";

    // 通用字段
    public String status;
    public String bookName; // 书名
    /**
     * fastjson fills this field from the JSON key picUrl, not from bookCoverUrl.
     */
    @JSONField(name = "picUrl")
    public String bookCoverUrl; // 书籍封面url
    public String cornerMarkUrl;
    public String vipLevel; // 计费对象关联vip信息
    public boolean vipLevelBook;
    public int needMoney;   // 需要支付的金额
    public int price; // 价格
    public int amount; // 金额
    public int voucherAmount;    // 优惠券金额
    public String chapterName; // 章节名
    public int chapterWordCount; // 章节字数
    public int duration; // 时长
    public int resourceType; // 资源类型
    public int maxCount; // 最大章数
    public String orderId; // 订单号

    public int inspiritFree;
    public int inspiritShow;
    public boolean inspiritChapterAsset;
    public int readCouponAmount;    // 阅读券金额


    /**
     * 当前是否已经支付
     */
    public boolean isPaid() {
        // TextUtils.equals treats a null status as unequal, so a missing status counts as unpaid.
        return TextUtils.equals(status, STATUS_PAID);
    }

    /**
     * True for every status other than FREE and PAID, including null and NEED_PAY_WITHOUT_MONEY.
     * For example, a null status gives isPaid false and needShowOrder true.
     */
    public boolean needShowOrder() {
        return !TextUtils.equals(status, STATUS_FREE) && !TextUtils.equals(status, STATUS_PAID);
    }


    /**
     * An empty instance has every int at 0, every boolean false and every string null.
     */
    public FeeActionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor field for field. A
        // new field goes at the same position in both, or every later value is read into the wrong
        // field.
        dest.writeString(this.orderId);
        dest.writeString(this.status);
        dest.writeInt(this.price);
        dest.writeInt(this.amount);
        dest.writeInt(this.voucherAmount);
        dest.writeInt(this.needMoney);
        dest.writeString(this.bookName);
        dest.writeString(this.bookCoverUrl);
        dest.writeString(this.chapterName);
        dest.writeInt(this.chapterWordCount);
        // Booleans travel as one byte, 1 or 0, and are read back as byte != 0.
        dest.writeByte(this.vipLevelBook ? (byte) 1 : (byte) 0);
        dest.writeString(this.vipLevel);
        dest.writeString(this.cornerMarkUrl);
        dest.writeInt(this.maxCount);
        dest.writeInt(this.duration);
        dest.writeInt(this.resourceType);
        dest.writeInt(this.inspiritFree);
        dest.writeInt(this.inspiritShow);
        dest.writeInt(this.readCouponAmount);
        dest.writeByte(this.inspiritChapterAsset ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public FeeActionInfo(Parcel in) {
        this.orderId = in.readString();
        this.status = in.readString();
        this.price = in.readInt();
        this.amount = in.readInt();
        this.voucherAmount = in.readInt();
        this.needMoney = in.readInt();
        this.bookName = in.readString();
        this.bookCoverUrl = in.readString();
        this.chapterName = in.readString();
        this.chapterWordCount = in.readInt();
        this.vipLevelBook = in.readByte() != 0;
        this.vipLevel = in.readString();
        this.cornerMarkUrl = in.readString();
        this.maxCount = in.readInt();
        this.duration = in.readInt();
        this.resourceType = in.readInt();
        this.inspiritFree = in.readInt();
        this.inspiritShow = in.readInt();
        this.readCouponAmount = in.readInt();
        this.inspiritChapterAsset = in.readByte() != 0;
    }

    /**
     * Lets Parcel rebuild single instances and arrays of this class.
     */
    public static final Creator<FeeActionInfo> CREATOR = new Creator<FeeActionInfo>() {
        @Override
        public FeeActionInfo createFromParcel(Parcel source) {
            return new FeeActionInfo(source);
        }

        @Override
        public FeeActionInfo[] newArray(int size) {
            return new FeeActionInfo[size];
        }
    };
}
