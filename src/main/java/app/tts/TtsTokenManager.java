/*
 * Supplies the speech service address and an access token, both kept in the SYSTEM_NORMAL_STORE
 * preferences. getTtsServerUrl returns the stored address or a built-in default. fetchTtsToken
 * either returns a stored token that has not expired, or requests a new one through
 * SignedNetHelper. It decrypts the reply, splits it into token and expiry, stores both, and
 * reports the result through TokenCallback. A null listener means results are dropped, though the
 * store is still updated.
 */
package app.tts;

import android.text.TextUtils;

import com.dralaro.jni.JNIUtil;
import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.prefs.ConfigKeys;
import app.ui.NumberParser;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

/**
 * TTS令牌管理器
 * 负责TTS令牌的获取和缓存
 */
public class TtsTokenManager {


    /**
     * 令牌结果回调接口
     */
    public interface TokenCallback {
        /**
         * isCache is true only for a stored token; on failure the token is null and errorMsg holds
         * the reason.
         */
        void onTokenResult(String token, boolean isCache, String errorMsg);
    }

    /**
     * 获取TTS服务器URL
     */
    public static String getTtsServerUrl() {
        String url = ConfigKeys.SYSTEM_NORMAL_STORE.getString("TTS_SERVER_URL", null);
        // An empty or missing stored value, including the empty string saved from a reply without
        // url, falls back to the default.
        if (TextUtils.isEmpty(url)) {
            // 未保存后台地址时使用默认地址
            return "wss://nls-gateway.aliyuncs.com:443/ws/v1";
        }
        return url;
    }

    /**
     * 获取TTS令牌
     *
     * @param useCache 令牌有效时是否使用缓存
     */
    public static void fetchTtsToken(boolean useCache, TokenCallback listener) {
        // 令牌有效时使用缓存
        if (useCache) {
            // The cache is used only with a non-empty token and a current time earlier than the
            // stored expiry in milliseconds; a missing expiry defaults to 0 and so counts as
            // expired.
            String cachedToken = ConfigKeys.SYSTEM_NORMAL_STORE.getString("TTS_TOKEN_ID", null);
            if (!TextUtils.isEmpty(cachedToken)) {
                long expireTime = ConfigKeys.SYSTEM_NORMAL_STORE.getLong("TTS_TOKEN_TIMESTAMP", 0L);
                if (System.currentTimeMillis() < expireTime) {
                    if (listener != null) {
                        listener.onTokenResult(cachedToken, true, null);
                    }
                    return;
                }
            }
        }

        // 不使用缓存或令牌已过期，从后台获取
        SignedNetHelper.getInstance().get(ApiEndpoints.nlsTokenUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject, boolean isCache) {
                String error = ResourceUtil.getString(R.string.parse_error);
                try {
                    // 保存服务器地址
                    ConfigKeys.SYSTEM_NORMAL_STORE.putString("TTS_SERVER_URL", jsonObject.optString("url"));

                    // 获取并解密令牌
                    String encodedToken = jsonObject.optString("token");
                    String decodedToken = JNIUtil.decryptByPrivateKey(encodedToken);

                    if (!TextUtils.isEmpty(decodedToken)) {
                        // 解析令牌格式：token|timestamp
                        String[] tokenParts = decodedToken.split("\\|");
                        if (tokenParts.length > 1) {
                            String tokenValue = tokenParts[0];
                            long timestamp = NumberParser.parseLong(tokenParts[1]);

                            // A token is accepted only if it is non-empty and has a positive
                            // expiry; otherwise the failure callback below runs.
                            if (!TextUtils.isEmpty(tokenValue) && timestamp > 0) {
                                // 处理10位时间戳（秒）转换为毫秒
                                if (tokenParts[1].length() == 10) {
                                    timestamp *= 1000L;
                                }

                                // 保存令牌和过期时间
                                ConfigKeys.SYSTEM_NORMAL_STORE.putString("TTS_TOKEN_ID", tokenValue);
                                ConfigKeys.SYSTEM_NORMAL_STORE.putLong("TTS_TOKEN_TIMESTAMP", timestamp);

                                // 回调成功
                                if (listener != null) {
                                    listener.onTokenResult(tokenValue, false, null);
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception message is appended to the parse error text, and the failure
                    // callback below runs.
                    error = error + "-" + e.getMessage();
                }

                // 令牌解析失败或无效
                if (listener != null) {
                    listener.onTokenResult(null, false, error);
                }
            }

            @Override
            public void onError(NetException e) {
                // 网络请求失败
                if (listener != null) {
                    // The error text joins the network error code and message with a dash.
                    listener.onTokenResult(null, false, e.code + "-" + e.msg);
                }
            }
        });
    }
}
