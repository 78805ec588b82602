/*
 * Builds the account security screen in code: a title bar above a vertical column of phone,
 * WeChat, QQ, change-password and unregister rows. The WeChat and QQ rows either start a
 * third-party login to bind that account, or ask for confirmation before unbinding it. An unbind
 * is refused when that account is the only login method left. A QQ login result arrives at
 * thirdPartyAuthListener, either directly or through onActivityResult, and a token arriving as
 * message 1014 is handled in handleMessage. Both paths hand the token to the presenter's
 * bindAccount. refreshBindStatus redraws the row texts after a phone-binding result.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import account.VipUtil;

import app.ad.ReaderAdManager;
import app.api.AppConstants;
import app.callback.AuthError;
import app.callback.Callback2;
import app.callback.QQAuthApi;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.user.presenter.AccountBindPresenter;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.view.MenuWithIcon;
import com.dralaro.reader.user.ui.view.MenuWithTextIcon;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import share.sdk.QqShareConfig;
import share.sdk.WeChatShareConfig;

public class AccountSafetyFragment extends BaseFragment<AccountBindPresenter> {
    /**
     * These rows are created in onCreateView and then used by setClickListeners and
     * refreshBindStatus, so neither of those may run before the view is built.
     */
    public MenuWithTextIcon phoneMenu;
    public MenuWithTextIcon wxMenu;
    public MenuWithTextIcon qqMenu;
    public MenuWithIcon changePwdMenu;
    public MenuWithIcon unregisterMenu;
    /**
     * Loaded at the start of onCreateView, and shown on any row whose account is not bound.
     */
    public String unbindLabel;

    /**
     * 处理绑定/解绑逻辑：
     *   微信(isWeChat==true)：
     *     已绑定 -> 至少保留手机或QQ -> 可解绑；否则提示最后一种登录方式
     *     未绑定 -> 启动微信授权（绑定）
     *   QQ(isWeChat==false)：
     *     已绑定 -> 至少保留手机或微信 -> 可解绑；否则提示最后一种登录方式
     *     未绑定 -> 启动QQ授权（绑定）
     */
    private void handleBindToggle(boolean isWeChat) {
        if (isWeChat) {
            // WeChat
            if (VipUtil.hasPhoneNumber()) { // 已绑定微信
                // In this check, hasPhone stands for the phone binding and hasNickname for QQ, the
                // same calls that pick the phone and QQ row texts in onCreateView.
                if (VipUtil.hasPhone() || VipUtil.hasNickname()) {
                    confirmUnbind(true);
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.only_one_account_wx));
                }
            } else {
                // 未绑定 → 拉起微信授权绑定
                authWeChat();
            }
        } else {
            // QQ
            if (VipUtil.hasNickname()) { // 已绑定QQ
                // Mirrors the WeChat branch: QQ can be unbound only while hasPhone or
                // hasPhoneNumber (the WeChat check) is true.
                if (VipUtil.hasPhone() || VipUtil.hasPhoneNumber()) {
                    confirmUnbind(false);
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.only_one_account_qq));
                }
            } else {
                // 未绑定 → 拉起QQ授权绑定
                authQq();
            }
        }
    }

    private void authQq(){
        // The installed check uses the application context taken from ToastUtil.
        // ReaderAdManager.adEnabled is set to false only when the login is actually started.
        QQAuthApi auth = QqShareConfig.createTencent();
                        if (auth.isQQInstalled(ToastUtil.getContext().getApplicationContext())) {
                            auth.login(getActivity(), "all", thirdPartyAuthListener);
                            ReaderAdManager.adEnabled = false;
                        } else {
                            ToastUtil.showToast(ResourceUtil.getString(R.string.qq_not_support_uninstall));
                        }
    }

    /**
     * Shared by the QQ login call and onActivityResult. onSuccess expects the result's toString to
     * be JSON. For example, {"access_token":"abc"} leads to bindAccount("abc", false). A missing
     * or empty token and a JSON parse error each give the same failure toast as onResult, and
     * progress updates are ignored.
     */
    public Callback2 thirdPartyAuthListener = new Callback2() {
        @Override
        public void onResult(AuthError error) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.third_auth_fail));
        }

        @Override
        public void onSuccess(Object object) {
            try {
                JSONObject json = new JSONObject(object.toString());
                String token = json.optString("access_token");
                if (!TextUtils.isEmpty(token)) {
                    mPresenter.bindAccount(token, false);
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.third_auth_fail));
                }
            } catch (JSONException e) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.third_auth_fail));
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onCancel() {
            ToastUtil.showToast(ResourceUtil.getString(R.string.third_auth_cancel));
        }
    };

    private void authWeChat() {
        // Returns before building any request when the WeChat app is not installed. The request's
        // response is not handled in this method, and the ad flag is cleared only after the
        // request has been sent.
        IWXAPI wxApi = WeChatShareConfig.createAndRegisterApi();
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.fee_wx_not_support_uninstall));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
        ReaderAdManager.adEnabled = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, Bundle savedInstanceState) {
        // Must be set before any row is built, because each row may show this label.
        unbindLabel = ResourceUtil.getString(R.string.unbind);
        Context context = getContext();
        FrameLayout rootView = new FrameLayout(context);
        rootView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        // titlebar
        int titlebarHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);
        ViewGroup titlebar = new TitleBar(getContext());
        titlebar.setId(R.id.id_common_titlebar);
        rootView.addView(titlebar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titlebarHeight));

        int hPadding = AppConstants.HORIZONTAL_PADDING;
        LinearLayout container = new LinearLayout(context);
        container.setPadding(hPadding, AppConstants.DP_8, hPadding, 0);
        container.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams scrollLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The container starts below the title bar and also below the status bar when the screen
        // is immersive. For instance, a 48px title bar and a 24px status bar put it 72px from the
        // top.
        scrollLP.topMargin = titlebarHeight + (isStatusBarImmersive() ? BarUtil.getStatusBarHeight() : 0);
        rootView.addView(container, scrollLP);
        // 手机号码
        String info = VipUtil.hasPhone() ? maskPhone(VipUtil.getToken()): unbindLabel;
        phoneMenu = new MenuWithTextIcon(context, ResourceUtil.getString(R.string.phone_number), info, true, false);
        // A bound phone row is tinted grey and its icon is hidden, and its click listener does
        // nothing. An unbound row is tinted red and shows the icon.
        if (VipUtil.hasPhone()) {
            phoneMenu.setTintColor(ResourceUtil.getColor(R.color.Text_40));
            phoneMenu.setIconVisibility(View.GONE);
        } else {
            phoneMenu.setTintColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
            phoneMenu.setIconVisibility(View.VISIBLE);
        }
        container.addView(phoneMenu);
        // 微信
        info = VipUtil.hasPhoneNumber() ? VipUtil.getPhoneNumber() : unbindLabel;
        wxMenu = new MenuWithTextIcon(context, ResourceUtil.getString(R.string.wx_number), info, false, false);
        container.addView(wxMenu);
        // QQ
        info = VipUtil.hasNickname() ? VipUtil.getAvatar() : unbindLabel;
        qqMenu = new MenuWithTextIcon(context, ResourceUtil.getString(R.string.qq_number), info, false, true);
        container.addView(qqMenu);
        // 修改密码
        changePwdMenu = new MenuWithIcon(context, ResourceUtil.getString(R.string.change_pwd), true, false);
        container.addView(changePwdMenu);
        // 注销当前账号
        unregisterMenu = new MenuWithIcon(context, ResourceUtil.getString(R.string.unregister_account), false, true);
        container.addView(unregisterMenu);
        // 监听
        setClickListeners();
        return rootView;
    }

    /**
     * 隐藏手机号码中间部分
     */
    private String maskPhone(String phone) {
        // Null gives an empty string, and anything shorter than 11 characters is returned
        // unchanged. Otherwise the result is "+86 ", the first two characters, seven asterisks and
        // everything from index 9. For example, "12345678901" becomes "+86 12*******01", and a
        // 12-character input keeps its last three characters.
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        return "+86 " + phone.substring(0,2) + "*******" + phone.substring(9);
    }

    /**
     * 各项菜单的点击监听
     */
    private void setClickListeners() {
        phoneMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Once a phone is bound, tapping this row does nothing.
                if (!VipUtil.hasPhone()) {
                    AppRouter.openVerifyPhone(4);
                }
            }
        });

        wxMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                handleBindToggle(true); // wx == true
            }
        });

        qqMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                handleBindToggle(false); // wx == false
            }
        });

        changePwdMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Both the change-password row and the unregister row require a bound phone, and
                // show the same prompt without one.
                if(VipUtil.hasPhone()){
                    AppRouter.openVerifyPhone(2);
                }else{
                    ToastUtil.showToast(ResourceUtil.getString(R.string.bind_phone_first_prompt));
                }
            }
        });

        unregisterMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if(VipUtil.hasPhone()){
                    AppRouter.openUnregister();
                }else{
                    ToastUtil.showToast(ResourceUtil.getString(R.string.bind_phone_first_prompt));
                }
            }
        });
    }

    /**
     * 弹窗提示再次确认解绑
     */
    private void confirmUnbind(boolean wx) {
        // Only the dialog result 11 triggers unbindAccount, passing on the wx flag. Any other
        // result leaves the bindings unchanged.
        ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.third_unbind),
                ResourceUtil.getString(R.string.third_unbind_info), (result, content) -> {
                    if (result == 11) {
                        mPresenter.unbindAccount(wx);
                    }
                }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is forwarded to the QQ handler, with the same listener that the
        // login call used. super then runs for every code.
        if (requestCode == 11101) {
            QQAuthApi.handleActivityResult(requestCode, resultCode, data, thirdPartyAuthListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // super runs first. Any other request code, or a result other than RESULT_OK, leaves the
        // rows as they are.
        if (6 == requestCode && Activity.RESULT_OK == resultCode) {
            // 绑定手机号后刷新
            refreshBindStatus();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1014:
                // Passes msg.obj as a string with true, where the QQ listener passes false. The
                // message is consumed. Every other what value falls through to super.
                mPresenter.bindAccount(msg.obj.toString(), true);
                return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * 根据当前登录信息刷新各菜单项的绑定状态与样式
     */
    public void refreshBindStatus() {
        // 手机
        if (VipUtil.hasPhone()) {
            // Repeats the phone-row styling from onCreateView. The WeChat and QQ rows below only
            // get new text and are not restyled.
            phoneMenu.setText(maskPhone(VipUtil.getToken()));
            phoneMenu.setTintColor(ResourceUtil.getColor(R.color.Text_40));
            phoneMenu.setIconVisibility(View.GONE);
        } else {
            phoneMenu.setText(unbindLabel);
            phoneMenu.setTintColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
            phoneMenu.setIconVisibility(View.VISIBLE);
        }
        // 微信
        wxMenu.setText(VipUtil.hasPhoneNumber() ? VipUtil.getPhoneNumber() : unbindLabel);
        // QQ
        qqMenu.setText(VipUtil.hasNickname() ? VipUtil.getAvatar() : unbindLabel);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.account_safe);
    }

    @Override
    public void onResume() {
        // A guest user is sent off this screen every time it resumes.
        if(VipUtil.isGuest()){
            finish();
        }
    }

    @Override
    public String getPageName() {
        return ResourceUtil.getString(R.string.account_safe);
    }

}
