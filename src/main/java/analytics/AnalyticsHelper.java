/*
 * Sends analytics events and user-profile properties to two SDKs. SensorsDataAPI receives tracked
 * events and profile writes. MobclickAgent gets a copy of an event only when the caller passes an
 * event name under UMENG_EVENT_ID. Every public track method goes through trackEventInternal,
 * which builds one JSONObject from the current page context plus varargs pairs, then hands that
 * same object to both SDKs. The profile helpers go through profileSetInternal, which chooses
 * between set and set-once. Varargs are read as alternating key and value, and a trailing unpaired
 * element is ignored.
 */
package analytics;

import android.text.TextUtils;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import account.VipUtil;
import app.permission.ToastUtil;
import app.sdk.AppInfo;

public class AnalyticsHelper {

    /** 第三方事件分析ID */
    public static final String UMENG_EVENT_ID = "umengEventId";

    public static final String ELEMENT_TYPE = "elementType";
    public static final String CLICK_POSITION = "clickPosition";
    /** 页面扩展名称 */
    public static final String PAGE_EXTEND = "pageExtend";
    /** 防止sensor事件上报 */
    public static final String PREVENT_SENSOR_TRACK = "preventSensorTrack";

    /**
     * Copies the properties into a Map for MobclickAgent. It adds the channel and a bknCUser flag
     * that is 1 only for a verified non-guest user. It sends nothing when event is empty, which is
     * the case for every trackEventInternal call that did not pass UMENG_EVENT_ID.
     */
    public static void trackUmengEvent(String event, JSONObject json) {
        if (TextUtils.isEmpty(event) || json == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appChannel", AppInfo.getChannel());
        map.put("bknCUser", (VipUtil.isVerified() && !VipUtil.isGuest()) ? 1 : 0);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.opt(key);
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            // Booleans are sent as 1 or 0 and empty strings are dropped, so {"vip":true,"tag":""}
            // arrives as vip=1 with no tag entry.
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            } else if (value.equals("")) {
                continue;
            }
            // A property named appChannel or bknCUser replaces the value added above, because it
            // is put later.
            map.put(key, value);
        }
        MobclickAgent.onEventObject(ToastUtil.getContext(), event, map);
    }

    // ============================================ Profile ==============================================

    public static void profileSet(Object... var) {
        // Overwrites profile properties given as key/value pairs, for example profileSet("a", 1,
        // "b", 2).
        profileSetInternal(false, null, var);
    }

    /**
     * Uses either propertiesJSON or the varargs pairs. When once is true it calls profileSetOnce,
     * where the SDK keeps only values not yet set; otherwise it calls profileSet. It returns
     * silently when there is no JSON and fewer than two varargs.
     */
    public static void profileSetInternal(boolean once, JSONObject propertiesJSON, Object... var) {
        if (propertiesJSON == null && (var == null || var.length < 2)) {
            return;
        }
        // A single pair uses the SDK's one-property call without building JSON, and a non-String
        // key drops it. profileSetOnce(json) passes an empty var array, so it does not take this
        // branch.
        if (var.length == 2) {
            if (var[0] instanceof String) {
                if (once) {
                    SensorsDataAPI.sharedInstance().profileSetOnce((String) var[0], var[1]);
                } else {
                    SensorsDataAPI.sharedInstance().profileSet((String) var[0], var[1]);
                }
            }
            return;
        }
        // A supplied JSON object is sent as is and the varargs are not read. Otherwise the pairs
        // are collected, so ("a",1,"b",2) becomes {"a":1,"b":2}. An exception ends the loop, but
        // the pairs already collected are still sent.
        if (propertiesJSON == null) {
            propertiesJSON = new JSONObject();
            try {
                for (int i = 0; i < var.length - 1; i++) {
                    // A non-String key becomes null, and putOpt skips a null key. var[++i] reads
                    // the value and the for-loop's i++ then lands on the next key.
                    propertiesJSON.putOpt(var[i] instanceof String ? (String) var[i] : null, var[++i]);
                }
            } catch (Exception e) {

            }
        }
        if (once) {
            SensorsDataAPI.sharedInstance().profileSetOnce(propertiesJSON);
        } else {
            SensorsDataAPI.sharedInstance().profileSet(propertiesJSON);
        }
    }

    /**
     * Set-once with a ready JSON object. No varargs are read.
     */
    public static void profileSetOnce(JSONObject json) {
        profileSetInternal(true, json);
    }

    /**
     * Set-once from key/value pairs, which are turned into JSON when there are more than two
     * elements.
     */
    public static void profileSetOnceVarargs(Object... var) {
        profileSetInternal(true, null, var);
    }

    // ================================================ Track =============================================

    /**
     * 页面浏览 trackSensor
     */
    public static void trackPageShow(Object... var) {
        // Tracks nothing unless the foreground activity is a BaseActivity. The event name is the
        // top fragment's subtitle, or the activity's page tag when no fragment is on top, with
        // "home_pageShow" as the fallback when that is empty. The page keys from the same source
        // are the starting properties.
        if (!(AbsAppHelper.getCurActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) AbsAppHelper.getCurActivity();
        BaseFragment f = (BaseFragment) activity.getFragmentManagerWrapper().getTopFragment();
        String eventId = f == null ? activity.getPageTag() : f.getSubtitle();
        trackEventInternal(TextUtils.isEmpty(eventId) ? "home_pageShow" : eventId, false, false, f == null ? activity.getPageKeys() : f.getPageKeys(), var);
    }

    /**
     * Builds the event's properties and sends them. An empty event name sends nothing, not even to
     * MobclickAgent.
     */
    public static void trackEventInternal(String event, boolean flush, boolean withoutPage, JSONObject json, Object... var) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // Every exception inside is swallowed, so a failed event never reaches the caller.
        try {
            if (json == null) {
                json = new JSONObject();
            }
            // Page context comes from the top fragment if there is one, else from the activity.
            // curPageName and refPage are added only when non-empty. withoutPage skips all of
            // this.
            if (!withoutPage && AbsAppHelper.getCurActivity() instanceof BaseActivity) {
                AbsBaseActivity activity = (BaseActivity) AbsAppHelper.getCurActivity();
                AbsBaseFragment f = activity.getFragmentManagerWrapper().getTopFragment();
                json.putOpt("curPageClass", f == null ? activity.getClass().getSimpleName() : f.getClass().getSimpleName());
                String name = f == null ? activity.getPageName() : f.getPageName();
                if (!TextUtils.isEmpty(name)) {
                    json.putOpt("curPageName", name);
                }
                String refPage = f == null ? activity.getPrePageInfo() : f.getPrePageInfo();
                if (!TextUtils.isEmpty(refPage)) {
                    json.putOpt("refPage", refPage);
                }
            }
            String umeng = null;
            boolean preventSensor = false;
            // Two control keys are consumed instead of sent. UMENG_EVENT_ID gives the
            // MobclickAgent event name, and PREVENT_SENSOR_TRACK set to true skips SensorsDataAPI.
            // Values of the wrong type are ignored. Example: ("a",1,UMENG_EVENT_ID,"x") tracks
            // {"a":1} and also sends event "x" to MobclickAgent.
            if (var != null && var.length > 1) {
                for (int i = 0; i < var.length - 1; ) {
                    String key = var[i] instanceof String ? (String) var[i] : null;
                    Object value = var[++i];
                    if (TextUtils.equals(key, UMENG_EVENT_ID)) {
                        if (value instanceof String) {
                            umeng = (String) value;
                        }
                    } else if (TextUtils.equals(key, PREVENT_SENSOR_TRACK)) {
                        if (value instanceof Boolean) {
                            preventSensor = (Boolean) value;
                        }
                    } else {
                        json.putOpt(key, value);
                    }
                    // Moves past the value that var[++i] already consumed, to the next key.
                    i++;
                }

            }
            if (!preventSensor) {
                SensorsDataAPI.sharedInstance().track(event, json);
            }
            // Runs even when Sensors tracking was prevented. It still sends only if an event name
            // was supplied.
            trackUmengEvent(umeng, json);
            // Asks the SDK to send queued events now instead of waiting for its batch.
            if (flush) {
                SensorsDataAPI.sharedInstance().flush();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tracks with page context and without an immediate flush.
     */
    public static void track(String event, Object... var) {
        trackEventInternal(event, false, false, null, var);
    }

    /**
     * 埋点事件 trackSensor，并立刻发送
     *
     * @param event 事件名称
     * @param var   事件附加属性（键值对）
     */
    public static void trackAndFlush(String event, Object... var) {
        trackEventInternal(event, true, false, null, var);
    }

    /**
     * Leaves out curPageClass, curPageName and refPage, and keeps only the given pairs.
     */
    public static void trackWithoutPage(String event, Object... var) {
        trackEventInternal(event, false, true, null, var);
    }
}
