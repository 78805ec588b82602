/*
 * Checked exception for a failed network request. It carries an error code, keeps the message in
 * msg as well as in the exception, and has a cache flag.
 */
package com.dralaro.libs.net;

/**
 * 网络请求失败：code 为服务端或本地错误码（-3 无网络，-4 解析错误），msg 为提示信息，
 * cache 表示这次回调来自缓存数据
 */
public class NetException extends Exception {
    public int code;
    public String msg;
    public boolean cache;

    public NetException(int code, String msg) {
        // The two-argument form always sets cache to false.
        this(code, msg, false);
    }

    public NetException(int code, String msg, boolean cache) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.cache = cache;
    }

    @Override
    public String toString() {
        // Includes code and cache, which getMessage alone would not show.
        return "NetException{code=" + code + ", msg=" + msg + ", cache=" + cache + "}";
    }
}
