// Stand-in for the Umeng push SDK (com.umeng.message); the served 6.0.1 is too old for these calls:
// handles arriving messages. The stand-in receives none.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    /** Null means the default notification style. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
