// Stand-in for the Umeng push SDK (com.umeng.message); the served 6.0.1 is too old for these calls:
// reads the push message that a vendor notification click carries into an activity. The stand-in
// delivers no push, so no intent carries one and onMessage is never called.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotifyClick {
    public void onCreate(Activity activity, Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public abstract void onMessage(UMessage msg);
}
