/*
 * Holds one card's id, name, thumbnail URL, code and three integer counters, and lets Android's
 * Parcel mechanism copy it between components: writeToParcel writes the fields and CREATOR
 * rebuilds them through the Parcel constructor.
 */
package com.dralaro.reader.card.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cardbase.BaseCardBean;

public class MyCardBean extends BaseCardBean implements Parcelable {
    public String cardId;
    public String cardName;
    public String thumbUrl;
    public String code;
    public int own;
    public int smeltNum;
    public int gradle;

    public MyCardBean() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardId);
        out.writeString(cardName);
        out.writeString(thumbUrl);
        out.writeString(code);
        out.writeInt(own);
        out.writeInt(smeltNum);
        out.writeInt(gradle);
    }

    public static final Creator<MyCardBean> CREATOR = new Creator<MyCardBean>() {
        @Override
        public MyCardBean createFromParcel(Parcel in) {
            return new MyCardBean(in);
        }

        @Override
        public MyCardBean[] newArray(int size) {
            return new MyCardBean[size];
        }
    };

    public MyCardBean(Parcel in) {
        cardId = in.readString();
        cardName = in.readString();
        thumbUrl = in.readString();
        code = in.readString();
        own = in.readInt();
        smeltNum = in.readInt();
        gradle = in.readInt();
    }
}
