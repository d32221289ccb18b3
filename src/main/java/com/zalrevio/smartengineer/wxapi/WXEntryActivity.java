/*
 * Receives the results that the WeChat OpenSDK sends back to the app for login, sharing and
 * mini-program launches, and passes them to the plugin through WeixinEvent. onCreate builds the
 * SDK handle and onNewIntent reuses it, so both launch paths feed the same onResp. onResp maps the
 * SDK error codes to the plugin's codes and then finishes the activity. Share results are also
 * sent as a local broadcast for listeners on ShareHandler's action.
 */
package com.zalrevio.smartengineer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.ShareHandler;
import com.zalrevio.plugin.weixin.WeixinEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 微信授权、分享
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with the plugin's app id; onNewIntent relies on it already being set.
     */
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
        // Store the new intent first so that later getIntent calls see the result being handled,
        // not the intent that first created the activity.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Timber.e("onReq() called with: req = [ %s ]", baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Java matches cases by value, so the mini-program case is still reached even though it
        // comes after default; default takes every other response type and reports it as a share
        // result.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                //微信登陆
                SendAuth.Resp resp = (SendAuth.Resp)baseResp;
                switch (resp.errCode) {
                    // On success the auth code, state, lang and country go to the plugin as one
                    // JSON object. A JSONException stops filling at that key, but the event is
                    // still posted with whatever was already added.
                    case BaseResp.ErrCode.ERR_OK:
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", resp.code);
                            object.put("state", resp.state);
                            object.put("lang", resp.lang);
                            object.put("country", resp.country);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WeixinEvent.postAuth(BaseResp.ErrCode.ERR_OK, object);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // Cancel is reported as 999 and denial as -1 rather than the SDK's own
                        // codes, the same mapping the share branch uses.
                        WeixinEvent.postAuth(999, "取消授权");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        WeixinEvent.postAuth(-1, "拒绝授权");
                        break;

                    default:
                        Timber.e("code:%s,message:%s", resp.errCode, resp.errStr);
                        WeixinEvent.postAuth(resp.errCode, resp.errStr);
                        break;
                }
                break;
            default:
                // Each outcome is both posted to the plugin and broadcast. Unknown codes keep
                // their raw value and errStr in the event, but the broadcast carries -1.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        WeixinEvent.postShare(BaseResp.ErrCode.ERR_OK, "分享成功");
                        sendBroadcast(BaseResp.ErrCode.ERR_OK);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        WeixinEvent.postShare(999, "取消分享");
                        sendBroadcast(999);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        WeixinEvent.postShare(-1, "分享失败");
                        sendBroadcast(-1);
                        break;
                    default:
                        Timber.e("code:%s,message:%s", baseResp.errCode, baseResp.errStr);
                        WeixinEvent.postShare(baseResp.errCode, baseResp.errStr);
                        sendBroadcast(-1);
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                WXLaunchMiniProgram.Resp miniProgramResp =(WXLaunchMiniProgram.Resp) baseResp;
                WeixinEvent.postMiniProgram(miniProgramResp.extMsg);
                break;
        }
        // Runs after every response type, recognised or not, so the activity never stays open once
        // the SDK result has been handled.
        finish();
    }

    /**
     * The action is ShareHandler's canonical class name, so only receivers registered for that
     * action get the integer extra "code".
     */
    private void sendBroadcast(int code) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ShareHandler.class.getCanonicalName()).putExtra("code", code));
    }
}
