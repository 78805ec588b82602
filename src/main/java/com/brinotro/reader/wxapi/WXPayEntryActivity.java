/*
 * Receives WeChat pay results: each incoming intent, whether it creates the activity or reaches
 * the running one, is handed to the WeChat API, which calls back onReq or onResp on this activity.
 * Only pay responses are reported, through FeeHelper.notifyWeChat, and the activity finishes after
 * each callback or when the intent cannot be handled.
 */
package com.brinotro.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.fee.FeeHelper;

/**
 * 微信支付的结果回调页（由微信拉起），结果经 FeeHelper.notifyWeChat 交给 WxPay 的回调。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest result rather than
        // the one that first created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // A false return or an exception is treated as an intent that is not a WeChat
            // callback, so the activity closes instead of staying on screen.
            if (!FeeHelper.getWeChatApi().handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types report nothing but still finish the activity below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                FeeHelper.notifyWeChat(true, null);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                FeeHelper.notifyWeChat(false, ResourceUtil.getString(R.string.fee_order_fail_user_cancel));
            } else {
                FeeHelper.notifyWeChat(false, ResourceUtil.getString(R.string.fee_order_fail));
            }
        }
        finish();
    }
}
