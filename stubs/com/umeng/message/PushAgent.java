// Stand-in for the Umeng push SDK (com.umeng.message); the served 6.0.1 is too old for these calls:
// settings and registration are accepted and dropped; there is no registration id.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent instance;

    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private int displayNotificationNumber;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public String getRegistrationId() {
        return "";
    }

    public void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void register(UPushRegisterCallback callback) {
    }
}
