/*
 * Checked exception that carries a numeric DRM error code along with its message.
 */
package com.dralaro.libs.media.common;

/**
 * 受保护音频的解密/授权失败，mCode 为错误码（9 表示本地时间与服务器时间不一致）
 */
public class DrmException extends Exception {
    public int mCode;

    public DrmException(int code, String message) {
        super(message);
        this.mCode = code;
    }
}
