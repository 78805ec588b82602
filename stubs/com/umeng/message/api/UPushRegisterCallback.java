// Stand-in for the Umeng push SDK (com.umeng.message); the served 6.0.1 is too old for these calls:
// the result of registering for push.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
