/*
 * Holds where captured photos go: whether storage is public, the file provider authority, and an
 * optional subfolder.
 */
package com.dralaro.reader.matisse.internal.entity;

/**
 * 拍照文件的存放方式：是否公共目录、FileProvider 授权名与子目录
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority) {
        // The two-argument form leaves the directory null.
        this(isPublic, authority, null);
    }

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
