/*
 * Holds the state of one file download: the URL after SignedNetHelper.buildUrl, the target path, a
 * sibling path ending in .tmp, and the status, sizes and offsets. The constructor either resumes
 * from the bytes already in the temp file when isRange is set, or deletes that file and starts
 * from zero. getDownloadProgress turns downloadSize and fileTotalSize into a percent through
 * createProgress, and reset clears both files. It is Parcelable, writing and reading its fields in
 * one fixed order.
 */
package com.dralaro.reader.task.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralaro.utils.FileUtil;

import app.ui.FileHelper;
import app.net.SignedNetHelper;

/**
 * 下载实体信息类
 *
 */
public class DownloadInfo implements Parcelable {
    public String   downloadUrl; // 下载地址
    public String   filePathName; // 下载文件
    public String   filePathNameForTmp; // 缓存文件
    public int      downloadStatus; // 下载状态 0 未下载，4下载完成
    public int      fileTotalSize; // 文件总长度
    public int      fileCurrSize; // 文件当前位置
    public int      downloadSize; //本次下载内已下载文件大小
    public boolean  isRange; // 是否需要range

    public DownloadInfo(String filePathName, String url, int fileTotalSize, boolean isRange) {
        this.isRange = isRange;
        this.downloadUrl = SignedNetHelper.getInstance().buildUrl(url);
        this.filePathName = filePathName;
        filePathNameForTmp = this.filePathName + ".tmp";
        this.fileTotalSize = fileTotalSize;
        downloadStatus = 0;
        if (isRange) {
            // The resume offset is the current temp-file length narrowed to int; downloadSize
            // starts equal to it, so progress counts the bytes already on disk.
            fileCurrSize = (int) FileHelper.pathFileLength(filePathNameForTmp);
            downloadSize = fileCurrSize;
        } else {
            fileCurrSize = 0;
            downloadSize = 0;
            // Without range support a partial temp file cannot be continued, so it is removed.
            FileUtil.deleteFile(filePathNameForTmp);
        }
    }

    /**
     * 创造进度值
     *
     * @param totalSize   总大小
     * @param currentSize 当前已经下载大小
     * @return 下载进度
     */
    public static int createProgress(int totalSize, int currentSize) {
        // A total of 0 or less returns 0, which avoids division by zero. Otherwise the result is
        // capped at 99: with total 200 and current 199 the ratio is 0.995, capped to 0.99, giving
        // 99; with current 50 it gives 25.
        if (totalSize > 0) {
            float progress = (float) currentSize / (float) totalSize;
            progress = progress >= 0.99 ? 0.99f : progress;
            return (int) (progress * 100);
        }
        return 0;
    }

    /**
     * 下载进度
     *
     * @return 如果下载完成，直接返回100
     */
    public int getDownloadProgress() {
        // Status 4 is the only way to reach 100, since createProgress stops at 99.
        if (downloadStatus == 4) {
            return 100;
        }
        return createProgress(fileTotalSize, downloadSize);
    }

    /**
     * 格式化后的下载进度
     *
     * @return String
     */
    public String getFormatDownloadProgress() {
        return getDownloadProgress() + "%";
    }

    /**
     * Also zeroes fileTotalSize and deletes both the finished file and the temp file, so a later
     * download starts from nothing.
     */
    public void reset() {
        downloadSize = 0;
        fileCurrSize = 0;
        downloadStatus = 0;
        fileTotalSize = 0;
        FileHelper.delete(filePathName);
        FileHelper.delete(filePathNameForTmp);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; isRange travels as one
        // byte, 1 for true.
        dest.writeString(this.downloadUrl);
        dest.writeString(this.filePathName);
        dest.writeString(this.filePathNameForTmp);
        dest.writeInt(this.downloadStatus);
        dest.writeInt(this.fileTotalSize);
        dest.writeInt(this.fileCurrSize);
        dest.writeInt(this.downloadSize);
        dest.writeByte((byte) (this.isRange ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DownloadInfo(Parcel in) {
        this.downloadUrl = in.readString();
        this.filePathName = in.readString();
        this.filePathNameForTmp = in.readString();
        this.downloadStatus = in.readInt();
        this.fileTotalSize = in.readInt();
        this.fileCurrSize = in.readInt();
        this.downloadSize = in.readInt();
        this.isRange = in.readByte() != 0;
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
