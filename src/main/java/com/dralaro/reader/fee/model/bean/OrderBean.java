/*
 * Parcelable order data that repeats many FeeActionInfo fields under m-prefixed names, and adds
 * book and chapter ids, a batch flag and the integer list mChapterCountGear. writeToParcel and the
 * Parcel constructor move every field in one shared order, ending with the list.
 */
package com.dralaro.reader.fee.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderBean implements Parcelable {

    public int mResourceType; // 资源类型
    public String mOrderId; // 订单id
    public boolean mIsBatchOrder;   // 是否为批量订购

    public int mBookId;
    public int mChapterId;
    public String mBookName;
    public String mBookCoverUrl;
    public String cornerMarkUrl;

    public String vipLevel;
    public boolean vipLevelBook;

    public String mChapterName;
    public int mChapterWordCount;

    public int mDuration;
    public int mPrice; // 价格
    public int mNeedMoney;  // 需要支付的金额
    public int mAmount;
    public int mAmountVoucher;  // 代金券金额

    public int mMaxChapterCount; // 最大章节数
    public int mInspiritFree;
    public int inspiritShow;
    public boolean mInspiritChapterAsset;
    public int mReadCouponAmount;

    /**
     * Must be initialized here. Field initializers run before the constructor body, so the Parcel
     * constructor's readList appends into an empty list rather than a null one.
     */
    public List<Integer> mChapterCountGear = new ArrayList<>();

    public OrderBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, or every later value is read into the
        // wrong field.
        dest.writeInt(this.mResourceType);
        dest.writeString(this.mOrderId);
        // Booleans travel as one byte, 1 or 0, and are read back as byte != 0.
        dest.writeByte(this.mIsBatchOrder ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mBookId);
        dest.writeInt(this.mChapterId);
        dest.writeString(this.mBookName);
        dest.writeString(this.mBookCoverUrl);
        dest.writeString(this.mChapterName);
        dest.writeInt(this.mChapterWordCount);
        dest.writeByte(this.vipLevelBook ? (byte) 1 : (byte) 0);
        dest.writeString(this.vipLevel);
        dest.writeString(this.cornerMarkUrl);
        dest.writeInt(this.mDuration);
        dest.writeInt(this.mPrice);
        dest.writeInt(this.mNeedMoney);
        dest.writeInt(this.mAmount);
        dest.writeInt(this.mAmountVoucher);
        dest.writeInt(this.mMaxChapterCount);
        dest.writeInt(this.mInspiritFree);
        dest.writeInt(this.inspiritShow);
        dest.writeInt(this.mReadCouponAmount);
        dest.writeByte(this.mInspiritChapterAsset ? (byte) 1 : (byte) 0);
        // writeList stores each Integer with a type tag, and readList restores them in the same
        // order.
        dest.writeList(this.mChapterCountGear);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public OrderBean(Parcel in) {
        this.mResourceType = in.readInt();
        this.mOrderId = in.readString();
        this.mIsBatchOrder = in.readByte() != 0;
        this.mBookId = in.readInt();
        this.mChapterId = in.readInt();
        this.mBookName = in.readString();
        this.mBookCoverUrl = in.readString();
        this.mChapterName = in.readString();
        this.mChapterWordCount = in.readInt();
        this.vipLevelBook = in.readByte() != 0;
        this.vipLevel = in.readString();
        this.cornerMarkUrl = in.readString();
        this.mDuration = in.readInt();
        this.mPrice = in.readInt();
        this.mNeedMoney = in.readInt();
        this.mAmount = in.readInt();
        this.mAmountVoucher = in.readInt();
        this.mMaxChapterCount = in.readInt();
        this.mInspiritFree = in.readInt();
        this.inspiritShow = in.readInt();
        this.mReadCouponAmount = in.readInt();
        this.mInspiritChapterAsset = in.readByte() != 0;
        // A null class loader suffices for boxed Integer values, which Parcel reads without one.
        in.readList(this.mChapterCountGear, null);
    }

    /**
     * Lets Parcel rebuild single instances and arrays of this class.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };
}
