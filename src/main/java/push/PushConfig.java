/*
 * Holds constant ids, keys and secrets for the push SDK and the vendor push channels. PushManager
 * registers vendor channels with them, and PushSwitchHelper sends AID when it binds the device.
 */
package push;

public class PushConfig {

    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    public static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    public static final String MEIZU_APP_ID = "YOUR_MEIZU_APP_ID";
    public static final String MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY";

    public static final String AID = "YOUR_UMENG_APP_KEY";
    public static final String APP_SECRET = "YOUR_UMENG_MESSAGE_SECRET";


    public static final String CHANNEL_NAME = "Umeng";
}
