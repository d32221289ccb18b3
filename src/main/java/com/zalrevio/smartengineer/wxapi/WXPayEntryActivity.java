/*
 * Receives payment results from the WeChat OpenSDK, forwards them to the plugin through
 * WeixinEvent.postPay, then closes itself. onCreate builds the SDK handle, and onNewIntent reuses
 * it for results delivered to an existing instance.
 */
package com.zalrevio.smartengineer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.WeixinEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * 微信支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxapi = WXAPIFactory.createWXAPI(this, WeixinPlugin.appId());
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the stored intent so that later getIntent calls see this result and not the one
        // that created the activity.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Timber.e("onReq() called with: req = [ %s ]", baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are reported; any other type finishes without posting an event.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                // Success carries the PayResp returnKey. Cancel becomes 999 and a general error
                // becomes -1. Other codes pass through with the SDK's errStr.
                case BaseResp.ErrCode.ERR_OK:
                    WeixinEvent.postPay(BaseResp.ErrCode.ERR_OK, ((PayResp) baseResp).returnKey);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WeixinEvent.postPay(999, "取消支付");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    WeixinEvent.postPay(-1, "支付失败");
                    break;
                default:
                    WeixinEvent.postPay(baseResp.errCode, baseResp.errStr);
                    break;
            }
        }
        finish();
    }
}
