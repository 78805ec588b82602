/*
 * Holds one recharge tier's data and turns it into display text: a localized countdown until the
 * tier's stop time and a label for its type code. It also travels between Android components
 * through a Parcel. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.dralaro.reader.fee.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class RechargeGearInfo implements Parcelable {

	public static final int TYPE_NORMAL = 1;  // 普通充值档位
	public static final int TYPE_FIRST = 2;   // 首充档位
	public static final int TYPE_DISCOUNT = 3;// 折扣档位
	public static final int TYPE_LIMIT = 4;   // 限时档位

	public String gearId;// 档位id

	public String productId;// 支付的id

	public double amount;

	public String giftDesc;

	public String giftType;  // 5:vip

	public String giftValue;

	public int type; // 1 普通充值；2 首充赠送；3 折扣；4 限时

	public long stopTime; // 档位的结束时间

	public boolean mNeedTimeCountDown; // 是否需要显示倒计时

	public String mFormatCountDown = null;// 缓存剩余倒计时的描述格式化

	/**
	 * Returns null once stopTime has passed curTime. Otherwise it splits the remaining
	 * milliseconds into days, hours, minutes and seconds and fills the cached pattern. Example:
	 * 90061000 ms left gives 90061 s, which is 1 day with 3661 s over, then 1 hour with 61 s over,
	 * then 1 minute and 1 second. Equal times yield all zeros rather than null.
	 */
	public String getFormatLeftTime(long curTime) {
		if (stopTime < curTime) {
			return null;
		}
		// The pattern is loaded once and kept, and it is also carried through the parcel.
		if (mFormatCountDown == null) {
			mFormatCountDown = ResourceUtil.getString(R.string.fee_recharge_time_count_down);
		}
		long leftSecond = (stopTime - curTime) / 1000;
		int day = (int) (leftSecond / 86400L);
		leftSecond -= day * 86400L;
		int hour = (int) (leftSecond / 3600L);
		leftSecond -= hour * 3600L;
		int minute = (int) (leftSecond / 60L);
		leftSecond -= minute * 60L;
		return String.format(mFormatCountDown, day, hour, minute, (int) leftSecond);
	}

	/**
	 * Any code other than 2, 3 or 4, including 0 on a default-constructed instance, gets the
	 * normal label.
	 */
	public String getTypeName() {
		if (type == TYPE_FIRST) {
			return ResourceUtil.getString(R.string.fee_recharge_type_first);
		} else if (type == TYPE_DISCOUNT) {
			return ResourceUtil.getString(R.string.fee_recharge_type_discount);
		} else if (type == TYPE_LIMIT) {
			return ResourceUtil.getString(R.string.fee_recharge_type_limit);
		} else {
			return ResourceUtil.getString(R.string.vip_gear_type_normal);
		}
	}

	public boolean isGiftVip() {
		return TextUtils.equals("5", giftType);
	}

	/**
	 * Normal tiers, and any unknown type code, are never reported as needing an expiry check.
	 */
	public boolean needCheckExpired() {
		return type == TYPE_FIRST || type == TYPE_DISCOUNT || type == TYPE_LIMIT;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.gearId);
		dest.writeString(this.productId);
		dest.writeDouble(this.amount);
		dest.writeString(this.giftDesc);
		dest.writeString(this.giftType);
		dest.writeString(this.giftValue);
		dest.writeInt(this.type);
		dest.writeLong(this.stopTime);
		// The boolean is stored as byte 1 or 0, and the Parcel constructor treats any nonzero byte
		// as true.
		dest.writeByte(this.mNeedTimeCountDown ? (byte) 1 : (byte) 0);
		dest.writeString(this.mFormatCountDown);
	}

	public RechargeGearInfo() {
	}

	/**
	 * Mirrors writeToParcel field by field. Changing the order on one side only shifts every later
	 * field.
	 */
	public RechargeGearInfo(Parcel in) {
		this.gearId = in.readString();
		this.productId = in.readString();
		this.amount = in.readDouble();
		this.giftDesc = in.readString();
		this.giftType = in.readString();
		this.giftValue = in.readString();
		this.type = in.readInt();
		this.stopTime = in.readLong();
		this.mNeedTimeCountDown = in.readByte() != 0;
		this.mFormatCountDown = in.readString();
	}

	public static final Parcelable.Creator<RechargeGearInfo> CREATOR = new Parcelable.Creator<RechargeGearInfo>() {
		@Override
		public RechargeGearInfo createFromParcel(Parcel source) {
			return new RechargeGearInfo(source);
		}

		@Override
		public RechargeGearInfo[] newArray(int size) {
			return new RechargeGearInfo[size];
		}
	};
}
