/*
 * Runs the account login flows and related server calls: password and SMS-code login, access-token
 * login, WeChat code login, SMS code sending and checking, phone binding, and loading and saving
 * interests. Every server call goes through SignedNetHelper with an anonymous callback. The three
 * login requests all pass their response to handleLoginResult, which stores the user through
 * VipUtil and tells the LoginListener. Passwords are sent as a JSON envelope holding a fresh AES
 * key, passed through JNIUtil.encrypt, next to the Base64 AES/CBC ciphertext. The static
 * sPendingListener carries the WeChat login listener across its request.
 */
package app.login;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.jni.JNIUtil;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.privacy.PrivacyDialog;
import app.sdk.AppInfo;
import app.ui.BitmapUtil;
import java.util.Arrays;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import share.model.ShareData;
import share.sdk.WeChatShareConfig;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Key length in bits; the random fallback in generateAesKey turns it into 128 / 8 = 16 bytes.
     */
    public static final int KEY_SIZE = 128;

    public static final String ALGORITHM = "AES";
    /**
     * CBC mode needs an IV, which encryptAes builds from the key bytes.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /**
     * Written by loginWithWechatCode and setPendingListener and read back when the WeChat response
     * arrives; being public and static, one slot is shared by every caller.
     */
    public static LoginListener sPendingListener;

    /**
     * Goes straight to doLogin with no privacy check, which is why loginWithAgreement can use it
     * as the deferred call without looping.
     */
    public static void login(boolean isPwd, String phoneOrName, String pwdOrSmsCode, LoginListener listener) {

        doLogin(isPwd, phoneOrName, pwdOrSmsCode, listener);
    }

    /**
     * 校验验证码
     */
    public static void requestSmsCode(String phone, String encodeVcodeStr, final boolean isForceSign, final LoginListener listener) {

        // Success is decided by text: any result whose toString contains "true" counts, and
        // everything else reports onFailed with code 0 and the sms_error string. The type
        // parameter is "login" when isForceSign is set and "update" otherwise.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.smsCheckUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object localResult, boolean isFromCache) {
                super.onResult(localResult, isFromCache);
                if (listener != null) {
                    if (localResult.toString().contains("true")) {
                        listener.onSuccess(false, null);
                    } else {
                        listener.onFailed(0, ResourceUtil.getString(R.string.sms_error));
                    }
                }
            }
        }, Param.ofType1("phone", phone),
                Param.ofType1("type", isForceSign ? "login" : "update"),
                Param.ofType1("pCode", encodeVcodeStr)
        );
    }

    public static LoginListener getPendingListener() {
        return sPendingListener;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    public static LoginListener setPendingListener(LoginListener pendingListener) {
        sPendingListener = pendingListener;
        return pendingListener;
    }

    /**
     * 密码加密,Activity可统一调用此加密方法
     *
     * @param password 原始密码
     * @return 加密密码
     */
    public static String encryptPassword(String password) {
        try {
            // 组装需加密的提交参数
            JSONObject jsonObject = new JSONObject();
            try {
                // This inner object is what gets encrypted. Under org.json rules a null password
                // removes the key, so the encrypted text is then {}.
                jsonObject.put("password", password);
            } catch (JSONException ignore) {
            }

            // A new random key per call, so two encryptions of the same password give different
            // envelopes.
            String aesKey = generateAesKey();
            // The returned envelope carries the key after JNIUtil.encrypt under "aesKey" and the
            // Base64 ciphertext under "data".
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("aesKey", JNIUtil.encrypt(aesKey));
            jsonBody.put("data", encryptAes(jsonObject.toString(), aesKey));

            return jsonBody.toString();

        } catch (Exception e) {

            e.printStackTrace();
        }
        // Any failure in key handling or encryption yields an empty string, which callers send as
        // encData unchanged.
        return "";
    }

    /**
     * AES加密（返回结果使用Base64处理）
     *
     * @param content   加密内容
     * @param secretKey AES密钥
     * @return 加密后的Base64密文
     */
    public static String encryptAes(String content, String secretKey) throws Exception {
        // Encrypts the UTF-8 bytes of content with AES/CBC/PKCS7Padding and returns Base64 with
        // default flags.
        byte[] contentByte = content.getBytes("UTF-8");

        // secretKey must be Base64 text, such as generateAesKey or encodeFixedKey produce.
        byte[] keyBytes = Base64.decode(secretKey, 0);
        Key key = toAesKey(keyBytes);
        // The same key bytes serve as both the key and the IV. An IV must be one 16-byte AES
        // block, so only a 16-byte key works here; a 24- or 32-byte key makes cipher.init throw.
        byte[] iv = key.getEncoded();

        SecretKeySpec aesKey = new SecretKeySpec(iv, ALGORITHM);
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivspec);
        byte[] encryptedContent = cipher.doFinal(contentByte);

        // Flag 0 is Base64.DEFAULT, which wraps lines at 76 characters and ends the text with a
        // newline.
        return new String(Base64.encode(encryptedContent, 0));
    }

    public static Key toAesKey(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }

    /**
     * Posts the token and hands the response to handleLoginResult; errors are left to
     * ToastCallback's own handling.
     */
    public static void loginWithAccessToken(String accessToken, LoginListener listener) {

        String url = ApiEndpoints.accessTokenLoginUrl;
        SignedNetHelper.getInstance().postWithParams(url, new ToastCallback<JSONObject>("") {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                handleLoginResult(data, listener);
            }
        }, Param.ofType1("accessToken", accessToken));
    }

    /**
     * 账号密码登录
     */
    public static void loginWithPassword(String account, String password, LoginListener listener) {

        LoginManager.loginWithAgreement(true, account, password, listener);
    }

    /**
     * 只包括底层对账号密码的拼接与调用接口，不包含Toast提示行为
     *
     * @param isPwd       true表示账户密码登录
     * @param accountName 账户
     * @param pwdOrCode   密码
     * @param listener    登陆结果回调
     */
    public static void doLogin(final boolean isPwd, String accountName, String pwdOrCode, final LoginListener listener) {

        String encryptedPassword = null;
        String smsCode = null;
        // Defaults to the SMS-code endpoint; password mode below swaps the URL and encrypts the
        // secret.
        String url = ApiEndpoints.phoneLoginUrl;
        if (isPwd) {
            // 密码登录
            encryptedPassword = LoginManager.encryptPassword(pwdOrCode);
            url = ApiEndpoints.passwordLoginUrl;
        } else {
            // 验证码登录
            smsCode = pwdOrCode;
        }

        // Exactly one of pCode and encData is non-null, matching the mode; the other is passed to
        // Param as null.
        SignedNetHelper.getInstance().postWithParams(url, new ToastCallback<JSONObject>("") {
            @Override
            public void onError(NetException ex) {
                super.onError(ex);
                // Failures are tracked with a mode label plus the error code and message, which
                // LoginStatistics joins into one reason.
                LoginStatistics.trackLoginFailed(isPwd ? "账号密码登录" : "验证码登录", ex.code, ex.msg
                );
            }

            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                handleLoginResult(data, listener);
                // Success is tracked on the same condition handleLoginResult uses to succeed, a
                // non-null simpleUser, though handleLoginResult also needs a listener.
                if (data != null && data.optJSONObject("simpleUser") != null) {
                    LoginStatistics.trackLoginSuccess(isPwd ? "账号密码登录" : "验证码登录");
                }
            }
        }, Param.ofType1("phone", accountName),
                Param.ofType1("pCode", smsCode),
                Param.ofType1("encData", encryptedPassword)
        );
    }

    /**
     * 短信验证码
     */
    public static void loginWithSms(String phone, String smsCode, LoginListener listener) {

        LoginManager.loginWithAgreement(false, phone, smsCode, listener);
    }

    /**
     * 点击登录进入同意验证流程，同意后再走原来的登录
     */
    public static void loginWithAgreement(
            final boolean isPwd,
            final String phoneOrName,
            final String pwdOrSmsCode,
            final LoginListener loginListener) {

        // With privacy already agreed, the login runs now. Otherwise a completion callback is
        // registered with AppInfo, PrivacyDialog.finish(true) is called, and the login runs only
        // once that callback fires.
        if (PrivacyDialog.isAgreed()) {
            doLogin(isPwd, phoneOrName, pwdOrSmsCode, loginListener); // 同意隐私协议后的登录
        } else {
            AppInfo.setCallback(new AppInfo.Callback2() {
                @Override
                public void onComplete() {
                    login(isPwd, phoneOrName, pwdOrSmsCode, loginListener);
                }
            });
            PrivacyDialog.finish(true);
        }
    }

    /**
     * 发送短信验证码
     */
    public static void sendSmsCode(String url, final String phone, final LoginListener listener) {

        // The failure text passed to ToastCallback is sms_send_fail. The request also carries the
        // current user name and the VIP info JSON as token.
        SignedNetHelper.getInstance().getFromNet(url, new ToastCallback<String>(ResourceUtil.getString(R.string.sms_send_fail)) {
            @Override
            public void onError(NetException ex) {
                super.onError(ex);
                // Errors with code 401 are not forwarded to the listener; only ToastCallback's own
                // handling sees them.
                if (listener != null && ex.code != 401) {
                    listener.onFailed(ex.code, ex.msg);
                }
            }

            @Override
            public void onResult(String s, boolean isFromCache) {
                super.onResult(s, isFromCache);
                if (listener != null) {
                    listener.onSuccess(false, null);
                }
            }
        }
                , Param.ofType1("phone", phone)
                , Param.ofType1("username", VipUtil.getUserName())
                , Param.ofType1("token", VipUtil.getVipInfoJson())
        );
    }

    /**
     * 保存选择的兴趣点
     */
    public static void saveInterests(final ArrayList<ShareData> selects, final LoginListener listener) {

        // Joins the titles with commas and no trailing comma: titles A, B, C give "A,B,C", and an
        // empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selects.size(); i++) {
            builder.append(selects.get(i).title);
            if (i != selects.size() - 1) {
                builder.append(",");
            }
        }

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.saveInterestUrl, new ToastCallback<Object>("") {
            @Override
            public void onResult(Object localResult, boolean isFromCache) {
                super.onResult(localResult, isFromCache);
                if (listener != null) {
                    listener.onSuccess(false, null);
                }
            }
        }, Param.ofType1("interestKeys", builder.toString()));
    }

    /**
     * 获取兴趣列表并预加载图片
     */
    public static void fetchInterestList(final LoginListener listener) {

        // Uses CACHE_ELSE_NET and ignores isFromCache, so the listener may receive cached data.
        // Each array entry becomes a ShareData, and its picture is preloaded.
        SignedNetHelper.getInstance().getWithSign(ApiEndpoints.interestListUrl,
                new ResultCallbackAdapter<JSONArray>() {
                    @Override
                    public void onError(NetException ex) {
                        super.onError(ex);
                        if (listener != null) {
                            listener.onFailed(ex.code, ex.msg);
                        }
                    }

                    @Override
                    public void onResult(JSONArray data, boolean isFromCache) {
                        super.onResult(data, isFromCache);
                        ArrayList<ShareData> pics = new ArrayList<>();
                        // Every picture is loaded at the same size, taken from dimension
                        // resources.
                        final int width = ResourceUtil.getDimen(R.dimen.choice_world_pic_width);
                        final int height = ResourceUtil.getDimen(R.dimen.choice_world_pic_height);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            final String picUrl = jsonObject.optString("picUrl");
                            ShareData interest = new ShareData(
                                    jsonObject.optString("interestKey"),
                                    jsonObject.optString("configName"),
                                    jsonObject.optString("showName"),
                                    jsonObject.optString("description"),
                                    picUrl,
                                    jsonObject.optInt("sortIndex"));
                            pics.add(interest);

                            // optString returns "" for a missing key, so entries without picUrl
                            // skip the image load.
                            if (picUrl != null && !TextUtils.isEmpty(picUrl)) {
                                ImageLoader.loadPathFull(picUrl, new ImageCallback() {
                                    @Override
                                    public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                                        // Only decoded bitmaps feed BitmapUtil.extractColor; the
                                        // drawable callback does nothing.
                                        BitmapUtil.extractColor(picUrl, bitmap,
                                                3, null);
                                    }

                                    @Override
                                    public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {

                                    }
                                }, width, height, Bitmap.Config.ARGB_8888);
                            }
                        }
                        // The list is delivered right after the loop, without waiting for any
                        // image load to finish.
                        if (listener != null) {
                            listener.onSuccess(false, pics);
                        }
                    }
                }, AbsNetHelper.CacheMode.CACHE_ELSE_NET);
    }

    /**
     * Does nothing when data or listener is null, which also leaves sPendingListener set. A
     * response without simpleUser fails with code 0 and data_error. Otherwise userName comes from
     * the top level and the profile fields from simpleUser, with missing ones becoming "" through
     * optString. The data object is stored as JSON text, or "" if absent. The listener hears
     * hasPwd before VipUtil.refreshAccount runs.
     */
    public static void handleLoginResult(JSONObject data, LoginListener listener) {

        if (data != null && listener != null) {
            String userName = data.optString("userName");
            JSONObject jsonInfo = data.optJSONObject("data");
            JSONObject jsonUser = data.optJSONObject("simpleUser");
            if (jsonUser == null) {
                listener.onFailed(0, ResourceUtil.getString(R.string.data_error));
            } else {
                String nickName = jsonUser.optString("nick");
                String avatar = jsonUser.optString("avatar");
                String phone = jsonUser.optString("phone");
                String preference = jsonUser.optString("preference");
                VipUtil.saveLoginInfo(userName, avatar, nickName, phone, jsonInfo == null ? "" : jsonInfo.toString(), preference);
                listener.onSuccess(jsonUser.optBoolean("hasPwd"), null);
                VipUtil.refreshAccount();
            }
            // Cleared on success and on the data_error failure alike.
            if (sPendingListener != null) {
                sPendingListener = null;
            }
        }
    }

    public static void sendWechatAuth() {

        // Only sends the authorization request; nothing in this method receives its result.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        WeChatShareConfig.createAndRegisterApi().sendReq(req);
    }

    /**
     * 短信验证码作为参数
     */
    public static void bindPhone(String url, String phone, String pCode, String password, final LoginListener listener) {

        // The listener is called without a null check, so callers must pass one. A response with
        // simpleUser reports hasPwd; one without reports code 0 and data_error.
        SignedNetHelper.getInstance().postWithParams(url, new ToastCallback<JSONObject>("") {
            @Override
            public void onResult(JSONObject user, boolean isFromCache) {
                super.onResult(user, isFromCache);
                JSONObject jsonUser = user.optJSONObject("simpleUser");
                if (jsonUser != null) {
                    listener.onSuccess(jsonUser.optBoolean("hasPwd"), null);
                } else {
                    listener.onFailed(0, ResourceUtil.getString(R.string.data_error));
                }
            }
        }
                , Param.ofType1("phone", phone)
                , Param.ofType1("pCode", pCode)
                , Param.ofType1("encData", encryptPassword(password))
                , Param.ofType1("token", VipUtil.getVipInfoJson())
        );
    }

    /**
     * 微信登录
     */
    public static void loginWithWechatCode(LoginListener listener, String code, String type) {

        // Stored before the null check, so a null listener clears any earlier pending listener and
        // sends no request.
        sPendingListener = listener;

        if (listener != null) {
            ToastUtil.showLoading();
            SignedNetHelper.getInstance().postWithParams(ApiEndpoints.oauthLoginUrl,
                    new ToastCallback<JSONObject>("") {
                        @Override
                        public void onError(NetException ex) {
                            super.onError(ex);
                            ToastUtil.hideLoading();
                            // On error the pending listener is cleared without being called;
                            // ToastCallback's own handling is all the caller gets.
                            setPendingListener(null);
                        }

                        @Override
                        public void onResult(JSONObject data, boolean isFromCache) {
                            ToastUtil.hideLoading();
                            // Reads the pending slot at response time, so whichever listener was
                            // set last receives the result.
                            handleLoginResult(data, LoginManager.getPendingListener());
                        }
                    }, Param.ofType1("code", code),
                    Param.ofType1("type", type),
                    Param.ofType1("pkgName", ToastUtil.getPackageName())
            );
        }
    }

    /**
     * 生成一个 128 bit 大小的随机密钥
     */
    public static String generateAesKey() {
        try {
            // 实例化AES密钥生成器
            KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
            // AES密钥生成器的初始化方法
            keyGenerator.init(KEY_SIZE);
            // A 16-byte key encodes to 24 Base64 characters plus the trailing newline that DEFAULT
            // adds.
            byte[] keyBytes = keyGenerator.generateKey().getEncoded();
            return new String(Base64.encode(keyBytes, 0));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // 正常不可能出现的异常。
            byte[] keyBytes = new byte[KEY_SIZE / 8];
            // The fallback builds a key of the same 16-byte length and format from SecureRandom.
            new SecureRandom().nextBytes(keyBytes);
            return new String(Base64.encode(keyBytes, 0));
        }
    }

    /**
     * 生成一个指定大小为 128 bit 的密钥
     */
    public static String encodeFixedKey(String key) {

        try {
            // Uses the platform default charset and pads with zero bytes or truncates to exactly
            // 16: "abc" becomes 3 bytes plus 13 zeros, and a 20-byte string loses its last 4. A
            // null key throws inside the try, so null is returned.
            byte[] keys = Arrays.copyOf(key.getBytes(), 16);
            return new String(Base64.encode(keys, 0));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * hasPassword is only meaningful for login and bindPhone results, and list is filled only by
     * fetchInterestList; other calls pass false and null.
     */
    public interface LoginListener {

        void onSuccess(boolean hasPassword, ArrayList<ShareData> list);

        void onFailed(int code, String msg);
    }
}
