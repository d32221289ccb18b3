/*
 * Checks how the WeChat answer screens turn each kind of WeChat response into a WeixinEvent of
 * type, code and data. Each test fills an SDK response and has MMessageActV2.send pack it into an
 * intent, as WeChat does. It starts the screen from that intent and compares, in order, the events
 * the listener collected. setUp must start MainActivity before any answer is delivered. tearDown
 * clears the listener so that no later code records into a finished test's list.
 */
package com.zalrevio.smartengineer.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.ShareHandler;
import com.zalrevio.plugin.weixin.WeixinEvent;
import com.zalrevio.smartengineer.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Each entry reads "TYPE code data", for example "AUTH 0 {...}". The tests compare these
     * strings or parse their tail.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Cordova loads WeixinPlugin at start, which reads the app id from config.xml.
        Robolectric.buildActivity(MainActivity.class).setup();
        // JUnit makes a fresh instance for every test, so events starts empty each time.
        WeixinEvent.setListener((type, code, data) -> events.add(type + " " + code + " " + data));
    }

    @After
    public void tearDown() {
        WeixinEvent.setListener(null);
    }

    /** Delivers an answer the way WeChat does and gives the answer screen it started. */
    private static Activity answer(Class<? extends Activity> screen, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle, so the screen reads them just as
        // they would arrive from WeChat.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.zalrevio.smartengineer";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 1;
        List<Intent> sent = new ArrayList<>();
        // This context poses as WeChat's package and keeps the intent that send starts instead of
        // launching it, so no WeChat install is needed.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent.add(intent);
            }
        };
        // send must report success; the first intent it started is then used to build the screen.
        assertTrue(MMessageActV2.send(weChat, args));
        // setup() runs the screen's create, start and resume, so it has handled the answer before
        // this returns and isFinishing can be read.
        return Robolectric.buildActivity(screen, sent.get(0)).setup().get();
    }

    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // Fixed field values let loginAnswers check that each one comes through unchanged.
        resp.code = "c0de";
        resp.state = "s1";
        resp.lang = "zh_CN";
        resp.country = "CN";
        return resp;
    }

    @Test
    public void loginAnswers() throws Exception {
        assertEquals("wx0000000000000000", WeixinPlugin.appId());
        // A successful login ends with the screen finishing itself.
        assertTrue(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK)).isFinishing());
        // "AUTH 0 " is 7 characters long; what follows it is parsed as the JSON data holding the
        // response fields.
        JSONObject data = new JSONObject(events.get(0).substring("AUTH 0 ".length()));
        assertEquals("c0de s1 zh_CN CN", data.getString("code") + " " + data.getString("state") + " "
                + data.getString("lang") + " " + data.getString("country"));
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_USER_CANCEL));
        answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_AUTH_DENIED));
        // Cancel and denial are reported as 999 and -1 with fixed Chinese texts, not as the SDK
        // codes (-2 and -4).
        assertEquals(List.of("AUTH 999 取消授权", "AUTH -1 拒绝授权"), events.subList(1, 3));
    }

    @Test
    public void shareAnswersAreBroadcast() {
        List<Integer> broadcast = new ArrayList<>();
        // The receiver listens on the action named by ShareHandler's canonical class name.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 100 is the fallback, so an answer sent without a code extra would show up as
                // 100.
                broadcast.add(intent.getIntExtra("code", 100));
            }
        }, new IntentFilter(ShareHandler.class.getCanonicalName()));
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        // A fresh Resp has errCode 0 (ERR_OK).
        answer(WXEntryActivity.class, ok);
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        failed.errStr = "sent failed";
        answer(WXEntryActivity.class, failed);
        // Share events keep the SDK code, -3 here, with errStr as the text; success gets a fixed
        // message instead.
        assertEquals(List.of("SHARE 0 分享成功", "SHARE -3 sent failed"), events);
        // The broadcast, unlike the event, reports any failure as -1, while success stays 0.
        assertEquals(List.of(0, -1), broadcast);
    }

    @Test
    public void miniProgramAnswerCarriesExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // extMsg is passed through unchanged as the data of a MINI_PROGRAM event with code 0.
        resp.extMsg = "{\"page\":1}";
        answer(WXEntryActivity.class, resp);
        assertEquals(List.of("MINI_PROGRAM 0 {\"page\":1}"), events);
    }

    @Test
    public void payAnswers() {
        PayResp ok = new PayResp();
        ok.returnKey = "rk";
        // Pay answers go to WXPayEntryActivity; on success the data is returnKey.
        assertTrue(answer(WXPayEntryActivity.class, ok).isFinishing());
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, cancel);
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        answer(WXPayEntryActivity.class, failed);
        // Cancel maps to 999 as it does for login, and ERR_COMM (-1) gives -1 with a fixed failure
        // text.
        assertEquals(List.of("PAY 0 rk", "PAY 999 取消支付", "PAY -1 支付失败"), events);
    }
}
