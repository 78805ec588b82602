// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): hands monitoring records of type T to an uploader.
package com.mobile.auth.x;

public abstract class a_2<T> {
    public Uploader a;

    public abstract boolean a(String content);

    public interface Uploader {
        boolean b(String content);
    }
}
