/*
 * A Parcelable list item for one book entry, holding an id, resource type, name, cover URL and
 * select and exists flags. Its view type always comes from ReceiveSuccessFragment.viewType.
 */
package com.dralaro.reader.world.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.recycler.ListItem;

import com.dralaro.reader.world.ui.fragment.ReceiveSuccessFragment;

public class ReceiveBooksBean extends ListItem implements Parcelable {
    public int     mId;
    /**
     * Defaults to 1 for new instances; the Parcel constructor overwrites it with the stored value.
     */
    public int     resourceType = 1;
    public String  mName;
    public String  mCoverUrl;
    public boolean isSelect;
    public boolean isExists;

    public ReceiveBooksBean() {
        super();
        this.viewType = ReceiveSuccessFragment.viewType;
    }

    public ReceiveBooksBean(Parcel in) {
        mId = in.readInt();
        resourceType = in.readInt();
        mName = in.readString();
        mCoverUrl = in.readString();
        // Booleans are stored as single bytes, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        isSelect = in.readByte() != 0;
        isExists = in.readByte() != 0;
        // viewType is not written to the Parcel, so it is set again here to match the no-argument
        // constructor.
        this.viewType = ReceiveSuccessFragment.viewType;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(resourceType);
        dest.writeString(mName);
        dest.writeString(mCoverUrl);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isExists ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiveBooksBean> CREATOR = new Creator<ReceiveBooksBean>() {
        @Override
        public ReceiveBooksBean createFromParcel(Parcel in) {
            return new ReceiveBooksBean(in);
        }

        @Override
        public ReceiveBooksBean[] newArray(int size) {
            return new ReceiveBooksBean[size];
        }
    };
}
