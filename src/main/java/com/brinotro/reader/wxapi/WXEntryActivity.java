/*
 * Receives the callbacks WeChat sends back after a login authorization or a share, and closes once
 * each one is handled. Each intent, whether it arrives on create or as a new intent, goes through
 * a freshly registered API. A successful authorization posts its code as event 1014. Share results
 * go to ShareHelper as success, user cancel or error.
 */
package com.brinotro.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.permission.ToastUtil;
import share.ShareHelper;
import share.sdk.WeChatShareConfig;

/**
 * 微信授权登录、分享的结果回调页（由微信拉起）。
 * 授权成功把 code 以消息 1014 交给登录页/账号安全页；分享结果交给 ShareHelper。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // If the WeChat API does not handle the intent, or throws, the activity closes at
            // once.
            if (!WeChatShareConfig.createAndRegisterApi().handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // 取消或拒绝授权：登录页不做处理
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.postEvent(1014, ((SendAuth.Resp) resp).code);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Success passes null; cancel and other failures pass a localized message instead.
                ShareHelper.notifyResult(null);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ShareHelper.dispatchResult(ResourceUtil.getString(R.string.share_result_fail_user_cancel), null);
            } else {
                ShareHelper.dispatchResult(ResourceUtil.getString(R.string.share_error), null);
            }
        }
        // Runs for every response type, so the activity does not stay open after a result.
        finish();
    }
}
