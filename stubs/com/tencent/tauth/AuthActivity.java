// Stand-in for the QQ open SDK (com.tencent.tauth), which cannot be had: its sign-in activity.
// QQ sign-in is unavailable, so nothing starts it.
package com.tencent.tauth;

import android.app.Activity;

public class AuthActivity extends Activity {
}
